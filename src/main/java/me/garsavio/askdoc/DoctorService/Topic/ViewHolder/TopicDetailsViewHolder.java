/*
 * Binds a TopicDetail to the cell_topic_detail layout. The G7ViewHolder base resolves the two
 * ViewBinding fields by id name, and setData then copies the creation time and content into them.
 */
package me.garsavio.askdoc.DoctorService.Topic.ViewHolder;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.askdoc.DoctorService.Topic.Data.TopicDetail;
import me.garsavio.matdoctor.R;

public class TopicDetailsViewHolder extends G7ViewHolder<TopicDetail> {
	
	@ViewBinding(idStr = "topic_textview_time")
	private TextView timeView;
	
	@ViewBinding(idStr = "topic_textview_content")
	private TextView contentView;
	
	@Override
	public int getViewLayout(TopicDetail obj) {
		return R.layout.cell_topic_detail;
	}

	@Override
	protected void setData(Context context, TopicDetail obj) {
		
		// Both strings are shown exactly as received, with no date formatting.
		timeView.setText(obj.getCreatedDate());
		contentView.setText(obj.getContent());
	}
}
