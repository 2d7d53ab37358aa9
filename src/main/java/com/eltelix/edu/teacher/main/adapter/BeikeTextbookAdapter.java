/*
 * Shows a list of lesson-prep resource maps as a single "电子教材" row, built from the first map's
 * category, fileName, thumbUrl and bkId. Tapping the row has two outcomes. For category "0",
 * getData gathers every non-empty "url" across all maps into the shared urls list and launches
 * EbookActivity through the handler. For category "3", it starts WeikeVideoDisplayActivity with
 * the bkId. The handler reads urls only when message 0 is processed, so getData must fill the list
 * first. Each click also stores the tapped row's class_play_text view, which openRes resets when a
 * file is missing.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.EbookActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.WeikeVideoDisplayActivity;
import com.eltelix.edu.teacher.main.util.OpenFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推荐备课adapter(电子教材列表)
 *
 */
public class BeikeTextbookAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private String userId;
    /**
     * Backing list for the adapter. The one-argument constructor creates its own ArrayList, but
     * the two-argument constructor and setData adopt the caller's list, so addNewDatas and
     * addMoreDatas then change that caller's list in place.
     */
    private List<Map<String, Object>> listItems;
    private List<Map<String, Object>> resIds;
    /**
     * Taken from the tapped row on each click and written by openRes; it stays null until some row
     * has been clicked.
     */
    private TextView current_class_play_text;

    /**
     * Reused on every click: getData clears and refills this same instance, and the handler passes
     * it on as picUrls.
     */
    ArrayList<String> urls = new ArrayList<String>();
    private String dir = Environment.getExternalStorageDirectory().getPath() + "/Download";

    public BeikeTextbookAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        userId = EleduApplication.getInstance().getUserBean().getId();
        listItems = new ArrayList<>();
        initDownloader();
    }

    public BeikeTextbookAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
        inflater = LayoutInflater.from(context);
        userId = EleduApplication.getInstance().getUserBean().getId();
        initDownloader();
    }

    /**
     * Configures the process-wide DownloadManager singleton on each construction, using the
     * library's default download directory and a maximum of 10 threads.
     */
    private void initDownloader() {
        DownloadConfiguration configuration = new DownloadConfiguration(context);
        configuration.setDownloadDir(FileUtils.getDefaultDownloadDir(context));
        configuration.setMaxThreadNum(10);

        DownloadManager.getInstance().init(configuration);

    }

    /**
     * Replaces the contents with the given list and refreshes the view; a null argument leaves the
     * current data untouched and sends no notification.
     */
    public void addNewDatas(List<Map<String, Object>> listItems) {
        if (listItems != null) {
            this.listItems.clear();
            this.listItems.addAll(0, listItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends at the end; null is ignored without a refresh.
     */
    public void addMoreDatas(List<Map<String, Object>> listItems) {
        if (listItems != null) {
            this.listItems.addAll(this.listItems.size(), listItems);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Swaps the list reference without calling notifyDataSetChanged, so the caller must trigger a
     * refresh for the view to show the change.
     */
    public void setData(List<Map<String, Object>> listItems){
    	this.listItems = listItems;
    }

    // All items are shown as a single "e-textbook" entry
    @Override
    public int getCount() {
        return listItems.size() > 0 ? 1 : 0;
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
        final FolderViewHolder vh;
        if (convertView == null) {
            vh = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.item_class_2, parent, false);
            vh.class_book = (ImageView) convertView.findViewById(R.id.class_book);
            vh.class_name = (TextView) convertView.findViewById(R.id.class_name);
            vh.creater = (TextView) convertView.findViewById(R.id.creater);
            vh.createTime = (TextView) convertView.findViewById(R.id.createDate);
            convertView.setTag(vh);
        } else {
            vh = (FolderViewHolder) convertView.getTag();
        }
        String titlel = "";
        // The single entry stands for the whole group, so the per-item creator and date fields are
        // hidden rather than filled.
        vh.creater.setVisibility(View.INVISIBLE);
        vh.createTime.setVisibility(View.INVISIBLE);
        final String category = listItems.get(position).get("category").toString();
        
        titlel = listItems.get(position).get("fileName").toString();
		vh.class_name.setText("电子教材");
		
		final String bigThumbId = listItems.get(position).get("thumbUrl").toString();
		// An empty thumbUrl skips the image loader and shows the bundled no_pic drawable.
		if ((bigThumbId!=null)&&!bigThumbId.equals("")) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(bigThumbId,vh.class_book);
		}else{
			vh.class_book.setImageResource(R.drawable.no_pic);
		}
		final String resId = listItems.get(position).get("bkId").toString();
		final String titlel2= titlel ;
		
        // The listener is re-set on every bind, so a recycled view acts on the values captured in
        // this call.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_class_play_text = (TextView)v.findViewById(R.id.class_play_text);
                // Categories other than "0" and "3" make the click do nothing beyond capturing the
                // play-text view.
                if(category.equals("0")){
					// titlel2 is the first item's file name, which titles the e-book.
					getData(titlel2);
                }else if(category.equals("3")){
                	Intent i = new Intent(context,WeikeVideoDisplayActivity.class);
					i.putExtra("media", 5);
					i.putExtra("CourseId", resId);
					i.putExtra("resName", titlel2);
					context.startActivity(i);
                }
			}
        });
        return convertView;
    }
    
    public final class FolderViewHolder {
        public TextView class_name;
        public TextView creater;
        public TextView createTime;
        public ImageView class_book;
    }
    
	/**
	 * Opens a local file through OpenFileUtil. If the file does not exist, it shows a toast,
	 * resets the last clicked row's label to "下载" and returns false. An exception is only printed,
	 * so flag keeps its current value.
	 */
	public boolean openRes(String fileName){
		boolean flag = true;
		try {
			File f = new File(fileName);
			if (f.exists()) {
				Intent intent = OpenFileUtil.openFile(fileName);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "文件不存在请重新一下载",
						Toast.LENGTH_SHORT).show();
				flag = false;
				current_class_play_text.setText("下载");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * Scans every map, not only the tapped one, and keeps non-empty urls in list order. For
	 * example, urls "a", "" and "b" yield [a, b]. Every map needs a "url" key.
	 */
	private void getData(final String title) {
		urls.clear();
		for (int i = 0; i < listItems.size(); i++) {
			String contentUrl = listItems.get(i).get("url").toString();
			if (!TextUtils.isEmpty(contentUrl)) {
				urls.add(contentUrl);
			}
		}
		if (urls.isEmpty()) {
			// Message 1 means nothing can be shown, and it produces the connection-fail toast.
			handler.sendEmptyMessage(1);
		} else {
			// Only the title travels in the message bundle; the url list is read from the urls
			// field when the handler runs.
			Message message = new Message();
			message.what = 0;
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
    
	/**
	 * Posts and handles messages on the looper of the thread that constructed the adapter: 0 opens
	 * the e-book and 1 shows the failure toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(context, EbookActivity.class);
				intent.putExtra("title", msg.getData().getString("title"));
				intent.putStringArrayListExtra("picUrls", urls);
				context.startActivity(intent);
				break;
			case 1:
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.openclass_connection_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
}
