/*
 * Share dialog that slides up from the bottom at full width, with no title. It inflates the layout
 * returned by getLayout and routes taps on the four share buttons to the matching share method of
 * the parent class, then dismisses itself. Subclasses can replace the layout through getLayout and
 * adjust the inflated view in setCustomStyle.
 */
package me.garsavio.base.sns;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.matdoctor.R;

public class GarsavioShareDialog extends SNSSimpleDialogFragment {
	public void setData( FragmentActivity activity) {
		this.setActivity(activity);
	}

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Widget_Dialog_Theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window is set up here rather than in onCreate because getDialog() returns the
		// created dialog by this point. The width matches the parent and the height wraps the
		// content.
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		getDialog().getWindow().setWindowAnimations(R.style.Widget_Dialog_Animation_Slide);
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = inflater.inflate(getLayout(), container);
		this.setCustomStyle(view);
		ClickUtils.p(view, this);
		return view;
	}

	protected void setCustomStyle(View view) {

	}

	protected int getLayout() {
		return R.layout.dau_dialog_choice;
	}

	/**
	 * The idStr names must be the same views that the id checks below test.
	 */
	@ClickResponder(idStr = {"dialog_dau_share_wx", "dialog_dau_share_wx_timeline", "dialog_dau_share_weibo", "dialog_dau_share_qq"})
	public void share(View v) {
		if ( v.getId() == R.id.dialog_dau_share_wx ) {
			shareToWeixin();
		} else if ( v.getId() == R.id.dialog_dau_share_wx_timeline ) {
			shareToFriends();
		} else if ( v.getId() == R.id.dialog_dau_share_weibo ) {
			shareToWeibo();
		} else if ( v.getId() == R.id.dialog_dau_share_qq ) {
			shareToQZone();
		}
		// Dismiss runs after every routed tap, including one whose id matches no branch.
		dismiss();
	}
	
}
