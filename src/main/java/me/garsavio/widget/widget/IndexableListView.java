package me.garsavio.widget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;

/**
 * ListView with an index bar along its right edge listing the group titles of its GroupedAdapter
 * (e.g. A-Z); touching a title jumps to the list position the adapter gives for that group. The bar shows only while indexing is enabled
 * and the adapter has groups.
 */
public class IndexableListView extends ListView {

	private boolean mIndexableEnabled = false;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mIndexing = false;

	public IndexableListView(Context context) {
		super(context);
		init();
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setIndexableEnabled(boolean enabled) {
		mIndexableEnabled = enabled;
		invalidate();
	}

	private GroupedAdapter<?> getGroupedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof GroupedAdapter ? (GroupedAdapter<?>) adapter : null;
	}

	private String[] getSections() {
		GroupedAdapter<?> adapter = getGroupedAdapter();
		if (!mIndexableEnabled || adapter == null) {
			return null;
		}
		String[] sections = adapter.getGroups();
		return sections.length > 0 ? sections : null;
	}

	private float getBarWidth() {
		return 24 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		String[] sections = getSections();
		if (sections == null) {
			return;
		}
		float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
		float x = getWidth() - getBarWidth() / 2;
		for (int i = 0; i < sections.length; i++) {
			float y = getPaddingTop() + itemHeight * i + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(sections[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		String[] sections = getSections();
		if (sections != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (ev.getX() < getWidth() - getBarWidth()) {
					break;
				}
				mIndexing = true;
				jumpToSection(sections, ev.getY());
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mIndexing) {
					jumpToSection(sections, ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIndexing) {
					mIndexing = false;
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches on the bar are kept from the rows underneath.
		if (getSections() != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= getWidth() - getBarWidth()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void jumpToSection(String[] sections, float y) {
		float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
		int section = (int) ((y - getPaddingTop()) / itemHeight);
		section = Math.max(0, Math.min(sections.length - 1, section));
		// The adapter gives list positions: adapters used under header views (e.g.
		// HomoCellAdapterWithOffset) already count the headers.
		setSelection(getGroupedAdapter().getPositionForSection(section));
	}
}
