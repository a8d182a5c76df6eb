package com.norveno.fit.mpchart.custom;

import android.content.Context;

/** Marker of the sleep chart: minutes of sleep as "7h 5m". */
public class SleepMarkerView extends ValueMarkerView {
	public SleepMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}

	@Override
	String text(float value) {
		int min = Math.round(value);
		return min / 60 + "h " + min % 60 + "m";
	}
}
