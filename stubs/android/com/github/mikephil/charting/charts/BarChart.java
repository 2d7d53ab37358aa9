// Stands in for MPAndroidChart 3.0's BarChart: each entry as a bar from zero, with value labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {
	public BarChart(Context context) { super(context); }
	public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	protected float xPadding() { return data.getBarWidth() / 2f; }

	@Override
	protected String[] legendLabels() {
		String[] out = new String[data.getDataSetCount()];
		for (int i = 0; i < out.length; i++) { out[i] = data.getDataSets().get(i).getLabel(); }
		return out;
	}

	@Override
	protected int[] legendColors() {
		int[] out = new int[data.getDataSetCount()];
		for (int i = 0; i < out.length; i++) { out[i] = data.getDataSets().get(i).getColor(); }
		return out;
	}

	@Override
	protected void drawData(Canvas canvas) {
		float half = data.getBarWidth() / 2f;
		for (int s = 0; s < data.getDataSetCount(); s++) {
			IBarDataSet set = data.getDataSets().get(s);
			for (int i = 0; i < set.getEntryCount(); i++) {
				BarEntry e = set.getEntryForIndex(i);
				PointF a = toPixel(e.getX() - half, 0);
				PointF b = toPixel(e.getX() + half, e.getY());
				// Every bar takes the set's one colour in this stub, whereas MPAndroidChart cycles
				// a set's bars through its colour list.
				paint.setColor(set.getColor());
				canvas.drawRect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y), paint);
				if (set.isDrawValuesEnabled()) {
					paint.setColor(set.getValueTextColor());
					paint.setTextSize(dp(set.getValueTextSize()));
					String text = formatValue(set.getValueFormatter(), e.getY(), e, s);
					PointF top = toPixel(e.getX(), e.getY());
					if (isHorizontal()) {
						paint.setTextAlign(Paint.Align.LEFT);
						canvas.drawText(text, top.x + dp(3), top.y + dp(4), paint);
					} else {
						paint.setTextAlign(Paint.Align.CENTER);
						canvas.drawText(text, top.x, top.y - dp(3), paint);
					}
				}
			}
		}
	}
}
