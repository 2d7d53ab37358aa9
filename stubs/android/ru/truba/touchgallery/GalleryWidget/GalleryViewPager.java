// Stands in for TouchGallery's GalleryViewPager: the pager of the gallery's pages; a tap without
// a drag counts as a click on the pager.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class GalleryViewPager extends ViewPager {
	private float downX, downY;

	public GalleryViewPager(Context context) { super(context); }
	public GalleryViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop) {
				performClick();
			}
		}
		return handled;
	}
}
