/*
 * Shows a swipeable pager of image paths received under g8, starting at the page index received
 * under f0, and lets the user delete the current image. The title tracks the page as current/total
 * through onPageSelected and updateTitle. The inner adapter keeps a path list and a parallel list
 * of ImageViews, and positions index both. Leaving through back sets RESULT_OK with the remaining
 * paths under g8, which is how deletions reach the caller.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.dialog.AlertDialogFragment;

@ContentView(idStr = "activity_view_photo_pager")
public class ViewPhotoPagerActivity extends CYSupportActivity implements ViewPager.OnPageChangeListener {

    /**
     * Filled from the g8 extra; setImages iterates it, so it must be non-null.
     */
    @IntentArgs(key = "g8")
    private String[] mImageUrls;

    /**
     * Starts as the page from f0; onPageSelected then keeps it on the page being shown so the
     * title is right.
     */
    @IntentArgs(key = "f0")
    private int mCurrentPageIndex;

    @ViewBinding(idStr = "view_photo_vp_content")
    private ViewPager mVPContent;

    private ImageAdapter mImageAdapter;

    @Override
    public void onBackPressed() {
        // Sends back the adapter's remaining paths; if nothing was deleted, the caller gets its
        // original list back.
        Intent intent = new Intent();
        intent.putExtra("g8", mImageAdapter.getImageUrls()
                .toArray(new String[mImageAdapter.getCount()]));
        setResult(RESULT_OK, intent);
        // The result is set before the base back handling so it is in place when the activity
        // closes.
        super.onBackPressed();
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        getCYSupportActionBar().showBackBtn(true);
        getCYSupportActionBar().setNaviImgBtn(R.drawable.photo_pager_delete_icon,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialogFragment alertDialog = new AlertDialogFragment();
                        alertDialog.setTitle("要删除这张照片么？");
                        alertDialog.setButtons(
                                getString(R.string.ok), getString(R.string.cancel));
                        alertDialog
                                .setOnButtonClickListener(new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only which == 0 deletes; any other button leaves the
                                        // pager unchanged.
                                        if (which == 0) {
                                            int index = mVPContent.getCurrentItem();
                                            mImageAdapter.remove(index);
                                            // Deleting the only remaining image leaves nothing to
                                            // show, so the activity exits through onBackPressed
                                            // and returns an empty path array.
                                            if (mImageAdapter.getCount() == 0) {
                                                onBackPressed();
                                            } else {
                                                // Reset the adapter so the pager rebuilds its pages
                                                mVPContent.setAdapter(null);
                                                mVPContent.invalidate();
                                                mVPContent.setAdapter(mImageAdapter);
                                                // Clamps when the deleted page was the last one:
                                                // with 3 images, deleting index 2 leaves 2, so the
                                                // index becomes 1; deleting index 0 keeps index 0,
                                                // which now shows the former second image.
                                                if (index >= mImageAdapter.getCount())
                                                    index = mImageAdapter.getCount() - 1;
                                                // Called directly so mCurrentPageIndex and the title
                                                // pick up the new index and count without relying on
                                                // the listener firing.
                                                onPageSelected(index);
                                                mVPContent.setCurrentItem(index);
                                            }
                                        }
                                    }
                                });
                        showDialog(alertDialog, "delete");
                    }
                });
        // updateTitle reads mImageAdapter, so setupViewPager must run first.
        setupViewPager();
        updateTitle();
    }

    private void setupViewPager() {
        mImageAdapter = new ImageAdapter();
        mImageAdapter.setImages(mImageUrls);
        mVPContent.setAdapter(mImageAdapter);
        mVPContent.setOnPageChangeListener(this);
        // The initial title comes from mCurrentPageIndex, which updateTitle reads right after
        // this.
        mVPContent.setCurrentItem(mCurrentPageIndex);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        mCurrentPageIndex = position;
        updateTitle();
    }

    public void onPageScrollStateChanged(int state) {
    }

    private void updateTitle() {
        // The index is zero-based, so page 0 of 4 shows as 1/4.
        this.setTitle(new StringBuilder(String.valueOf(mCurrentPageIndex + 1)).append("/")
                .append(mImageAdapter.getCount()).toString());
    }

    private class ImageAdapter extends PagerAdapter {

        /**
         * Parallel lists: entry i of mImageViews displays entry i of mImageUrls, and remove drops
         * both at the same index so they stay aligned.
         */
        private ArrayList<String> mImageUrls = new ArrayList<String>();
        private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();

        public void setImages(String[] images) {
            for (String url : images) {
                mImageUrls.add(url);
                // One ImageView per path is created up front and reused, so instantiateItem
                // decodes into each view only once.
                mImageViews.add(new ImageView(ViewPhotoPagerActivity.this));
            }
        }

        public void remove(int index) {
            mImageUrls.remove(index);
            mImageViews.remove(index);
            notifyDataSetChanged();
        }

        public ArrayList<String> getImageUrls() {
            return mImageUrls;
        }

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the ImageView itself, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view: it stays in mImageViews with its bitmap, so coming back to
            // the page skips decoding.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = mImageViews.get(position);
            // A null drawable marks a view that has not been filled yet; the thumbnail is bounded
            // by the screen size in pixels.
            if (imageView.getDrawable() == null) {
                imageView.setImageBitmap(ImageUtils.getThumb(mImageUrls.get(position),
                        getResources().getDisplayMetrics().widthPixels,
                        getResources().getDisplayMetrics().heightPixels));
            }
            container.addView(imageView);
            return imageView;
        }
    }
}
