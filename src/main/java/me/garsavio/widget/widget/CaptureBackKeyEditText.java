/*
 * EditText that hands key events to a listener before the input method sees them, so keys such as
 * back reach it while the soft keyboard is open.
 */
package me.garsavio.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CaptureBackKeyEditText extends EditText {
    private OnKeyListener onKeyListener;

    public CaptureBackKeyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CaptureBackKeyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureBackKeyEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener's return value is ignored; the event always goes on to the default
        // handling.
        if (onKeyListener != null)
            onKeyListener.onKey(this, keyCode, event);
        return super.onKeyPreIme(keyCode, event);
    }
    
    public OnKeyListener getOnKeyListener() {
        return onKeyListener;
    }
    
    public void setOnPreKeyListener(OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

}
