/*
 * Lets the user pick a phone-consultation slot from a doctor's clinic hours, one day at a time,
 * and enter a phone number. The host activity reads the choice through getPhoneNum, getDate and
 * getTime. On resume it uses the doctor detail from its arguments if that has clinic hours, and
 * otherwise fetches it; it then draws the current day's slots and restores any earlier selection.
 * mDate, mTime and mCellPhone hold the existing order's values: dataNotChanged compares against
 * them, and orderModified replaces them. The host must set mLoadingFragment before onResume.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.PhoneHour;
import me.garsavio.model.data.PhoneHour.PhoneAskTime;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

@ContentView
(idStr = "fragment_doctor_phone_ask_time")
public class DoctorPhoneAskSelectTimeFragment extends CYDoctorNetworkFragment
        implements GarsavioLoadingFragment.GarsavioLoadingViewCallback {

    @IntentArgs(key = "f4")
    protected String mDoctorId;
    // Clinic hours in this detail are indexed by mCurrentDay, and they are also the list that the
    // slot identity checks search.
    @IntentArgs(key = "z13")
    protected ClinicDoctorDetail mDoctorDetail;
    // mTime and mDate hold the existing order's time and date; an empty string means there is
    // none.
    @IntentArgs(key = "h13")
    private String mTime = "";
    @IntentArgs(key = "h12")
    private String mDate = "";

    // The existing order's phone; when empty, it gets a default number once the detail views load.
    @IntentArgs(key = "g12")
    protected String mCellPhone;

    @ViewBinding(idStr = "phone_time_button_prevday")
    protected View mPrevDayButton;
    @ViewBinding(idStr = "phone_time_button_nextday")
    protected View mNextDayButton;
    @ViewBinding(idStr = "phone_time_textview_curday")
    protected TextView mDateView;
    @ViewBinding(idStr = "phone_time_edittext_phone_num")
    protected TextView mPhoneView;
    @ViewBinding(idStr = "phone_time_layout_times")
    protected ViewGroup mTimesLayout;

    protected GarsavioLoadingFragment mLoadingFragment;
    // Index of the displayed day in mClinicHours. The prev/next buttons are disabled at the ends
    // of the list.
    protected int mCurrentDay = 0;

    // The selected slot, compared by identity, so it must be an object from the current detail's
    // clinic hours.
    protected PhoneAskTime mAskTime = null;

    public String getPhoneNum() {
        return mPhoneView.getText().toString();
    }

    // An empty stored value counts as a match. For example, with a stored date "D1" and time "T",
    // picking "T" on day "D2" sets nowild to false, so the data counts as changed. If mTime is
    // empty, any time matches.
    public boolean dataNotChanged() {
        boolean result = false;
        String phone = getPhoneNum();
        String date = getDate();
        String time = getTime();
        boolean nowild = true;
        if (!TextUtils.isEmpty(mDate) && !mDate.equals(date)) {
            nowild = false;
        }
        boolean equal = TextUtils.isEmpty(mTime) || (nowild && mTime.equals(time));

        if ((TextUtils.isEmpty(mCellPhone) || mCellPhone.equals(phone)) && equal) {
            result = true;
        }
        return result;
    }

    // The phone check shows its own toasts. A slot whose date is not found in the current clinic
    // hours gives an empty date and is rejected.
    public boolean preCheckPayment() {
        boolean result = false;
        String phone = getPhoneNum();
        if (isValidPhoneNumber(phone)) {
            if (mAskTime == null) {
                showToast("请选择通话时间");
            } else {
                String date = this.getDate();
                String time = this.getTime();
                if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
                    result = true;
                } else {
                    showToast("请选择有效的电话预约时间");
                }
            }
        }
        return result;
    }

    public String getDate() {
        return getDateFromAskTime(mAskTime);
    }
    // Requires a selected slot; the host calls it only after preCheckPayment has passed.
    public String getTime() {
        return this.mAskTime.getTime();
    }

    public void orderModified() {
        mDate = this.getDate();
        mTime = this.getTime();
        mCellPhone = this.getPhoneNum();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is set again on each resume, so retry taps reach this fragment.
        getLoadingFragment().setCallback(this);
        if (mDoctorDetail != null && mDoctorDetail.mClinicHours != null && mDoctorDetail.mClinicHours.size() != 0) {
            loadDoctorDetailViews();
        } else {
            loadDoctorDetail();
        }
    }

    @Override
    public void onRetryClicked() {
        loadDoctorDetail();
    }

    // Loads the doctor detail into the loading view. A null response is treated as a failure,
    // which shows an error whose retry calls onRetryClicked.
    protected void loadDoctorDetail() {
        getLoadingFragment().showLoading();
        String url = String.format(Locale.getDefault(), "/api/v4/doctor/%s/detail", mDoctorId);
        SimpleOperation operation = new SimpleOperation(url, ClinicDoctorDetail.class, new WebOperation.WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                if (data != null && data.getData() != null) {
                    getLoadingFragment().hide();
                    mDoctorDetail = (ClinicDoctorDetail) data.getData();
                    loadDoctorDetailViews();
                } else {
                    operationExecutedFailed(operation, null);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                getLoadingFragment().showError(getString(R.string.listview_load_data_failed_and_retry), R.drawable.icon_failure);
            }

        });
        operation.sendOperation(getScheduler());
    }

    // Finds the slot with matching date and time strings and returns the list's own object, so
    // that identity checks against rendered slots succeed. Returns null if either string is empty
    // or nothing matches.
    private PhoneAskTime getAskTime(String date, String time) {
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(time)) {
            return null;
        }
        for (PhoneHour phoneHour : mDoctorDetail.mClinicHours) {
            if (phoneHour.getDate().equals(date)) {
                for (PhoneAskTime askTime : phoneHour.getPhoneTime()) {
                    if (time.equals(askTime.getTime())) {
                        return askTime;
                    }
                }
            }
        }
        return null;
    }

    // Searches by object identity. Returns an empty string when askTime is null or is not in the
    // current clinic hours.
    private String getDateFromAskTime(PhoneAskTime askTime) {
        String date = "";

        for (PhoneHour phoneHour : mDoctorDetail.mClinicHours) {
            for (PhoneAskTime time : phoneHour.getPhoneTime()) {
                if (askTime == time) {
                    return phoneHour.getDate();
                }
            }
        }
        return date;
    }

    protected void loadDoctorDetailViews() {
        getLoadingFragment().hide();
        getGarsavioActionBar().setTitle(String.format(Locale.getDefault(), "购买%s医生电话咨询", mDoctorDetail.mDoctorName));
        // Turns the stored date and time back into a selected slot, so the earlier choice appears
        // checked when the table is drawn.
        mAskTime = getAskTime(mDate, mTime);
        setupPhoneTable(this.mCurrentDay);
        if (TextUtils.isEmpty(mCellPhone)) {
            // Fallback order: the number saved by the payment activity, then the account phone for
            // GARSAVIO_ACCOUNT users only, then an empty string.
            String phone = PreferenceUtils.get(getActivity(), "me.garsavio.model.app.PK.KEY_ASK_PHONE", "");
            if (TextUtils.isEmpty(phone)) {
                User user = User.getUser(getActivity());
                if (user.getAccountType() == User.AccountType.GARSAVIO_ACCOUNT) {
                    mCellPhone = user.getPhoneNo();
                } else {
                    mCellPhone = "";
                }
            } else {
                mCellPhone = phone;
            }
        }

        mPhoneView.setText(mCellPhone);
    }

    protected void setupPhoneTable(int index) {
        mDateView.setText("");
        // Shows the stored order's date and time, not the current selection.
        if (!TextUtils.isEmpty(mDate) && !TextUtils.isEmpty(mTime)) {
            TextView selectedTimeView = (TextView) findViewById(R.id.phone_time_textview_selected_time);
            selectedTimeView.setText(new StringBuilder(String.valueOf(mDate)).append(" ").append(mTime).toString());
        }

        int count = mTimesLayout.getChildCount();
        // Removing index 0 count times clears every child, including dividers from the previous
        // draw.
        for (int i = 0; i < count; i++) {
            mTimesLayout.removeViewAt(0);
        }
        mPrevDayButton.setEnabled(index > 0);
        // With an empty clinic-hours list, index 0 disables both buttons and the early return
        // below skips drawing.
        mNextDayButton.setEnabled(index < mDoctorDetail.mClinicHours.size() - 1);

        if (index > mDoctorDetail.mClinicHours.size() - 1) {
            return;
        }

        PhoneHour phoneHour = mDoctorDetail.mClinicHours.get(index);
        mDateView.setText(new StringBuilder(String.valueOf(phoneHour.getDateStr())).append(phoneHour.getWeekday()).toString());

        ArrayList<PhoneHour.PhoneAskTime> phoneTimes = phoneHour.getPhoneTime();
        int[] ids = new int[]{R.id.cell_phone_time_button_1, R.id.cell_phone_time_button_2, R.id.cell_phone_time_button_3};
        LinearLayout cellLayout = null;
        for (int i = 0; i < phoneTimes.size(); ++i) {
            // Each row holds three slots, 45dp high, followed by a 1px divider. For example, seven
            // slots give rows of 3, 3 and 1.
            if (cellLayout == null) {
                cellLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.cell_phone_time, null);
                android.widget.LinearLayout.LayoutParams cellParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0F, getResources().getDisplayMetrics()));
                cellLayout.setLayoutParams(cellParams);
                mTimesLayout.addView(cellLayout);

                View divider = new View(getActivity());
                android.widget.LinearLayout.LayoutParams dividerParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1);
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(getResources().getColor(R.color.grouped_list_divider));
                mTimesLayout.addView(divider);
            }

            CheckedTextView timeView = (CheckedTextView) cellLayout.findViewById(ids[i % 3]);
            PhoneHour.PhoneAskTime askTime = phoneTimes.get(i);
            timeView.setText(askTime.getTime());
            timeView.setEnabled(askTime.isAvailable());
            // The tag lets clicks and findViewWithTag map a view back to its slot.
            timeView.setTag(askTime);
            if (this.mAskTime == askTime) {
                timeView.setChecked(true);
            }
            // After the third slot in a row, cellLayout is cleared so the next slot inflates a new
            // row.
            if (i % 3 == 2) {
                cellLayout = null;
            }
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedDate(v);
                }
            });
        }
    }

    @ClickResponder(idStr = "phone_time_button_nextday")
    protected void onChooseNextDay(View v) {
        mCurrentDay++;
        setupPhoneTable(this.mCurrentDay);
    }

    @ClickResponder(idStr = "phone_time_button_prevday")
    protected void onChoosePrevDay(View v) {
        mCurrentDay--;
        setupPhoneTable(this.mCurrentDay);
    }

    // Unavailable slots are ignored. The previously checked view is unchecked only if it is still
    // on screen, and the shown date comes from the displayed day.
    protected void setSelectedDate(View view) {
        PhoneAskTime time = (PhoneHour.PhoneAskTime) view.getTag();
        if (time.isAvailable()) {
            if ((this.mAskTime != time) && (this.mAskTime != null)) {
                CheckedTextView textView = (CheckedTextView) getView().findViewWithTag(mAskTime);
                if (textView != null) {
                    textView.setChecked(false);
                }
            }
            mAskTime = time;
            ((CheckedTextView) view).setChecked(true);
            View timeView = findViewById(R.id.phone_time_textview_selected_time);
            ((TextView) timeView).setText(new StringBuilder(String.valueOf(mDoctorDetail.mClinicHours.get(mCurrentDay).getDate()))
                    .append(" ").append(time.getTime()).toString());
        }
    }

    protected GarsavioLoadingFragment getLoadingFragment() {
        return mLoadingFragment;
    }

    // Valid only if the number is exactly 11 characters and all digits; for example, "12345" fails
    // the length check. Each failure shows its own toast.
    private boolean isValidPhoneNumber(String phone) {
        boolean isValid = false;
        int cellphoneLen = 11;
        if (phone.length() != cellphoneLen) {
            showToast(R.string.invalid_phone_not_11);
        } else if (!TextUtils.isDigitsOnly(phone)) {
            showToast(R.string.invalid_phone);
        } else {
            isValid = true;
        }
        return isValid;
    }
}
