// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): what LineChart and PieChart share: data,
// "no data" text, description, legend, tap selection with its listener, and the marker view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

public abstract class Chart<T extends ChartData<?>> extends View {
	protected T mData;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Legend mLegend = new Legend();
	protected Highlight[] mHighlights;
	private String mDescription = "", mNoDataText = "No chart data available.";
	private OnChartValueSelectedListener mListener;
	private MarkerView mMarkerView;
	private boolean mDrawMarkerViews = true;
	private final GestureDetector mGestures;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) { return true; }

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				select(mData == null ? null : highlightAt(e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				drag(dx);
				return true;
			}
		});
	}

	public void setData(T data) {
		mData = data;
		mHighlights = null;
		invalidate();
	}

	public T getData() { return mData; }

	/** Drops the data; the chart shows the "no data" text. */
	public void clear() { setData(null); }

	/**
	 * Only asks for a redraw in this stub, where MPAndroidChart recomputes the value ranges and
	 * legend from the data.
	 */
	public void notifyDataSetChanged() { invalidate(); }

	public void setDescription(String desc) { mDescription = desc == null ? "" : desc; }

	public void setNoDataText(String text) { mNoDataText = text; }

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mListener = l; }

	public Legend getLegend() { return mLegend; }

	public void setMarkerView(MarkerView v) { mMarkerView = v; }

	public MarkerView getMarkerView() { return mMarkerView; }

	public void setDrawMarkerViews(boolean enabled) { mDrawMarkerViews = enabled; }

	/** Marks these values as selected (null: none) without telling the listener. */
	public void highlightValues(Highlight[] highs) {
		mHighlights = highs;
		invalidate();
	}

	public Highlight[] getHighlighted() { return mHighlights; }

	/** Draws at once: this stand-in does not animate. */
	public void animateY(int durationMillis) { invalidate(); }

	public void animateY(int durationMillis, Easing.EasingOption easing) { invalidate(); }

	/** Selects h (null: nothing) as a tap does, and tells the listener. */
	protected void select(Highlight h) {
		Entry e = mData == null ? null : mData.getEntryForHighlight(h);
		highlightValues(e == null ? null : new Highlight[] { h });
		if (mListener == null) return;
		if (e == null) mListener.onNothingSelected();
		else mListener.onValueSelected(e, h.getDataSetIndex(), h);
	}

	/** The value at a touched point, or null. */
	protected abstract Highlight highlightAt(float x, float y);

	/** Where the marker of e points to. */
	protected abstract float[] markerPosition(Entry e, Highlight h);

	protected abstract void drawChart(Canvas c);

	protected void drag(float dx) { }

	protected boolean hasData() { return mData != null && mData.getYValCount() > 0; }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mGestures.onTouchEvent(ev) || super.onTouchEvent(ev);
	}

	private void textPaint(Paint.Align align, float sizeDp, int color) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setPathEffect(null);
		mPaint.setTypeface(null);
		mPaint.setTextAlign(align);
		mPaint.setTextSize(ComponentBase.dp(sizeDp));
		mPaint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas c) {
		if (getWidth() == 0 || getHeight() == 0) return;
		textPaint(Paint.Align.CENTER, 12, Color.rgb(247, 189, 51));
		if (!hasData()) {
			if (mNoDataText != null) c.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
			return;
		}
		drawChart(c);
		textPaint(Paint.Align.RIGHT, 9, Color.BLACK);
		c.drawText(mDescription, getWidth() - ComponentBase.dp(5), getHeight() - ComponentBase.dp(5), mPaint);
		if (mMarkerView == null || !mDrawMarkerViews || mHighlights == null) return;
		for (Highlight h : mHighlights) {
			Entry e = mData.getEntryForHighlight(h);
			if (e == null) continue;
			float[] pos = markerPosition(e, h);
			mMarkerView.refreshContent(e, h);
			mMarkerView.draw(c, pos[0], pos[1]);
		}
	}
}
