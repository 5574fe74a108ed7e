/*
 * Screen for thanking a doctor. A header lets the user pick a reward amount and type a message,
 * and the list below pages through earlier thank-you messages. When the view is created, loadData
 * fetches the doctor's name, avatar and reward options, and updateView fills the header with one
 * round radio button per option. The submit button maps the checked button's index back to the
 * reward list to get the price, then opens either login or the pay activity. A successful payment
 * result finishes this screen and opens the share activity.
 */
package me.garsavio.askdoc.DoctorService.ThankDoctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.base.image.RoundedImageView;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;
import me.garsavio.widget.widget.RefreshableListView;

public class ThankDoctorMessageListFragment extends RemoteDataList2Fragment {

    /**
     * Filled from the intent extra "f4"; loadData does nothing while it is empty.
     */
    @IntentArgs(key = "f4")
    private String mDoctorId;

    @IntentArgs(key = "f1")
    private String mProblemId;

    @ViewBinding(idStr = "thank_doctor_tv_no_msg")
    private TextView mEmptyTipView;

    @ViewBinding(idStr = "thank_doctor_tv_list_title")
    private TextView mListTitleView;

    @ViewBinding(idStr = "doctor_iv_avatar")
    private RoundedImageView mAvatarView;

    @ViewBinding(idStr = "doctor_tv_name")
    private TextView mDoctorNameView;

    @ViewBinding(idStr = "doctor_radiogroup_price")
    private RadioGroup mPriceRadioGroup;

    @ViewBinding(idStr = "thank_doctor_tv_message")
    private EditText mMessageView;

    @ViewBinding(idStr = "thank_doctor_button_submit")
    private Button mSubmitButton;

    /**
     * Set only when the price-info request succeeds; updateView, the submit click and the payment
     * result all read its doctor info or reward list.
     */
    private ThankDoctorDetail mThankDoctorDetail;

