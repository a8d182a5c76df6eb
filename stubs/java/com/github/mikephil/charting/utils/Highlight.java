// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): a selected value, by x index and data set.
package com.github.mikephil.charting.utils;

public class Highlight {
	private final int mXIndex, mDataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		mXIndex = xIndex;
		mDataSetIndex = dataSetIndex;
	}

	public int getXIndex() { return mXIndex; }

	public int getDataSetIndex() { return mDataSetIndex; }
}
