/*
 * Shows one of two bundled HTML help pages in a WebView, picked by a content key passed in the
 * launching intent together with the screen title.
 */
package me.garsavio.matdoctor.Activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportActivity;

/**
 * about other pages
 */
@ContentView(idStr = "activity_local_web")
public class LocalWebActivity extends CYSupportActivity {

    public static final String CONTENT="web_content";
    public static final String TITLE="web_title";
    public static final String WEB_HELP="web_help";
    public static final String WEB_STATEMENT="web_statement";

    /**
     * Both fields are read from intent extras under the TITLE and CONTENT keys named by these
     * constants.
     */
    @IntentArgs(key= TITLE)
    private String mTitle;
    @IntentArgs(key = CONTENT)
    private String mWebContent;

    @ViewBinding(idStr = "activity_local_web_wv")
    private WebView mLocalWebWV;



    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(mTitle);
        String url=null;
        // Switching on a String throws NullPointerException when the CONTENT extra is missing.
        switch (mWebContent) {
            case WEB_HELP:
                url="file:///android_asset/mat/help.html";
                break;
            case WEB_STATEMENT:
                url="file:///android_asset/mat/statement.html";
                break;
            // Any key other than WEB_HELP or WEB_STATEMENT leaves url null.
            default:
                break;
        }
        WebSettings settings = mLocalWebWV.getSettings();
        // Used to decode pages that do not declare their own charset.
        settings.setDefaultTextEncodingName("UTF-8");
        mLocalWebWV.loadUrl(url);
    }
}
