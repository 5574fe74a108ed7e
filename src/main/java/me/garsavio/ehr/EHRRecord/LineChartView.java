/*
 * Draws a line chart with a main series and an optional minor series on one shared scale. Callers
 * pass raw points through the setters. On the next draw, transformDataIfNecessary scales them and
 * any special points into pixel coordinates and drops the raw arrays. draw then paints the grid,
 * translucent fills under each series, the lines and the special-point dots, in that order. The
 * conversion runs only on a draw where new main data is pending, so minor and special data must be
 * set before the draw that follows setDataMain.
 */
package me.garsavio.ehr.EHRRecord;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 折线图View
 * 分主要数据和次要数据, 两者共用同一套x/y比例尺, 数据在y轴上占下方90%的高度
 *
 * 为什么要分出主次两个指标？
 * 用于血压等需要分出高低压的指标的展示 这类指标分别视为两组绘画绘制
 * 对于只有一个值的情况，比如血糖，你可以只设置主数据而不设置次要数据
 *
 * 背景网格先绘制, 数据的阴影、折线和特殊点绘制在网格之上
 */
public class LineChartView extends View {
	// 绘图区域四周的留白
	private float mPadding = 1;

	// 对于背景网格的设置
	// 在X轴进行的等分划分数
	private int mGridColumns = 7;
	// 在Y轴进行的等分划分数
	private int mGridRows = 10;
	// 曲线描边颜色
	private int mStrokeColor = 0xFFFF00FF;
	// 主要数据的阴影色
	private int mMainShadowColor = 0xFF00FFFF;
	/**
	 * Fill color of the special-point dots, used for both the main and the minor special points.
	 */
	private int mSpecialMainShadowColor = 0xFF00FFFF;
	// 次要阴影色
	private int mMinorShadowColor = 0xFF00FFFF;
	// 阴影的透明度
	private int mAlpha = 0x66000000;

	/**
	 * Each raw array holds caller data until the next draw converts it into the matching pixel
	 * array and sets the raw field back to null.
	 */
	private PointF[] mRawDataMain = null;
	private PointF[] mDataMain = null;
	private PointF[] mRawDataMinor = null;
	private PointF[] mDataMinor = null;

	private PointF[] mRawDataMainSpecial = null;
	private PointF[] mDataMainSpecial = null;
	private PointF[] mRawDataMinorSpecial = null;
	private PointF[] mDataMinorSpecial = null;

	private float mValidHeight;
	private float mValidWidth;

	private Paint mPaint = new Paint();

