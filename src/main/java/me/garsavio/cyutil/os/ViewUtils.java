package me.garsavio.cyutil.os;

import android.view.View;
import android.view.ViewGroup;

/**
 * Enables or disables a view together with everything inside it.
 */
public class ViewUtils {

    public static void enableAll(View view) {
        setEnabledAll(view, true);
    }

    public static void disableAll(View view) {
        setEnabledAll(view, false);
    }

    private static void setEnabledAll(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledAll(group.getChildAt(i), enabled);
            }
        }
    }
}
