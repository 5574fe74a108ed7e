/*
 * A shared contract for composable animations: set a duration, start, reset with clear, or redraw.
 */
package me.garsavio.widget.widget;

public interface CYAnimator
{
    void setDuration(long duration);

    void start();

    void clear();

    void redraw();
}
