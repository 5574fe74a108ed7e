/*
 * Binds a FamilyDocMsgDetail into one of two row layouts, chosen by its type string. Type
 * "doctor_topic" uses the topic layout and fills its content and time views. Every other type uses
 * the message layout and fills its text, time and avatar image. getViewLayout and setData run the
 * same string test, so each row fills only the views that its layout contains.
 */
package me.garsavio.askdoc.DoctorService.FamilyDoctor.ViewHolder;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDocMsgDetail;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

/**
 * 家庭医生消息ViewHolder
 */
public class FamilyDocMsgViewHolder extends G7ViewHolder<FamilyDocMsgDetail> {
    /**
     * These three views are filled only for messages whose type is not "doctor_topic".
     */
    @ViewBinding(idStr = "family_doc_msg_wiv_avatar")
    protected WebImageView mAvatarView;
    @ViewBinding(idStr = "family_doc_msg_tv_msg")
    protected TextView mMsgView;
    @ViewBinding(idStr = "family_doc_msg_tv_time")
    protected TextView mTimeView;

    /**
     * These two views are filled only for "doctor_topic" messages.
     */
    @ViewBinding(idStr = "topic_textview_content")
    private TextView contentView;
    @ViewBinding(idStr = "topic_textview_time")
    private TextView timeView;

    protected ClinicDoctorDetail mDoctorDetail;

    public FamilyDocMsgViewHolder() {
    }

    /**
     * 根据消息类型返回对应的布局
     */
    @Override
    public int getViewLayout(FamilyDocMsgDetail msgDetail) {
        // mType must be non-null, because equals is called on it. This test has to stay the same
        // as the one in setData, or views missing from the inflated layout would be written to.
        return msgDetail.mType.equals("doctor_topic") ? R.layout.cell_topic_detail : R.layout.cell_family_doc_msg_list;
    }

    @Override
    protected void setData(Context context, FamilyDocMsgDetail msgDetail) {
        if (msgDetail.mType.equals("doctor_topic")) {
            //每日健康教育消息--话题
            timeView.setText(msgDetail.mCreatedTime);
            contentView.setText(msgDetail.mContent);
        } else {
            //在线随访消息
            mMsgView.setText(msgDetail.mContent);
            mTimeView.setText(msgDetail.mCreatedTime);
            // The avatar is loaded from the message's own image URL with the given context.
            mAvatarView.setImageURL(msgDetail.mImage, context);
        }
    }

}
