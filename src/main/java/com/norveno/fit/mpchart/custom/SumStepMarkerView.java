/*
 * Chart marker for step counts: rounds the selected value to a whole number and adds the "steps"
 * unit.
 */
package com.norveno.fit.mpchart.custom;

import android.content.Context;

/** Marker of the step chart: "1234 steps". */
public class SumStepMarkerView extends ValueMarkerView {
	public SumStepMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}

	@Override
	String text(float value) {
		// Math.round gives the nearest int, so 1233.6 shows as "1234 steps".
		return Math.round(value) + " steps";
	}
}
