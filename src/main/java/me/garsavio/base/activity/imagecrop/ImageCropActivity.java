package me.garsavio.base.activity.imagecrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.mediacenter.HealthProgramPersonalInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.HealthProgramPersonalInfoSaveOperation;
import me.garsavio.model.network.weboperations.MediaUploaderOperation;

/**
 * Crops the image at "hp1" to the aspect ratio "hp3":"hp4"; the user moves the frame (and, with
 * "hp2" true, pinches to resize it). Confirming returns RESULT_OK with the cropped JPEG's path in
 * "image-path"; with a health program id in "hp5" the crop is first uploaded and set as the
 * program avatar, and its URL comes back in "hp9". Cancel or failure returns RESULT_CANCELED.
 */
@ContentView(idStr = "activity_image_crop")
public class ImageCropActivity extends CYSupportNetworkActivity {

	@IntentArgs(key = "hp1")
	private String mImagePath;
	@IntentArgs(key = "hp2")
	private boolean mScale = false;
	@IntentArgs(key = "hp3")
	private int mAspectX = 1;
	@IntentArgs(key = "hp4")
	private int mAspectY = 1;
	@IntentArgs(key = "hp5")
	private int mProgramId = 0;

	@ViewBinding(idStr = "image_crop_layout_container")
	private FrameLayout mContainer;

