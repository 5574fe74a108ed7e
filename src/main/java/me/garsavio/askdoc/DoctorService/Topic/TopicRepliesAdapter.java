/*
 * Adds per-row reply buttons to the generic adapter. Each row that contains the reply button gets
 * a click handler that reports its TopicReply's id through TopicRepliesEventListener.
 */
package me.garsavio.askdoc.DoctorService.Topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.askdoc.DoctorService.Topic.Data.TopicReply;
import me.garsavio.matdoctor.R;

public class TopicRepliesAdapter extends G7BaseAdapter {
    
    private TopicRepliesEventListener mTopicRepliesEventListener;
    
    public void setTopicRepliesEventListener(TopicRepliesEventListener listener) {
        mTopicRepliesEventListener = listener;
    }
    
    public TopicRepliesAdapter(Context context) {
        super(context);
    }

    @Override
    public View viewForObject(Object object, View convertView, ViewGroup parent) {
        View v = super.viewForObject(object, convertView, parent);
        
        if (v != null) {
            View button = v.findViewById(R.id.topic_replies_button_reply);
            
            // The cast to TopicReply happens only when the row contains the button, so other rows
            // are left untouched.
            if (button != null) {
                final TopicReply reply = (TopicReply)object;
                // The click handler is replaced on every bind, so a recycled row reports the reply
                // it now shows. A null event listener makes the tap do nothing.
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mTopicRepliesEventListener != null) {
                            mTopicRepliesEventListener.onClickReply(reply.getReplyId());
                        }
                    }                    
                });
            }
        }
        return v;
    }
}
