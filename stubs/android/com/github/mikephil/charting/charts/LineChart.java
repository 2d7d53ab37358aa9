// Stands in for MPAndroidChart 3.0's LineChart: each series as a polyline with point circles and
// value labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {
	public LineChart(Context context) { super(context); }
	public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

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
		for (int s = 0; s < data.getDataSetCount(); s++) {
			LineDataSet set = data.getDataSets().get(s);
			PointF prev = null;
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				PointF p = toPixel(e.getX(), e.getY());
				if (prev != null) {
					paint.setColor(set.getColor());
					paint.setStrokeWidth(dp(set.getLineWidth()));
					canvas.drawLine(prev.x, prev.y, p.x, p.y, paint);
				}
				prev = p;
			}
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				PointF p = toPixel(e.getX(), e.getY());
				paint.setColor(set.getCircleColor());
				// The circle radius is halved here, whereas MPAndroidChart draws each circle with
				// the set radius itself.
				canvas.drawCircle(p.x, p.y, dp(set.getCircleRadius()) / 2f, paint);
				if (set.isDrawValuesEnabled()) {
					paint.setColor(set.getValueTextColor());
					paint.setTextSize(dp(set.getValueTextSize()));
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(formatValue(set.getValueFormatter(), e.getY(), e, s), p.x,
							p.y - dp(set.getCircleRadius()), paint);
				}
			}
		}
	}
}
