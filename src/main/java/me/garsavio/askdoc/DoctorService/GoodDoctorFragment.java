/*
 * Fills the bound good_doctor_layout with one cell_good_doctor view per GoodDoctorItem, showing
 * avatar, doctor name and clinic name. Each cell, when tapped, builds a map with the item's index
 * in the list and hands ClinicDoctorHomeActivity and the doctor id to NV.of.
 */
package me.garsavio.askdoc.DoctorService;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.askdoc.DoctorService.DoctorServiceHome.GoodDoctorItem;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "fragment_good_doctor")
public class GoodDoctorFragment extends CYDoctorFragment {

	@ViewBinding(idStr = "good_doctor_layout")
	private LinearLayout goodDoctorLayout;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * A null list leaves the current cells in place. Otherwise every old cell is removed first, so
	 * repeated calls replace the list rather than adding to it.
	 */
	public void updateFragment(final ArrayList<GoodDoctorItem> doctorList) {
		if (null == doctorList)
			return;
		goodDoctorLayout.removeAllViews();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for (final GoodDoctorItem item : doctorList) {
			View view = inflater.inflate(R.layout.cell_good_doctor, null);
			// Adds 20dp of right padding to each cell, converted to pixels for the current screen.
			view.setPadding(0, 0, AppUtils.dpToPx(getActivity(), 20), 0);
			WebImageView head = (WebImageView) view.findViewById(R.id.cell_good_doctor_avatar);
			TextView name = (TextView) view.findViewById(R.id.cell_good_doctor_name);
			TextView clinicName = (TextView) view.findViewById(R.id.cell_good_doctor_detail);

			head.setImageURL(item.imageUrl, getActivity());
			name.setText(item.doctorName);
			clinicName.setText(item.clinicName);

			goodDoctorLayout.addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					HashMap<String, String> map = new HashMap<String, String>();
					String flurry1 = "和健康好医生";
					map.put("点击种类", flurry1);
					// indexOf runs at click time on the same list the cells were built from, and
					// gives the position of the first element equal to item.
					String flurry2 = Integer.toString(doctorList.indexOf(item));
					map.put("和健康好医生的index", flurry2);
					
					// The doctor id goes under key "f4", together with the flag value 1 << 17.
					NV.of(getActivity(), 1 << 17, ClinicDoctorHomeActivity.class, "f4", item.doctorId);
				}
				
			});
		}
	}

}
