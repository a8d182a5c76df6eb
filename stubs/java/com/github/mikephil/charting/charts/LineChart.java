// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): draws the LineData's sets as lines over
// the x slots in view (setVisibleXRange), dragged sideways, with x labels, y axes, limit lines and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;
import java.util.List;

import static com.github.mikephil.charting.components.ComponentBase.dp;

public class LineChart extends Chart<LineData> {
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
	private final RectF mContent = new RectF();
	private int mMaxVisibleCount = 100;
	private float mVisibleXRange = Float.MAX_VALUE, mViewX, mSlotW = 1, mMoveTo = Float.NaN;
	private float[] mRange = { 0, 1 };
	private boolean mDragEnabled = true, mHighlightIndicator = true;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() { return mXAxis; }

	public YAxis getAxisLeft() { return mAxisLeft; }

	public YAxis getAxisRight() { return mAxisRight; }

	/** Value texts are drawn only while no more entries than this are in view. */
	public void setMaxVisibleValueCount(int count) { mMaxVisibleCount = count; }

	/** A vertical line through the selected value. */
	public void setHighlightIndicatorEnabled(boolean enabled) { mHighlightIndicator = enabled; }

	/** At most this many x slots are in view; drag to see the others. */
	public void setVisibleXRange(float xRange) {
		mVisibleXRange = xRange;
		invalidate();
	}

	/** Scrolls so that x index x is the last slot in view (the data up to x shows). */
	public void moveViewToX(float x) {
		mMoveTo = x;
		invalidate();
	}

	public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

	/** This stand-in does not zoom: the calls below change nothing. */
	public void setPinchZoom(boolean enabled) { }

	public void setScaleXEnabled(boolean enabled) { }

	public void setScaleYEnabled(boolean enabled) { }

	public void setScaleMinima(float scaleX, float scaleY) { }

	public void setDoubleTapToZoomEnabled(boolean enabled) { }

	/**
	 * MPAndroidChart fills the area behind the lines with a grid background when this is on; this
	 * stub draws none either way.
	 */
	public void setDrawGridBackground(boolean enabled) { }

	private int slotCount() { return mData == null ? 1 : Math.max(1, mData.getXVals().size()); }

	private float visibleSlots() { return Math.max(1, Math.min(mVisibleXRange, slotCount())); }

	private float px(float xIndex) { return mContent.left + (xIndex - mViewX + 0.5f) * mSlotW; }

	private float py(float val) { return mContent.bottom - (val - mRange[0]) / (mRange[1] - mRange[0]) * mContent.height(); }

	@Override
	protected void drag(float dx) {
		if (!mDragEnabled) return;
		mViewX += dx / mSlotW;
		invalidate();
	}

	/** The entry nearest in x to the touch; among data sets, the one nearest in y. */
	@Override
	protected Highlight highlightAt(float x, float y) {
		float xIndex = (x - mContent.left) / mSlotW - 0.5f + mViewX, best = Float.MAX_VALUE;
		Highlight h = null;
		for (int i = 0; i < mData.getDataSets().size(); i++) {
			for (Entry e : mData.getDataSets().get(i).getYVals()) {
				float d = Math.abs(e.getXIndex() - xIndex) * 10000 + Math.abs(py(e.getVal()) - y);
				if (d < best) {
					best = d;
					h = new Highlight(e.getXIndex(), i);
				}
			}
		}
		return h;
	}

	@Override
	protected float[] markerPosition(Entry e, Highlight h) {
		return new float[] { px(e.getXIndex()), py(e.getVal()) };
	}