	private CropView mCropView;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		setTitle(R.string.image_crop_title);
		setResult(RESULT_CANCELED);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Bitmap bitmap = ImageUtils.getThumb(mImagePath, metrics.widthPixels, metrics.heightPixels);
		if (bitmap == null) {
			showToast("出错了，照片无效");
			finish();
			return;
		}
		mCropView = new CropView(this, bitmap, Math.max(1, mAspectX), Math.max(1, mAspectY), mScale);
		mContainer.addView(mCropView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@ClickResponder(idStr = "image_crop_button_cancel")
	protected void onClickCancel(View view) {
		finish();
	}

	@ClickResponder(idStr = "image_crop_button_ok")
	protected void onClickOk(View view) {
		String path = ImageUtils.saveTempJpeg(mCropView.getCroppedBitmap(), 90);
		if (TextUtils.isEmpty(path)) {
			showToast("出错了，照片无效");
			return;
		}
		if (mProgramId > 0) {
			uploadAvatar(path);
		} else {
			Intent data = new Intent();
			data.putExtra("image-path", path);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Uploads the crop, then stores it as the program's personal image; the reply's avatar URL is
	 * returned in "hp9".
	 */
	private void uploadAvatar(String path) {
		getScheduler().sendBlockOperation(this, new MediaUploaderOperation("image", path,
				new WebOperation.WebOperationCallback() {
			@Override
			public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
				if (result == null || result.getData() == null) {
					operationExecutedFailed(op, null);
					return;
				}
				String filePath = ((MediaUploaderOperation.MediaUploadResult) result.getData()).mFilePath;
				saveAvatar(filePath);
			}

			@Override
			public void operationExecutedFailed(WebOperation op, Exception exception) {
				showToast(R.string.upload_failed);
			}
		}));
	}

	private void saveAvatar(String filePath) {
		getScheduler().sendBlockOperation(this, new HealthProgramPersonalInfoSaveOperation(
				new HealthProgramPersonalInfoSaveOperation.Params(mProgramId, filePath),
				new WebOperation.WebOperationCallback() {
			@Override
			public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
				HealthProgramPersonalInfo info = result == null ? null : (HealthProgramPersonalInfo) result.getData();
				if (info == null || TextUtils.isEmpty(info.getAvatarUrl())) {
					operationExecutedFailed(op, null);
					return;
				}
				Intent data = new Intent();
				data.putExtra("hp9", info.getAvatarUrl());
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void operationExecutedFailed(WebOperation op, Exception exception) {
				showToast(R.string.upload_failed);
			}
		}));
	}

	/**
	 * Shows the image fitted into the view with a frame of the wanted aspect ratio over it;
	 * outside the frame is dimmed.
	 */
	static class CropView extends View {

		private final Bitmap mBitmap;
		private final float mAspect;
		private final boolean mResizable;
		private final RectF mImageRect = new RectF();
		private final RectF mCropRect = new RectF();
		private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint mDimPaint = new Paint();
		private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final ScaleGestureDetector mScaleDetector;
		private float mLastX, mLastY;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY, boolean resizable) {
			super(context);
			mBitmap = bitmap;
			mAspect = (float) aspectX / aspectY;
			mResizable = resizable;
			mDimPaint.setColor(0x99000000);
			mFramePaint.setColor(Color.WHITE);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					scaleCrop(detector.getScaleFactor());
					return true;
				}
			});
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
			float imageW = mBitmap.getWidth() * scale;
			float imageH = mBitmap.getHeight() * scale;
			mImageRect.set((w - imageW) / 2, (h - imageH) / 2, (w + imageW) / 2, (h + imageH) / 2);
			float maxW = getMaxCropWidth();
			mCropRect.set(0, 0, maxW, maxW / mAspect);
			mCropRect.offsetTo(mImageRect.centerX() - mCropRect.width() / 2,
					mImageRect.centerY() - mCropRect.height() / 2);
		}

		/**
		 * Width of the largest frame of the aspect ratio that fits in the image.
		 */
		private float getMaxCropWidth() {
			return Math.min(mImageRect.width(), mImageRect.height() * mAspect);
		}

		private void scaleCrop(float factor) {
			float maxW = getMaxCropWidth();
			float width = Math.max(maxW / 5, Math.min(maxW, mCropRect.width() * factor));
			float cx = mCropRect.centerX();
			float cy = mCropRect.centerY();
			mCropRect.set(cx - width / 2, cy - width / mAspect / 2, cx + width / 2, cy + width / mAspect / 2);
			moveCrop(0, 0);
		}

		/**
		 * Moves the frame, keeping it inside the image.
		 */
		private void moveCrop(float dx, float dy) {
			mCropRect.offset(dx, dy);
			mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left), Math.max(0, mImageRect.top - mCropRect.top));
			mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right), Math.min(0, mImageRect.bottom - mCropRect.bottom));
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mResizable) {
				mScaleDetector.onTouchEvent(event);
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
					moveCrop(event.getX() - mLastX, event.getY() - mLastY);
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(remaining);
				mLastY = event.getY(remaining);
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
			canvas.drawRect(0, 0, getWidth(), mCropRect.top, mDimPaint);
			canvas.drawRect(0, mCropRect.bottom, getWidth(), getHeight(), mDimPaint);
			canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mDimPaint);
			canvas.drawRect(mCropRect.right, mCropRect.top, getWidth(), mCropRect.bottom, mDimPaint);
			canvas.drawRect(mCropRect, mFramePaint);
		}

		/**
		 * The part of the bitmap under the frame; before the first layout, the largest centred
		 * part of the aspect ratio.
		 */
		Bitmap getCroppedBitmap() {
			Rect src;
			if (mImageRect.width() > 0) {
				float scale = mBitmap.getWidth() / mImageRect.width();
				src = new Rect(Math.round((mCropRect.left - mImageRect.left) * scale),
						Math.round((mCropRect.top - mImageRect.top) * scale),
						Math.round((mCropRect.right - mImageRect.left) * scale),
						Math.round((mCropRect.bottom - mImageRect.top) * scale));
			} else {
				int w = Math.round(Math.min(mBitmap.getWidth(), mBitmap.getHeight() * mAspect));
				int h = Math.round(w / mAspect);
				int left = (mBitmap.getWidth() - w) / 2;
				int top = (mBitmap.getHeight() - h) / 2;
				src = new Rect(left, top, left + w, top + h);
			}
			src.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			if (src.width() <= 0 || src.height() <= 0) {
				return null;
			}
			return Bitmap.createBitmap(mBitmap, src.left, src.top, src.width(), src.height());
		}
	}
}
