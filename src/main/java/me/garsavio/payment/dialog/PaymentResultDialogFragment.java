package me.garsavio.payment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.garsavio.matdoctor.R;
import me.garsavio.widget.dialog.CYDialogFragment;

/**
 * 支付结果对话框：显示成功或失败，经过设定的时长后自动关闭（关闭时通知 OnDismissListener）。
 */
public class PaymentResultDialogFragment extends CYDialogFragment {

    private boolean mResult = false;
    private long mDuration = 1500;

    public PaymentResultDialogFragment setResult(boolean succ) {
        mResult = succ;
        return this;
    }

    /**
     * In milliseconds, counted from when the dialog shows.
     */
    public PaymentResultDialogFragment setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_payment_finished, container, false);
        ((TextView) view.findViewById(R.id.dialog_payfinish_textview_hint)).setText(mResult ? "支付成功" : "支付失败");
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, mDuration);
        return view;
    }
}
