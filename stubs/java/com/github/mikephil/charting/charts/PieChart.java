// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): draws the PieData's entries as slices
// sized by value, labelled by position in the x labels, with an optional hole and centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;
import java.util.List;

import static com.github.mikephil.charting.components.ComponentBase.dp;

/**
 * Draws the one PieDataSet as slices, each sweeping the entry's absolute value over the sum of
 * absolute values times 360 degrees, clockwise from mRotation. drawChart recomputes mCx, mCy and
 * mRadius from the view and legend size on each draw. highlightAt and markerPosition read those
 * fields, so their results follow the last draw.
 */
public class PieChart extends Chart<PieData> {
	private boolean mUsePercent, mDrawHole = true, mHoleTransparent, mDrawCenterText = true, mDrawSliceText = true,
			mRotationEnabled = true;
	private String mCenterText;
	private Typeface mCenterTypeface;
	private int mTransparentCircleColor = Color.WHITE;
	private float mHoleRadius = 50f, mTransparentCircleRadius = 55f, mRotation = 270f, mRadius, mCx, mCy;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Value texts show each slice's percentage of the total instead of its value. */
	public void setUsePercentValues(boolean enabled) { mUsePercent = enabled; }

	/** Draws the x label of each slice under its value. */
	public void setDrawSliceText(boolean enabled) { mDrawSliceText = enabled; }

	public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

	/** true: the hole shows what is behind the chart; false: it is white. */
	public void setHoleColorTransparent(boolean enabled) { mHoleTransparent = enabled; }

	/** Hole and translucent ring radii, in percent of the pie's radius. */
	public void setHoleRadius(float percent) { mHoleRadius = percent; }

