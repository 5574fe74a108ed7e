/*
 * A web image view that shows a fixed placeholder colour while its image loads, then turns its
 * background white once the bitmap arrives.
 */
package me.garsavio.matdoctor.Modules.CYAssist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import me.garsavio.base.image.WebImageView;

public class AssistImageView extends WebImageView {

	public AssistImageView(Context context) {
		super(context);
	}

	public AssistImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AssistImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setImageURL(String url, boolean needEncrypt, Context context) {
		// The placeholder is set before super starts loading, so it is already in place while the
		// download runs.
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dacfc7")));
		super.setImageURL(url, needEncrypt, context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void imageDownloaded(Bitmap bitmap, String imageUrl) {
		// The background switches to white before super applies the bitmap. Any transparent parts
		// of the image then sit on white, not on the placeholder.
		setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
		super.imageDownloaded(bitmap, imageUrl);
	}
}
