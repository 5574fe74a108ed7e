package me.garsavio.knowledge.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import me.garsavio.base.image.WebImageView;

/**
 * 横幅图片：as wide as the screen, as high as the image's width/height ratio asks.
 */
public class BannerImageView extends WebImageView {

    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example a 640x200 image on a 1080 px wide screen is shown 1080x337. A width of 0 keeps
     * the layout height.
     */
    public void setImageProperty(String url, Activity activity, int width, int height) {
        if (width > 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = metrics.widthPixels * height / width;
                setLayoutParams(params);
            }
        }
        setImageURL(url, activity);
    }
}
