/*
 * Builds a card for each clinic from ClinicDataManager.getClinicList, showing its name, its icon
 * and a wrapping row of tag buttons. Tapping a card starts the clinic home action with the clinic
 * id ("f2") and name ("f3"). Tapping a tag sends the same extras plus the tag text as "z7". All
 * views are built once in initView.
 */
package me.garsavio.knowledge;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ClinicDataManager;
import me.garsavio.model.data.ClinicInfo;
import me.garsavio.model.data.TagKeywords;
import me.garsavio.widget.widget.LineWrapLayout;

@ContentView(idStr = "fragment_clinics_list")
public class ClinicsListFragment extends CYDoctorFragment {

	@Override
	protected void initView(View containerView) {
		super.initView(containerView);

		LinearLayout clinicListContainer = (LinearLayout) containerView.findViewById(R.id.clinics_list_container);
		// Dimension resources resolved to pixels once and reused for every margin and padding
		// below.
		final int margin5 = getResources().getDimensionPixelSize(R.dimen.margin5);
		final int margin10 = getResources().getDimensionPixelSize(R.dimen.margin10);

		ArrayList<ClinicInfo> clinicList = ClinicDataManager.getClinicList();
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

		for (int j = 0; j < clinicList.size(); j++) {
			// Final so the click listeners can capture this clinic.
			final ClinicInfo info = clinicList.get(j);
			// Inflated without a parent, so the layout root's params are dropped; full width and
			// top and bottom margins are set explicitly below.
			View clinicInfo = layoutInflater.inflate(R.layout.cell_clinic_detail_list,
                    null);
			clinicInfo.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_bkg_white_plain));
			LinearLayout.LayoutParams params_clinicInfo = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params_clinicInfo.setMargins(0, margin10, 0, margin10);
			clinicInfo.setLayoutParams(params_clinicInfo);

			clinicInfo.setOnClickListener(new View.OnClickListener() {    //给科室详情悉尼的整个界面设置监听事件
				@Override
				public void onClick(View v) {
					NV.o(getActivity(),
							"me.garsavio.GarsavioIntent.ACTION_CLINIC_HOME",
							"f2", Integer.valueOf(info.getClinicId()),
							"f3", info.getClinicName());
				}
			});

			final TextView textView = (TextView) clinicInfo.findViewById(R.id.cell_clinic_detail_title);
			textView.setText(clinicList.get(j).getClinicName());

			final ImageView imageView = (ImageView) clinicInfo.findViewById(R.id.cell_clinic_iv_icon);
			// Icons are indexed by id minus one: clinic id 1 uses clinicIcons[0], so ids must run
			// from 1 to the array length.
			imageView.setImageDrawable(this.getResources().getDrawable(ClinicDataManager.clinicIcons[info.getClinicId() - 1]));
			LineWrapLayout lineWrapLayout = (LineWrapLayout) clinicInfo.findViewById(R.id.clinic_detail_wrap_layout);
			lineWrapLayout.setBackgroundColor(getResources().getColor(
					R.color.button_text_white));//wrapLayout背景色

			lineWrapLayout.setPadding(margin5, margin5, margin5, margin5);
			ArrayList<TagKeywords> keyword_specialty_List = clinicList.get(j).getTagKeywordsList();

			for (int k = 0; k < keyword_specialty_List.size(); k++) {
				TextView textViewCommon = new TextView(this.getActivity());
				// Wrap-content on both axes, so each tag is only as large as its text plus
				// padding.
				ViewGroup.LayoutParams params_textViewCommon = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				textViewCommon.setLayoutParams(params_textViewCommon);
				textViewCommon.setText(keyword_specialty_List.get(k).getTag());
				textViewCommon.setGravity(Gravity.CENTER);
				textViewCommon.setTextColor(getResources().getColor(R.color.text_black));
				textViewCommon.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_bkg_white_plain));
				textViewCommon.setPadding(margin5, margin5, margin5, margin5); //设置科室中的热门服务的内边距
                // Captured once per tag so each listener sends its own keyword.
                final String keyword = keyword_specialty_List.get(k).getTag();
				textViewCommon.setTag(keyword);
				textViewCommon.setOnClickListener(new View.OnClickListener() {    //设置疾病列表中的疾病的点击事件
					@Override
					public void onClick(View v) {
						NV.o(getActivity(),
								"me.garsavio.GarsavioIntent.ACTION_CLINIC_HOME",
								"f2", Integer.valueOf(info.getClinicId()),
								"f3", info.getClinicName(),
								"z7", keyword);
					}
				});
				lineWrapLayout.addView(textViewCommon);
			}
			// The card is attached only after its name, icon and tags are filled in.
			clinicListContainer.addView(clinicInfo);
		}
    }

}
