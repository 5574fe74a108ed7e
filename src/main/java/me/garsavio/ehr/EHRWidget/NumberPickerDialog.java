/*
 * Dialog that edits a decimal number one digit at a time. The constructor stores the maximum,
 * minimum and initial values as strings and left-pads the initial value with zeros so the strings
 * line up character by character. initView then builds one picker for each digit of the maximum,
 * bounded by the matching digits of the minimum and maximum. Pressing OK rebuilds the number from
 * the pickers in getNumber and passes it to onOk.
 */
package me.garsavio.ehr.EHRWidget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.matdoctor.R;

public class NumberPickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener {

    @ViewBinding(idStr = "container")
    private LinearLayout mPickerContainerLayout;

    private String mMinNum;
    private String mMaxNum;
    private String mInitNum;

    public NumberPickerDialog(Context context, String maxNum, String minNum,
            String currentNum) {
        super(context);
        // The results are discarded; these calls only make construction throw
        // NumberFormatException when a bound is not a number.
        Float.valueOf(maxNum);
        Float.valueOf(minNum);
        mMaxNum = maxNum;
        mMinNum = minNum;
        mInitNum = currentNum;

        if (TextUtils.isEmpty(mInitNum)) {
            mInitNum = "50.0";
        }

        // Pads with leading zeros until the initial value is as long as the maximum, so index i
        // refers to the same digit in both; max "199.9" and initial "50.0" give "050.0". The
        // minimum is not padded, so it must already be at least as long as the maximum, because
        // every loop reads it at each index of the maximum.
        while (!TextUtils.isEmpty(mInitNum) && mInitNum.length() < mMaxNum.length()) {
            mInitNum = "0" + mInitNum;
        }
        initView(context);
    }

    /*
     * 数字的位数要一致，当没有第一个数时， 从初始化数据中结果应该为“0”
     */
    public void initView(Context context) {

        mPickerContainerLayout = new LinearLayout(context);
        mPickerContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewBinder.bindView(mPickerContainerLayout, this);

        // android.widget.NumberPicker exists only from API 11, so older devices use the library
        // picker.
        if (Build.VERSION.SDK_INT < 11) {
            init3PartPickers();
        } else {
            initSysPickers();
        }

        initButtons();
        mPickerContainerLayout.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        setView(mPickerContainerLayout);
    }

    @TargetApi(11)
    private void initSysPickers() {
        // Walks the maximum's characters: a '.' becomes a plain white text view, and every other
        // position becomes a picker. With min "000.0" and max "199.9", the first picker runs 0 to
        // 1 and the next two run 0 to 9.
        for (int index = 0; index < mMaxNum.length(); index++) {
            if (mMaxNum.charAt(index) == '.') {
                TextView tv = new TextView(getContext());
                tv.setText(".");
                tv.setTextColor(Color.WHITE);
                mPickerContainerLayout.addView(tv);
            } else {
                NumberPicker numberPicker = new NumberPicker(getContext());
                // Blocking descendant focus keeps the picker's inner text field from taking focus.
                numberPicker.setFocusable(false);
                numberPicker.setFocusableInTouchMode(false);
                numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                // Subtracting '0' turns a digit character into its numeric value, e.g. '9' into 9.
                numberPicker.setMinValue(mMinNum.charAt(index) - '0');
                numberPicker.setMaxValue(mMaxNum.charAt(index) - '0');

                if (!TextUtils.isEmpty(mInitNum)) {
                    numberPicker.setValue(mInitNum.charAt(index) - '0');
                } else {
                    numberPicker.setValue(0);
                }

                mPickerContainerLayout.addView(numberPicker);
            }

        }
    }

    private void init3PartPickers() {
        // No separate dot view is added on this path: the loop skips the '.' index, so this layout
        // has one child fewer than the maximum has characters.
        for (int index = 0; index < mMaxNum.length(); index++) {
            me.garsavio.widget.widget.NumberPicker numberPicker = new me.garsavio.widget.widget.NumberPicker(getContext());
            if (mMaxNum.charAt(index) == '.') {
                // the decimal point is shown by the next digit's picker
                index++;
                numberPicker.setFormatter(new me.garsavio.widget.widget.NumberPicker.Formatter() {

                    @Override
                    public String toString(int value) {
                        return ".".concat(value + "");
                    }
                });
            }

            numberPicker.setFocusable(false);
            numberPicker.setFocusableInTouchMode(false);
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            numberPicker.setRange(mMinNum.charAt(index) - '0',
                    mMaxNum.charAt(index) - '0');

            if (!TextUtils.isEmpty(mInitNum)) {
                numberPicker.setCurrent(mInitNum.charAt(index) - '0');
            } else {
                numberPicker.setCurrent(0);
            }

            mPickerContainerLayout.addView(numberPicker);
        }
    }

    private void initButtons() {
        // Both buttons route to this dialog's onClick, where only the positive one acts.
        this.setTitle(R.string.loseweight_record_dialog_title);
        this.setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok), this);
        this.setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel),
                this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button, including the negative one, does nothing here beyond AlertDialog's own
        // dismissal.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                onOk(getNumber());
                break;
            default:
                break;
        }
    }

    /**
     * Empty hook that receives the parsed number from the OK button; a subclass overrides it to
     * use the value.
     */
    public void onOk(String number) {
    }

    /**
     * Appends one piece per child, '.' for a text view and the current digit for a picker, then
     * passes the result through Double so the padding zeros drop away. On the API 11 layout,
     * pickers reading 0, 5, 0 and 0 around the dot give "050.0", which is returned as "50.0".
     */
    private String getNumber() {
        String num = "";
        int index = 0;
        for (int i = 0; i < mPickerContainerLayout.getChildCount(); i++) {
            if (mMaxNum.charAt(index) != '.') {
                View view = mPickerContainerLayout.getChildAt(i);
                if (view instanceof TextView) {
                    num = num + ".";
                } else {
                    if (Build.VERSION.SDK_INT < 11) {
                        me.garsavio.widget.widget.NumberPicker numberPicker = (me.garsavio.widget.widget.NumberPicker) mPickerContainerLayout.getChildAt(i);
                        num = num + numberPicker.getCurrent();
                    } else {
                        NumberPicker numberPicker = (NumberPicker) mPickerContainerLayout.getChildAt(i);
                        num = num + numberPicker.getValue();
                    }

                }
            }
        }
        return String.valueOf(Double.parseDouble(num));
    }
}
