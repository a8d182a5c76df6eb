// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): an Entry; line charts draw it as any other.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
