/*
 * Shows one photo for the user to confirm, and reports RESULT_OK with the launching intent when
 * confirm is pressed. The path comes from the j4 argument or, failing that, from the intent's data
 * URI; an empty path ends the screen with a toast.
 */
package me.garsavio.base.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.matdoctor.R;

import uk.co.senab.photoview.PhotoViewAttacher;

@URLRegister(url = "garsavio://problem/confirm_photo")
public class ConfirmPhotoActivity extends CYSupportActivity {

    @IntentArgs(key = "j4")
    private String mPhotoPath;

    @ViewBinding(idStr = "photo")
    private ImageView mPhoto;

    private PhotoViewAttacher mPhotoViewAttacher;
    
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_photo);
        // Binding must follow setContentView so the annotated views exist.
        ViewBinder.bindView(this, this);
        getCYSupportActionBar().showBackBtn(true);
        
        setTitle("确认照片");
        if (mPhotoPath == null) {
            mPhotoPath = ImageUtils.getPath(this, getIntent().getData());
        }
        if (TextUtils.isEmpty(mPhotoPath)) {
            showToast("出错了，照片无效");
            finish();
        } else {
            // Decodes a thumbnail requested at 800 by 1280 rather than the full file.
            Bitmap bitmap = ImageUtils.getThumb(mPhotoPath, 800, 1280);
            mPhoto.setImageBitmap(bitmap);
        }
        
        // PhotoViewAttacher adds pinch zoom to the plain ImageView.
        mPhotoViewAttacher = new PhotoViewAttacher(mPhoto);
        mPhotoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
    }
    
    @ClickResponder(idStr = "confirm")
    protected void onConfirmBtnClicked(View v) {
        // Returns the same intent, so the caller gets back the data and extras it sent.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
}
