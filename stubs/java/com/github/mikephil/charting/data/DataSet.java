// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): a labelled list of entries with its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
	private final List<T> mYVals;
	private final String mLabel;
	private List<Integer> mColors = new ArrayList<Integer>();
	private boolean mDrawValues = true;

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals == null ? new ArrayList<T>() : yVals;
		mLabel = label;
		mColors.add(Color.rgb(140, 210, 250));
	}

	public List<T> getYVals() { return mYVals; }

	public int getEntryCount() { return mYVals.size(); }

	public String getLabel() { return mLabel; }

	public void setColor(int color) {
		mColors = new ArrayList<Integer>();
		mColors.add(color);
	}

	/** Colours go to the entries in order and repeat past the end of the list. */
	public void setColors(List<Integer> colors) {
		if (colors != null && !colors.isEmpty()) mColors = colors;
	}

	public int getColor(int index) { return mColors.get(index % mColors.size()); }

	public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

	public boolean isDrawValuesEnabled() { return mDrawValues; }

	/** The entry at this x index, or null. */
	public T getEntryForXIndex(int xIndex) {
		for (T e : mYVals)
			if (e.getXIndex() == xIndex) return e;
		return null;
	}
}