	@Override
	protected void drawChart(Canvas c) {
		List<LineDataSet> sets = mData.getDataSets();
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		List<String> names = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		for (LineDataSet set : sets) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
			names.add(set.getLabel());
			colors.add(set.getColor(0));
		}
		mRange = mAxisLeft.range(min, max);
		float[] rightRange = mAxisRight.range(min, max);
		boolean legendBelow = mLegend.getPosition() == Legend.LegendPosition.BELOW_CHART_LEFT;
		float legend = mLegend.getSize(mPaint, names), pad = dp(8);
		mContent.set(pad + mAxisLeft.getWidth(mPaint, mRange), pad + dp(6),
				getWidth() - pad - mAxisRight.getWidth(mPaint, rightRange) - (legendBelow ? 0 : legend),
				getHeight() - pad - mXAxis.getHeight(mPaint) - (legendBelow ? legend : 0));
		float shown = visibleSlots();
		mSlotW = mContent.width() / shown;
		// A pending moveViewToX takes effect here and puts x at the right edge of the view,
		// whereas MPAndroidChart moves the view's left side to x: with 7 slots in view, x = 20
		// gives mViewX 14, showing slots 14 to 20 when there are enough slots.
		if (!Float.isNaN(mMoveTo)) mViewX = mMoveTo + 1 - shown;
		mMoveTo = Float.NaN;
		mViewX = Math.max(0, Math.min(mViewX, slotCount() - shown));
		int first = (int) mViewX, last = Math.min(slotCount() - 1, (int) Math.ceil(mViewX + shown) - 1);

		mAxisLeft.draw(c, mPaint, mContent, mRange, true);
		mAxisRight.draw(c, mPaint, mContent, rightRange, false);
		mXAxis.draw(c, mPaint, mData.getXVals(), first, last, px(first), mSlotW, mContent);
		if (legendBelow) mLegend.draw(c, mPaint, names, colors, new RectF(pad, mContent.bottom + mXAxis.getHeight(mPaint), getWidth(), getHeight()));
		else mLegend.draw(c, mPaint, names, colors, new RectF(getWidth() - legend, mContent.top, getWidth(), getHeight()));

		c.save();
		c.clipRect(mContent);
		mAxisLeft.drawLimitLines(c, mPaint, mContent, mRange);
		mAxisRight.drawLimitLines(c, mPaint, mContent, rightRange);
		for (LineDataSet set : sets) {
			List<Entry> vals = set.getYVals();
			if (vals.isEmpty()) continue;
			Path line = new Path();
			for (int i = 0; i < vals.size(); i++) {
				if (i == 0) line.moveTo(px(vals.get(i).getXIndex()), py(vals.get(i).getVal()));
				else line.lineTo(px(vals.get(i).getXIndex()), py(vals.get(i).getVal()));
			}
			mPaint.setPathEffect(null);
			mPaint.setColor(set.getColor(0));
			if (set.isDrawFilledEnabled()) {
				Path fill = new Path(line);
				fill.lineTo(px(vals.get(vals.size() - 1).getXIndex()), mContent.bottom);
				fill.lineTo(px(vals.get(0).getXIndex()), mContent.bottom);
				fill.close();
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setAlpha(85);
				c.drawPath(fill, mPaint);
				mPaint.setAlpha(255);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(1.5f));
			c.drawPath(line, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			int inView = 0;
			for (Entry e : vals) if (e.getXIndex() >= first && e.getXIndex() <= last) inView++;
			for (Entry e : vals) {
				if (e.getXIndex() < first || e.getXIndex() > last) continue;
				if (set.isDrawCirclesEnabled()) c.drawCircle(px(e.getXIndex()), py(e.getVal()), dp(3), mPaint);
				if (set.isDrawValuesEnabled() && inView <= mMaxVisibleCount) {
					mPaint.setTextAlign(Paint.Align.CENTER);
					mPaint.setTextSize(dp(mData.getValueTextSize()));
					mPaint.setTypeface(mData.getValueTypeface());
					mPaint.setColor(mData.getValueTextColor());
					c.drawText(mData.formatValue(e.getVal()), px(e.getXIndex()), py(e.getVal()) - dp(5), mPaint);
					mPaint.setColor(set.getColor(0));
				}
			}
		}
		if (mHighlightIndicator && mHighlights != null) {
			mPaint.setColor(Color.rgb(255, 187, 115));
			mPaint.setStrokeWidth(dp(1));
			for (Highlight h : mHighlights) c.drawLine(px(h.getXIndex()), mContent.top, px(h.getXIndex()), mContent.bottom, mPaint);
		}
		c.restore();
	}
}
