// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): the x labels of a LineChart.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class XAxis extends ComponentBase {
	/** Only BOTTOM is used: labels go below the chart. */
	public enum XAxisPosition { BOTTOM }

	private boolean mDrawGridLines = true;
	private int mSpaceBetweenLabels = 4;

	public void setPosition(XAxisPosition pos) { }

	public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

	/** Room kept free between two labels, in characters; labels that do not fit are skipped. */
	public void setSpaceBetweenLabels(int characters) { mSpaceBetweenLabels = characters; }

	/** Height the labels take below the content. */
	public float getHeight(Paint p) {
		return mEnabled ? textPaint(p).getTextSize() + dp(4) : 0;
	}

	/** Draws labels first..last below content; slot i is centred at x0 + (i - first) * slotW. */
	public void draw(Canvas c, Paint p, List<String> labels, int first, int last, float x0, float slotW, RectF content) {
		if (!mEnabled || labels.isEmpty()) return;
		textPaint(p).setTextAlign(Paint.Align.CENTER);
		float w = 0;
		for (int i = first; i <= last; i++) w = Math.max(w, p.measureText(labels.get(i)));
		int step = Math.max(1, (int) Math.ceil((w + mSpaceBetweenLabels * p.measureText("m")) / slotW));
		for (int i = (first + step - 1) / step * step; i <= last; i += step) {
			float x = x0 + (i - first) * slotW;
			c.drawText(labels.get(i), x, content.bottom + p.getTextSize() + dp(2), p);
			if (mDrawGridLines) {
				p.setColor(Color.LTGRAY);
				c.drawLine(x, content.top, x, content.bottom, p);
				p.setColor(mTextColor);
			}
		}
	}
}
