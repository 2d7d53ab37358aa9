/*
 * Lists micro-lesson videos, one row per map, with the file name, a thumbnail and a formatted
 * creation date. Tapping a row starts VideoDisplayActivity_v2 with that map's id, name and url,
 * plus media 5 and broadcastType 4. Rows come from addNewDatas, which replaces the data, and
 * addMoreDatas, which appends. Construction also configures the shared DownloadManager, as in the
 * other lesson-prep adapters.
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
import com.eltelix.edu.teacher.main.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推荐备课adapter(微课列表)
 *
 */
public class BeikeWeikeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private String userId;
    private List<Map<String, Object>> listItems;
    private List<Map<String, Object>> resIds;
    private TextView current_class_play_text;
    /**
     * A missing or failed thumbnail shows default_video, and images are cached in memory and on
     * disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
    		.showImageForEmptyUri(R.drawable.default_video)
    		.showImageOnFail(R.drawable.default_video)
    		.cacheOnDisc(true).build();

    ArrayList<String> urls = new ArrayList<String>();
    private String dir = Environment.getExternalStorageDirectory().getPath() + "/Download";

    public BeikeWeikeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        userId = EleduApplication.getInstance().getUserBean().getId();
        listItems = new ArrayList<>();
        initDownloader();
    }

    public BeikeWeikeAdapter(Context context, List<Map<String, Object>> listItems) {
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
     * Clears even when the argument is null, and notifies the view either way.
     */
    public void addNewDatas(List<Map<String, Object>> listItems) {
    	this.listItems.clear();
        if (listItems != null) {
            this.listItems.addAll(0, listItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows and refreshes; null is ignored.
     */
    public void addMoreDatas(List<Map<String, Object>> listItems) {
        if (listItems != null) {
            this.listItems.addAll(this.listItems.size(), listItems);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Swaps the list without a refresh notification.
     */
    public void setData(List<Map<String, Object>> listItems){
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FolderViewHolder vh;
        if (convertView == null) {
            vh = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.item_weike, parent, false);
            vh.class_book = (ImageView) convertView.findViewById(R.id.weike_img);
            vh.class_name = (TextView) convertView.findViewById(R.id.weike_name);
            vh.createTime = (TextView) convertView.findViewById(R.id.weike_dibbleseeding_date);
            convertView.setTag(vh);
        } else {
            vh = (FolderViewHolder) convertView.getTag();
        }
        String titlel = "";
        String resName = "";
        
        // Shown verbatim as the row title and later passed as resName.
        String withExt = listItems.get(position).get("fileName").toString();
		resName = withExt;
		vh.class_name.setText(resName);
		
		String bigThumbId = listItems.get(position).get("thumbUrl").toString();
		// An empty thumbUrl sets default_video directly instead of going through the loader.
		if (bigThumbId!=null&&!bigThumbId.equals("")) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(bigThumbId,vh.class_book, options);
		}else{
			vh.class_book.setImageResource(R.drawable.default_video);
		}
		// ctime is in seconds; -1 means no date
		String ctimeString = listItems.get(position).get("ctime")+"";
		// The +"" turns a missing value into "null", which parseLong rejects with
		// NumberFormatException, so every map needs a numeric ctime.
		Long ctime = Long.parseLong(ctimeString);
		if(ctime!=-1){
			// Multiplies by 1000 to get the milliseconds TimeUtils takes; for example, 1500000000
			// s becomes 1500000000000 ms. The last three characters of the formatted string are
			// then dropped, so it must be at least three long.
			String dateTiem = TimeUtils.getTime(ctime * 1000);
			vh.createTime.setText(dateTiem.substring(0,dateTiem.length()-3));
		}else{
			vh.createTime.setText("");
		}
		titlel = withExt;
		// The video id read here is fixed for this bind.
		final String resId = listItems.get(position).get("id").toString();
		final String titlel2= titlel ;
		
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	current_class_play_text = (TextView)v.findViewById(R.id.class_play_text);
                	Intent i = new Intent(context,VideoDisplayActivity_v2.class);
					i.putExtra("media", 5);
					i.putExtra("id", resId);
					i.putExtra("resName", titlel2);
					// The url is read at click time from the current map at this position, unlike
					// id and name, which were captured at bind time.
					i.putExtra("url", listItems.get(position).get("url").toString());
					i.putExtra("broadcastType", 4);
					context.startActivity(i);
			}
        });
        return convertView;
    }
    
    /**
     * Holds the three views looked up once per inflated row and reused when the row is recycled.
     */
    public final class FolderViewHolder {
        public TextView class_name;
        public TextView createTime;
        public ImageView class_book;
    }
	
}
