/*
 * Binds one GarsavioAssist to the cell_garsavio_assist layout. The banner appears only when there
 * is an image URL, the message is hidden when empty, and the time is shown relative to now. The
 * "more" marker and the divider appear only when the message builds an intent. Views are found
 * through the ViewBinding id strings.
 */
package me.garsavio.matdoctor.Modules.CYAssist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.matdoctor.Modules.CYAssist.Data.GarsavioAssist;
import me.garsavio.matdoctor.R;

public class GarsavioAssistViewHolder extends G7ViewHolder<GarsavioAssist> {
    @ViewBinding(idStr = "assist_textview_title")
    private TextView mTitleView;
    @ViewBinding(idStr = "assist_imageview_banner")
    private AssistImageView mBannerView;
    @ViewBinding(idStr = "assist_textview_content")
    private TextView mContentView;
    @ViewBinding(idStr = "assist_view_divider")
    private View mDividerView;
    @ViewBinding(idStr = "assist_textview_time")
    private TextView mTimeView;
    @ViewBinding(idStr = "assist_view_more")
    private View mMoreView;
    
    /**
     * One shared formatter parses every server time, in the device's default time zone.
     */
    private static SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public int getViewLayout(GarsavioAssist obj) {
        return R.layout.cell_garsavio_assist;
    }

    @Override
    protected void setData(Context context, GarsavioAssist obj) {
        String image = obj.getContent().getImage();
        // Rows are recycled, so visibility is set in both branches. Otherwise a banner left over
        // from an earlier row could stay visible.
        if (TextUtils.isEmpty(image)) {
            mBannerView.setVisibility(View.GONE);
        } else {
            mBannerView.setImageURL(image, context);
            mBannerView.setVisibility(View.VISIBLE);
        }

        mTitleView.setText(obj.getTitle());
        mContentView.setText(obj.getContent().getMessage());

        if (TextUtils.isEmpty(obj.getContent().getMessage())) {
            mContentView.setVisibility(View.GONE);
        } else {
            mContentView.setVisibility(View.VISIBLE);
        }
        
        try {
            // Time must match "yyyy-MM-dd HH:mm:ss". On a null or unparsable value the exception
            // is caught and mTimeView is cleared.
            long displayTimeStamp = sFormat.parse(obj.getTime()).getTime();
            // The parsed time and the current time both go to getDisplayedTimestamp2 to produce
            // the shown text.
            mTimeView.setText(TimeUtils.getDisplayedTimestamp2(System.currentTimeMillis(), displayTimeStamp));
        } catch (Exception e) {
            mTimeView.setText("");
            e.printStackTrace();
        }
        
        // getIntent is called here only to test for null. Version-update rows can still be tapped
        // for the update prompt, but they show no "more" marker.
        if (obj.getIntent(context) == null) {
            mMoreView.setVisibility(View.GONE);
            mDividerView.setVisibility(View.GONE);
        } else {
            mMoreView.setVisibility(View.VISIBLE);
            mDividerView.setVisibility(View.VISIBLE);
        }
        
    }
}
