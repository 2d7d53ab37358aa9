package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of the two-column micro-video grid, with the day (first 10 characters of "sendTime")
 * drawn above each row that starts a new day. WeiVideoGridAdapter puts every day's first video on
 * an even position, so a row starts a day when its first item's day differs from the item before.
 */
public class WeikeVideoItemDecoration extends RecyclerView.ItemDecoration {

	private WeiVideoGridAdapter adapter;
	private Paint paint;
	private int headerHeight;
	private int space;

	public void setWeiVideoGridAdapter(WeiVideoGridAdapter adapter, Context context) {
		this.adapter = adapter;
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (30 * density);
		space = (int) (5 * density);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(14 * density);
	}

	private String day(int position) {
		String time = adapter.getListItems().get(position).get("sendTime") + "";
		return time.length() > 10 ? time.substring(0, 10) : time;
	}

	private boolean startsDay(int position) {
		int rowStart = position - position % 2;
		return rowStart == 0 || !day(rowStart).equals(day(rowStart - 1));
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		if (adapter == null || position == RecyclerView.NO_POSITION) {
			return;
		}
		outRect.set(space, startsDay(position) ? headerHeight : space, space, space);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position != RecyclerView.NO_POSITION && position % 2 == 0 && startsDay(position)) {
				c.drawText(day(position), parent.getPaddingLeft() + space, child.getTop() - headerHeight / 3f, paint);
			}
		}
	}
}
