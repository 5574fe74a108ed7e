/*
 * Feeds a popup list in one of two modes, chosen by the constructor used: plain sort-option
 * strings, or clinic entries with an icon. Both modes inflate the same cell layout. Each cell is
 * recycled through a ViewHolder kept in the view's tag. getItem returns null, so callers must work
 * from the position.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor.Experts.ListPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ClinicDataManager;
import me.garsavio.model.data.ClinicInfo;

public class ExpertsPopupWindowAdapter extends BaseAdapter {
	private Context context;
	private String[] sortList;
	private ArrayList<ClinicInfo> clinicList;
	/**
	 * 0 means sortList is set and 1 means clinicList is set. The other collection stays null, so
	 * getCount and getView must branch on this value.
	 */
	private int type = 0;
	
	public ExpertsPopupWindowAdapter(Context context, String[] arr) {
		super();
		this.context = context;
		this.sortList = arr;
	}	

	public ExpertsPopupWindowAdapter(Context context, ArrayList<ClinicInfo> clinicList) {
		super();
		this.type = 1;
		this.context = context;
		this.clinicList = clinicList;
	}	

	@Override
	public int getCount() {
		return type == 0 ? sortList.length : clinicList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_consultation_item, null);
			vh.text = (TextView) convertView.findViewById(R.id.cell_consultation_item_text);
			vh.image = (ImageView) convertView.findViewById(R.id.cell_consultation_item_image);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (type == 0) {
			vh.text.setText(sortList[position]);
		} else {
			ClinicInfo clinic = clinicList.get(position);
			vh.text.setText(clinic.getClinicName());
			// Position 0 always gets the fixed icon. Other clinics index clinicIcons by clinic id
			// minus one, so id 3 uses clinicIcons[2], and an id below 1 throws.
			if (position == 0) {
				vh.image.setImageResource(R.drawable.clinic_00_icon);
			} else {
				vh.image.setImageResource(ClinicDataManager.clinicIcons[clinic.getClinicId() - 1]);
			}
			// Visibility is set only in clinic mode. In sort mode the image keeps the layout's own
			// visibility.
			vh.image.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView text;
		private ImageView image;
	}
}
