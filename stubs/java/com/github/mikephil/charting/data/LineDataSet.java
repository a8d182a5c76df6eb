// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): a data set drawn as a line.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
	private boolean mDrawFilled, mDrawCircles = true;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** Fills the area under the line with the line colour. */
	public void setDrawFilled(boolean filled) { mDrawFilled = filled; }

	public boolean isDrawFilledEnabled() { return mDrawFilled; }

	/** Marks each entry with a dot. */
	public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

	public boolean isDrawCirclesEnabled() { return mDrawCircles; }
}
