// Stands in for MPAndroidChart 3.0's LineData.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
	public LineData() { super(null); }
	public LineData(List<LineDataSet> sets) { super(sets); }

	@Override
	protected int count(int i) { return dataSets.get(i).getEntryCount(); }

	@Override
	protected Entry entry(int i, int j) { return dataSets.get(i).getEntryForIndex(j); }

	@Override
	public void setValueFormatter(IValueFormatter formatter) {
		for (LineDataSet set : dataSets) { set.setValueFormatter(formatter); }
	}
}
