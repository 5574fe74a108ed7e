/*
 * Supplies a ScrollDetectors.ScrollDetector for a given view, leaving the choice of detector to
 * the implementing class.
 */
package me.garsavio.widget.menu;

import android.view.View;

public interface ScrollDetectorFactory {
    public ScrollDetectors.ScrollDetector newScrollDetector(View v);
}