	public LineChartView(Context context) {
		super(context);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 输入主要数据点的值
	 */
	public void setDataMain(PointF[] data) {
		mRawDataMain = data;
		// Only this setter requests a redraw; the other data setters take effect at the next draw,
		// whether it is triggered here or elsewhere.
		this.invalidate();
	}

	public void setDataMainSpecial(PointF[] dataMainSpecial){
		mRawDataMainSpecial = dataMainSpecial;
	}

	/**
	 * 设置其他次要数据点的值
	 */
	public void setDataMinor(PointF[] data) {
		mRawDataMinor = data;
	}

	public void setDataMinorSpecial(PointF[] dataMinorSpecial){
		mRawDataMinorSpecial = dataMinorSpecial;
	}

	public void setGridLines(int rows, int columns) {
		mGridRows = rows;
		mGridColumns = columns;
	}

	public void setAlpha(int alpha) {
		// Expects the alpha in the top byte, as in the default 0x66000000, because drawShadow ORs
		// this value onto the color after clearing the color's own alpha bits.
		mAlpha = alpha;
	}

	public void setStrokeColor(int strokeColor) {
		mStrokeColor = strokeColor;
	}

	public void setMainShadowColor(int color) {
		mMainShadowColor = color;
	}

	public void setSpecialMainShadowColor(int color){
		mSpecialMainShadowColor = color;
	}

	public void setMinorShadowColor(int color) {
		mMinorShadowColor = color;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// The usable area excludes the padding on both sides; for example, 1px padding on a 202px
		// tall view leaves 200px.
		mValidHeight = getHeight() - mPadding * 2;
		mValidWidth = getWidth() - mPadding * 2;

		// 1. draw background grid lines
		drawBackgroundGrid(canvas);

		// 2. transform data
		transformDataIfNecessary();

		// 3. draw shadow
		if (mDataMain != null) {
			// Fills are drawn before any line so the lines stay on top, and the minor fill is
			// painted over the main fill.
			drawShadow(canvas, mMainShadowColor, mDataMain);
		}

		if (mDataMinor != null) {
			drawShadow(canvas, mMinorShadowColor, mDataMinor);
		}

		// 4. draw stroke
		if (mDataMain != null) {
			drawStroke(canvas, mStrokeColor, mDataMain);
		}
		if (mDataMinor != null) {
			drawStroke(canvas, mStrokeColor, mDataMinor);
		}

		// Special points are drawn last so their dots cover the lines.
		if(mDataMainSpecial != null){
			drawSpacialPoint(canvas, mSpecialMainShadowColor, mDataMainSpecial);
		}

		if(mDataMinorSpecial != null){
			drawSpacialPoint(canvas, mSpecialMainShadowColor, mDataMinorSpecial);
		}
		
	}

	// 由传入数据 还原到真实屏幕的坐标轴位置
	private float getRealX(float x) {
		// Maps a 0..1 fraction across the usable width to a pixel x.
		return x * mValidWidth + mPadding;
	}

	private float getRealY(float y) {
		// Flips the axis so that 0 is the bottom edge and 1 the top. With 200px usable height and
		// 1px padding, 0.9 maps to 0.1 × 200 + 1 = 21px.
		return (1 - y) * mValidHeight + mPadding;
	}

	// draw background grid lines
	private void drawBackgroundGrid(Canvas canvas) {
		mPaint.setColor(0xFFDFDFDF);
		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float strokeWidth = 0.5f * metrics.density;
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);

		// draw row grid
		float xStart = getRealX(0);
		float xEnd = getRealX(1);
		float yPos = getRealY(0);

		float yOffsetStep = mValidHeight / mGridRows;
		for (int i = 0; i <= mGridRows; i++) {
			canvas.drawLine(xStart, yPos, xEnd, yPos, mPaint);
			yPos -= yOffsetStep;
		}

		// draw column grid
		float yStart = getRealY(0);
		float yEnd = getRealY(1);
		float xPos = getRealX(0);
		float xOffsetStep = mValidWidth / mGridColumns;

		for (int i = 0; i <= mGridColumns; i++) {
			canvas.drawLine(xPos, yStart, xPos, yEnd, mPaint);
			xPos += xOffsetStep;
		}
		// Resetting the shared paint keeps these settings from leaking into the next drawing step;
		// every drawing method ends this way.
		mPaint.reset();
	}

