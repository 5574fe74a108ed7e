/*
 * Keeps a grid of up to nine local image paths, shown as 80dp thumbnails with a trailing add cell
 * while fewer than nine are held. The inner adapter owns the one path list, and the fragment's
 * addImagePath and getImagePathList pass straight through to it. Tapping the add cell opens a
 * photo-choice dialog whose success callback appends the chosen path. Tapping a thumbnail hands
 * the whole list and the tapped position to ViewPhotoPagerActivity under the keys g8 and f0. When
 * a RESULT_OK comes back for REQCODE_DELETE, the returned paths replace the list.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.dialog.ChoosePhotoDialogFragment;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "fragment_upload_image_gridview")
public class UploadImageGridViewFragment extends CYDoctorFragment {

    private static final String CHOOSE_PHOTO_DIALOG_TAG = "choose_photo_dialog";
    public static final int REQCODE_DELETE = 296;
    /**
     * Optional listener that receives the choose-photo dialog's cancel; while it is null, cancels
     * are ignored.
     */
    private DialogInterface.OnCancelListener mOnCancelListener;
    private ImageGridViewAdapter mImageGridViewAdapter;

    @ViewBinding(idStr = "start_ask_gridview_image")
    protected GridView mImageGridView;

    public UploadImageGridViewFragment() {
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        // Creates the adapter, which addImagePath and getImagePathList dereference, so those must
        // not be called before this runs.
        initImageGridView();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
    }

    public void addImagePath(String path) {
        this.mImageGridViewAdapter.addImagePath(path);
    }

    /**
     * Returns the adapter's own list rather than a copy, so caller edits change what the grid
     * shows the next time it is redrawn.
     */
    public ArrayList<String> getImagePathList() {
        return this.mImageGridViewAdapter.getImagePathList();
    }

    private void initImageGridView() {
        this.mImageGridViewAdapter = new ImageGridViewAdapter();
        this.mImageGridView.setAdapter(this.mImageGridViewAdapter);
        this.mImageGridView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The last cell is the "add" button unless the list is full
                        if (UploadImageGridViewFragment.this.mImageGridViewAdapter.isMaxCount()
                                || position != UploadImageGridViewFragment.this.mImageGridViewAdapter
                                        .getCount() - 1) {
                            // With 3 paths the count is 4, so positions 0 to 2 reach here and
                            // position 3 goes to uploadImage; with 9 paths there is no add cell
                            // and every position reaches here.
                            int count = UploadImageGridViewFragment.this.mImageGridViewAdapter
                                    .getImagePathList().size();
                            String[] paths = UploadImageGridViewFragment.this.mImageGridViewAdapter
                                    .getImagePathList().toArray(new String[count]);
                            // The g8 and f0 extras match the @IntentArgs keys that
                            // ViewPhotoPagerActivity reads, and REQCODE_DELETE is the code
                            // onActivityResult checks for the edited list.
                            NV.or(UploadImageGridViewFragment.this,REQCODE_DELETE,ViewPhotoPagerActivity.class,
                                    "g8", paths
                                    ,"f0", Integer.valueOf(position));
                        } else {
                            UploadImageGridViewFragment.this.uploadImage();
                        }
                    }
                });
    }

    public void uploadImage() {
        // The limit is checked here as well as in the click handler, so callers outside the grid
        // also cannot open the dialog once nine paths are held; the toast text is built from
        // getMaxCount.
        if (mImageGridViewAdapter.isMaxCount()) {
            showToast(String.format("最多添加%d张图片", new Object[] {
                Integer.valueOf(mImageGridViewAdapter.getMaxCount())
            }));
            return;
        }

        ChoosePhotoDialogFragment dialog = ChoosePhotoDialogFragment.getNewInstance();
        initChoosePhotoDialog(dialog);
        this.showDialog(dialog, CHOOSE_PHOTO_DIALOG_TAG);
    }

    private void initChoosePhotoDialog(ChoosePhotoDialogFragment dialog) {
        // This ImageView is only handed to the callback's constructor and is never added to a
        // layout here; the grid gets the new image through addImagePath instead.
        ImageView imageView = new ImageView(this.getActivity());
        dialog.setPhotoCompletedCallback(new ChoosePhotoDialogFragment.PhotoCompletedCallBack(imageView) {

            protected void onSuccess(Uri uri, String path) {
                // Appends the path before the base callback's own handling runs.
                UploadImageGridViewFragment.this.addImagePath(path);

                super.onSuccess(uri, path);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                // Passes dialog cancels on to the listener given through setOnCancelListener, if
                // one was set.
                if (mOnCancelListener != null)
                    mOnCancelListener.onCancel(dialog);
            }
        });
        dialog.setMessage("您上传的照片只有解答您问题的医生可见")
                .setMessageDrawableLeft( getResources().getDrawable(
                                R.drawable.myproblem_icon_safe));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQCODE_DELETE && resultCode == Activity.RESULT_OK) {
            // The pager returns its remaining paths under the same g8 key; if every image was
            // deleted the array is empty and the grid empties too.
            String[] images = data.getStringArrayExtra("g8");
            mImageGridViewAdapter.setImagePathList(Arrays.asList(images));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class ImageGridViewAdapter extends BaseAdapter {

        /**
         * Limit shared by getCount, isMaxCount, getView and the toast in uploadImage.
         */
        private static final int MAX_IMAGE_COUNT = 9;
        private ArrayList<String> mImagePathList = new ArrayList<String>();

        /**
         * Refills the existing list rather than swapping it, so the reference already handed out
         * by getImagePathList keeps pointing at the shown data.
         */
        public void setImagePathList(List<String> list) {
            mImagePathList.clear();
            mImagePathList.addAll(list);
            notifyDataSetChanged();
        }

        public void addImagePath(String path) {
            mImagePathList.add(path);
            notifyDataSetChanged();
        }

        public ArrayList<String> getImagePathList() {
            return mImagePathList;
        }

        /**
         * Adds one cell for the add button while below the limit: 4 paths give 5 cells and 9 give
         * 9. An empty list gives 0 cells, so no add cell shows either.
         */
        public int getCount() {
            if ((mImagePathList != null) && (!mImagePathList.isEmpty())) {
                if (mImagePathList.size() < MAX_IMAGE_COUNT) {
                    return mImagePathList.size() + 1;
                }
                return mImagePathList.size();
            }
            return 0;
        }

        public boolean isMaxCount() {
            return mImagePathList.size() >= MAX_IMAGE_COUNT;
        }

        public int getMaxCount() {
            return MAX_IMAGE_COUNT;
        }

        public String getItem(int position) {
            // getView only reaches this for real path positions, because it handles the add-cell
            // position first.
            return mImagePathList != null ? mImagePathList.get(position) : "";
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is an 80dp square converted to pixels for the screen density, and the same
            // size bounds the decoded thumbnail.
            int itemWidth = AppUtils.dpToPx(getActivity(), 80.0f);

            ImageView imageView;
            // Recycled cells keep their scale type and layout params, so only new views set them.
            if (convertView == null) {
                imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            } else {
                imageView = (ImageView) convertView;
            }

            // Uses the same rule as getCount: the last position is the add cell only while below
            // the limit.
            if ((mImagePathList.size() < MAX_IMAGE_COUNT) && (position == getCount() - 1)) {
                imageView.setImageResource(R.drawable.image_gridview_add_icon);
            } else {
                if (getItem(position).equals(imageView.getTag()))
                    return imageView;

                // Decodes a thumbnail each time the cell is bound; a null result sets a
                // transparent drawable so a recycled view does not keep showing an earlier image.
                Bitmap bitmap = ImageUtils.getThumb(getItem(position), itemWidth, itemWidth);
                if (bitmap != null)
                    imageView.setImageBitmap(bitmap);
                else
                    imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return imageView;
        }
    }

}
