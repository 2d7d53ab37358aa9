/*
 * Shows each resource map as its own image tile, loading the map's "url" into the tile with memory
 * and disk caching. Clicking a category "0" tile records its list position. getData then collects
 * all non-empty urls, rewrites selectPosition into an index within that filtered list, and posts
 * message 0. The handler then opens EbookActivity at that page. A category "3" tile starts
 * WeikeVideoDisplayActivity directly. urls and selectPosition are shared between the click,
 * getData and the handler, so their values at handling time are what EbookActivity receives.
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
public class BeikeTextbookAdapter_v2 extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private String userId;
    private List<Map<String, Object>> listItems;
    private List<Map<String, Object>> resIds;
    private TextView current_class_play_text;
    /**
     * -1 until a click. It holds a listItems index right after a click, and an index into urls
     * once getData has run.
     */
    private int selectPosition = -1;
    /**
     * Images are cached in memory and on disk, so tiles scrolled back into view reuse earlier
     * loads.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
    		.cacheOnDisc(true).build();

    ArrayList<String> urls = new ArrayList<String>();
    private String dir = Environment.getExternalStorageDirectory().getPath() + "/Download";

    public BeikeTextbookAdapter_v2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        userId = EleduApplication.getInstance().getUserBean().getId();
        listItems = new ArrayList<>();
        initDownloader();
    }

    public BeikeTextbookAdapter_v2(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
        inflater = LayoutInflater.from(context);
        userId = EleduApplication.getInstance().getUserBean().getId();
        initDownloader();
    }

    private void initDownloader() {
        DownloadConfiguration configuration = new DownloadConfiguration(context);
        configuration.setDownloadDir(FileUtils.getDefaultDownloadDir(context));
        configuration.setMaxThreadNum(10);

        DownloadManager.getInstance().init(configuration);

    }

    /**
     * Always clears first. With a null argument the list ends up empty, but notifyDataSetChanged
     * is not called.
     */
    public void addNewDatas(List<Map<String, Object>> listItems) {
    	this.listItems.clear();
        if (listItems != null) {
            this.listItems.addAll(0, listItems);
            notifyDataSetChanged();
        }
    }

    public void addMoreDatas(List<Map<String, Object>> listItems) {
        if (listItems != null) {
            this.listItems.addAll(this.listItems.size(), listItems);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Replaces the list reference without a refresh notification.
     */
    public void setData(List<Map<String, Object>> listItems){
    	this.listItems = listItems;
    }

    @Override
    public int getCount() {
       // One tile per map.
       return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FolderViewHolder vh;
        if (convertView == null) {
            vh = new FolderViewHolder();
            // The item_class_3 layout is bound only to its image view; no text is set per tile.
            convertView = inflater.inflate(R.layout.item_class_3, parent, false);
            vh.class_book = (ImageView) convertView.findViewById(R.id.item_class_img);
            convertView.setTag(vh);
        } else {
            vh = (FolderViewHolder) convertView.getTag();
        }
        String titlel = "";
        // As with thumbUrl, bkId and url below, a missing category or fileName makes toString
        // throw.
        final String category = listItems.get(position).get("category").toString();
        
        titlel = listItems.get(position).get("fileName").toString();
		
		listItems.get(position).get("thumbUrl").toString();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The tile shows the page url itself, the same url later handed to EbookActivity, with the
		// caching options above.
		imageLoader.displayImage(listItems.get(position).get("url").toString(),vh.class_book, options);
		final String resId = listItems.get(position).get("bkId").toString();
		final String titlel2= titlel ;
		
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Stored so openRes can reset this row's label to "下载" later.
            	current_class_play_text = (TextView)v.findViewById(R.id.class_play_text);
                if(category.equals("0")){
					// selectPosition indexes listItems here, while picUrls skips empty urls.
					// getData() maps it to the matching index in picUrls before sending it.
					selectPosition = position;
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
        public ImageView class_book;
    }
    
	/**
	 * Same check as the click path's file opener, but any exception also yields false.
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
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Example: the urls are "a", "", "b", "c" and position 2 is clicked. At i=2, urls holds [a],
	 * so picIndex becomes 1. The final list is [a, b, c], and index 1 is "b", the clicked page.
	 * Clicking the empty entry at position 1 also gives 1, the next non-empty page.
	 */
	private void getData(final String title) {
		urls.clear();
		int picIndex = 0;
		for (int i = 0; i < listItems.size(); i++) {
			String contentUrl = listItems.get(i).get("url").toString();
			// This is checked before the add, so urls.size() is the index the clicked url will
			// get, or the next url's index if this one is empty.
			if (i == selectPosition) {
				picIndex = urls.size();
			}
			if (!TextUtils.isEmpty(contentUrl)) {
				urls.add(contentUrl);
			}
		}
		if (urls.isEmpty()) {
			handler.sendEmptyMessage(1);
		} else {
			// The clamp covers a click on a trailing empty url. For example, "a", "" with position
			// 1 gives picIndex 1, but urls has size 1, so the index becomes 0.
			selectPosition = Math.min(picIndex, urls.size() - 1);
			Message message = new Message();
			message.what = 0;
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(context, EbookActivity.class);
				intent.putExtra("title", msg.getData().getString("title"));
				// The index into picUrls computed by getData, telling EbookActivity which page to
				// open first.
				intent.putExtra("position", selectPosition);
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
