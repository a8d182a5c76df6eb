// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): the entries of a pie, one slice each.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
	private float mSliceSpace, mSelectionShift = 12f;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** Gap between slices, in dp. */
	public void setSliceSpace(float space) { mSliceSpace = space; }

	public float getSliceSpace() { return mSliceSpace; }

	/** How far a selected slice grows outward, in dp. */
	public void setSelectionShift(float shift) { mSelectionShift = shift; }

	public float getSelectionShift() { return mSelectionShift; }
}
