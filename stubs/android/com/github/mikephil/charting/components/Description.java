// Part of the stand-in for MPAndroidChart 3.0: the chart description (not drawn).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
