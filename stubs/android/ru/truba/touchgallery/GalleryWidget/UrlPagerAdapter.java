// Stands in for TouchGallery's UrlPagerAdapter: one page per image URL, fetched in the background
// and shown fitted to the page.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pages are plain ImageViews filled from a two-thread pool. TouchGallery's UrlPagerAdapter instead
 * builds zoomable UrlTouchImageView pages that show a progress bar while loading.
 */
public class UrlPagerAdapter extends BasePagerAdapter {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
	private final Handler main = new Handler(Looper.getMainLooper());

	public UrlPagerAdapter(Context context, List<String> resources) { super(context, resources); }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final String url = resources.get(position);
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					main.post(new Runnable() {
						@Override
						public void run() { image.setImageBitmap(bitmap); }
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return image;
	}
}
