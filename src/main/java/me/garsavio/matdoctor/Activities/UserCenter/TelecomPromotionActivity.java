/*
 * Web page screen opened through its registered URL that, after the base web view setup, sets the
 * boolean preference KEY_TELECOM_PROMO_VISITED to true to record the visit.
 */
package me.garsavio.matdoctor.Activities.UserCenter;

import android.os.Bundle;

import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.activity.CommonWebViewActivity40;

@URLRegister(url = "garsavio://user_center/telecom_promo")
public class TelecomPromotionActivity extends CommonWebViewActivity40 {

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        PreferenceUtils.set(this, "me.garsavio.model.app.PK.KEY_TELECOM_PROMO_VISITED", true);
    }
}
