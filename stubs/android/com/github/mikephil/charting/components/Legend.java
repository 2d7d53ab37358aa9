// Stands in for MPAndroidChart 3.0's Legend: colour keys with the data set labels.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

	public enum LegendVerticalAlignment {
		TOP, CENTER, BOTTOM
	}

	public enum LegendHorizontalAlignment {
		LEFT, CENTER, RIGHT
	}

	public enum LegendOrientation {
		HORIZONTAL, VERTICAL
	}

	private boolean wordWrap;
	private boolean drawInside;
	private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
	private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
	private LegendOrientation orientation = LegendOrientation.HORIZONTAL;

	public void setWordWrapEnabled(boolean enabled) { wordWrap = enabled; }
	public boolean isWordWrapEnabled() { return wordWrap; }
	public void setDrawInside(boolean drawInside) { this.drawInside = drawInside; }
	/**
	 * Stored only, like drawInside and orientation; MPAndroidChart places the legend by them,
	 * while this stub always draws it below.
	 */
	public void setVerticalAlignment(LegendVerticalAlignment alignment) { verticalAlignment = alignment; }
	public void setHorizontalAlignment(LegendHorizontalAlignment alignment) { horizontalAlignment = alignment; }
	public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }
	public void setOrientation(LegendOrientation orientation) { this.orientation = orientation; }
}
