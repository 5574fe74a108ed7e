/*
 * Shows a strip of promotional banners. updateBanners loads each banner image on a worker thread,
 * then _updateBanners runs on the UI thread. With one image it shows a static picture; otherwise
 * it builds a looping ViewPager with guide dots. Looping relies on the adapter padding the list
 * with copies of the last and first banner, and on jumping silently to the real page once
 * scrolling settles on a copy. A Timer advances pages every three seconds. It stops on drag or
 * pause and restarts on touch release or resume. The page index is saved in preferences so the
 * position survives leaving the screen. Clicks open a web view.
 */
package me.garsavio.askdoc.DoctorService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.base.image.ImageLoader;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.matdoctor.Activities.MatCommonWebviewActivity;
import me.garsavio.matdoctor.MatDoctorApp;
import me.garsavio.matdoctor.tools.ConfigUtils;
import me.garsavio.model.network.weboperations.MatQuerySpreadInfoOperation.SpreadInfo;
import me.garsavio.model.user.User;
import me.garsavio.widget.widget.GuideDotView;

@ContentView(idStr = "fragment_doc_service_banner")
public class DocServiceBannerFragment extends CYDoctorFragment {

    /**
     * Preference key under which the pager position is stored as a string.
     */
    private final String BANNER_INDEX = "banner_index";

    /**
     * At most one live timer: restartTimer cancels the old one first, because a cancelled
     * java.util.Timer cannot accept new tasks.
     */
    private Timer mTimer;
    /**
     * Must be set through setParentInterceptViews before the pager's scroll state changes, since
     * the page listener iterates it without a null check.
     */
    private ViewGroup[] mParentInterceptViews;

    @ViewBinding(idStr = "doc_service_layout_banner")
    private ViewGroup mBannerLayout;

    @ViewBinding(idStr = "doc_service_viewpager_banner")
    private ViewPager mBannerPager;

    @ViewBinding(idStr = "doc_service_iv_default_banner")
    private ImageView mDefaultBannerView;

