package com.norveno.fit.mpchart.custom;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;
import com.norveno.fit.R;

/**
 * Marker of the charts: custom_marker_view, whose tvMarkContent shows the selected value with its
 * unit as the subclass writes it.
 */
abstract class ValueMarkerView extends MarkerView {
	private final TextView tvContent;

	ValueMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvMarkContent);
	}

	abstract String text(float value);

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		tvContent.setText(text(e.getVal()));
	}
}
