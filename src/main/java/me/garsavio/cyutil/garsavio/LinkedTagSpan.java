/*
 * A clickable span that holds a URL and the text it covers. A click hands both to the listener if
 * one is set, and the text is drawn red.
 */
package me.garsavio.cyutil.garsavio;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkedTagSpan extends ClickableSpan {

	private String mUrlStr;
	private String mPlainText;
	public OnLinkedTagClickListener mListener;

    public LinkedTagSpan(String urlStr, CharSequence urlText, OnLinkedTagClickListener listener) {
        mUrlStr = urlStr;
        // urlText must not be null; it is turned into a String at construction.
        mPlainText = urlText.toString();
		mListener = listener;
	}

	@Override
	public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClickUrl(mUrlStr, mPlainText);
        }
	}

	public interface OnLinkedTagClickListener {

		public void onClickUrl(String url, String plainText);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The base call sets the link colour and underline; red then replaces the colour while the
		// underline stays.
		super.updateDrawState(ds);
		ds.setColor(Color.RED);
	}
}
