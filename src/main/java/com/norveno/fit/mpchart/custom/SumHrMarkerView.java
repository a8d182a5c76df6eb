package com.norveno.fit.mpchart.custom;

import android.content.Context;

/** Marker of the heart rate sum chart: "72 bpm". */
public class SumHrMarkerView extends ValueMarkerView {
	public SumHrMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}

	@Override
	String text(float value) {
		return Math.round(value) + " bpm";
	}
}
