// Stands in for MPAndroidChart 3.0's BarData: bar width and grouping of series side by side.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
	private float barWidth = 0.85f;

	public BarData(List<IBarDataSet> sets) { super(sets); }
	public void setBarWidth(float barWidth) { this.barWidth = barWidth; }
	public float getBarWidth() { return barWidth; }

	/**
	 * Lays the i-th entries of all sets side by side as group i, starting at fromX. A group is
	 * n * (barWidth + barSpace) + groupSpace wide; each bar is centred in its slot.
	 */
	public void groupBars(float fromX, float groupSpace, float barSpace) {
		int n = dataSets.size();
		float slot = barWidth + barSpace;
		float groupWidth = n * slot + groupSpace;
		int groups = 0;
		for (IBarDataSet set : dataSets) { groups = Math.max(groups, set.getEntryCount()); }
		for (int g = 0; g < groups; g++) {
			float start = fromX + g * groupWidth + groupSpace / 2f;
			for (int s = 0; s < n; s++) {
				IBarDataSet set = dataSets.get(s);
				if (g < set.getEntryCount()) {
					set.getEntryForIndex(g).setX(start + s * slot + slot / 2f);
				}
			}
		}
	}

	@Override
	protected int count(int i) { return dataSets.get(i).getEntryCount(); }

	@Override
	protected Entry entry(int i, int j) { return dataSets.get(i).getEntryForIndex(j); }

	@Override
	public void setValueFormatter(IValueFormatter formatter) {
		for (IBarDataSet set : dataSets) { set.setValueFormatter(formatter); }
	}
}
