// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): a value axis of a LineChart, with its
// range, labels, grid and limit lines.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends ComponentBase {
	/** Only OUTSIDE_CHART is used: labels sit beside the content. */
	public enum YAxisLabelPosition { OUTSIDE_CHART }

	private int mLabelCount = 6;
	private ValueFormatter mFormatter;
	private float mSpaceTop = 10f, mMax = Float.NaN, mMin = Float.NaN;
	private boolean mStartAtZero = true, mDrawGridLines = true;
	private final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();

	public void setLabelCount(int count) { mLabelCount = Math.max(2, count); }

	public void setValueFormatter(ValueFormatter f) { mFormatter = f; }

	public void setPosition(YAxisLabelPosition pos) { }

	/** Room above the largest value, in percent of the range; used while no maximum is set. */
	public void setSpaceTop(float percent) { mSpaceTop = percent; }

	public void setAxisMaxValue(float max) { mMax = max; }

	public void setAxisMinValue(float min) { mMin = min; }

	/** true: the axis starts at 0, whatever minimum is set. */
	public void setStartAtZero(boolean startAtZero) { mStartAtZero = startAtZero; }

	public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

	public void addLimitLine(LimitLine l) { mLimitLines.add(l); }

	public List<LimitLine> getLimitLines() { return mLimitLines; }

	/** {min, max} of the axis for data from dataMin to dataMax. */
	public float[] range(float dataMin, float dataMax) {
		float min = mStartAtZero ? 0 : !Float.isNaN(mMin) ? mMin : dataMin;
		float max = !Float.isNaN(mMax) ? mMax : dataMax + (dataMax - min) * mSpaceTop / 100f;
		return new float[] { min, max > min ? max : min + 1 };
	}

	private String label(int i, float[] r) {
		float v = r[0] + (r[1] - r[0]) * i / (mLabelCount - 1);
		return mFormatter != null ? mFormatter.getFormattedValue(v) : String.valueOf(Math.round(v * 10) / 10f);
	}

	/** Width the labels take beside the content. */
	public float getWidth(Paint p, float[] r) {
		if (!mEnabled) return 0;
		textPaint(p);
		float w = 0;
		for (int i = 0; i < mLabelCount; i++) w = Math.max(w, p.measureText(label(i, r)));
		return w + dp(6);
	}

	/** Draws grid and labels of range r on the left (or right) edge of content. */
	public void draw(Canvas c, Paint p, RectF content, float[] r, boolean left) {
		if (!mEnabled) return;
		for (int i = 0; i < mLabelCount; i++) {
			float y = content.bottom - content.height() * i / (mLabelCount - 1);
			if (mDrawGridLines) {
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(1f);
				p.setColor(Color.LTGRAY);
				p.setPathEffect(null);
				c.drawLine(content.left, y, content.right, y, p);
			}
			textPaint(p).setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
			c.drawText(label(i, r), left ? content.left - dp(3) : content.right + dp(3), y + p.getTextSize() / 3, p);
		}
	}

	/** Draws the limit lines, placed by range r; also when the axis itself is disabled. */
	public void drawLimitLines(Canvas c, Paint p, RectF content, float[] r) {
		for (LimitLine l : mLimitLines)
			l.draw(c, p, content, content.bottom - (l.getLimit() - r[0]) / (r[1] - r[0]) * content.height());
	}
}
