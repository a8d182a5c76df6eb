// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): what axes, legend and limit lines share.
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public abstract class ComponentBase {
	protected boolean mEnabled = true;
	protected Typeface mTypeface;
	protected float mTextSize = 10f;
	protected int mTextColor = Color.DKGRAY;

	public void setEnabled(boolean enabled) { mEnabled = enabled; }

	public boolean isEnabled() { return mEnabled; }

	public void setTypeface(Typeface tf) { mTypeface = tf; }

	/** In dp. */
	public void setTextSize(float size) { mTextSize = size; }

	public void setTextColor(int color) { mTextColor = color; }

	/** Sets p up for this component's text. */
	protected Paint textPaint(Paint p) {
		p.setStyle(Paint.Style.FILL);
		p.setTypeface(mTypeface);
		p.setTextSize(dp(mTextSize));
		p.setColor(mTextColor);
		p.setPathEffect(null);
		return p;
	}

	public static float dp(float v) {
		return v * Resources.getSystem().getDisplayMetrics().density;
	}
}
