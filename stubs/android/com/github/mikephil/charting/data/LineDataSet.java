// Stands in for MPAndroidChart 3.0's LineDataSet: line and point-circle style of a series.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

	public enum Mode {
		LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
	}

	private float lineWidth = 1f;
	private int circleColor = 0xFF8CEAFF;
	private float circleRadius = 4f;
	private int fillColor = 0xFF8CEAFF;
	private Mode mode = Mode.LINEAR;

	public LineDataSet(List<Entry> entries, String label) { super(entries, label); }
	/**
	 * Stored as given; the library clamps it to 0.2–10 and converts dp to pixels.
	 */
	public void setLineWidth(float width) { lineWidth = width; }
	public float getLineWidth() { return lineWidth; }
	public void setCircleColor(int color) { circleColor = color; }
	public int getCircleColor() { return circleColor; }
	public void setCircleRadius(float radius) { circleRadius = radius; }
	public float getCircleRadius() { return circleRadius; }
	public void setFillColor(int color) { fillColor = color; }
	public void setMode(Mode mode) { this.mode = mode; }
}
