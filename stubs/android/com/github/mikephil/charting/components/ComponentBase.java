// Part of the stand-in for MPAndroidChart 3.0: what every chart component shares.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
	protected boolean enabled = true;
	protected float xOffset = 5f;
	protected float yOffset = 5f;

	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public boolean isEnabled() { return enabled; }
	/**
	 * Offsets are stored exactly as given, unlike MPAndroidChart, whose setXOffset and setYOffset
	 * convert the value from dp to pixels.
	 */
	public void setXOffset(float xOffset) { this.xOffset = xOffset; }
	public float getXOffset() { return xOffset; }
	public void setYOffset(float yOffset) { this.yOffset = yOffset; }
	public float getYOffset() { return yOffset; }
}
