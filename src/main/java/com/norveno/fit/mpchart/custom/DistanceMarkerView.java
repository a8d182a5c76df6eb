/*
 * Chart marker for distance values: prints the selected value, already in kilometres, with two
 * decimals and a "km" unit.
 */
package com.norveno.fit.mpchart.custom;

import android.content.Context;

/** Marker of the distance chart: "3.25 km". */
public class DistanceMarkerView extends ValueMarkerView {
	public DistanceMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}

	@Override
	String text(float value) {
		// %.2f rounds to two places, so 3.249 gives "3.25 km"; the decimal mark follows the
		// default locale.
		return String.format("%.2f km", value);
	}
}
