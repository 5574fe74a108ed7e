/*
 * Shows a doctor's certification details: once the activity is created it requests the doctor's
 * home data by id. It then fills the avatar, name, title and hospital, plus a variable list of
 * extra name/value rows. loadDoctorDetail sends the request through the activity's scheduler; on
 * success setDoctorInfo renders the result, while a missing result is routed to the failure
 * handler. The extra rows are rebuilt from scratch on each render, with a divider shown on every
 * row except the first.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetClinicDoctorHomeOperation;

/**
 * Detailed info page for a clinic doctor
 * 
 */
@ContentView(idStr = "activity_doctor_detail")
public class ClinicDoctorDetailActivity extends CYSupportNetworkActivity {

    /**
     * Read from the intent extra f4; when it is empty no request is made and the views keep their
     * layout defaults.
     */
    @IntentArgs(key = "f4")
    protected String mDoctorId = null;

    @ViewBinding(idStr = "doctor_detail_webimageview_avatar")
    private WebImageView mAvatarView;

    @ViewBinding(idStr = "doctor_detail_textview_name")
    private TextView mNameView;

    @ViewBinding(idStr = "doctor_detail_textview_title")
    private TextView mTitleView;

    @ViewBinding(idStr = "doctor_detail_textview_hospital")
    private TextView mHospitalView;

    @ViewBinding(idStr = "doctor_detail_layout_extra_info")
    protected ViewGroup mExtraInfoLayout;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle("认证信息");
        loadDoctorDetail();
    }

    private void loadDoctorDetail() {
        if (!TextUtils.isEmpty(mDoctorId)) {
            getScheduler().sendOperation(new GetClinicDoctorHomeOperation(mDoctorId, new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                    GetClinicDoctorHomeOperation.ClinicDoctorHomeDetail doctorHomeDetail = (GetClinicDoctorHomeOperation.ClinicDoctorHomeDetail) result.getData();
                    // A success with no data is treated as a failure with no exception, which
                    // shows the generic network error and closes the screen.
                    if (doctorHomeDetail == null) {
                        operationExecutedFailed(operation, null);
                        return;
                    }
                    setDoctorInfo(doctorHomeDetail);
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    // With an exception its text is shown but the screen stays open; only the
                    // exception-less case finishes the activity.
                    if (exception != null) {
                        showToast(exception.toString());
                    } else {
                        showToast(R.string.default_network_error);
                        finish();
                    }
                }
            }));
        }
    }

    protected void setDoctorInfo(GetClinicDoctorHomeOperation.ClinicDoctorHomeDetail doctorHomeDetail) {
        // set avatar
        mAvatarView.setNeedEncrypt(false);
        mAvatarView.setImageURL(doctorHomeDetail.getDoctorImage(), getApplicationContext());
        // set name
        mNameView.setText(doctorHomeDetail.getDoctorName());
        // set title
        mTitleView.setText(doctorHomeDetail.getDoctorTitle());
        // set hospital
        mHospitalView.setText(doctorHomeDetail.getHospital());

        // Cleared before rebuilding so a second call does not append duplicates; with a null or
        // empty extra list the section stays empty.
        mExtraInfoLayout.removeAllViews();
        if (doctorHomeDetail.getExtraInfos() == null || doctorHomeDetail.getExtraInfos().size() <= 0) {
            return;
        }

        // Only the first row hides its divider: for three extra infos, row 0 has none and rows 1
        // and 2 each show one.
        View itemView = inflateExtraInfoView(doctorHomeDetail.getExtraInfos().get(0), false);
        mExtraInfoLayout.addView(itemView);
        for (int i = 1; i < doctorHomeDetail.getExtraInfos().size(); i++) {
            itemView = inflateExtraInfoView(doctorHomeDetail.getExtraInfos().get(i), true);
            mExtraInfoLayout.addView(itemView);
        }

    }

    /**
     * hasMargin only switches the divider between visible and gone.
     */
    private View inflateExtraInfoView(GetClinicDoctorHomeOperation.ClinicDoctorHomeDetail.ExtraInfo extraInfo, boolean hasMargin) {
        // Inflated without a parent; the caller attaches the row with addView.
        View itemView = getLayoutInflater().inflate(R.layout.layout_doc_detail_extra_info_item, null);
        View divider = itemView.findViewById(R.id.doctordetail_view_extra_info_divider);
        TextView nameTextView = (TextView) itemView.findViewById(R.id.doctordetail_textview_extra_info_name);
        TextView valueTextView = (TextView) itemView.findViewById(R.id.doctordetail_textview_extra_info_value);

        divider.setVisibility(hasMargin ? View.VISIBLE : View.GONE);
        nameTextView.setText(extraInfo.name);
        valueTextView.setText(extraInfo.value);
        return itemView;
    }
}
