/*
 * Two children are expected: the content as child 0 and the panel as child 1. The panel's handle
 * is its first child, or the panel itself when it has none. The content is sized to the full
 * height minus the handle. The panel always gets the full height and only its top changes: when
 * collapsed, just the handle shows at the bottom, and when expanded it covers the content from the
 * top. A tap on the handle, or expandPanel and collapsePanel, flips "expanded" and relays out.
 */
package com.eltelix.edu.teacher.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two children: the main content, and a panel below it of which only its first view (the handle)
 * shows while collapsed. A tap on the handle expands the panel over the content or collapses it.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelExpanded(View panel);

		void onPanelCollapsed(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	private PanelSlideListener listener;
	/**
	 * Read by onLayout to place the panel, so each change must be followed by a layout pass.
	 */
	private boolean expanded;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		this.listener = listener;
	}

	public boolean isPanelExpanded() {
		return expanded;
	}

	public void expandPanel() {
		setExpanded(true);
	}

	public void collapsePanel() {
		setExpanded(false);
	}

	/**
	 * Does nothing when the state is already the requested one or when the panel is missing.
	 * Otherwise it calls the listener with onPanelSlide at 1 or 0, then onPanelExpanded or
	 * onPanelCollapsed. This jump is immediate, with no offsets in between.
	 */
	private void setExpanded(boolean expand) {
		if (expanded == expand || getChildCount() < 2) {
			return;
		}
		expanded = expand;
		requestLayout();
		View panel = getChildAt(1);
		if (listener != null) {
			listener.onPanelSlide(panel, expand ? 1f : 0f);
			if (expand) {
				listener.onPanelExpanded(panel);
			} else {
				listener.onPanelCollapsed(panel);
			}
		}
	}

	/**
	 * Callers must make sure there are at least two children, since it reads child 1.
	 */
	private View handle() {
		View panel = getChildAt(1);
		return panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0
				? ((ViewGroup) panel).getChildAt(0) : panel;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The tap listener is set only if the panel exists once inflation is done.
		if (getChildCount() > 1) {
			handle().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setExpanded(!expanded);
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (getChildCount() < 2) {
			if (getChildCount() == 1) {
				getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			return;
		}
		// The handle is measured first because its height sets the content's height and the
		// collapsed panel's top. Example: a height of 1000 and a handle of 120 give content 880
		// tall and a collapsed panel top of 880.
		handle().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		int handleHeight = handle().getMeasuredHeight();
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, height - handleHeight), MeasureSpec.EXACTLY));
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		if (getChildCount() == 0) {
			return;
		}
		View content = getChildAt(0);
		content.layout(0, 0, width, content.getMeasuredHeight());
		if (getChildCount() > 1) {
			// The panel is always as tall as the layout. When collapsed it reaches below the
			// bottom edge, so only its handle strip shows.
			int top = expanded ? 0 : height - handle().getMeasuredHeight();
			getChildAt(1).layout(0, top, width, top + height);
		}
	}
}
