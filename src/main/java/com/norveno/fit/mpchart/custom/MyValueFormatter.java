package com.norveno.fit.mpchart.custom;

import com.github.mikephil.charting.utils.ValueFormatter;

/** Axis labels as whole numbers: 1499.6 gives "1500". */
public class MyValueFormatter implements ValueFormatter {
	@Override
	public String getFormattedValue(float value) {
		return String.valueOf(Math.round(value));
	}
}
