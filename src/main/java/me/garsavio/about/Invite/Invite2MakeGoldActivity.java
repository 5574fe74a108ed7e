/*
 * Shows the invite-for-gold screen to a logged-in user. It passes the two completion flags
 * received as intent arguments into the embedded fragment, which uses them to show the rewards
 * already earned.
 */
package me.garsavio.about.Invite;

import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_invite_to_make_gold")
@LoginRequired
public class Invite2MakeGoldActivity extends CYSupportActivity {

    @IntentArgs(key = "arg_3")
    private  boolean isFinishedSMS;

    @IntentArgs(key = "arg_4")
    private  boolean isFinishedWX;

	@Override
	public void onContinueCreate(Bundle savedInstanceStated) {
		super.onContinueCreate(savedInstanceStated);
		this.setTitle(R.string.invite_gold_title);
		// The fragment comes from the inflated layout, so it already exists here and only needs
		// the flags copied in.
		Invite2MakeGoldFragment invite = (Invite2MakeGoldFragment) this
				.getSupportFragmentManager().findFragmentById(
						R.id.fragment_invite_to_make_gold);
		invite.setFinishedSMS(this.isFinishedSMS);
		invite.setFinishedWX(this.isFinishedWX);
	}
}
