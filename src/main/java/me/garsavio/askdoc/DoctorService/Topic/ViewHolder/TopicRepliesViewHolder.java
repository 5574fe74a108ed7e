/*
 * Draws one TopicReply in the cell_topic_replies layout. setData fills the name, time and content,
 * shows or hides the quote block, and picks the avatar and display name by whether the reply
 * carries a doctor object.
 */
package me.garsavio.askdoc.DoctorService.Topic.ViewHolder;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.askdoc.DoctorService.Topic.Data.TopicReply;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;

public class TopicRepliesViewHolder extends G7ViewHolder<TopicReply>{

	@ViewBinding(idStr = "topic_replies_imageview_portrait")
	private WebImageView portraitView;
	
	@ViewBinding(idStr = "topic_replies_textview_name")
	private TextView nameView;
	
	@ViewBinding(idStr = "topic_replies_textview_time")
	private TextView timeView;
	
	@ViewBinding(idStr = "topic_replies_textview_content")
	private TextView contentView;
	
	@ViewBinding(idStr = "topic_replies_quote_layout")
	private View quoteLayoutView;
	
	@ViewBinding(idStr = "topic_replies_textview_quote")
	private TextView quoteView;
	
	@ViewBinding(idStr = "topic_replies_button_reply")
	private ImageButton replyView;
	
	@Override
	public int getViewLayout(TopicReply obj) {
		return R.layout.cell_topic_replies;
	}

	@Override
	protected void setData(Context context, TopicReply obj) {

		nameView.setText(obj.getNickname());
		timeView.setText(obj.getCreatedTime());
		
		// TextUtils.isEmpty treats null and "" alike, so either one hides the block. Both branches
		// set visibility explicitly, so a holder reused for another reply never keeps the previous
		// state.
		if(TextUtils.isEmpty(obj.getQuote())){
			quoteLayoutView.setVisibility(View.GONE);
		} else {
			quoteLayoutView.setVisibility(View.VISIBLE);
			// The topic_item_quote resource takes the quoted text and the quoted user's nickname
			// as its two format arguments. The result is parsed as HTML, so markup in that
			// resource is rendered.
			quoteView.setText(Html.fromHtml(context.getString(R.string.topic_item_quote, obj.getQuote(), obj.getReferNickName())));
		}
		
		contentView.setText(obj.getContent());
		
		if (obj.getClinicDoctor() != null) {
			
			// The default portrait is set before any URL, so the view has a fallback when the
			// avatar is empty.
			portraitView.setDefaultResourceId(R.drawable.default_doc_portrait);
			
			if (!TextUtils.isEmpty(obj.getClinicDoctor().mAvatar)) {
				portraitView.setImageURL(obj.getClinicDoctor().mAvatar, context);
			}
			
			// For doctors, the nickname set earlier is replaced by the doctor's name plus a fixed
			// suffix.
			nameView.setText(obj.getClinicDoctor().mDoctorName + "医生");
			
		} else {
			portraitView.setDefaultResourceId(R.drawable.default_doc_portrait);
			if (!TextUtils.isEmpty(obj.getUserAvatarUrl())) {
				portraitView.setImageURL(obj.getUserAvatarUrl(), context);
			}
		}
	}
}