	// draw shadow
	protected void drawShadow(Canvas canvas, int shadowColor, PointF[] data) {
		Path path = new Path();
		// The fill starts at the bottom-left corner of the chart rather than at the first point,
		// runs through every point, then drops to the bottom under the last point before closing.
		path.moveTo(getRealX(0), getRealY(0));

		// construct a shadow path
		for (PointF point : data) {
			// Points are already in pixels here, so this needs the output of
			// transformDataIfNecessary.
			path.lineTo(point.x, point.y);
		}

		path.lineTo(data[data.length - 1].x, getRealY(0));
		path.close();

		// paint it
		mPaint.setColor((shadowColor & 0x00FFFFFF) | mAlpha);
		// The color set just above keeps the RGB of shadowColor and takes its alpha from mAlpha.
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, mPaint);
		mPaint.reset();
	}

	// draw line stroke
	protected void drawStroke(Canvas canvas, int strokeColor, PointF[] data) {
		Path path = new Path();
		// make line stroke 2 dp
		float strokeWidth = 2 * getContext().getResources().getDisplayMetrics().density;
		float halfStrokeWidth = strokeWidth / 2;

		// Every vertex is lifted by half the stroke width, so the line's lower edge rather than
		// its center sits on the data point.
		path.moveTo(data[0].x, data[0].y - halfStrokeWidth);

		for (int i = 1; i < data.length; i++) {
			if (i == data.length - 1) {
				path.lineTo(data[i].x - 1, data[i].y - halfStrokeWidth);
			} else {
				path.lineTo(data[i].x, data[i].y - halfStrokeWidth);
			}
		}

		mPaint.setColor(strokeColor);
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, mPaint);
		mPaint.reset();
	}

	// draw special points
	protected void drawSpacialPoint(Canvas canvas, int strokeColor, PointF[] data) {
		// point radius 4 dp
		final float strokeWidth = 4 * getContext().getResources().getDisplayMetrics().density;

		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setColor(strokeColor);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		for(PointF p : data){
			// Each point becomes a dot of radius 4 dp, drawn with the paint's default fill style.
			canvas.drawCircle(p.x, p.y, strokeWidth, mPaint);
		}

		mPaint.reset();
	}
	/**
	 * 将用户输入的数据转换为底层计算好的坐标点序列
	 */
	protected synchronized void transformDataIfNecessary() {
		// Nothing is converted unless new main data is pending; earlier pixel arrays stay and are
		// redrawn as they are.
		if (mRawDataMain == null || mRawDataMain.length == 0) {
			return;
		}

		float maxX = mRawDataMain[0].x;
		float minX = mRawDataMain[0].x;

		float maxY = mRawDataMain[0].y;
		float minY = mRawDataMain[0].y;

		// find out the max-min value of x-y
		for (PointF point : mRawDataMain) {
			maxX = Math.max(point.x, maxX);
			minX = Math.min(point.x, minX);

			maxY = Math.max(point.y, maxY);
			minY = Math.min(point.y, minY);
		}

		// Minor y values widen the shared y range so both series fit one scale; minor x values do
		// not affect the x range.
		if (mRawDataMinor != null) {
			for (PointF point : mRawDataMinor) {
				maxY = Math.max(point.y, maxY);
				minY = Math.min(point.y, minY);
			}
		}

		mDataMain = new PointF[mRawDataMain.length];
		float denominatorX = maxX - minX;
		// Dividing the y span by 0.9 keeps the highest value at 90% of the height. For y from 60
		// to 150 the denominator is 100, so 150 maps to 0.9 and 60 maps to 0. When all y values
		// are equal the denominator is 1, which puts every point on the bottom line.
		float denominatorY = (maxY == minY) ? 1.0f : ((maxY - minY) / 0.9f);

		// 主数据 占90%的比例 对比例尺化
		for (int i = 0; i < mRawDataMain.length; i++) {
			float nx = getRealX((mRawDataMain[i].x - minX) / denominatorX);
			float ny = getRealY((mRawDataMain[i].y - minY) / denominatorY);
			mDataMain[i] = new PointF(nx, ny);
		}
		// Clearing the raw array marks the data as converted. The pixel positions stay tied to the
		// view size at this draw until new main data is set.
		mRawDataMain = null;

		// 設置Special Point
		if(mRawDataMainSpecial != null){
			mDataMainSpecial = new PointF[mRawDataMainSpecial.length];
			for (int i = 0; i < mRawDataMainSpecial.length; i++) {
				float nx = getRealX((mRawDataMainSpecial[i].x - minX) / denominatorX);
				float ny = getRealY((mRawDataMainSpecial[i].y - minY) / denominatorY);
				mDataMainSpecial[i] = new PointF(nx, ny);
			}
			mRawDataMainSpecial = null;
		}

		if (mRawDataMinor != null) {
			mDataMinor = new PointF[mRawDataMinor.length];
			for (int i = 0; i < mRawDataMinor.length; i++) {
				float nx = getRealX((mRawDataMinor[i].x - minX) / (maxX - minX));
				float ny = getRealY((mRawDataMinor[i].y - minY) / denominatorY);
				mDataMinor[i] = new PointF(nx, ny);
			}
			mRawDataMinor = null;
		}

		// 設置Special Point
		if(mRawDataMinorSpecial != null){
			mDataMinorSpecial = new PointF[mRawDataMinorSpecial.length];
			for (int i = 0; i < mRawDataMinorSpecial.length; i++) {
				float nx = getRealX((mRawDataMinorSpecial[i].x - minX) / (maxX - minX));
				float ny = getRealY((mRawDataMinorSpecial[i].y - minY) / denominatorY);
				mDataMinorSpecial[i] = new PointF(nx, ny);
			}
			mRawDataMinorSpecial = null;
		}
	}
}
