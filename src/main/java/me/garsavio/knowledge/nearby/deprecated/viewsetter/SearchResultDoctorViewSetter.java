/*
 * Binds a doctor search result into the view_search_doctor layout. It shows a portrait loaded from
 * the result's image URL, the doctor's name, a line combining clinic name and title, and the
 * hospital name.
 */
package me.garsavio.knowledge.nearby.deprecated.viewsetter;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.image.WebImageView;
import me.garsavio.knowledge.data.search.SmartSearchDoctor;
import me.garsavio.matdoctor.R;

public class SearchResultDoctorViewSetter extends HomoViewSetter<SmartSearchDoctor> {
	
	private static class ViewHolder {
		@ViewBinding(idStr="search_doctor_imageview_portrait")
		public WebImageView portraitView;
		@ViewBinding(idStr="search_doctor_textview_name")
		public TextView nameView;
		@ViewBinding(idStr="search_doctor_textview_department")
		public TextView departmentView;
		@ViewBinding(idStr="search_doctor_textview_hospital")
		public TextView hospitalView;
	}

	@Override
	public void setView(Context context, Object holder, SmartSearchDoctor data) {
		ViewHolder h = (ViewHolder) holder;
		
		// The default portrait is set on every bind, ahead of the URL, so it is configured before
		// the new image request starts; the image loader receives the application context, not the
		// caller's.
		h.portraitView.setDefaultResourceId(R.drawable.default_doc_portrait);
		h.portraitView.setImageURL(data.getImageUrl(), context.getApplicationContext());
		
		// Joined with a space, e.g. clinic Cardiology and title Attending give "Cardiology
		// Attending".
		h.departmentView.setText(data.getClinicName() + " " + data.getDoctorTitle());
		h.hospitalView.setText(data.getHospitalName());
		
		h.nameView.setText(data.getDoctorName());
	}

	@Override
	public Object getViewHolder() {
		return new ViewHolder();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.view_search_doctor;
	}
}
