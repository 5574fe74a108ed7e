/*
 * Shows one entry of the message list and handles taps on it. setData stores the item and its host
 * activity in fields. It then colors the title and subtitle by read state and builds a subtitle
 * from a category label and a relative time. A tap greys both texts and asks the activity to
 * refresh its badge. It then marks the message viewed in the message database and opens a page
 * chosen by the message type. The click listener reads mInfo and mActivity when it fires, so it
 * acts on the item most recently bound to this holder.
 */
package me.garsavio.matdoctor.ViewHolder.UserFavors.Message;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegStatusActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.MineProblemDetailActivity;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDocMsgListActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.matdoctor.Activities.UserCenter.MessageActivity;
import me.garsavio.matdoctor.Db.MessageDatabaseHelper;
import me.garsavio.matdoctor.MatDoctorApp;
import me.garsavio.matdoctor.Modules.Recharge.RechargeActivity;
import me.garsavio.matdoctor.Modules.ReplyBoard.ReplyBoardTabActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.usercenter.MessageInfo;

public class MessageDrawerItemHolder extends G7ViewHolder<MessageInfo> {

    @ViewBinding(idStr = "message_item_container_ll")
    private LinearLayout mContainer;
    @ViewBinding(idStr = "message_item_title_tv")
    private TextView mTitleView;
    @ViewBinding(idStr = "message_item_subtitle_tv")
    private TextView mSubtitleView;

    /**
     * The item bound last, read later by the click listener and by gotoByType.
     */
    private MessageInfo mInfo;
    /**
     * Set in setData by casting the binding context, so a click before any bind would find it
     * null.
     */
    private MessageActivity mActivity;

    /**
     * One listener instance is shared by every bind of this holder; it is reattached in setData
     * and always acts on the current mInfo.
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both color changes go onto the views' message queues through post, so they run on
            // the UI thread after the click handler returns.
            mSubtitleView.post(new Runnable() {
                @Override
                public void run() {
                    mSubtitleView.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                    mSubtitleView.invalidate();
                }
            });

            mTitleView.post(new Runnable() {
                @Override
                public void run() {
                    mTitleView.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                    mTitleView.invalidate();
                }
            });

            // The badge refresh and the database update run before navigation, while this activity
            // is still in front.
            mActivity.checkBadge();
            updateViewState(mInfo.id, mActivity);
            gotoByType();
        }
    };

    @Override
    public int getViewLayout(MessageInfo data) {
        return R.layout.cell_message_drawer_item;
    }

    @Override
    protected void setData(Context ctx, final MessageInfo data) {
        // setData requires the context to be a MessageActivity; any other context throws
        // ClassCastException here.
        mActivity = (MessageActivity) ctx;
        mInfo = data;
        mTitleView.setText(data.content);
        // An isViewed of 0 gives black and anything else gray. The subtitle check below tests 1
        // instead, so for a value such as 2 the title is gray and the subtitle black.
        if (data.isViewed == 0) {
            mTitleView.setTextColor(ctx.getResources().getColor(R.color.text_black));
        } else {
            mTitleView.setTextColor(ctx.getResources().getColor(R.color.text_gray));
        }

        Date date = null;
        try {
            // The pattern uses the default locale and time zone. If the time text does not match
            // "yyyy-MM-dd HH:mm:ss", the exception is logged, date stays null, and the subtitle's
            // time part is empty.
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = formater.parse(data.time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (data.isViewed == 1) {
            mSubtitleView.setTextColor(ctx.getResources().getColor(R.color.text_gray));
        } else {
            mSubtitleView.setTextColor(ctx.getResources().getColor(R.color.text_black));
        }

        String relTime = "";
        if(date!=null)
            relTime = TimeUtils.getDisplayedTimestamp3(date.getTime());;

        // A null type throws NullPointerException here. For type "graph" the subtitle is the
        // problem label plus " · " plus the relative time. An unlisted type shows only the time,
        // which may be empty.
        if (data.type.equals("graph")) {
            mSubtitleView.setText(ctx.getString(R.string.text_problem) + " · " + relTime);
        } else if (data.type.equals("register")) {
            mSubtitleView.setText(ctx.getString(R.string.message_reserve) + " · " + relTime);
        } else if (data.type.equals("tel")) {
            mSubtitleView.setText(ctx.getString(R.string.my_clinic_orders) + " · " + relTime);
        } else {
            mSubtitleView.setText(relTime);
        }

        mContainer.setOnClickListener(mOnClick);
    }

    /**
     * Opens a new MessageDatabaseHelper for each tap and marks the message with this id as viewed.
     */
    private void updateViewState(int id, Context ctx) {
        MessageDatabaseHelper helper = new MessageDatabaseHelper(ctx);
        helper.updateViewState(id);
    }

    /**
     * Most branches record a usage event under "message_center" and then open a page through NV.o
     * with key and value extras. Types that read extraInfo need it to be non-null. "graph" and
     * "tel" open the same problem detail screen with the problem id. "news" only records the
     * event. "comment" opens without recording one. Unknown types do nothing.
     */
    private void gotoByType() {
        String type = mInfo.type;
        if (type.equals("graph")) {
            UsageInfoUploadService.recordUsageInfo("message_center","service_consult", "消息类型-图文咨询");
            NV.o(mActivity, MineProblemDetailActivity.class,
                    "f1", mInfo.extraInfo.problemId, "h0", 1);
        } else if (type.equals("register")) {
            UsageInfoUploadService.recordUsageInfo("message_center","service_order", "消息类型-门诊预约");
            NV.o(mActivity, AddRegStatusActivity.class,
                    "add_reg_id", mInfo.extraInfo.registerId);
        } else if (type.equals("tel")) {
            UsageInfoUploadService.recordUsageInfo("message_center","service_phone", "消息类型-电话咨询");
            NV.o(mActivity, MineProblemDetailActivity.class,
                    "f1", mInfo.extraInfo.problemId, "h0", 1);
        } else if (type.equals("news")) {
            UsageInfoUploadService.recordUsageInfo("message_center","activity_page", "运营类消息");
        } else if (type.equals("doctor_topic")) {
            UsageInfoUploadService.recordUsageInfo("message_center","doctor_discuss", "消息类型-话题讨论");
            NV.o(mActivity, FamilyDocMsgListActivity.class,
                    "f5", mInfo.extraInfo.doctorName, "f4", mInfo.extraInfo.doctorId,
                    "f2", mInfo.extraInfo.clinicNo);
        } else if (type.equals("comment")) {
            NV.o(mActivity, ReplyBoardTabActivity.class);
        } else if (type.equals("refund")) {
            UsageInfoUploadService.recordUsageInfo("message_center","service_refund", "消息类型-退款通知");
            NV.o(mActivity, RechargeActivity.class);
        } else if (type.equals("ad")) {
            UsageInfoUploadService.recordUsageInfo("message_center","business_activity", "消息类型-商务活动");
            NV.o(mActivity, CommonWebViewActivity40.class, "z5", mInfo.extraInfo.url);
        } else if (type.equals("new_version")) {
            // A new-version message starts the update download with the application context
            // instead of opening a page.
            MatDoctorApp.startDownloadUpdate(mActivity.getApplicationContext());
        } else if ("wearable_data".equals(type) || "wearable_report".equals(type)) {
            // wearable messages open no page
        } else if (type.equals("message")) {
            // plain messages open no page
        }
    }
}
