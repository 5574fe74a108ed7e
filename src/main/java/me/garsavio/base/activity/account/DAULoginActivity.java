/*
 * Shows a login screen whose message text and action-bar title come from intent extras. Taps go to
 * the Sina or QQ login inherited from LoginActivity40, or to the phone-number login screen opened
 * by intent action.
 */
package me.garsavio.base.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_dau_login")
public class DAULoginActivity extends LoginActivity40
{
    @IntentArgs(key = "z13")
    private String mStringMessage;

    @IntentArgs(key = "d5")
    private String mStringTitle;

    @ViewBinding(idStr = "dau_login_textview_message")
    private TextView mTextMessage;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState)
    {
        super.onContinueCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Extras are applied in onResume, so the message and title are set again each time the
        // screen returns to the foreground; an empty or absent message leaves the layout's own
        // text.
        if (!TextUtils.isEmpty(mStringMessage))
            mTextMessage.setText(mStringMessage);

        // Without a title extra, the fixed login title resource is used.
        if (!TextUtils.isEmpty(mStringTitle))
            getCYSupportActionBar().setTitle(mStringTitle);
        else
            getCYSupportActionBar().setTitle(R.string.login_title);
    }

    @ClickResponder(idStr = "dau_login_textview_sina")
    private void gotoLoginBySina(View view)
    {
        super.gotoLoginBySina();
    }

    @ClickResponder(idStr = "dau_login_textview_qq")
    private void gotoLoginByQQ(View view)
    {
        super.gotoLoginByTencent();
    }

    @ClickResponder(idStr = "dau_login_textview_cell")
    private void gotoLoginByCell(View view)
    {
        // Finishing first removes this screen from the back stack, so Back from the phone login
        // screen does not return here.
        finish();
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_LOGIN");
    }
}
