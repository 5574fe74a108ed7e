package me.garsavio.G7Annotation.OS;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its context weakly and drops messages and callbacks once that
 * context is an Activity that is finishing, destroyed or gone. Any other context, null included,
 * always gets them delivered.
 */
public class SafeHandler extends Handler {

    private final WeakReference<Context> mContextRef;
    private final boolean mForActivity;

    public SafeHandler(Context context) {
        super(Looper.getMainLooper());
        mContextRef = new WeakReference<Context>(context);
        mForActivity = context instanceof Activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (mForActivity) {
            Activity activity = (Activity) mContextRef.get();
            if (activity == null || activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
                return;
            }
        }
        super.dispatchMessage(msg);
    }
}
