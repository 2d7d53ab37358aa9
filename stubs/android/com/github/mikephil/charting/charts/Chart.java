// Part of the stand-in for MPAndroidChart 3.0: a chart view with axes, labels and legend drawn
// on a Canvas; subclasses draw the series. Not interactive.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;


public abstract class Chart<T extends ChartData<?>> extends View {
	protected T data;
	private String noDataText = "No chart data available.";
	private int noDataTextColor = Color.BLACK;
	/**
	 * Never drawn in this stub, unlike MPAndroidChart, which draws an enabled description's text
	 * on the chart.
	 */
	private final Description description = new Description();
	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	/**
	 * Never drawn here, unlike MPAndroidChart, which shows an enabled right axis, and it is
	 * enabled by default.
	 */
	private final YAxis axisRight = new YAxis();
	private boolean drawGridBackground;
	protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	protected float xMin, xMax, yMin, yMax;

	public Chart(Context context) { this(context, null); }
	public Chart(Context context, AttributeSet attrs) { super(context, attrs); density = context.getResources().getDisplayMetrics().density; }
	public void setData(T data) { this.data = data; invalidate(); }
	public void setNoDataText(String text) { noDataText = text; }
	public void setNoDataTextColor(int color) { noDataTextColor = color; }
	public Description getDescription() { return description; }
	public Legend getLegend() { return legend; }
	public XAxis getXAxis() { return xAxis; }
	public YAxis getAxisLeft() { return axisLeft; }
	public YAxis getAxisRight() { return axisRight; }
	public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

	/** Charts here are not interactive, so there is nothing to highlight. */
	public void setHighlightPerTapEnabled(boolean enabled) { }
	/**
	 * Ignored as well; MPAndroidChart would move the highlight along while the finger drags.
	 */
	public void setHighlightPerDragEnabled(boolean enabled) { }

	/** Horizontal charts run x down the left side and values along the bottom. */
	protected boolean isHorizontal() { return false; }
	protected float dp(float v) { return v * density; }

	protected abstract String[] legendLabels();

	protected abstract int[] legendColors();

	protected abstract void drawData(Canvas canvas);

	/** Extra room on the x range, e.g. half a bar. */
	protected float xPadding() { return 0f; }

	protected PointF toPixel(float x, float y) {
		RectF r = viewPortHandler.getContentRect();
		float fx = xMax == xMin ? 0.5f : (x - xMin) / (xMax - xMin);
		float fy = yMax == yMin ? 0f : (y - yMin) / (yMax - yMin);
		return isHorizontal()
				? new PointF(r.left + fy * r.width(), r.top + fx * r.height())
				: new PointF(r.left + fx * r.width(), r.bottom - fy * r.height());
	}

	protected String formatValue(IValueFormatter formatter, float value, Entry e, int set) { return formatter != null ? formatter.getFormattedValue(value, e, set, viewPortHandler) : format(value); }

