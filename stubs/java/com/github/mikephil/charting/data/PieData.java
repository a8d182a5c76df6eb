// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): the data of a PieChart; label i of xVals
// names entry i of the set (list position, not x index).
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {
	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals, Collections.singletonList(dataSet));
	}

	public PieDataSet getDataSet() { return getDataSets().get(0); }
}
