// Stands in for MPAndroidChart 3.0's AxisBase: range, label step, formatter and what to draw.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
	protected boolean drawGridLines = true;
	protected boolean drawAxisLine = true;
	protected boolean centerAxisLabels;
	protected Float axisMinimum;
	protected Float axisMaximum;
	protected float granularity;
	protected IAxisValueFormatter valueFormatter;

	/**
	 * Stored only: this stub draws no grid lines, unlike MPAndroidChart, where they show by
	 * default.
	 */
	public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
	public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
	public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
	public void setCenterAxisLabels(boolean enabled) { centerAxisLabels = enabled; }
	public boolean isCenterAxisLabelsEnabled() { return centerAxisLabels; }
	public void setAxisMinimum(float min) { axisMinimum = min; }
	public void setAxisMaximum(float max) { axisMaximum = max; }

	/** The set minimum, or the given fallback when none was set. */
	public float getAxisMinimum(float fallback) { return axisMinimum != null ? axisMinimum : fallback; }
	public float getAxisMaximum(float fallback) { return axisMaximum != null ? axisMaximum : fallback; }
	public void setGranularity(float granularity) { this.granularity = granularity; }
	public float getGranularity() { return granularity; }
	public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }
	public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
}
