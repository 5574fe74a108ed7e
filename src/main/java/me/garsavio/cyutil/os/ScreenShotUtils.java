/*
 * Captures a view's drawing cache as a bitmap; when an activity is given, it crops away the strip
 * above the visible window frame, then halves both sides when the view's pixel count exceeds a
 * limit. shotBitmap passes the decor-view capture to FileUtils.savePic and returns the path it
 * gives back.
 */
package me.garsavio.cyutil.os;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import me.garsavio.cyutil.file.FileUtils;

public class ScreenShotUtils {

    public static Bitmap takeScreenShot(Activity pActivity) {
        View view = pActivity.getWindow().getDecorView();
        return takeScreenShot(pActivity, view);
    }

    public static Bitmap takeScreenShot(Activity pActivity, View view) {
        // Default limit of 200000 pixels.
        return takeScreenShot(pActivity, view, 200000);
    }

    public static Bitmap takeScreenShotWithoutCrop(View view, int maxPixelCount) {
        // A null activity skips the cropping step.
        return takeScreenShot(null, view, maxPixelCount);
    }

    public static Bitmap takeScreenShot(Activity pActivity, View view, int maxPixelCount) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        if (pActivity != null) {
            Rect rect = new Rect();
            view.getWindowVisibleDisplayFrame(rect);
            // 状态栏高度
            int statusBarHeight = rect.top;
            int width = pActivity.getWindowManager().getDefaultDisplay().getWidth();
            int height = pActivity.getWindowManager().getDefaultDisplay().getHeight();
            // 去掉状态栏后的高度
            height = height - statusBarHeight;

            try {
                // If the crop throws, the uncropped cache bitmap is kept.
                bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 像素数超过上限时，宽高各缩小一半
        int pixelCount = view.getWidth() * view.getHeight();
        // The count uses the view's size, not the bitmap's: e.g. a 720x1280 view has 921600
        // pixels, which is more than 200000, so it is scaled once to 360x640.
        if (pixelCount > maxPixelCount) {

            Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, view.getWidth() / 2,
                    view.getHeight() / 2, false);

            bitmap = smallBitmap;
        }
        return bitmap;
    }

    public static String shotBitmap(Activity pActivity) {
        Bitmap bitmap = takeScreenShot(pActivity);
        final String imgpath = FileUtils.savePic(bitmap);
        return imgpath;
    }
}
