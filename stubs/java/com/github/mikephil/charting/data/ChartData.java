// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): the x labels and data sets of a chart,
// with the style of the value texts.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
	private final List<String> mXVals;
	private final List<T> mDataSets;
	private float mValueTextSize = 10f;
	private int mValueTextColor = Color.BLACK;
	private Typeface mValueTypeface;
	private ValueFormatter mFormatter;

	public ChartData(List<String> xVals, List<T> dataSets) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
	}

	public List<String> getXVals() { return mXVals; }

	public List<T> getDataSets() { return mDataSets; }

	/** All entries of all data sets. */
	public int getYValCount() {
		int n = 0;
		for (T set : mDataSets) n += set.getEntryCount();
		return n;
	}

	/** The entry a highlight points at, or null. */
	public Entry getEntryForHighlight(Highlight h) {
		if (h == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= mDataSets.size()) return null;
		return mDataSets.get(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
	}

	public void setValueTextSize(float size) { mValueTextSize = size; }

	public float getValueTextSize() { return mValueTextSize; }

	public void setValueTextColor(int color) { mValueTextColor = color; }

	public int getValueTextColor() { return mValueTextColor; }

	public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }

	public Typeface getValueTypeface() { return mValueTypeface; }

	public void setValueFormatter(ValueFormatter f) { mFormatter = f; }

	/** The formatter set, else one decimal. */
	public String formatValue(float v) {
		return mFormatter != null ? mFormatter.getFormattedValue(v) : String.valueOf(Math.round(v * 10) / 10f);
	}
}
