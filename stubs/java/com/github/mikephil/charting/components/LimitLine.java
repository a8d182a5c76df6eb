// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): a labelled horizontal line at a y value.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

public class LimitLine extends ComponentBase {
	/** Only POS_RIGHT is used: the label sits above the line at its right end. */
	public enum LimitLabelPosition { POS_RIGHT }

	private final float mLimit;
	private final String mLabel;
	private float mLineWidth = 2f;
	private int mLineColor = Color.RED;
	private DashPathEffect mDash;

	public LimitLine(float limit, String label) {
		mLimit = limit;
		mLabel = label;
	}

	public float getLimit() { return mLimit; }

	public String getLabel() { return mLabel; }

	/** In dp. */
	public void setLineWidth(float width) { mLineWidth = width; }

	public void setLineColor(int color) { mLineColor = color; }

	public void enableDashedLine(float lineLength, float spaceLength, float phase) {
		mDash = new DashPathEffect(new float[] { dp(lineLength), dp(spaceLength) }, phase);
	}

	public void setLabelPosition(LimitLabelPosition pos) { }

	/** Draws the line across content at pixel y, and its label. */
	public void draw(Canvas c, Paint p, RectF content, float y) {
		if (!mEnabled || y < content.top || y > content.bottom) return;
		p.setStyle(Paint.Style.STROKE);
		p.setColor(mLineColor);
		p.setStrokeWidth(dp(mLineWidth));
		p.setPathEffect(mDash);
		c.drawLine(content.left, y, content.right, y, p);
		if (mLabel == null) return;
		textPaint(p).setTextAlign(Paint.Align.RIGHT);
		c.drawText(mLabel, content.right - dp(4), y - dp(3), p);
	}
}
