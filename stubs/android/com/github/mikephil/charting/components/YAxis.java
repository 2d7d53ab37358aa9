// Stands in for MPAndroidChart 3.0's YAxis: the value axis and its zero line.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private boolean drawZeroLine;
	/**
	 * MPAndroidChart's default zero-line colour is Color.GRAY (0xFF888888), not this value.
	 */
	private int zeroLineColor = 0xFF808080;
	private boolean drawTopYLabelEntry = true;

	public void setDrawZeroLine(boolean enabled) { drawZeroLine = enabled; }
	public boolean isDrawZeroLineEnabled() { return drawZeroLine; }
	public void setZeroLineColor(int color) { zeroLineColor = color; }
	public int getZeroLineColor() { return zeroLineColor; }
	public void setDrawTopYLabelEntry(boolean enabled) { drawTopYLabelEntry = enabled; }
	public boolean isDrawTopYLabelEntryEnabled() { return drawTopYLabelEntry; }
}