    @ViewBinding(idStr = "doc_service_view_guide_dot")
    private GuideDotView mBannerDotView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ImageUtils.adjustHeight(mBannerLayout, 320, 105);
        ImageUtils.adjustHeight(mBannerPager, 320, 105);
        // Dots stay hidden until more than one banner is shown.
        mBannerDotView.setVisibility(View.GONE);
        return view;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBannerPager(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mBannerPager != null) {
            saveLastBannerIndex();
        }
    }

    /**
     * Swaps ViewPager's private mScroller for a BannerScroller by reflection so animated page
     * changes take one second. If the field is missing or inaccessible, the error is only printed
     * and the default scroller stays.
     */
    private void initBannerPager(Context context) {
        Field mScroller;
        try {
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Scroller scroller = new BannerScroller(context);
            mScroller.set(mBannerPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing until a multi-banner adapter exists, because restartTimer checks
        // isBannerStarted.
        restartTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    public void updateBanners(ArrayList<SpreadInfo> bannerItems) {
        // With no banners, only the default image is shown and no thread is started.
        if (bannerItems == null || bannerItems.isEmpty()) {
            mDefaultBannerView.setVisibility(View.VISIBLE);
            return;
        }
        // Images load on a separate thread because syncLoadImage blocks until each download
        // finishes.
        Thread thread = new Thread(new UpdateBannersTask(bannerItems));
        thread.start();
    }

    protected void _updateBanners(final ArrayList<SpreadInfo> bannerItems, ArrayList<Bitmap> bannerImages) {
        // The fragment may have been detached while the images loaded.
        if (getActivity() == null) {
            return;
        }

        int size = bannerImages.size();
        // A single banner needs no paging: the static view shows it, a click opens its item, and
        // the timer is stopped.
        if (size == 1) {
            mBannerPager.setVisibility(View.GONE);
            mDefaultBannerView.setVisibility(View.VISIBLE);
            mDefaultBannerView.setImageBitmap(bannerImages.get(0));
            mBannerDotView.setVisibility(View.GONE);
            mDefaultBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerClicked(bannerItems.get(0));
                }
            });
            stopTimer();
        } else {
            mBannerDotView.setVisibility(View.VISIBLE);
            mBannerDotView.setDotNum(bannerImages.size());
            final ViewGroup.LayoutParams params = mBannerDotView.getLayoutParams();
            // Width is 15 dp per dot converted to pixels, e.g. 4 banners give 60 dp.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerImages.size() * 15, getResources().getDisplayMetrics());
            mBannerDotView.setLayoutParams(params);
            mBannerDotView.invalidate();
            mBannerPager.setVisibility(View.VISIBLE);
            mDefaultBannerView.setVisibility(View.INVISIBLE);

            final BannerPagerAdapter adapter = new BannerPagerAdapter(bannerItems, bannerImages);
            mBannerPager.setAdapter(adapter);
            mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Every scroll state change tells the parent containers not to steal touches,
                    // so horizontal drags stay with the pager.
                    for (ViewGroup viewGroup : mParentInterceptViews) {
                        viewGroup.requestDisallowInterceptTouchEvent(true);
                    }
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // Once motion stops on a padding copy, the pager jumps without animation
                        // to the real page. For example, with 3 banners the count is 5: landing on
                        // 4 jumps to 1, and landing on 0 jumps to 3.
                        mBannerPager.setCurrentItem(getRealIndex(), false);
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Adapter indices 1..n become dot positions 0..n-1; a padding page is first
                    // mapped to its real page.
                    mBannerDotView.setPosition(getRealIndex() - 1);
                }

                // Maps the padding pages at both ends to the real first/last page.
                private int getRealIndex() {
                    // Reads the pager's current item rather than the callback position, so the
                    // idle handler and onPageSelected share one mapping.
                    int index = mBannerPager.getCurrentItem();
                    if (index == 0) {
                        index = adapter.getRealLast();
                    } else if (index == adapter.getCount() - 1) {
                        index = adapter.getRealFirst();
                    }

                    return index;
                }
            });

            mBannerPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A drag pauses auto-scrolling and a release or cancel resumes it. Returning
                    // false leaves the touch for the pager to handle.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            restartTimer();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            stopTimer();
                            break;
                    }

                    return false;
                }
            });
            // Resumes from the saved index, or 0 on first use; ViewPager clamps an index beyond
            // the page count.
            mBannerPager.setCurrentItem(getLastBannerIndex());
            restartTimer();
        }
    }

    private void onBannerClicked(SpreadInfo info) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("点击种类", "banner");
        String url = "";
        String suffix = "";
        // Username and token come from the stored user; the token is appended only when a username
        // exists, e.g. "?username=a&token=b".
        User user = User.getUser(MatDoctorApp.mApp);
        String userName = user.getUsername();
        String  userToken = user.getToken();
        if(!TextUtils.isEmpty(userName)){
            suffix = "?username="+userName;
            if(!TextUtils.isEmpty(userToken)){
                suffix = suffix + "&token="+userToken;
            }
        }
        String activty_url="";
        // The page that receives the credentials differs between the test and production
        // environments.
        if(ConfigUtils.isOnTest()){
        	activty_url = "http://203.0.113.10:15081/homeportal/luckyTurntable/index.html";
        }else{
        	activty_url = "https://www.portal.example/luckyTurntable/index.html";
        }
        // Only an exact match on the turntable page gets the suffix; every other redirect URL is
        // opened unchanged.
        if(activty_url.equals(info.redirectUrl)){
        	url = info.redirectUrl + suffix;
        }else{
        	url = info.redirectUrl;
        }
        // A null title becomes an empty string so the web view always gets a title argument.
        String title = TextUtils.isEmpty(info.title) ? "" : info.title;
        Intent intent = NV.buildIntent(getActivity(), MatCommonWebviewActivity.class, "z5", url, "z6", title);
        // Saving before leaving lets the banner resume on the same page on return.
        saveLastBannerIndex();
        if (intent != null) {
            try {
                // A failure to start the web view is printed, not rethrown, so the click cannot
                // crash the screen.
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveLastBannerIndex() {
        if (mBannerPager != null) {
            // Stored as a string, and read back with Integer.parseInt in getLastBannerIndex.
            PreferenceUtils.set(getActivity(), BANNER_INDEX, mBannerPager.getCurrentItem() + "");
        }
    }

    private int getLastBannerIndex() {
        String index = PreferenceUtils.get(getActivity(), BANNER_INDEX, "0");
        return Integer.parseInt(index);
    }

    private boolean isBannerStarted() {
        // True only after the multi-banner branch has set an adapter with pages; the single-banner
        // path never sets one.
        BannerPagerAdapter adapter = (BannerPagerAdapter) mBannerPager.getAdapter();
        return (adapter != null && adapter.getCount() != 0);
    }

    public void restartTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (isBannerStarted()) {
            mTimer = new Timer();
            TimerTask task = new ScrollBannerTask();
            // First advance after 3000 ms, then one every 3000 ms.
            mTimer.schedule(task, 3000, 3000);
        }
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Saving here means every pause or drag records the current position.
        saveLastBannerIndex();
    }

    public void setParentInterceptViews(ViewGroup... viewGroups) {
        mParentInterceptViews = viewGroups;
    }

    private class BannerPagerAdapter extends PagerAdapter {
        private ArrayList<Bitmap> mBannerImages;
        private ArrayList<SpreadInfo> mBannerItems;

        // Pads the list with the last item in front and the first item at the end for endless scrolling.
        private BannerPagerAdapter(ArrayList<SpreadInfo> bannerItems, ArrayList<Bitmap> bannerImages) {
            // Count is n+2 with real pages at 1..n. For example, banners a,b,c become c,a,b,c,a,
            // with getRealFirst 1 and getRealLast 3. Both lists are padded the same way so a
            // position picks matching image and item.
            mBannerImages = new ArrayList<Bitmap>();
            mBannerImages.add(bannerImages.get(bannerImages.size() - 1));
            mBannerImages.addAll(bannerImages);
            mBannerImages.add(bannerImages.get(0));

            mBannerItems = new ArrayList<SpreadInfo>();
            mBannerItems.add(bannerItems.get(bannerItems.size() - 1));
            mBannerItems.addAll(bannerItems);
            mBannerItems.add(bannerItems.get(0));
        }

        @Override
        public int getCount() {
            return mBannerImages.size();
        }

        public int getRealFirst() {
            return 1;
        }

        public int getRealLast() {
            return mBannerImages.size() - 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new ImageView per page; its click opens the item at the same position, so a
            // padding copy opens the same banner as its real page.
            ImageView image = new ImageView(container.getContext());
            image.setImageBitmap(mBannerImages.get(position));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBannerClicked(mBannerItems.get(position));
                }
            });
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem when the pager drops the page.
            container.removeView((View) object);
        }
    }

    private class ScrollBannerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread, so the pager is only touched inside runOnUiThread, and
            // only while the fragment is attached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBannerPager.getAdapter() != null) {
                            // Moves one page forward with wraparound, e.g. index 4 of 5 goes to 0.
                            // The idle handler normally moves a padding page to its real page
                            // before the end is reached.
                            int curIndex = (mBannerPager.getCurrentItem() + 1)
                                    % mBannerPager.getAdapter().getCount();
                            mBannerPager.setCurrentItem(curIndex, true);
                        }
                    }
                });
            }
        }
    }

    private class UpdateBannersTask implements Runnable {
        private ArrayList<SpreadInfo> bannerItems;

        @Override
        public void run() {
            // Runs on the worker thread started by updateBanners.
            if (getActivity() == null)
                return;

            ImageLoader imageLoader = ImageLoader.getInstance(getActivity());

            final ArrayList<Bitmap> bannerImages = new ArrayList<Bitmap>();
            for (int i = 0; i < bannerItems.size(); i++) {
                SpreadInfo spreadInfo = bannerItems.get(i);

                // Null entries get no image, so bannerImages can be shorter than bannerItems.
                if (spreadInfo != null) {
                    Bitmap bitmap = imageLoader
                            .syncLoadImage(spreadInfo.downloadUrl);
                    bannerImages.add(bitmap);
                }
            }

            // Checked again because the fragment may have detached during the downloads.
            Activity activity = getActivity();
            if (activity == null)
                return;

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    _updateBanners(bannerItems, bannerImages);
                }
            });
        }

        private UpdateBannersTask(ArrayList<SpreadInfo> bannerItems) {
            this.bannerItems = bannerItems;
        }
    }

    // Forces a fixed scroll duration for page changes.
    private class BannerScroller extends Scroller {
        public BannerScroller(Context context) {
            super(context);
        }

        public BannerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored, so every animated page change, from the timer or
            // a settling drag, takes 1000 ms.
            super.startScroll(startX, startY, dx, dy, 1000);
        }
    }

}
