/*
 * Lets the user pick a photo by camera or album, optionally crops and confirms it, and hands the
 * final file path to a PhotoCompletedCallBack. Button clicks start an external activity for result
 * with this fragment as the caller. onActivityResult then routes each request code to the next
 * step: onChoosePhotoResult, then onCropPhotoResult, then onConfirmResult. The crop and confirm
 * flags, the crop sizes and the camera temp file are saved across recreation; the callback is not,
 * so after recreation the default callback is used.
 */
package me.garsavio.base.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.ConfirmPhotoActivity;
import me.garsavio.base.activity.imagecrop.ImageCropActivity;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.widget.dialog.ChoiceDialogFragment;

/**
 * Photo flow: camera (request 80) or album (85), then optional crop (86), then optional confirm
 * screen (256), ending in PhotoCompletedCallBack.onSuccess. setPhotoCompletedCallback should be
 * called before any result arrives; otherwise a default callback that only reports failure is used.
 */
public class ChoosePhotoDialogFragment extends ChoiceDialogFragment {

	private boolean mNeedCrop = false;
	/**
	 * Sent to the crop screen as hp3 and hp4 when cropping is on; 3 and 4 apply unless setNeedCrop
	 * gives others.
	 */
	private int mScropX = 3, mScropY = 4;
	private PhotoCompletedCallBack mPhotoCompletedBack;
	/**
	 * Output file handed to the camera; its path becomes the result when the camera returns no
	 * data Uri.
	 */
	private File mCameraTempFile;
	private boolean mNeedConfirm = true;

	public static ChoosePhotoDialogFragment getNewInstance() {
		ChoosePhotoDialogFragment dialog = new ChoosePhotoDialogFragment();
		return dialog;
	}

