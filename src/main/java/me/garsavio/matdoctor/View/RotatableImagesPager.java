/*
 * Shows a list of web images in a ViewPager with a row of page dots and optional timed
 * auto-advance. The constructor builds one clickable image view per item, stores the item as the
 * view's tag, and hands the views to a simple adapter. It then prepares the dots and creates the
 * rotation runnable. Every page selection updates the dots and, while auto-rotation is on,
 * re-posts the runnable. Each change therefore restarts a 3000 ms countdown to the next page,
 * which wraps to the first page after the last.
 */
package me.garsavio.matdoctor.View;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.base.image.WebImageView;

public class RotatableImagesPager {

    public static interface OnPagerImageClick {
        public void onPageImageClick(ImageItem item);
    }

    public static interface ImageItem {
        public String getImageUrl();
    }

    private final int mIndexImageRotateInterval = 3000;
    private boolean mShouldAutoRotate = false;
    private ViewPager mIndexImagesPager;
    private List<ImageItem> mImageItems;
    private Activity mActivity;
    private OnPagerImageClick mOnPagerImageClick;
    private ViewPagerAdapter mPagerAdapter;

    private Handler mIndexImageHandler;
    private Runnable mRunnableIndexImageRotate;
    /**
     * Index of the dot shown disabled to mark the current page.
     */
    private int mCurrentSelectedPage;
    private List<ImageView> mDotList;

    public RotatableImagesPager(Activity activity, List<ImageItem> imageItems, int viewPagerId, int dotLinearLayoutId, OnPagerImageClick onPagerImageClick) {
        mIndexImagesPager = (ViewPager) activity.findViewById(viewPagerId);
        mImageItems = imageItems;
        mActivity = activity;
        mOnPagerImageClick = onPagerImageClick;
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        List<View>  views = new ArrayList<View>();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < mImageItems.size(); i++) {
            WebImageView imageView = new WebImageView(mActivity);
            imageView.setScaleType(scaleType);
            ImageItem item = mImageItems.get(i);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageURL(item.getImageUrl(), mActivity);
            // The tag carries the item, so the shared click listener can return it without knowing
            // the page index.
            imageView.setTag(item);
            imageView.setOnClickListener(mIndexImageListener);
            views.add(imageView);
        }
        mPagerAdapter = new ViewPagerAdapter(views);
        mIndexImagesPager.setAdapter(mPagerAdapter);
        mIndexImagesPager.setOnPageChangeListener(mPageChangeListener);

        initDots(dotLinearLayoutId);
        // The handler binds to the constructing thread's looper, so rotations run on that thread.
        mIndexImageHandler = new Handler();
        mRunnableIndexImageRotate = new Runnable() {
            @Override
            public void run() {
                // Wraps around. With three items and page 2 current, nextPage becomes 3, which is
                // past the end, so it resets to 0.
                int nextPage = mIndexImagesPager.getCurrentItem() + 1;
                if (nextPage >= mImageItems.size()) {
                    nextPage = 0;
                }
                // Changing the page fires onPageSelected, which posts this runnable again and
                // keeps the rotation going.
                setCurView(nextPage);
            }
        };
    }

    public void setVisibility(int visibility) {
        mIndexImagesPager.setVisibility(visibility);
    }

    public void setShouldAutoRotate(boolean autoRotate) {
        // Repeated calls with the same value do nothing, so turning rotation on twice does not
        // post twice.
        if (autoRotate != mShouldAutoRotate) {
            mShouldAutoRotate = autoRotate;
            if (mShouldAutoRotate) {
                scheduleNextRotate();
            } else {
                stopNextRotate();
            }
        }
    }

    private void stopNextRotate() {
        mIndexImageHandler.removeCallbacks(mRunnableIndexImageRotate);
    }

    private void scheduleNextRotate() {
        // Nothing is posted for zero or one item. Removing first keeps at most one rotation
        // pending, so a manual swipe pushes the next automatic one a full interval away.
        if (mShouldAutoRotate && (mImageItems.size() > 1)) {
            mIndexImageHandler.removeCallbacks(mRunnableIndexImageRotate);
            mIndexImageHandler.postDelayed(mRunnableIndexImageRotate, mIndexImageRotateInterval);
        }
    }

    private void initDots(int dotLinearLayoutId) {
        LinearLayout mDotLinearLayout = (LinearLayout) mActivity.findViewById(dotLinearLayoutId);
        // With one item or none, the dot row is made invisible and mDotList stays unset.
        if (mImageItems.size() <= 1) {
            mDotLinearLayout.setVisibility(View.INVISIBLE);
            return;
        }
        mDotLinearLayout.setVisibility(View.VISIBLE);
        mDotList = new ArrayList<ImageView>();
        // The dots are the layout's existing children, not created views. With five children and
        // three items, children 0–2 are shown and tagged with their index, and children 3–4 are
        // gone. Items beyond the child count get no dot.
        for (int i = 0; i < mDotLinearLayout.getChildCount(); i++) {
            ImageView under = (ImageView) mDotLinearLayout.getChildAt(i);
            if (i >= mImageItems.size()) {
                under.setVisibility(View.GONE);
            } else {
                under.setEnabled(true);
                under.setTag(i);
                under.setVisibility(View.VISIBLE);

                mDotList.add(under);
            }
        }
        mCurrentSelectedPage = 0;
        if (mDotList.size() > 0) {
            // A disabled dot marks the selected page, starting at page 0.
            mDotList.get(mCurrentSelectedPage).setEnabled(false);
        }
    }

    protected void setCurDot(int position) {
        // Positions without a dot, and the position already marked, are ignored. Otherwise the new
        // dot is disabled and the old one is re-enabled.
        if (position < 0 || position >= mDotList.size() || mCurrentSelectedPage == position) {
            return;
        }
        mDotList.get(position).setEnabled(false);
        mDotList.get(mCurrentSelectedPage).setEnabled(true);
        mCurrentSelectedPage = position;
    }

    protected void setCurView(int position) {
        // Out-of-range positions are ignored rather than passed to the pager.
        if (position < 0 || position >= mImageItems.size()) {
            return;
        }

        mIndexImagesPager.setCurrentItem(position);
    }

    private View.OnClickListener mIndexImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageItem data = (ImageItem) v.getTag();
            if (mOnPagerImageClick != null) {
                mOnPagerImageClick.onPageImageClick(data);
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurDot(position);
            scheduleNextRotate();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { }

        @Override
        public void onPageScrollStateChanged(int arg0) { }
    };

    public static class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * These overrides use the older View-container callbacks. Each page view is added to the
         * pager when instantiated and removed when destroyed.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
