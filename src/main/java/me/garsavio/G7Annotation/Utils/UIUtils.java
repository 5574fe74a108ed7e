package me.garsavio.G7Annotation.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

public class UIUtils {

    /**
     * The first checked Checkable child of the group, or null when none is checked.
     */
    public static Checkable getCheckedChild(ViewGroup group) {
        int index = getCheckedChildIndex(group);
        return index < 0 ? null : (Checkable) group.getChildAt(index);
    }

    /**
     * Index among the group's children of the first checked Checkable child, or -1.
     */
    public static int getCheckedChildIndex(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable && ((Checkable) child).isChecked()) {
                return i;
            }
        }
        return -1;
    }
}
