// Part of the stand-in for MPAndroidChart 3.0: the series of one chart and their value ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T> {
	protected final List<T> dataSets;

	protected ChartData(List<T> dataSets) { this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets; }
	public void addDataSet(T set) { dataSets.add(set); }
	public List<T> getDataSets() { return dataSets; }
	public int getDataSetCount() { return dataSets.size(); }

	/** Entry count of set i. */
	protected abstract int count(int i);

	protected abstract Entry entry(int i, int j);

	public abstract void setValueFormatter(IValueFormatter formatter);

	public int getEntryCount() {
		int n = 0;
		for (int i = 0; i < dataSets.size(); i++) {
			n += count(i);
		}
		return n;
	}

	public float getXMin() { return extreme(true, false); }
	public float getXMax() { return extreme(true, true); }
	public float getYMin() { return extreme(false, false); }
	public float getYMax() { return extreme(false, true); }

	/**
	 * Scans every entry on each call, whereas the library caches these ranges and recomputes them
	 * when sets are added or notifyDataChanged is called.
	 */
	private float extreme(boolean x, boolean max) {
		float result = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
		for (int i = 0; i < dataSets.size(); i++) {
			for (int j = 0; j < count(i); j++) {
				float v = x ? entry(i, j).getX() : entry(i, j).getY();
				result = max ? Math.max(result, v) : Math.min(result, v);
			}
		}
		return getEntryCount() == 0 ? 0 : result;
	}
}
