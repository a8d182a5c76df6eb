// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): a square in each colour with its label.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class Legend extends ComponentBase {
	public enum LegendPosition { BELOW_CHART_LEFT, RIGHT_OF_CHART }

	/** Only SQUARE is used. */
	public enum LegendForm { SQUARE }

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
	private float mFormSize = 8f, mXEntrySpace = 6f, mYEntrySpace;

	public Legend() { mTextSize = 9f; }

	public void setPosition(LegendPosition pos) { mPosition = pos; }

	public LegendPosition getPosition() { return mPosition; }

	public void setForm(LegendForm form) { }

	/** Sizes and spaces in dp. */
	public void setFormSize(float size) { mFormSize = size; }

	public void setXEntrySpace(float space) { mXEntrySpace = space; }

	public void setYEntrySpace(float space) { mYEntrySpace = space; }

	/** Room the legend takes: its height below the chart, or its width right of it. */
	public float getSize(Paint p, List<String> labels) {
		if (!mEnabled || labels.isEmpty()) return 0;
		textPaint(p);
		if (mPosition == LegendPosition.BELOW_CHART_LEFT) return Math.max(dp(mFormSize), p.getTextSize()) + dp(6);
		float w = 0;
		for (String s : labels) w = Math.max(w, p.measureText(s));
		return dp(mFormSize + mXEntrySpace + 6) + w;
	}

	/** Draws the entries in a row (below) or a column (right) from the top left of box. */
	public void draw(Canvas c, Paint p, List<String> labels, List<Integer> colors, RectF box) {
		if (!mEnabled) return;
		float x = box.left, y = box.top + dp(3), form = dp(mFormSize);
		for (int i = 0; i < labels.size(); i++) {
			textPaint(p).setColor(colors.get(i));
			c.drawRect(x, y, x + form, y + form, p);
			textPaint(p).setTextAlign(Paint.Align.LEFT);
			String s = labels.get(i) == null ? "" : labels.get(i);
			c.drawText(s, x + form + dp(3), y + form, p);
			if (mPosition == LegendPosition.BELOW_CHART_LEFT) x += form + dp(3) + p.measureText(s) + dp(mXEntrySpace);
			else y += Math.max(form, p.getTextSize()) + dp(mYEntrySpace + 2);
		}
	}
}
