// Stands in for MPAndroidChart 3.0's IBarDataSet: what a bar chart reads from one series.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IBarDataSet {
	int getEntryCount();

	BarEntry getEntryForIndex(int index);

	String getLabel();

	int getColor();

	int getValueTextColor();

	float getValueTextSize();

	boolean isDrawValuesEnabled();

	IValueFormatter getValueFormatter();

	void setValueFormatter(IValueFormatter formatter);
}
