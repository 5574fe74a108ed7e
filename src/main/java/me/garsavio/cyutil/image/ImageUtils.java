package me.garsavio.cyutil.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import me.garsavio.cyutil.file.FileUtils;

/**
 * Decoding, scaling and path helpers for local images, and view height fitting.
 */
public class ImageUtils {

	private static final String FILE_SCHEME = "file://";

	public static class ImageScaleResult {
		/**
		 * Plain file path of the scaled copy.
		 */
		public String imageUri;
		public int width;
		public int height;
	}

	public interface AdjustListener {
		void onAdjust(float heightRatio);
	}

	/**
	 * File path for a file:// or content:// uri, or null. Content that has no file of its own is
	 * copied into a temp image file first.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equals(uri.getScheme())) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File file = FileUtils.getTempImageFile();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	/**
	 * Bitmap of the image at path (a file path or file:// uri), decoded at the smallest power-of-two
	 * reduction that still covers maxWidth x maxHeight; 0 means no limit. Null on failure.
	 */
	public static Bitmap getThumb(String path, int maxWidth, int maxHeight) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		return decodeFile(toFilePath(path), maxWidth, maxHeight);
	}

	/**
	 * Like getThumb, for a plain file path.
	 */
	public static Bitmap decodeFile(String path, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes a JPEG copy of the image scaled to fit maxWidth x maxHeight (never enlarged) and
	 * returns its path, or null on failure.
	 */
	public static String scaleImageTo(String path, int maxWidth, int maxHeight) {
		ImageScaleResult result = scaleImageToWithSize(path, maxWidth, maxHeight);
		return result == null ? null : result.imageUri;
	}

	/**
	 * Like scaleImageTo, also giving the size of the copy; null on failure.
	 */
	public static ImageScaleResult scaleImageToWithSize(String path, int maxWidth, int maxHeight) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = decodeFile(toFilePath(path), maxWidth, maxHeight);
		if (bitmap == null) {
			return null;
		}
		float scale = 1f;
		if (maxWidth > 0 && maxHeight > 0) {
			scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(),
					(float) maxHeight / bitmap.getHeight()));
		}
		Bitmap scaled = bitmap;
		if (scale < 1f) {
			scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		String saved = saveTempJpeg(scaled, 85);
		if (saved == null) {
			return null;
		}
		ImageScaleResult result = new ImageScaleResult();
		result.imageUri = saved;
		result.width = scaled.getWidth();
		result.height = scaled.getHeight();
		return result;
	}

	/**
	 * Writes the bitmap as a JPEG of that quality to a new temp image file; its path, null on failure.
	 */
	public static String saveTempJpeg(Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			File file = FileUtils.getTempImageFile();
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? file.getAbsolutePath() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
		}
	}

	/**
	 * Sets the view's height to its width x designHeight / designWidth, once its width is known.
	 */
	public static void adjustHeight(final View view, final int designWidth, final int designHeight) {
		runWhenLaidOut(view, new Runnable() {
			@Override
			public void run() {
				setHeight(view, view.getWidth() * designHeight / designWidth);
			}
		});
	}

	/**
	 * Once laid out, gives the layout the height its background image has at the layout's width,
	 * and passes new height / old height to the listener (1 when there is nothing to fit).
	 */
	public static void adjustHeight(final ViewGroup view, final AdjustListener listener) {
		runWhenLaidOut(view, new Runnable() {
			@Override
			public void run() {
				float ratio = 1f;
				Drawable background = view.getBackground();
				if (background != null && background.getIntrinsicWidth() > 0
						&& background.getIntrinsicHeight() > 0 && view.getHeight() > 0) {
					int height = view.getWidth() * background.getIntrinsicHeight() / background.getIntrinsicWidth();
					ratio = (float) height / view.getHeight();
					setHeight(view, height);
				}
				if (listener != null) {
					listener.onAdjust(ratio);
				}
			}
		});
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	@SuppressWarnings("deprecation")
	private static void runWhenLaidOut(final View view, final Runnable action) {
		if (view == null) {
			return;
		}
		if (view.getWidth() > 0) {
			action.run();
			return;
		}
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (view.getWidth() > 0) {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					action.run();
				}
			}
		});
	}

	private static String toFilePath(String path) {
		return path.startsWith(FILE_SCHEME) ? Uri.parse(path).getPath() : path;
	}

	private static int getSampleSize(int width, int height, int maxWidth, int maxHeight) {
		int sample = 1;
		while ((maxWidth <= 0 || width / (sample * 2) >= maxWidth)
				&& (maxHeight <= 0 || height / (sample * 2) >= maxHeight)
				&& (maxWidth > 0 || maxHeight > 0)) {
			sample *= 2;
		}
		return sample;
	}
}