    /**
     * Request code sent with the pay activity launch and matched in onActivityResult.
     */
    public static final int THANK_DOCTOR_PAY = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header's price options come from this separate request, not from the paged list
        // load.
        loadData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // A blank view replaces the default empty view; the visible empty message is
        // mEmptyTipView, toggled in refreshListView.
        setEmptyView(new View(getActivity()));
        getListView().setDividerHeight(0);
    }

    /**
     * Every row reports itself as disabled, so message rows do not react to taps.
     */
    private static class NotClickableListAdapter extends G7BaseAdapter {
        public NotClickableListAdapter(Context context) {
            super(context);
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        if (requestCode == THANK_DOCTOR_PAY) {
            // Only RESULT_OK counts, which the pay activity sets after a successful payment. This
            // screen finishes before the share screen is opened, so the share screen takes its
            // place.
            if (resultCode == getActivity().RESULT_OK) {
                getActivity().finish();
                NV.o(this, ThankDoctorShareActivity.class, "f4",
                        mDoctorId, "f5", mThankDoctorDetail.mDoctorInfo.mDoctorName);
            }
        }
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int count) {
        // The page is the end index divided by 20 with integer division. Start 0 with count 20
        // gives page 1, and start 20 with count 20 gives page 2.
        int pages = (start + count)/20;
        return new GetThankDocMsgsOperation(mDoctorId, pages, getWebOperationCallback(start));
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected void refreshListView(boolean reset, List dataList) {
        super.refreshListView(reset, dataList);

        RefreshableListView listView = getListView();
        listView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams listParams = (android.widget.RelativeLayout.LayoutParams) listView
                .getLayoutParams();
        // Both cases fill the parent; only the empty tip's visibility differs.
        if (dataList.size() == 0) {
            listParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            listView.setLayoutParams(listParams);
            mEmptyTipView.setVisibility(View.VISIBLE);
        } else {
            listParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            listView.setLayoutParams(listParams);
            mEmptyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        // The header is inflated and bound here, so header fields such as mPriceRadioGroup and
        // mSubmitButton are set only once this runs.
        bindHeaderView();

        G7BaseAdapter thankDocMsgListAdapter = new NotClickableListAdapter(getActivity());
        // Every ThankDocMsgDetail item is drawn by ThankDocMsgListViewHolder.
        thankDocMsgListAdapter.setHolderForObject(ThankDocMsgDetail.class,
                ThankDocMsgListViewHolder.class);
        return thankDocMsgListAdapter;
    }

    protected void loadData() {
        if (! TextUtils.isEmpty(mDoctorId)) {
            // The dialog tag "loading" must match the dismissDialog calls in both callbacks.
            showDialog(R.string.loading, "loading");
            String url = String.format(Locale.getDefault(), "/api/v5/reward_doctor/price_info?doctor_id=%s",
                    mDoctorId);
            new SimpleOperation(
                    url,
                    ThankDoctorDetail.class,
                    new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                    dismissDialog("loading");
                    mThankDoctorDetail = (ThankDoctorDetail)result.getData();
                    updateView();
                }

                @Override
                public void operationExecutedFailed(WebOperation op, Exception error) {
                    dismissDialog("loading");
                    // A null error falls back to the generic network message; otherwise the
                    // exception's toString is shown.
                    if (error == null) {
                        showToast(R.string.default_network_error);
                    } else {
                        showToast(error.toString());
                    }
                }
            }).sendOperation(getScheduler());
        }
    }

    private void updateView() {
        String name = mThankDoctorDetail.mDoctorInfo.mDoctorName;

        mListTitleView.setText(getString(R.string.thank_doctor_list_title, name));
        mEmptyTipView.setText(getString(R.string.thank_doctor_no_msg, name));

        mDoctorNameView.setText(name);
        mAvatarView.setImageURL(mThankDoctorDetail.mDoctorInfo.mAvatarUrl, getActivity());

        // Old buttons are removed first, so a repeated update does not add a second set.
        mPriceRadioGroup.removeAllViews();
        if (mThankDoctorDetail.mRewardInfos != null) {
            int priceCount = mThankDoctorDetail.mRewardInfos.size();

            for (int i = 0; i < priceCount; ++i) {
                addPriceRadioButton(mPriceRadioGroup,
                        mThankDoctorDetail.mRewardInfos.get(i).mRewardInfoDesc,
                        priceCount, i);
            }

            // Checks the first option in advance, so the submit click has a checked button to map
            // to a price.
            if (priceCount > 0) {
                ((RadioButton) mPriceRadioGroup.getChildAt(0)).setChecked(true);
            }
        }

    }

    /**
     * Adds one square 55dp button for the option at pos out of size. The screen width left after a
     * 30dp allowance and all the buttons is split over the size - 1 gaps. Each gap is shared as
     * equal margins on its two neighbours, and the first and last buttons get no outer margin. If
     * 55dp and 30dp come to 165px and 90px on a 1080px screen, 4 buttons give (1080 - 90 - 660) /
     * 3 / 2 = 55px.
     */
    private void addPriceRadioButton(RadioGroup group, String text, int size, int pos) {
        RadioButton radioButton = new RadioButton(getActivity());

        int sizeInPx = AppUtils.dpToPx(getActivity(), 55.0F);
        int others = AppUtils.dpToPx(getActivity(), 30.0F);
        int width = getResources().getDisplayMetrics().widthPixels;
        // a single button has no neighbours to space from
        int margin = size > 1 ? (width - others - sizeInPx * size) / (size - 1) / 2 : 0;

        radioButton.setWidth(sizeInPx);
        radioButton.setHeight(sizeInPx);
        radioButton.setBackgroundResource(R.drawable.thank_doctor_price_bg);
        radioButton.setTextColor(getResources().getColorStateList(R.color.thank_doctor_price_text_color));
        radioButton.setGravity(Gravity.CENTER);
        // A transparent button drawable hides the radio circle, leaving only the background and
        // the centred text.
        radioButton.setButtonDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        radioButton.setPadding(0, 0, 0, 0);
        radioButton.setText(text);

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(sizeInPx, sizeInPx);
        int left = pos == 0 ? 0 : margin;
        int right = pos == size - 1 ? 0 : margin;
        params.setMargins(left, 0, right, 0);

        group.addView(radioButton, params);
    }

    private void gotoPay(int price) {
        // A logged-out user is sent to login with no request code, so nothing here resumes the
        // payment afterwards.
        if (! User.getUser(getActivity()).isLoggedIn()) {
            NV.o(this, GarsavioLoginActivity40.class);
        } else {
            // Launched for result with THANK_DOCTOR_PAY. The extra keys must match the @IntentArgs
            // keys in ThankDoctorPayActivity: "g9" carries the price and ARG_THANK_DOCTOR_CONTENT
            // carries the typed message.
            NV.or(this, THANK_DOCTOR_PAY, ThankDoctorPayActivity.class,
                    "f4", mDoctorId,
                    "f1", mProblemId,
                    "g9", price,
                    "g8", mThankDoctorDetail.mDoctorInfo.mAvatarUrl,
                    "f5", mThankDoctorDetail.mDoctorInfo.mDoctorName,
                    "ARG_THANK_DOCTOR_CONTENT", mMessageView.getText().toString());
        }
    }

    private void bindHeaderView() {
        LinearLayout headerView = (LinearLayout)getActivity().getLayoutInflater().
                inflate(R.layout.thank_doctor_detail, null);
        // Fills this fragment's @ViewBinding fields from the inflated header, not from the
        // fragment's own layout.
        ViewBinder.bindView(headerView, this);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button index i matches reward index i, because updateView adds one button per
                // reward in list order.
                int count = mPriceRadioGroup.getChildCount();

                for (int i = 0; i < count; ++i) {
                    if (((RadioButton)mPriceRadioGroup.getChildAt(i)).isChecked()) {
                        gotoPay(mThankDoctorDetail.mRewardInfos.get(i).mRewardInfoPrice);
                        break;
                    }
                }
            }
        });
        getListView().addHeaderView(headerView);
    }
}
