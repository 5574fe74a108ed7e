/*
 * Drop-down popup that lists the locally held patient profiles and lets the user pick one or add
 * another person. Each call to showAsDropDown rebuilds the popup window and all its rows from
 * PatientProfileManager, so the list reflects the current data. The profile rows and the add row
 * share the mNamePopWindow field, and each dismisses it when clicked. Picking a profile marks it
 * as selected in PatientProfileManager before the optional listener is told. The add row records a
 * usage event and navigates only when the context is an Activity.
 */
package me.garsavio.knowledge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.ehr.EHRAccount.FillProfilePage0Activity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.datamanager.PatientProfileManager;

public class ProfileDialog {
	
	private Context mContext;
	/**
	 * Null until showAsDropDown first runs. Replaced by a new window on every later call.
	 */
	private PopupWindow mNamePopWindow;
	/**
	 * Optional listener. When it is null, selecting a profile still updates the manager and closes
	 * the popup.
	 */
	private ProfileListener mProfileListener;
	
	public ProfileDialog(Context context) {
		this.mContext = context;
	}
	
	private void updateNamePopWindow() {
		ScrollView scrollView = new ScrollView(mContext);
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(getContentLayout());
		// The scroll view wraps the content so a long profile list stays reachable. The window
		// fills the width and wraps its height.
		mNamePopWindow = new PopupWindow(scrollView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// With a background drawable set and outside touch enabled, a touch outside the popup
		// closes it.
		mNamePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mNamePopWindow.setFocusable(true);
		mNamePopWindow.setOutsideTouchable(true);
		mNamePopWindow.update();
	}
	
	/**
	 * Order of children: a divider, then each profile row followed by a divider, then the add row
	 * and a final divider. With two profiles that gives seven children. With a null list it gives
	 * three.
	 */
	private LinearLayout getContentLayout() {
		LinearLayout contentLayout = new LinearLayout(mContext);
		contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.addView(getDivider());
        List<PatientProfileInfo> infoList = PatientProfileManager.getInstance().getLocalData();
        if (infoList != null) {
            for (PatientProfileInfo info : infoList) {
                contentLayout.addView(getNameItemView(info));
                contentLayout.addView(getDivider());
            }
        }
		contentLayout.addView(getAddOtherPeopleView());
		contentLayout.addView(getDivider());
		return contentLayout;
	}
	
	private View getDivider() {
		View divider = new View(mContext);
		divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(mContext, 1)));
		divider.setBackgroundColor(mContext.getResources().getColor(R.color.divider_darker));
		return divider;
	}
	
	/**
	 * One row is 45dp high with margin15 padding on both sides. The name's zero width and weight
	 * of 1 let it take all width the gender and age text leaves.
	 */
	private View getNameItemView(PatientProfileInfo info) {
		LinearLayout nameItem = new LinearLayout(mContext);
		nameItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(mContext, 45)));
		nameItem.setOrientation(LinearLayout.HORIZONTAL);
		nameItem.setGravity(Gravity.CENTER_VERTICAL);
		int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.margin15);
		nameItem.setPadding(padding, 0, padding, 0);
		TextView nameTxt = new TextView(mContext);
		nameTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		nameTxt.setText(info.getPatientName());
		nameTxt.setTextAppearance(mContext, R.style.TextAppearance_Large_Black);
		nameItem.addView(nameTxt);
		TextView detailTxt = new TextView(mContext);
		detailTxt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Gender and age are shown inside full-width parentheses with a full-width comma between
		// them.
		detailTxt.setText(String.format("（%s，%s）", info.getGender(), info.getPatientAge()));
		detailTxt.setTextAppearance(mContext, R.style.TextAppearance_Large_Black);
		nameItem.addView(detailTxt);
		// The profile is kept as the row's tag, so the click handler reads it from the clicked
		// view rather than from a captured variable.
		nameItem.setTag(info);
		nameItem.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PatientProfileInfo info = (PatientProfileInfo) v.getTag();
				// The selection is saved and the popup is closed before the listener is told, so
				// the listener sees the new selected profile.
				PatientProfileManager.getInstance().setSelected(info.getPatientId());
				mNamePopWindow.dismiss();
				if (mProfileListener != null) {
					mProfileListener.onProfileSelected(info);
				}
			}
		});
		return nameItem;
	}
	
	private View getAddOtherPeopleView() {
		TextView otherPeople = new TextView(mContext);
		otherPeople.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(mContext, 45)));
		otherPeople.setGravity(Gravity.CENTER_VERTICAL);
		int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.margin15);
		otherPeople.setPadding(padding, 0, padding, 0);
		otherPeople.setText("添加我关心的人");
		otherPeople.setTextAppearance(mContext, R.style.TextAppearance_Large_Black);
		otherPeople.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mNamePopWindow.dismiss();
				// The popup always closes. The usage event and the navigation happen only for an
				// Activity context, and the context's simple class name is passed under "an_from".
				if (mContext instanceof Activity) {
					recordUsageInfo();
					NV.o(mContext, FillProfilePage0Activity.class,
							"an_from", mContext.getClass().getSimpleName());
				}
			}
		});
		return otherPeople;
	}
	
	/**
	 * The event names depend on the host: a SymptomActivity context logs the self-check result
	 * event, and any other context logs the self-check event.
	 */
	private void recordUsageInfo() {
		if (mContext instanceof SymptomActivity) {
			UsageInfoUploadService.recordUsageInfo("selfcheckresult", "selfcheckresultaddinfo",
					"click");
		} else {
			UsageInfoUploadService.recordUsageInfo("selfcheck", "selfcheckaddinfo", "click");
		}
	}
	
	/**
	 * Builds a new window on every call, so a profile added since the last call appears in the
	 * list.
	 */
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		updateNamePopWindow();
		mNamePopWindow.showAsDropDown(anchor, xoff, yoff);
	}
	
	public void setCallback(ProfileListener callback) {
		mProfileListener = callback;
	}
	
	public interface ProfileListener {
		void onProfileSelected(PatientProfileInfo info);
	}
}
