/*
 * Hosts the download-apps screen. Its layout comes from ContentView, URLRegister registers it
 * under an app URL, and LoginRequired names GarsavioLoginActivity40 as its login entry.
 * onContinueCreate only sets the title.
 */
package me.garsavio.about.DownloadApps;

import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;

@ContentView(idStr = "activity_gold_download_app")
@URLRegister(url = "garsavio://coins/download_app")
@LoginRequired(entry = GarsavioLoginActivity40.class)
public class GoldModuleDownloadAppsActivity extends CYSupportActivity {

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle("安装应用");
    }
}
