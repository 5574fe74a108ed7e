/*
 * Shows one image from either a local file path (extra "j4") or a URL (extra "j5"), then attaches
 * PhotoViewAttacher for zoom and pan with fit-center scaling. A local file is decoded at once,
 * bounded by the view's measured size, and an undecodable file shows a toast and ends the activity
 * before the attacher is made. A URL is set on the view and loaded through ImageLoader while a
 * loading indicator shows; the listener hides it and shows a toast or the bitmap. The local path
 * wins when both extras are present.
 */
package me.garsavio.base.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.image.ImageLoader;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.image.ImageDownloadListener;
import me.garsavio.matdoctor.R;

import uk.co.senab.photoview.PhotoViewAttacher;

@ContentView(idStr = "view_photo_view")
@URLRegister(url = "garsavio://utility/view_image/")
public class ViewPhotoActivity extends CYSupportActivity {

    @ViewBinding(idStr = "image_view")
    private WebImageView imageView;

    private PhotoViewAttacher mPhotoViewAttacher;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();
        if (extras.containsKey("j4")) {
            // A measure spec of 0 is UNSPECIFIED with size 0, so the view reports its wanted size
            // before layout; that width and height bound the decode.
            imageView.measure(0, 0);
            String imageFilename = extras.getString("j4");
            Bitmap bitmap = ImageLoader.getInstance(this).loadLocalImage(imageFilename, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            if (bitmap == null) {
                showToast("无效的图片");
                finish();
                // Returning here skips attaching the zoom handler to a view that is being
                // finished.
                return;
            }
            imageView.setImageBitmap(bitmap);
        } else if (extras.containsKey("j5")) {
            String imageUrl = extras.getString("j5");

            imageView.setImageURL(imageUrl, this);
            getLoadingFragment().showLoading();
            // Both validity checks return true, so every download result reaches imageDownloaded.
            ImageLoader.getInstance(this).showImage(imageView, new ImageDownloadListener() {
                @Override
                public boolean isValid() {
                    return true;
                }

                @Override
                public boolean confirmIsValid(String s) {
                    return true;
                }

                @Override
                public void imageDownloaded(Bitmap bitmap, String s) {
                    // The indicator is hidden before the null check, so it goes away on failure as
                    // well as success.
                    getLoadingFragment().hide();
                    if (bitmap == null) {
                        Toast.makeText(ViewPhotoActivity.this, R.string.download_image_fail,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void imageDownloadStarted(String s) {
                }
            });
        }

        // Runs after either branch, and also when neither extra is present, in which case the view
        // has no image.
        mPhotoViewAttacher = new PhotoViewAttacher(imageView);
        mPhotoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.setTitle(getString(R.string.view_image));
    }
}
