// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): turns a value into the text drawn for it.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
	String getFormattedValue(float value);
}
