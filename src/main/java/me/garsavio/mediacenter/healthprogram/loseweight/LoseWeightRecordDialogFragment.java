/*
 * Four-wheel weight picker: hundreds (0–2), tens, units and one decimal digit, covering 000.0 to
 * 299.9. The constructor left-pads the given weight to five characters, or uses 050.0 when it is
 * empty. initViews seeds each wheel from a fixed character position. On confirm, the value is
 * rebuilt, normalised through Float, stored as the button's tag, and passed to the caller's
 * confirm listener. Only the weight survives recreation, through the saved state; the listeners do
 * not.
 */
package me.garsavio.mediacenter.healthprogram.loseweight;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.widget.NumberPicker;

public class LoseWeightRecordDialogFragment extends DialogFragment {

    @ViewBinding(idStr = "choose_weight_num_picker_1")
    private NumberPicker mNumPicker1;

    @ViewBinding(idStr = "choose_weight_num_picker_2")
    private NumberPicker mNumPicker2;

    @ViewBinding(idStr = "choose_weight_num_picker_3")
    private NumberPicker mNumPicker3;

    @ViewBinding(idStr = "choose_weight_num_picker_4")
    private NumberPicker mNumPicker4;

    @ViewBinding(idStr = "choose_weight_cancel")
    private Button mCancel;

    @ViewBinding(idStr = "choose_weight_confirm")
    private Button mConfirm;

    private View.OnClickListener mConfirmClick;

    private View.OnClickListener mCancelClick;

    private String mWeight;

    /**
     * The framework uses this no-argument constructor when recreating the fragment; the listeners
     * stay null then.
     */
    public LoseWeightRecordDialogFragment() {
        super();
    }

    public LoseWeightRecordDialogFragment(String weight, View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
        mConfirmClick = confirmClick;
        mCancelClick = cancelClick;
        mWeight = weight;
        if (!TextUtils.isEmpty(mWeight)) {
            // Pads on the left, so "65.5" becomes "065.5"; initViews expects the form ddd.d, with
            // the point at index 3. Strings of five or more characters are left as they are.
            while (mWeight.length() < 5) {
                mWeight = new StringBuilder("0").append(mWeight).toString();
            }

        } else {
            // 默认都是50公斤
            mWeight = "050.0";
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored after a recreation keeps its weight; the caller's listeners are gone.
        if (savedInstanceState != null) {
            mWeight = savedInstanceState.getString("mWeight");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.cyDialogTheme);
        setCancelable(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mWeight", mWeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialogfragment_lose_weight_number_picker, container);

        // Binding must come before initViews, which uses every bound field.
        ViewBinder.bindView(contentView, this);

        initViews();

        return contentView;
    }

    private void initViews() {
        mNumPicker1.setRange(0, 2);
        mNumPicker2.setRange(0, 9);
        mNumPicker3.setRange(0, 9);
        mNumPicker4.setRange(0, 9);
        mNumPicker4.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String toString(int val) {
                // Shows the last wheel as ".5" so it reads as the decimal place.
                return "." + val;
            }
        });

        // Subtracting '0' turns a digit character into its value; index 3 holds the point and is
        // skipped.
        mNumPicker1.setCurrent(mWeight.charAt(0) - '0');
        mNumPicker2.setCurrent(mWeight.charAt(1) - '0');
        mNumPicker3.setCurrent(mWeight.charAt(2) - '0');
        mNumPicker4.setCurrent(mWeight.charAt(4) - '0');

        // After a recreation this is null, so the cancel button then has no click handler.
        mCancel.setOnClickListener(mCancelClick);

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wheels 0, 6, 5, 5 give "065.5". The Float round trip below turns it into "65.5"
                // and "000.0" into "0.0". If parsing fails, the formatted text is kept.
                String weight = String.format("%d%d%d.%d",
                        mNumPicker1.getCurrent(),
                        mNumPicker2.getCurrent(),
                        mNumPicker3.getCurrent(),
                        mNumPicker4.getCurrent());
                try {
                    weight = String.valueOf(Float.parseFloat(weight));
                } catch (Exception e) {
                    // do nothing
                }
                view.setTag(weight);
                // The null check covers a fragment restored without the caller's listener; confirm
                // then does nothing.
                if (mConfirmClick != null) {
                    mConfirmClick.onClick(view);
                }
            }
        });

    }

}