	protected static String format(float v) {
		if (v == Math.round(v)) {
			return String.valueOf(Math.round(v));
		}
		return String.valueOf(Math.round(v * 100) / 100f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextSize(dp(11));
		if (data == null || data.getEntryCount() == 0) {
			paint.setColor(noDataTextColor);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			return;
		}
		float pad = xPadding();
		xMin = xAxis.getAxisMinimum(data.getXMin() - pad);
		xMax = xAxis.getAxisMaximum(data.getXMax() + pad);
		yMin = axisLeft.getAxisMinimum(Math.min(0f, data.getYMin()));
		float top = data.getYMax();
		yMax = axisLeft.getAxisMaximum(top + Math.max((top - yMin) * 0.1f, 1f));

		String[] labels = legendLabels();
		boolean anyLabel = false;
		for (String l : labels) { anyLabel |= l != null && l.length() > 0; }
		float textH = dp(14);
		float legendH = legend.isEnabled() && anyLabel ? legendLines(labels) * textH + dp(4) : 0;
		float labelRoom = textH * (1 + Math.abs(xAxis.getLabelRotationAngle()) / 45f);
		float left = dp(36);
		if (isHorizontal() && xAxis.getPosition() != XAxis.XAxisPosition.BOTTOM_INSIDE) {
			left = dp(60);
		}
		viewPortHandler.setContentRect(left, dp(12), getWidth() - dp(12), getHeight() - labelRoom - legendH);
		RectF r = viewPortHandler.getContentRect();
		if (drawGridBackground) { paint.setColor(0xFFF0F0F0); canvas.drawRect(r, paint); }
		drawAxes(canvas, r);
		drawData(canvas);
		if (legend.isEnabled() && anyLabel) {
			drawLegend(canvas, labels, legendColors(), getHeight() - legendH + dp(2), textH);
		}
	}

	private void drawAxes(Canvas canvas, RectF r) {
		paint.setStrokeWidth(dp(1));
		paint.setColor(Color.GRAY);
		if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
			if (isHorizontal()) {
				canvas.drawLine(r.left, r.top, r.left, r.bottom, paint);
			} else {
				canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
			}
		}
		if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
			if (isHorizontal()) {
				canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
			} else {
				canvas.drawLine(r.left, r.top, r.left, r.bottom, paint);
			}
		}
		if (axisLeft.isDrawZeroLineEnabled() && yMin <= 0 && yMax >= 0) {
			paint.setColor(axisLeft.getZeroLineColor());
			PointF a = toPixel(xMin, 0);
			PointF b = toPixel(xMax, 0);
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
		paint.setColor(Color.DKGRAY);
		if (axisLeft.isEnabled()) {
			for (int i = 0; i <= 5; i++) {
				if (i == 5 && !axisLeft.isDrawTopYLabelEntryEnabled()) {
					break;
				}
				float v = yMin + i * (yMax - yMin) / 5f;
				String text = axisLeft.getValueFormatter() != null
						? axisLeft.getValueFormatter().getFormattedValue(v, axisLeft) : format(v);
				PointF p = toPixel(xMin, v);
				if (isHorizontal()) {
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(text, p.x, r.bottom + dp(12), paint);
				} else {
					paint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(text, r.left - dp(4), p.y + dp(4), paint);
				}
			}
		}
		if (!xAxis.isEnabled()) {
			return;
		}
		// A positive granularity is the exact label step in this stub, whereas MPAndroidChart
		// treats it as the smallest step it may choose.
		float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : Math.max((xMax - xMin) / 6f, 1e-3f);
		float v = (float) Math.ceil(xMin / step) * step;
		if (xAxis.isCenterAxisLabelsEnabled()) {
			v += step / 2f;
		}
		for (int guard = 0; v <= xMax && guard < 200; v += step, guard++) {
			String text = xAxis.getValueFormatter() != null
					? xAxis.getValueFormatter().getFormattedValue(v, xAxis) : format(v);
			PointF p = toPixel(v, yMin);
			canvas.save();
			if (isHorizontal()) {
				boolean inside = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
				paint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
				float x = inside ? p.x + dp(xAxis.getXOffset()) : p.x - dp(4);
				canvas.drawText(text, x, p.y + dp(4) + dp(xAxis.getYOffset()), paint);
			} else {
				// Labels go below the content whatever the axis position, unlike MPAndroidChart,
				// which draws them above for TOP, the default position.
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.rotate(xAxis.getLabelRotationAngle(), p.x, p.y + dp(12));
				canvas.drawText(text, p.x, p.y + dp(12), paint);
			}
			canvas.restore();
		}
	}

	private int legendLines(String[] labels) {
		if (!legend.isWordWrapEnabled()) {
			return 1;
		}
		int lines = 1;
		float x = 0;
		for (String l : labels) {
			float w = dp(14) + paint.measureText(l == null ? "" : l) + dp(10);
			if (x + w > getWidth() && x > 0) {
				lines++;
				x = 0;
			}
			x += w;
		}
		return lines;
	}

	private void drawLegend(Canvas canvas, String[] labels, int[] colors, float top, float lineH) {
		float total = 0;
		for (String l : labels) { total += dp(14) + paint.measureText(l == null ? "" : l) + dp(10); }
		// RIGHT alignment starts at the left margin like LEFT here, whereas MPAndroidChart aligns
		// the legend to the right edge.
		float startX = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER
				? Math.max(0, (getWidth() - total) / 2f) : dp(8);
		float x = startX;
		float y = top;
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < labels.length; i++) {
			String l = labels[i] == null ? "" : labels[i];
			float w = dp(14) + paint.measureText(l) + dp(10);
			if (legend.isWordWrapEnabled() && x + w > getWidth() && x > startX) {
				x = startX;
				y += lineH;
			}
			paint.setColor(colors[i]);
			canvas.drawRect(x, y + dp(2), x + dp(10), y + dp(12), paint);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(l, x + dp(14), y + dp(11), paint);
			x += w;
		}
	}

}
