/*
 * Adds an image from a drawable resource in front of the shown text. The styled constructors read
 * the resource id from the view's attributes and then set the current text again, which runs
 * onTextChanged. That callback prepends a marker character and two spaces, then covers the marker
 * with an ImageSpan. Because the marker sits at index 0, the callback can tell text it has already
 * decorated and does not add the prefix twice.
 */
package me.garsavio.G7Annotation.Widget.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import me.garsavio.matdoctor.R;

public class IconTextView extends TextView  {
	
    /**
     * Character.MIN_VALUE is the null character. It is the placeholder that the ImageSpan covers
     * and the marker that onTextChanged checks, and the two spaces separate the icon from the
     * text.
     */
    private static final String EMPTY_SEP = Character.MIN_VALUE + "  ";

    /**
     * 0 means no icon, and onTextChanged then leaves the text as it is.
     */
    private int mIconRes = 0;
    
	public IconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
		mIconRes = tArray.getResourceId(0, 0);
		tArray.recycle();
		// Text from the attributes was set inside super() while mIconRes was still 0, so setting
		// it again runs onTextChanged with the icon now known.
		setText(getText());
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
		mIconRes = tArray.getResourceId(0, 0);
		tArray.recycle();
		setText(getText());
	}
	
	/**
	 * No attributes are read here, so no icon is shown until setIconResId is called and the text
	 * changes.
	 */
	public IconTextView(Context context) {
		super(context);
	}
	
	public void setIconResId(int iconResId) {
		// The new id only takes effect on the next text change; text already shown keeps its old
		// state.
		mIconRes = iconResId;
	}


    @Override
    protected void onTextChanged(CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (text == null) {
            text = "";
        }
        
        // The prefix is three characters, so shorter text is always decorated; longer text is
        // decorated unless it starts with the marker.
        if (mIconRes != 0 && (text.length() < 3 || text.charAt(0) != Character.MIN_VALUE)) {
            // 构造一带Mark占位符的新text
            text = EMPTY_SEP + text;
            final Spannable label = new SpannableString(text);
            // The span covers only index 0, the marker. The nested setText runs this method again,
            // and there the marker check stops a second prefix.
            final ImageSpan image = new ImageSpan(getContext(), mIconRes, ImageSpan.ALIGN_BOTTOM);
            // 设置启示图像
            label.setSpan(image, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 更新 text
            setText(label);
        }
    }
}
