// Part of the stand-in for MPAndroidChart 3.0: entries of one series with its label and style.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
	protected final List<T> entries;
	private final String label;
	private int color = 0xFF8CEAFF;
	private int valueTextColor = 0xFF000000;
	private float valueTextSize = 10f;
	private boolean drawValues = true;
	private IValueFormatter valueFormatter;
	private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

	public DataSet(List<T> entries, String label) { this.entries = entries == null ? new ArrayList<T>() : entries; this.label = label; }
	public int getEntryCount() { return entries.size(); }
	public T getEntryForIndex(int index) { return entries.get(index); }
	public String getLabel() { return label; }
	public void setColor(int color) { this.color = color; }
	public int getColor() { return color; }
	public void setValueTextColor(int color) { valueTextColor = color; }
	public int getValueTextColor() { return valueTextColor; }
	public void setValueTextSize(float size) { valueTextSize = size; }
	public float getValueTextSize() { return valueTextSize; }
	public void setDrawValues(boolean enabled) { drawValues = enabled; }
	public boolean isDrawValuesEnabled() { return drawValues; }
	public void setValueFormatter(IValueFormatter formatter) { valueFormatter = formatter; }
	/**
	 * Gives null until a formatter is set, whereas the library then hands out its default
	 * formatter.
	 */
	public IValueFormatter getValueFormatter() { return valueFormatter; }
	public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
}
