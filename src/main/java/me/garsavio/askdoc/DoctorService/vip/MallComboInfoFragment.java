/*
 * Loads the combo list over the network and renders it as nested views. initView sends
 * GetMallComboInfo, and the success callback hands the parsed MallComboInfo to showMallComboInfo.
 * That method inflates one entry layout per combo, and each entry gets one row per privilege. Rows
 * with a url are clickable and open either a native screen recognised by isJumpToNative or a web
 * view.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallPublishActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;

@ContentView(idStr = "fragment_mall_combo_info")
public class MallComboInfoFragment extends CYDoctorNetworkFragment {

	@ViewBinding(idStr = "mall_combo_info_layout")
	private LinearLayout mLinearLayout;
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		// The request is sent from initView, so the list is fetched once each time the view is
		// created. The scheduler comes from the network fragment base.
		getScheduler().sendOperation(new GetMallComboInfo(new WebOperation.WebOperationCallback() {
			
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {

				// A success that carries no data is routed to the failure handler with a null
				// exception.
				if (data != null && data.getData() != null) {
					
					MallComboInfo mallComboInfo = (MallComboInfo) data.getData();
					showMallComboInfo(mallComboInfo);
					
				} else {
					operationExecutedFailed(operation, null);
				}
			}
			
			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
			}
		}));
	}
	
	private void showMallComboInfo(MallComboInfo mallComboInfo) {
		
		// Clearing first keeps a repeated load from stacking duplicate entries.
		mLinearLayout.removeAllViews();
		
		for(MallComboEntry entry : mallComboInfo.items) {
			addMallComboInfo(entry);
		}
	}

	private void addMallComboInfo(MallComboEntry entry) {
		
		if (entry != null) {
			
			// The layout is inflated with the container as parent but attachToRoot false. Layout
			// params therefore come from mLinearLayout, while the view itself is added explicitly
			// at the end.
			LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.layout_mall_combo_entry, mLinearLayout, false);
			TextView titleView = (TextView)layout.findViewById(R.id.mall_combo_entry_textview_title);
			
			LinearLayout linearLayout = (LinearLayout)layout.findViewById(R.id.mall_combo_entry_layout_privileges);
			
			titleView.setText(entry.name);
						
			if (entry.privileges != null) {
				for (int i = 0; i < entry.privileges.size(); i++) {
					// The last argument is false only for the final privilege. With three
					// privileges, for example, dividers show under the first two and the third
					// row's divider is hidden.
					addMallComboPrivilege(linearLayout, entry.privileges.get(i), i < entry.privileges.size() - 1);
				}	
			}
			
			mLinearLayout.addView(layout);
		}
	}
	
	private void addMallComboPrivilege(ViewGroup layout, final MallPrivilegeEntry privilegeEntry, boolean showDivider) {
	
		LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.cell_mall_combo_privileges, layout, false);
		TextView nameView = (TextView)linearLayout.findViewById(R.id.mall_combo_privileges_textview_name);
		TextView valueView = (TextView)linearLayout.findViewById(R.id.mall_combo_privileges_textview_value);
		ImageView arrowView = (ImageView)linearLayout.findViewById(R.id.mall_combo_privileges_imageview_right_arrow);
		View divider = linearLayout.findViewById(R.id.mall_combo_privileges_view_divider);
		
		nameView.setText(privilegeEntry.name);
		valueView.setText(privilegeEntry.value);
		
		// A null or empty url makes the row a disabled label with gray value text and no arrow.
		if (!TextUtils.isEmpty(privilegeEntry.url)) {
			
			linearLayout.setEnabled(true);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (!isJumpToNative(privilegeEntry.url)) {
						
						// For the web fallback, the entry's title and url are passed as extras
						// under the two keys shown.
						NV.o(getActivity(), CommonWebViewActivity40.class, "z6", privilegeEntry.title, "z5", privilegeEntry.url);
					}
				}
			});
			valueView.setTextColor(getResources().getColor(R.color.text_red));	
			
		} else {
			
			linearLayout.setEnabled(false);
			valueView.setTextColor(getResources().getColor(R.color.text_gray));
			arrowView.setVisibility(View.GONE);
		}
		
		// INVISIBLE rather than GONE keeps the divider's space in the last row, so all rows have
		// the same height.
		divider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
		layout.addView(linearLayout);
	}
	
	/**
	 * return true if we have native page else return false
	 * @param url
	 */
	private boolean isJumpToNative(String url) {
		
		// Only this one url maps to a native screen. Every other url returns false, and the click
		// handler then opens it in the web view.
		if ("example://app.example/emergency_call/start".equals(url)) {
			NV.o(getActivity(), EmergencyCallPublishActivity.class);
			return true;
		}
			
		return false;
	}
}
