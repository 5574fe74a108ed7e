/*
 * Non-cancelable guide dialog inviting the user to add a family member; the close and add buttons
 * log usage and dismiss it. Two dismissal timestamps are stored in preferences. checkToShow reads
 * them to show the dialog at first, once more a week after the first dismissal, and never after
 * the second.
 */
package me.garsavio.ehr;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.ehr.EHRAccount.FillProfilePage0Activity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.user.User;

public class EHRGuideDialog extends DialogFragment {

	private static final String KEY_FIRST_SHOW_GUIDE_TIME = EHRGuideDialog.class.getName() + "first_show_guide_time";
	private static final String KEY_SECOND_SHOW_GUIDE_TIME = EHRGuideDialog.class.getName() + "second_show_guide_time";
	/**
	 * 604,800,000 ms, which still fits in int.
	 */
	private static final int SHOW_GUIDE_DURATION_MS = 1000 * 60 * 60 * 24 * 7; // 相隔七天再展现
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.cyDialogTheme);
		// The back key cannot dismiss it, so a dismissal happens only through the two buttons.
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_ehr_guide, null);
		// Wires the views to the @ClickResponder methods below by their id strings.
		ClickUtils.p(v, this);
		
		return v;
	}
	
	@ClickResponder(idStr="ehr_guide_iv_close")
	private void onCloseClick(View v){
		UsageInfoUploadService.recordUsageInfo("ehr_scheme_ad", "close", "关闭广告");
		dismiss();
		recordShowTime(v.getContext());
	}
	
	@ClickResponder(idStr="ehr_guide_btn_add")
	private void onAddBtnClick(View v){
		UsageInfoUploadService.recordUsageInfo("ehr_scheme_ad", "add", "添加家庭成员");
		if(User.getUser(v.getContext()).isLoggedIn()){
			NV.o(getActivity(), FillProfilePage0Activity.class);
			dismiss();
			recordShowTime(v.getContext());
		}else{
			// When logged out, only the login screen opens; the dialog stays up and no time is
			// recorded.
			NV.o(getActivity(), GarsavioLoginActivity40.class);
		}
	}
	
	private void recordShowTime(Context context){
		// The first dismissal fills the first key. Every later one overwrites the second key,
		// which stops checkToShow for good.
		long firstTime = PreferenceUtils.get(context, KEY_FIRST_SHOW_GUIDE_TIME, -1L);
		long nowTime = System.currentTimeMillis();
		if(firstTime == -1){
			PreferenceUtils.set(context, KEY_FIRST_SHOW_GUIDE_TIME, nowTime);
		}else{
			PreferenceUtils.set(context, KEY_SECOND_SHOW_GUIDE_TIME, nowTime);
		}
	}
	
	public static void checkToShow(CYDoctorFragment owner){
		Context context = owner.getActivity();
		long secondTime = PreferenceUtils.get(context, KEY_SECOND_SHOW_GUIDE_TIME, -1L);
		if(secondTime == -1){
			long firstTime = PreferenceUtils.get(context, KEY_FIRST_SHOW_GUIDE_TIME, -1L);
			long nowTime = System.currentTimeMillis();
			// With nothing stored, firstTime is -1, so the check is now >= 604,799,999, which
			// holds, and the dialog shows. After one dismissal it waits seven days from that time.
			if(nowTime >= firstTime + SHOW_GUIDE_DURATION_MS){
				EHRGuideDialog dlg = new EHRGuideDialog();
				owner.showDialogAllowingStateLoss(dlg, EHRGuideDialog.class.getName());
			}
		}
	}
}
