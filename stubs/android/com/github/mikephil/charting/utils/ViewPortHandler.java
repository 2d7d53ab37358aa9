// Stands in for MPAndroidChart 3.0's ViewPortHandler: the area the data is drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
	private final RectF contentRect = new RectF();

	public RectF getContentRect() { return contentRect; }
	public void setContentRect(float left, float top, float right, float bottom) { contentRect.set(left, top, right, bottom); }
}
