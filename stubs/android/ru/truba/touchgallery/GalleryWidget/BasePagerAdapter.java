// Stands in for TouchGallery's BasePagerAdapter: pages over a list of image addresses, telling a
// listener when the shown page changes.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BasePagerAdapter extends PagerAdapter {

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	protected final Context context;
	protected final List<String> resources;
	protected int currentPosition = -1;
	private OnItemChangeListener onItemChangeListener;

	public BasePagerAdapter(Context context, List<String> resources) { this.context = context; this.resources = resources; }
	/** Position of the page shown, as last set by the pager. */
	public int getCurrentPosition() { return currentPosition; }

	public void setOnItemChangeListener(OnItemChangeListener listener) { onItemChangeListener = listener; }

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (currentPosition != position) {
			currentPosition = position;
			if (onItemChangeListener != null) { onItemChangeListener.onItemChange(position); }
		}
	}

	@Override
	public int getCount() { return resources == null ? 0 : resources.size(); }

	@Override
	public boolean isViewFromObject(View view, Object object) { return view == object; }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
}
