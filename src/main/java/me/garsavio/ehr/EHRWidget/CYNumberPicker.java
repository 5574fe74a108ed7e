package me.garsavio.ehr.EHRWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 数字选择器 (the system NumberPicker). The scroll listener hears every change the user makes to the
 * value, by scrolling, tapping the arrows or typing, so the value it reads is always current.
 */
public class CYNumberPicker extends NumberPicker {

    public interface ScrollListener {
        void onScrollFinished();
    }

    public CYNumberPicker(Context context) {
        super(context);
    }

    public CYNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurValue(int value) {
        setValue(value);
    }

    public int getCurValue() {
        return getValue();
    }

    public void setScrollListener(final ScrollListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onScrollFinished();
            }
        });
    }
}
