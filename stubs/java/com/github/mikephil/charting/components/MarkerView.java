// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): the view a chart draws over a selected value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public abstract class MarkerView extends RelativeLayout {
	/** Inflates layoutResource into this view. */
	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	/** Shows the selected entry; called before each draw. */
	public abstract void refreshContent(Entry e, Highlight highlight);

	/** Draws this view centred above (x, y), or below it when there is no room above; kept inside the clip. */
	public void draw(Canvas canvas, float x, float y) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(spec, spec);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		Rect clip = canvas.getClipBounds();
		canvas.save();
		canvas.translate(Math.max(clip.left, Math.min(x - getWidth() / 2f, clip.right - getWidth())),
				y - getHeight() < clip.top ? y : y - getHeight());
		draw(canvas);
		canvas.restore();
	}
}
