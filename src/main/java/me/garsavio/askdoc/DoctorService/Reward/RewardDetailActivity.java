/*
 * Loads one help request by the id passed in the intent and shows its text, time, phone, first
 * image and a status message. A loading fragment covers the screen during the request. On failure
 * it offers a retry that calls loadRewardDetail again. The ask button appears only when opened
 * with is_mine true. It forwards the displayed text and the image URL stored on the image view to
 * the question screen.
 */
package me.garsavio.askdoc.DoctorService.Reward;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.StartAskActivity;
import me.garsavio.askdoc.DoctorService.Reward.Data.Reward;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.ViewPhotoActivity;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;

@ContentView(idStr = "activity_reward_detail")
@LoginRequired
public class RewardDetailActivity extends CYSupportNetworkActivity {

    /**
     * Read from the intent key "z0". It is converted to a string when the request URL is built.
     */
    @IntentArgs(key = "z0")
    private int mRewardId;
    /**
     * Defaults to false, so callers that omit the key get the read-only view.
     */
    @IntentArgs(key = "is_mine")
    private boolean mIsMine = false;
    @ViewBinding(idStr = "reward_detail_textview_content")
    private TextView mContentView;
    @ViewBinding(idStr = "reward_detail_textview_phone")
    private TextView mPhoneView;
    @ViewBinding(idStr = "reward_detail_textview_state")
    private TextView mStateView;
    @ViewBinding(idStr = "reward_detail_textview_time")
    private TextView mTimeView;
    @ViewBinding(idStr = "reward_detail_textview_time_2")
    private TextView mTimeView2;
    @ViewBinding(idStr = "reward_detail_imageview")
    private WebImageView mImageView;
    @ViewBinding(idStr = "reward_detail_btn_ask")
    private Button mAskBtn;

    @Override
    protected void onContinueCreate(Bundle bundle) {
        super.onContinueCreate(bundle);
        setTitle(R.string.reward_title);
        mAskBtn.setVisibility(mIsMine ? View.VISIBLE : View.GONE);
        loadRewardDetail();
    }

    /**
     * Can run again from the retry callback. Each call shows the loading view again and sends a
     * fresh request.
     */
    protected void loadRewardDetail() {
        getLoadingFragment().showLoading();
        getScheduler().sendOperation(new GetRewardDetailOperation(mRewardId + "",
                new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation webOperation, WebOperation.WebOperationRequestResult webOperationRequestResult) {
                        getLoadingFragment().hide();
                        // The cast relies on GetRewardDetailOperation parsing its reply into a
                        // Reward.
                        showRewardDetail((Reward) webOperationRequestResult.getData());
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation webOperation, Exception e) {
                        // The retry callback is set before the error is shown, so the retry button
                        // is live as soon as it appears.
                        getLoadingFragment().setCallback(new GarsavioLoadingFragment.GarsavioLoadingViewCallback() {
                            @Override
                            public void onRetryClicked() {
                                loadRewardDetail();
                            }
                        });
                        getLoadingFragment().showError(getString(R.string.listview_load_data_failed_and_retry));
                    }
                }));
    }

    protected void showRewardDetail(final Reward reward) {
        mContentView.setText(reward.getContent());
        mTimeView.setText(reward.getCreatedTime());
        mTimeView2.setText(reward.getCreatedTime());
        mPhoneView.setText(reward.getCellphone());

        // One of the two layouts is hidden. With no phone number, the contact layout is hidden.
        // With a phone number, the time layout is hidden and the title changes.
        if (TextUtils.isEmpty(reward.getCellphone())) {
            findViewById(R.id.reward_detail_layout_contact).setVisibility(View.GONE);
        } else {
            findViewById(R.id.reward_detail_layout_time).setVisibility(View.GONE);
            setTitle(R.string.reward_my_detail);
        }

        // A null or empty image list hides the image. Otherwise only the first URL is displayed.
        if (null == reward.getImagesList() || 0 == reward.getImagesList().size()) {
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
            String url = reward.getImagesList().get(0);
            mImageView.setImageURL(url, this);
            // The URL is stored as the view's tag so onAskBtnClicked can forward it without
            // keeping the Reward.
            mImageView.setTag(url);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NV.o(RewardDetailActivity.this, ViewPhotoActivity.class,
                            "j5", reward.getImagesList().get(0));
                }
            });
        }

        // Status codes other than "c", "p" and "r" leave the status text unchanged.
        if ("c".equals(reward.getCheckStatus())) {
            mStateView.setText("求助信息已提交\n请耐心等待审核成功后发布");
        } else if ("p".equals(reward.getCheckStatus())) {
            if (reward.getDoctorNum() > 0) {
                // The count is put in front of the text, so 3 shows "3" followed by the rest of
                // the message.
                mStateView.setText(reward.getDoctorNum() + "位医生可以提供帮助\n医生会主动与您取得联系");
            } else {
                mStateView.setText("暂时没有医生认领\n你可以提交问题咨询线上医生");
            }
        } else if ("r".equals(reward.getCheckStatus())) {
            mStateView.setText("审核未通过\n你可以提交问题咨询线上医生");
        }
    }

    @ClickResponder(idStr = "reward_detail_btn_ask")
    private void onAskBtnClicked(View view) {
        // If no image was shown, the tag was never set and null is passed. If the detail has not
        // loaded yet, the content text is whatever the view holds.
        NV.o(this, StartAskActivity.class,
                "hp12", mContentView.getText().toString(),
                "g8", mImageView.getTag());
    }
}
