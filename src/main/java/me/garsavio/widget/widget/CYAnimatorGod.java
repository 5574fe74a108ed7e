/*
 * A 0-to-1 ValueAnimator serves only as a timer lasting the sync duration. When it starts, every
 * sync member starts and every after member clears. When it ends uncancelled, the after members
 * start; a cancel clears the sync members instead. Durations are pushed into members when added
 * and again whenever a group's duration changes.
 */
package me.garsavio.widget.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;

import java.util.ArrayList;

/**
 * 统一调度两类动画：同步动画随主动画一起开始，后续动画在主动画结束后开始。
 */
public class CYAnimatorGod implements CYAnimator
{
    private ValueAnimator mAnimator;

    private ArrayList<CYAnimator> mSyncAnimators = new ArrayList<CYAnimator>();
    /**
     * Also the timer's length, so it sets how long the after group waits.
     */
    private long mSyncDuration = 1500;

    private ArrayList<CYAnimator> mAfterAnimators = new ArrayList<CYAnimator>();
    private long mAfterDuration = 1500;

    @Override
    public void setDuration(long duration)
    {
        mSyncDuration = duration;
        for (CYAnimator animator : mSyncAnimators) {
            animator.setDuration(mSyncDuration);
        }
    }

    public void addSyncAnimator(CYAnimator animator)
    {
        // Members take the group duration when added, overriding any duration given to them
        // earlier.
        animator.setDuration(mSyncDuration);
        mSyncAnimators.add(animator);
    }

    public void removeSyncAnimator(CYAnimator animator)
    {
        mSyncAnimators.remove(animator);
    }

    public void setAfterDuration(long duration)
    {
        mAfterDuration = duration;
        for (CYAnimator animator : mAfterAnimators) {
            animator.setDuration(mAfterDuration);
        }
    }

    public void addAfterAnimator(CYAnimator animator)
    {
        animator.setDuration(mAfterDuration);
        mAfterAnimators.add(animator);
    }

    public void removeAfterAnimator(CYAnimator animator)
    {
        mAfterAnimators.remove(animator);
    }

    @Override
    public void start()
    {
        // Below API 11 there is no timer: start only redraws the members and never starts the
        // after group.
        if (Build.VERSION.SDK_INT < 11) {
            redraw();
        } else {
            // Cancelling the previous timer fires its own cancel callback, which clears the sync
            // members and flags that run so its end callback skips the after group.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mAnimator = ValueAnimator.ofInt(0, 1);
            mAnimator.setDuration(mSyncDuration);
            mAnimator.addListener(new Animator.AnimatorListener()
            {
                // ValueAnimator calls onAnimationEnd after onAnimationCancel, and this flag stops
                // a cancelled run from starting the after group. Each start creates a new
                // listener, so one run's cancel never blocks a later run.
                private boolean mCanceled = false;

                @Override
                public void onAnimationStart(Animator animation)
                {
                    for (CYAnimator animator : mSyncAnimators) {
                        animator.start();
                    }
                    // After members are reset here so they show their initial state while the sync
                    // group plays.
                    for (CYAnimator animator : mAfterAnimators) {
                        animator.clear();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if (!mCanceled) {
                        for (CYAnimator animator : mAfterAnimators) {
                            animator.start();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                    mCanceled = true;
                    for (CYAnimator animator : mSyncAnimators) {
                        animator.clear();
                    }
                }
            });
            mAnimator.start();
        }
    }

    @Override
    public void clear()
    {
        // Cancelling the timer already clears the sync group through its listener; the loops below
        // clear both groups anyway, which also covers API levels without a timer.
        if (Build.VERSION.SDK_INT >= 11) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
        for (CYAnimator animator : mSyncAnimators) {
            animator.clear();
        }
        for (CYAnimator animator : mAfterAnimators) {
            animator.clear();
        }
    }

    @Override
    public void redraw()
    {
        for (CYAnimator animator : mSyncAnimators) {
            animator.redraw();
        }
        for (CYAnimator animator : mAfterAnimators) {
            animator.redraw();
        }
    }
}
