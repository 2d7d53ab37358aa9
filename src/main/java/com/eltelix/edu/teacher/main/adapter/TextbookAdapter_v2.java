/*
 * Shows list entries as thumbnail cells and opens them on tap. An entry with category "0" makes
 * the adapter collect a download URL from every entry's "srcFileId", and the Handler then opens
 * EbookActivity with the whole URL list and the tapped position. Category "3" opens
 * WeikeVideoDisplayActivity for that entry's "bookId". Each constructor configures the shared
 * DownloadManager. A tap stores the tapped position in selectPosition, which the Handler reads,
 * and the cell's class_play_text view in current_class_play_text, which openRes writes to, so
 * openRes expects a cell to have been tapped first.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.multithreaddownload.DownloadConfiguration;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.util.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.main.EbookActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.WeikeVideoDisplayActivity;
import com.eltelix.edu.teacher.main.util.OpenFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextbookAdapter_v2 extends BaseAdapter {

	private LayoutInflater inflater; // 视图容器
	private List<Map<String, Object>> listItems;
	private String userId;

	private List<Map<String, Object>> resIds;

	private DisplayImageOptions options;
	ArrayList<String> urls;

	private String dir;
	private Context context;

	public TextbookAdapter_v2(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		userId = EleduApplication.getInstance().getUserBean().getId();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		urls = new ArrayList<String>();
		dir = Environment.getExternalStorageDirectory().getPath() + "/Download";

		this.listItems = new ArrayList<Map<String, Object>>();
		initDownloader();

	}

	/**
	 * Keeps the caller's list itself, so later addNewDatas and addMoreDatas calls clear or extend
	 * that same list.
	 */
	public TextbookAdapter_v2(Context context,
			List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		inflater = LayoutInflater.from(context);
		userId = EleduApplication.getInstance().getUserBean().getId();

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		urls = new ArrayList<String>();
		dir = Environment.getExternalStorageDirectory().getPath() + "/Download";
		initDownloader();
	}

	/**
	 * Runs from both constructors, so every new adapter calls init on the DownloadManager
	 * singleton again, with the app's default download folder and up to 10 threads.
	 */
	private void initDownloader() {
		DownloadConfiguration configuration = new DownloadConfiguration(context);
		configuration.setDownloadDir(FileUtils.getDefaultDownloadDir(context));
		configuration.setMaxThreadNum(10);
		DownloadManager.getInstance().init(configuration);
	}

	/**
	 * The list is cleared even when the argument is null, and the view is refreshed either way.
	 */
	public void addNewDatas(List<Map<String, Object>> listItems) {
		this.listItems.clear();
		if (listItems != null) {
			this.listItems.addAll(0, listItems);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * A null argument changes nothing and triggers no refresh; otherwise the entries are appended
	 * after the current last index.
	 */
	public void addMoreDatas(List<Map<String, Object>> listItems) {
		if (listItems != null) {
			this.listItems.addAll(this.listItems.size(), listItems);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Swaps the list reference without calling notifyDataSetChanged, so the caller must refresh
	 * the view; later add calls then clear or extend the list passed in here.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder = null;
		if (convertView == null) {
			holder = new FolderViewHolder();
			convertView = inflater.inflate(R.layout.item_class_3, parent, false);
			holder.class_book = (ImageView) convertView
					.findViewById(R.id.item_class_img);

			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		// Each entry must hold "category", "srcFileName", "bigThumbId" and "bookId"; a missing key
		// makes toString throw a NullPointerException while the row is built.
		String category = this.listItems.get(position).get("category")
				.toString();
		String srcFileName = this.listItems.get(position).get("srcFileName")
				.toString();
		String bigThumbId = this.listItems.get(position).get("bigThumbId")
				.toString();
		ImageLoader imageLoader = ImageLoader.getInstance();

		// The thumbnail URL is the big-thumbnail prefix plus bigThumbId, loaded with the memory
		// and disc caching options built in the constructor.
		imageLoader.displayImage(EduURLConstant.SOURCE_BIGTHUMB_URL
				+ bigThumbId, holder.class_book, options);
		final String resId = this.listItems.get(position).get("bookId")
				.toString();
		final String titlel = srcFileName;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field so openRes can change the label of the cell tapped last.
				current_class_play_text = (TextView) v
						.findViewById(R.id.class_play_text);

				// Categories other than "0" and "3" do nothing on tap.
				if (category.equals("0")) {
					// Must be set before getData, because the Handler reads selectPosition when it
					// handles message 0.
					selectPosition = position;
					getData(titlel);
				} else if (category.equals("3")) {// 微课
					Intent intent = new Intent(context,
							WeikeVideoDisplayActivity.class);
					intent.putExtra("media", 5);
					intent.putExtra("CourseId", resId);
					intent.putExtra("resName", titlel);
					context.startActivity(intent);
				}

			}
		});
		return convertView;
	}

	public final class FolderViewHolder {
		public ImageView class_book;
	}

	/**
	 * 打开下载的资料文件
	 */
	public boolean openRes(String resPath) {
		// Returns false only when the file is missing; if starting the viewer throws, the
		// exception is printed and true is still returned.
		boolean flag = true;
		try {
			File sourceFile = new File(resPath);
			if (sourceFile.exists()) {
				Intent intent = OpenFileUtil.openFile(resPath);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "文件不存在请重新一下载", Toast.LENGTH_SHORT)
						.show();
				// 下载失败标记为下载
				flag = false;
				current_class_play_text.setText("下载");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Rebuilds urls from every entry, not just the tapped one, while the tapped index travels
	 * separately in selectPosition. Every entry must hold "srcFileId", or toString throws.
	 */
	private void getData(String title) {
		urls.clear();

		for (int i = 0; i < listItems.size(); i++) {
			final String contentUrl = EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL
					+ listItems.get(i).get("srcFileId").toString();
			if (!TextUtils.isEmpty(contentUrl)) {
				urls.add(contentUrl);
			}
		}

		// Message 1 reports failure with a toast; message 0 carries the title in its Bundle for
		// EbookActivity.
		if (urls.isEmpty()) {
			handler.sendEmptyMessage(1);
		} else {
			Message message = new Message();
			message.what = 0;
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			message.setData(bundle);
			handler.sendMessage(message);

		}

	}

	private int selectPosition = -1;

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates the adapter, and getData's messages are handled there later.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(context, EbookActivity.class);
				intent.putExtra("title",msg.getData().getString("title"));
                intent.putExtra("position", selectPosition);
                // Passes the urls field itself, which getData clears and refills on each tap.
                intent.putStringArrayListExtra("picUrls", urls);
                context.startActivity(intent);
				break;
			case 1: // 连接服务器失败
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.openclass_connection_fail),
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
	private TextView current_class_play_text;

}