	public ChoosePhotoDialogFragment() {
		// The click listener switches on the button indices in the order added: 0 is the camera, 1
		// the album.
		setTitle("上传照片");
		addButton(R.drawable.myproblem_dialog_icon_camera, "拍照");
		addButton(R.drawable.myproblem_dialog_icon_album, "从相册中选取");
		setOnButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					takePhoto();
					break;
				case 1:
					selectPhoto();
					break;
				}
			}
		});
		// The dialog stays up after a choice, so this fragment is still there to receive the
		// result; it is dismissed on final success or by the default failure handling.
		setDismissOnItemClick(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the temp file matters because the camera may return to a recreated fragment,
		// and the camera branch of onChoosePhotoResult would then have no file to fall back on.
		if (savedInstanceState != null) {
			mCameraTempFile = (File) savedInstanceState
					.getSerializable("mCameraTempFile");
			mNeedCrop = savedInstanceState.getBoolean("mNeedCrop", mNeedCrop);
			mScropX = savedInstanceState.getInt("mScropX", mScropX);
			mScropY = savedInstanceState.getInt("mScropY", mScropY);
			mNeedConfirm = savedInstanceState.getBoolean("mNeedConfirm", mNeedConfirm);
		}
		// A callback set before onCreate is kept; otherwise a default with no image view is
		// installed, which does nothing on success and dismisses with a toast on failure.
		if (mPhotoCompletedBack == null) {
			setPhotoCompletedCallback(new PhotoCompletedCallBack());
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mCameraTempFile", mCameraTempFile);
		outState.putBoolean("mNeedCrop", mNeedCrop);
		outState.putInt("mScropX", mScropX);
		outState.putInt("mScropY", mScropY);
		outState.putBoolean("mNeedConfirm", mNeedConfirm);
	}

	public void setNeedCrop(boolean needCrop) {
		mNeedCrop = needCrop;
	}

	public void setNeedCrop(boolean needCrop, int scropX, int scropY) {
		setNeedCrop(needCrop);
		mScropX = scropX;
		mScropY = scropY;
	}

	private void takePhoto() {
		try {
			// If creating the file or launching the camera throws, a toast is shown and the dialog
			// stays open for another choice.
			mCameraTempFile = FileUtils.getTempImageFile();
			MashupAppUtils.takePhoto(this, RequestCode.REQCODE_TAKE_PHOTO,
					Uri.fromFile(mCameraTempFile));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.take_photo_errer,
					Toast.LENGTH_LONG).show();
		}
	}

	private void selectPhoto() {
		MashupAppUtils.choosePhoto(this,
				RequestCode.REQCODE_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored: no callback fires and the dialog stays open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCode.REQCODE_GALLERY
					|| requestCode == RequestCode.REQCODE_TAKE_PHOTO) {
				onChoosePhotoResult(requestCode, data);
			}
			if (requestCode == RequestCode.REQCODE_CROP_IMAGE) {
				onCropPhotoResult(data.getStringExtra("image-path"));
			}
			if (requestCode == RequestCode.REQCODE_CONFIRM_PHOTO) {
				onConfirmResult(data.getStringExtra("j4"));
			}
		}
	}

	private void onConfirmResult(String filePath) {
		dismiss();
		// The Uri argument is always null from this flow; callbacks get only the path.
		mPhotoCompletedBack.onSuccess(null, filePath);
	}

	private void onCropPhotoResult(String filePath) {
		// Shared by the crop result and by the no-crop path, so an empty path from either ends in
		// onFailed.
		if (TextUtils.isEmpty(filePath)) {
			mPhotoCompletedBack.onFailed();
		} else {
			if (mNeedConfirm) {

				NV.or(this, RequestCode.REQCODE_CONFIRM_PHOTO,
						ConfirmPhotoActivity.class, "j4", filePath);
			} else {
				onConfirmResult(filePath);
			}
		}
	}

	private void onChoosePhotoResult(int requestCode, Intent data) {

		String realPath = null;
		if (requestCode == RequestCode.REQCODE_GALLERY) {
			// The gallery's content Uri is resolved to a file path; an empty result falls through
			// to onFailed below.
			realPath = ImageUtils.getPath(getActivity(), data.getData());
		} else if (requestCode == RequestCode.REQCODE_TAKE_PHOTO) {
			// When the camera returns no Intent or no data Uri, the temp file given as the output
			// Uri is taken as the result.
			if (data == null || data.getData() == null) {
				realPath = mCameraTempFile.getPath();
			} else {
				realPath = ImageUtils.getPath(getActivity(), data.getData());
			}
		}

		if (TextUtils.isEmpty(realPath)) {
			mPhotoCompletedBack.onFailed();
		} else if (mNeedCrop) {

			NV.or(this, RequestCode.REQCODE_CROP_IMAGE,
					ImageCropActivity.class,
					"hp1", realPath,
					"hp2", true,
					"hp3", mScropX,
					"hp4", mScropY,
					"return-data", true);
		} else {
			onCropPhotoResult(realPath);
		}
	}

	public void setPhotoCompletedCallback(PhotoCompletedCallBack callback) {
		mPhotoCompletedBack = callback;
		// The callback learns its fragment so that onFailed can dismiss it and show a toast.
		callback.setFragment(this);
	}

	/**
	 * Subclasses override onSuccess and onFailed; the ImageView constructor gives a callback that
	 * previews the chosen photo in that view.
	 */
	public static class PhotoCompletedCallBack {

		ChoosePhotoDialogFragment mFragment;
		ImageView mShowImageView;

		public PhotoCompletedCallBack() {

		}

		public void setFragment(ChoosePhotoDialogFragment fragment) {
			mFragment = fragment;
		}

		public PhotoCompletedCallBack(ImageView imageView) {
			mShowImageView = imageView;
		}

		protected void onSuccess(Uri uri, String filePath) {
			if (mShowImageView != null) {
				// The thumbnail is sized to the view's current width and height, so the view
				// should already be laid out.
				Bitmap thumb = ImageUtils.getThumb(filePath,
						mShowImageView.getWidth(), mShowImageView.getHeight());
				if (thumb == null) {
					onFailed();
				} else {
					onSuccess(uri, filePath, thumb);
				}
			}
		}

		protected void onSuccess(Uri uri, String filePath, Bitmap thumb) {
			if (mShowImageView != null) {
				mShowImageView.setImageBitmap(thumb);
				// The tag carries the file path, so later code can read the chosen file back from
				// the view.
				mShowImageView.setTag(filePath);
			}
		}

		protected void onFailed() {
			// If setFragment was never called, a failure is silent.
			if (mFragment != null) {
				mFragment.dismiss();
				Toast.makeText(mFragment.getActivity(), "出错了，照片无效",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
