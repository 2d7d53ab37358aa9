/*
 * Adapter that shows video resources as rows, where each row is a map with at least "srcFileName"
 * and "id" and an optional "thumbUrl". getView binds the file name and a thumbnail loaded through
 * Universal Image Loader, falling back to the default_video drawable. Tapping a row opens
 * VideoDisplayActivity_v2 with the row's id, name and a URL built from its file name. Both
 * constructors read the current user's id from the application and configure the shared
 * multithread DownloadManager. Rows are replaced with addNewDatas, appended with addMoreDatas, or
 * swapped by reference with setData.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.multithreaddownload.DownloadConfiguration;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.util.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.VideoDisplayActivity_v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class WeikeAdapter extends BaseAdapter {
	/**
	 * Images are cached in memory and on disk, and both an empty or null URI and a failed load
	 * show default_video.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.default_video)
			.showImageOnFail(R.drawable.default_video)
			.cacheOnDisc(true)
			.build();
	private List<Map<String, Object>> listItems;
	private List<Map<String, Object>> resIds;
	private Context context;
	private String userId;
	private LayoutInflater inflater;
	private TextView current_class_play_text;
	ArrayList<String> urls = new ArrayList<String>();
    private String dir = Environment.getExternalStorageDirectory().getPath() + "/Download";
	/**
	 * Starts with an empty list so addNewDatas and addMoreDatas work before any data arrives; the
	 * application's user bean must already be set, since getId is called on it directly.
	 */
	public WeikeAdapter (Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.userId = EleduApplication.getInstance().getUserBean().getId();
		this.listItems = new ArrayList<Map<String, Object>>();
		initDownloader();
	}
	/**
	 * The caller's list is kept by reference, so a later addNewDatas clears and refills that same
	 * object; the list must be non-null, because getCount calls size on it.
	 */
	public WeikeAdapter (Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		this.inflater = LayoutInflater.from(context);
		this.userId = EleduApplication.getInstance().getUserBean().getId();
		initDownloader();
	}

	/**
	 * Runs from both constructors, so the DownloadManager singleton is initialised again for every
	 * adapter created, using the library's default download dir and at most 10 threads.
	 */
	private void initDownloader() {
		DownloadConfiguration configuration = new DownloadConfiguration(context);
		configuration.setDownloadDir(FileUtils.getDefaultDownloadDir(context));
		configuration.setMaxThreadNum(10);
		DownloadManager.getInstance().init(configuration);
	}

	/**
	 * The list is cleared before the null check, so passing null empties the rows but skips
	 * notifyDataSetChanged, and the view only updates on the next notify.
	 */
	public void addNewDatas(List<Map<String, Object>> listItems) {
		this.listItems.clear();
		if(listItems != null) {
			this.listItems.addAll(0, listItems);
			this.notifyDataSetChanged();
		}
	}
	
	public void addMoreDatas(List<Map<String, Object>> listItems) {
		if(listItems != null) {
			this.listItems.addAll(this.listItems.size(), listItems);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Swaps the reference without notifying, so the caller must call notifyDataSetChanged for the
	 * view to change.
	 */
	public void setData(List<Map<String, Object>> listItems) {
		this.listItems = listItems;
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A null "srcFileName" or "id" in a row throws at toString, while a missing "thumbUrl" is
	 * handled.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FolderViewHolder folderViewHolder;
		if (convertView == null) {
			folderViewHolder = new FolderViewHolder();
			convertView = inflater.inflate(R.layout.openclass_gridview_item, parent, false);

			folderViewHolder.class_book = (ImageView) convertView.findViewById(R.id.openclass_img);
			folderViewHolder.class_name = (TextView) convertView.findViewById(R.id.openclass_name);
			folderViewHolder.creater = (TextView) convertView.findViewById(R.id.openclass_teacher);
			folderViewHolder.createTime = (TextView) convertView.findViewById(R.id.openclass_dibbleseeding_date);
			convertView.setTag(folderViewHolder);
		} else {
			folderViewHolder = (FolderViewHolder) convertView.getTag();
		}
		String title = "";
		// The date view is hidden for every row, and the teacher view is never filled in here.
		folderViewHolder.createTime.setVisibility(View.GONE);
		String fileName = listItems.get(position).get("srcFileName").toString();
		// A missing thumbnail becomes "", so the branch below sets default_video; both branches
		// set the image, so a recycled view never keeps the previous row's picture.
		String bigThumbId = listItems.get(position).get("thumbUrl") == null ? "" : listItems.get(position).get("thumbUrl").toString();
		folderViewHolder.class_name.setText(fileName);
		if(bigThumbId == null || bigThumbId.equals("")) {
			folderViewHolder.class_book.setImageResource(R.drawable.default_video);
		} else {
			String bigThumbUrl = listItems.get(position).get("thumbUrl").toString();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(bigThumbUrl, folderViewHolder.class_book, options);
		}
		final String resId = listItems.get(position).get("id").toString();
		final String resName = fileName;
		// A new listener is set on every bind, so a recycled view opens the row it now shows, not
		// the one it was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is overwritten on each tap and so always refers to the last row
				// clicked.
				current_class_play_text = (TextView) v.findViewById(R.id.class_play_text);
				Intent intent = new Intent(context, VideoDisplayActivity_v2.class);
				intent.putExtra("media", 5);
				intent.putExtra("id", resId);
				intent.putExtra("resName", resName);
				intent.putExtra("broadcastType", 5);
				// srcFileName is read again at click time and appended unencoded to the fixed
				// base, so a name like lesson1.mp4 simply becomes the URL's last segment.
				String postUrl = "http://resaccess.example/" + listItems.get(position).get("srcFileName");
				intent.putExtra("url", postUrl);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the row's views, looked up once at inflation and kept as the view's tag for reuse.
	 */
	public final class FolderViewHolder {
		public ImageView class_book;
		public TextView class_name;
		public TextView creater;
		public TextView createTime;
	}
}
