package com.norveno.fit.mpchart.custom;

import android.content.Context;

/** Marker of the live heart rate chart: "72 bpm". */
public class HrRealMarkerView extends ValueMarkerView {
	public HrRealMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}

	@Override
	String text(float value) {
		return Math.round(value) + " bpm";
	}
}
