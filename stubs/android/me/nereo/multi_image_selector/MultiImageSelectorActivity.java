// Stands in for MultiImageSelector's MultiImageSelectorActivity: lists the device's images
// (MediaStore), newest first, lets the user pick one (single mode) or up to the given count
// (multi mode) and returns the file paths under EXTRA_RESULT. The camera tile is not offered.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiImageSelectorActivity extends Activity {
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private final ArrayList<String> images = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private final ExecutorService decoder = Executors.newFixedThreadPool(2);
	private final Handler main = new Handler(Looper.getMainLooper());
	private int maxCount;
	private int mode;
	private Button done;

	public static void startSelect(Activity activity, int requestCode, int maxCount, int mode, boolean showCamera) {
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		intent.putExtra(EXTRA_SELECT_COUNT, maxCount);
		intent.putExtra(EXTRA_SELECT_MODE, mode);
		intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the count and the mode are read back here, so the show_camera flag that startSelect
		// stores never has an effect, unlike the library, which puts a camera tile first in the
		// grid when that flag is true.
		maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFF333333);
		TextView title = new TextView(this);
		title.setText("图片");
		title.setTextColor(Color.WHITE);
		title.setPadding(24, 0, 0, 0);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		done = new Button(this);
		done.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finishWith(selected); }
		});
		bar.addView(done);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setHorizontalSpacing(4);
		grid.setVerticalSpacing(4);
		final ImageAdapter adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (mode == MODE_SINGLE) {
					ArrayList<String> one = new ArrayList<String>();
					one.add(path);
					finishWith(one);
				} else if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxCount) {
					Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
				}
				updateDone();
				adapter.notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		loadImages();
		updateDone();
	}

	private void loadImages() {
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (c != null && c.moveToNext()) {
				String path = c.getString(0);
				if (path != null) { images.add(path); }
			}
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
		} finally {
			if (c != null) { c.close(); }
		}
	}

	private void updateDone() { done.setText("完成(" + selected.size() + "/" + maxCount + ")"); done.setEnabled(!selected.isEmpty()); }

	private void finishWith(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, paths);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() { super.onDestroy(); decoder.shutdownNow(); }

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() { return images.size(); }

		@Override
		public Object getItem(int position) { return images.get(position); }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView iv;
			if (convertView instanceof ImageView) {
				iv = (ImageView) convertView;
			} else {
				iv = new ImageView(MultiImageSelectorActivity.this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				int size = getResources().getDisplayMetrics().widthPixels / 3;
				iv.setLayoutParams(new GridView.LayoutParams(size, size));
			}
			final String path = images.get(position);
			boolean picked = selected.contains(path);
			iv.setPadding(picked ? 8 : 0, picked ? 8 : 0, picked ? 8 : 0, picked ? 8 : 0);
			iv.setBackgroundColor(picked ? 0xFF2196F3 : 0xFFDDDDDD);
			if (!path.equals(iv.getTag())) {
				iv.setTag(path);
				iv.setImageDrawable(null);
				decoder.execute(new Runnable() {
					@Override
					public void run() {
						final Bitmap bmp = decode(path, 200);
						main.post(new Runnable() {
							@Override
							public void run() {
								if (path.equals(iv.getTag())) {
									iv.setImageBitmap(bmp);
								}
							}
						});
					}
				});
			}
			return iv;
		}
	}

	private static Bitmap decode(String path, int target) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		while (o.outWidth / (sample * 2) >= target && o.outHeight / (sample * 2) >= target) {
			sample *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}
}
