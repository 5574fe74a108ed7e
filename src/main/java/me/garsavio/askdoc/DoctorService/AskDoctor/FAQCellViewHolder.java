/*
 * Renders one search-result FAQ item as a list cell. inflateView inflates the cell layout, sets
 * its background, binds the annotated view fields to this holder through ViewBinder, folds the
 * optional part, and tags the view with the holder. setData then fills those bound fields from a
 * SmartSearchProblem, so it relies on inflateView having run first.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.garsavio.SpannableUtility;
import me.garsavio.knowledge.data.search.SmartSearchProblem;
import me.garsavio.matdoctor.R;

public class FAQCellViewHolder extends G7ViewHolder<SmartSearchProblem>{
	
	@ViewBinding(idStr="cell_faq_textview_title")
	public TextView titleView;
	
	@ViewBinding(idStr="cell_faq_webimageview_portrait")
	public WebImageView portraitView;
	@ViewBinding(idStr="cell_faq_textview_doctor")
	public TextView doctorView;
	@ViewBinding(idStr="cell_faq_textview_reply")
	public TextView replyView;
	@ViewBinding(idStr="cell_faq_textview_hospital")
	public TextView hospitalView;
	@ViewBinding(idStr="cell_faq_relativelayout_foldablepart")
	public ViewGroup foldablePart;

	@Override
	public int getViewLayout(SmartSearchProblem obj) {
		// Every item uses the same layout; the item argument is ignored.
		return R.layout.cell_faq;
	}


	@Override
	protected void setData(Context context, SmartSearchProblem data) {
		// Question and answer are HTML converted with local CSS, while the doctor and hospital
		// texts are set as plain strings.
		titleView.setText(SpannableUtility.fromHtmlWithLocalCSS(context, data.getQuestion()));
		// Name and title are joined with no separator. getDoctor() must not be null, since it is
		// dereferenced here and on the next lines.
		doctorView.setText(data.getDoctor().getDoctorName() + data.getDoctor().getDoctorTitle());
		replyView.setText(SpannableUtility.fromHtmlWithLocalCSS(context, data.getAnswer()));
		hospitalView.setText(data.getDoctor().getHospitalName());
		// The doctor id string must parse as an integer, or Integer.valueOf throws
		// NumberFormatException.
		portraitView.setImageResource(Integer.valueOf(data.getDoctor().getDoctorId()));
	}
	
	@Override
	public View inflateView(Context context, SmartSearchProblem obj, ViewGroup parent) {
		View cellView = ((LayoutInflater) context.
    			getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getViewLayout(obj), parent, false);
		cellView.setBackgroundResource(R.drawable.grouped_list_middle_cell_bkg_40);
		// Binding must come after inflation and before foldablePart is used below, since the bound
		// fields are null until then.
		ViewBinder.bindView(cellView, this);
		
    	foldablePart.setVisibility(View.GONE);
    	
		// Stores the holder on the cell under R.id.tag_first, so code holding only the view can
		// get back to this holder.
		cellView.setTag(R.id.tag_first,  this);
    	return cellView;
	}

}
