// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): a value as a percentage, one decimal.
package com.github.mikephil.charting.utils;

import java.util.Locale;

public class PercentFormatter implements ValueFormatter {
	@Override
	public String getFormattedValue(float value) {
		return String.format(Locale.US, "%.1f %%", value);
	}
}