	public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }

	public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }

	public void setCenterText(String text) { mCenterText = text; }

	public void setCenterTextTypeface(Typeface tf) { mCenterTypeface = tf; }

	public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }

	/** Where the first slice starts, in degrees clockwise from 3 o'clock. */
	public void setRotationAngle(float angle) { mRotation = angle; }

	/** A sideways drag turns the pie. */
	public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }

	/** This stand-in turns the pie only while dragged: no effect. */
	public void setDragDecelerationFrictionCoef(float coef) { }

	private float total() {
		float sum = 0;
		for (Entry e : mData.getDataSet().getYVals()) sum += Math.abs(e.getVal());
		return sum;
	}

	@Override
	protected boolean hasData() { return super.hasData() && total() > 0; }

	@Override
	protected void drag(float dx) {
		if (!mRotationEnabled) return;
		// A drag of dx pixels turns the pie by dx/2 degrees, wherever the touch is. MPAndroidChart
		// instead turns the pie by the finger's angle around the centre.
		mRotation -= dx / 2;
		invalidate();
	}

	private float inner() { return mDrawHole ? mRadius * mHoleRadius / 100f : 0; }

	@Override
	protected Highlight highlightAt(float x, float y) {
		float d = (float) Math.hypot(x - mCx, y - mCy);
		if (d > mRadius || d < inner()) return null;
		float angle = (((float) Math.toDegrees(Math.atan2(y - mCy, x - mCx)) - mRotation) % 360 + 720) % 360, start = 0;
		for (Entry e : mData.getDataSet().getYVals()) {
			start += Math.abs(e.getVal()) / total() * 360;
			if (angle < start) return new Highlight(e.getXIndex(), 0);
		}
		return null;
	}

	@Override
	protected float[] markerPosition(Entry e, Highlight h) {
		float start = mRotation;
		for (Entry o : mData.getDataSet().getYVals()) {
			float sweep = Math.abs(o.getVal()) / total() * 360;
			if (o == e) {
				double mid = Math.toRadians(start + sweep / 2);
				return new float[] { mCx + mRadius * (float) Math.cos(mid), mCy + mRadius * (float) Math.sin(mid) };
			}
			start += sweep;
		}
		return new float[] { mCx, mCy };
	}

	@Override
	protected void drawChart(Canvas c) {
		PieDataSet set = mData.getDataSet();
		List<Entry> vals = set.getYVals();
		List<String> labels = mData.getXVals();
		List<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < labels.size(); i++) colors.add(set.getColor(i));
		float legend = mLegend.getSize(mPaint, labels), shift = dp(set.getSelectionShift()), total = total();
		boolean right = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
		float w = getWidth() - (right ? legend : 0), h = getHeight() - (right ? 0 : legend);
		mCx = w / 2;
		mCy = h / 2;
		mRadius = Math.max(1, Math.min(w, h) / 2 - shift - dp(4));
		if (right) mLegend.draw(c, mPaint, labels, colors, new RectF(w, dp(8), getWidth(), h));
		else mLegend.draw(c, mPaint, labels, colors, new RectF(dp(8), h, getWidth(), getHeight()));

		float start = mRotation, hole = inner();
		for (int i = 0; i < vals.size(); i++) {
			Entry e = vals.get(i);
			float sweep = Math.abs(e.getVal()) / total * 360;
			boolean selected = false;
			if (mHighlights != null) for (Highlight hl : mHighlights) selected |= hl.getXIndex() == e.getXIndex();
			float r = mRadius + (selected ? shift : 0);
			float gap = vals.size() > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / r) : 0;
			float a = start + gap / 2, s = Math.max(0, sweep - gap);
			Path p = new Path();
			if (sweep >= 360) {
				p.addCircle(mCx, mCy, r, Path.Direction.CW);
				if (hole > 0) p.addCircle(mCx, mCy, hole, Path.Direction.CCW);
			} else {
				p.arcTo(new RectF(mCx - r, mCy - r, mCx + r, mCy + r), a, s);
				if (hole > 0) p.arcTo(new RectF(mCx - hole, mCy - hole, mCx + hole, mCy + hole), a + s, -s);
				else p.lineTo(mCx, mCy);
				p.close();
			}
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(set.getColor(i));
			c.drawPath(p, mPaint);
			start += sweep;
		}
		if (hole > 0) {
			mPaint.setColor(mTransparentCircleColor);
			mPaint.setAlpha(100);
			Path ring = new Path();
			ring.addCircle(mCx, mCy, Math.max(hole, mRadius * mTransparentCircleRadius / 100f), Path.Direction.CW);
			ring.addCircle(mCx, mCy, hole, Path.Direction.CCW);
			c.drawPath(ring, mPaint);
			mPaint.setAlpha(255);
			if (!mHoleTransparent) {
				mPaint.setColor(Color.WHITE);
				c.drawCircle(mCx, mCy, hole, mPaint);
			}
		}

		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(dp(mData.getValueTextSize()));
		mPaint.setTypeface(mData.getValueTypeface());
		mPaint.setColor(mData.getValueTextColor());
		float textR = hole > 0 ? (hole + mRadius) / 2 : mRadius * 0.65f, line = mPaint.getTextSize() * 1.1f;
		start = mRotation;
		for (int i = 0; i < vals.size(); i++) {
			float sweep = Math.abs(vals.get(i).getVal()) / total * 360;
			double mid = Math.toRadians(start + sweep / 2);
			float x = mCx + textR * (float) Math.cos(mid), y = mCy + textR * (float) Math.sin(mid);
			start += sweep;
			if (set.isDrawValuesEnabled()) c.drawText(mData.formatValue(mUsePercent ? vals.get(i).getVal() / total * 100 : vals.get(i).getVal()), x, y, mPaint);
			if (mDrawSliceText && i < labels.size()) c.drawText(labels.get(i), x, y + line, mPaint);
		}
		if (mDrawCenterText && mCenterText != null) {
			mPaint.setTypeface(mCenterTypeface);
			mPaint.setTextSize(dp(12));
			mPaint.setColor(Color.BLACK);
			c.drawText(mCenterText, mCx, mCy + mPaint.getTextSize() / 3, mPaint);
		}
	}
}
