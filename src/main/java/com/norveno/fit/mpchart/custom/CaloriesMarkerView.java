/*
 * Chart marker for calorie values: rounds the selected value to a whole number and adds the "kcal"
 * unit, shown through the layout ValueMarkerView inflates.
 */
package com.norveno.fit.mpchart.custom;

import android.content.Context;

/** Marker of the calorie charts: "320 kcal". */
public class CaloriesMarkerView extends ValueMarkerView {
	public CaloriesMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}

	@Override
	String text(float value) {
		// Math.round on a float gives an int, so 319.5 shows as "320 kcal" with no decimal part.
		return Math.round(value) + " kcal";
	}
}
