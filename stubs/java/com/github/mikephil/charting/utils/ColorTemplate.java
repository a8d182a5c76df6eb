// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): ready-made colour lists for data sets.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
	public static final int[] PASTEL_COLORS = { Color.rgb(120, 150, 210), Color.rgb(150, 200, 160),
			Color.rgb(230, 190, 150), Color.rgb(200, 150, 190) };
	public static final int[] COLORFUL_COLORS = { Color.rgb(230, 80, 60), Color.rgb(60, 170, 90),
			Color.rgb(250, 180, 30), Color.rgb(50, 120, 220) };
	public static final int[] LIBERTY_COLORS = { Color.rgb(90, 190, 190), Color.rgb(40, 110, 140),
			Color.rgb(170, 220, 220) };

	/** Android's holo light blue. */
	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
