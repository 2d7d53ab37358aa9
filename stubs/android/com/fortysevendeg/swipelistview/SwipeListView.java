// Stands in for SwipeListView: a ListView whose rows slide left to reveal a back view. Each row is
// a ViewGroup whose first child is the back view and whose last child is the front view on top;
// a row opens by the width of the back view (or of its last child when it is a ViewGroup).
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {
	private BaseSwipeListViewListener listener;
	private final Set<Integer> opened = new HashSet<Integer>();
	private final int touchSlop;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;

	public SwipeListView(Context context) { this(context, null); }
	public SwipeListView(Context context, AttributeSet attrs) { this(context, attrs, android.R.attr.listViewStyle); }

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { onRowClick(view, position); }
		});
	}

	/**
	 * This stub never calls onDismiss because it has no swipe-to-dismiss, which the library offers
	 * through its dismiss swipe action.
	 */
	public void setSwipeListViewListener(BaseSwipeListViewListener listener) { this.listener = listener; }

	public void closeOpenedItems() {
		for (Integer position : new HashSet<Integer>(opened)) {
			slide(position, false);
		}
	}

	/** Header and footer rows neither swipe nor report clicks. */
	private boolean isItem(int position) { return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount(); }

	private void onRowClick(View row, int position) {
		if (!isItem(position)) {
			return;
		}
		View front = front(row);
		if (opened.contains(position) && front != null && downX > front.getRight() + front.getTranslationX()) {
			if (listener != null) { listener.onClickBackView(position); }
		} else if (!opened.isEmpty()) {
			closeOpenedItems();
		} else if (listener != null) {
			listener.onClickFrontView(position);
		}
	}

	private static View front(View row) {
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup g = (ViewGroup) row;
			return g.getChildAt(g.getChildCount() - 1);
		}
		return null;
	}

	private static float openOffset(View row) {
		View back = ((ViewGroup) row).getChildAt(0);
		if (back instanceof ViewGroup && ((ViewGroup) back).getChildCount() > 0) {
			ViewGroup g = (ViewGroup) back;
			return g.getChildAt(g.getChildCount() - 1).getWidth();
		}
		return back.getWidth();
	}

	private View rowAt(int position) { int index = position - getFirstVisiblePosition(); return index >= 0 && index < getChildCount() ? getChildAt(index) : null; }

	private void slide(int position, boolean open) {
		if (open) {
			opened.add(position);
		} else {
			opened.remove(position);
		}
		View row = rowAt(position);
		View front = row == null ? null : front(row);
		if (front != null) { front.animate().translationX(open ? -openOffset(row) : 0).setDuration(150).start(); }
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			if (!isItem(getFirstVisiblePosition() + i)) {
				continue;
			}
			if (row instanceof ViewGroup) {
				// A focusable child such as a delete button would otherwise stop row clicks.
				((ViewGroup) row).setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
			}
			View front = front(row);
			if (front != null && !swiping) { front.animate().cancel(); front.setTranslationX(opened.contains(getFirstVisiblePosition() + i) ? -openOffset(row) : 0); }
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				downPosition = pointToPosition((int) downX, (int) downY);
				swiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startsSwipe(ev)) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startsSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		View row = rowAt(downPosition);
		if (!swiping && row != null && isItem(downPosition) && front(row) != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			swiping = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Ends the list's own tap, press and scroll handling of this gesture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
		}
		if (action == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
			View row = rowAt(downPosition);
			float offset = openOffset(row);
			float base = opened.contains(downPosition) ? -offset : 0;
			float x = Math.max(-offset, Math.min(0, base + ev.getX() - downX));
			front(row).setTranslationX(x);
			return true;
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
			swiping = false;
			View row = rowAt(downPosition);
			if (row != null) {
				if (!opened.contains(downPosition)) {
					closeOpenedItems();
				}
				slide(downPosition, front(row).getTranslationX() < -openOffset(row) / 2f);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
