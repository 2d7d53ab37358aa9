/*
 * Shows a textbook entry and opens it when tapped. A category "0" entry fetches the e-textbook's
 * page list over EduApi and then, through a Handler, starts EbookActivity with the page ids and
 * download URLs. A category "3" entry starts WeikeVideoDisplayActivity directly. The fetch and the
 * Handler share the resIds field. getData stores the reply there and sends a message whose what
 * value is 0 for a reply or 1 for a network error, and the Handler reads resIds when it handles
 * that message. Each constructor also initialises the shared DownloadManager singleton.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EbookActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.WeikeVideoDisplayActivity;
import com.eltelix.edu.teacher.main.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class TextbookAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> listItems;
	private List<Map<String, Object>> resIds;
	private LayoutInflater inflater;
	private TextView current_class_play_text;
	private String userId = "";
	/**
	 * Holds the page download URLs built in the handler. The list is reused, cleared on every
	 * open, and passed to EbookActivity as picUrls.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	private String dir = Environment.getExternalStorageDirectory().getPath()
			+ "/Download";
	
	/**
	 * Starts with an empty list of its own. The other constructor keeps the caller's list
	 * reference instead.
	 */
	public TextbookAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		userId = EleduApplication.getInstance().getUserBean().getId();
		listItems = new ArrayList<Map<String, Object>>();
		initDownloader();
	}
	public TextbookAdapter(Context context,List<Map<String, Object>> listItems){
		this.context = context;
		this.listItems = listItems;
		inflater = LayoutInflater.from(context);
		userId = EleduApplication.getInstance().getUserBean().getId();
		initDownloader();
	}
	/**
	 * Re-initialises the process-wide DownloadManager each time an adapter is built. It uses the
	 * library's default download directory and up to 10 threads.
	 */
	private void initDownloader() {
		DownloadConfiguration configuration = new DownloadConfiguration(context);
		configuration.setDownloadDir(FileUtils.getDefaultDownloadDir(context));
		configuration.setMaxThreadNum(10);
		DownloadManager.getInstance().init(configuration);
	}

	/**
	 * Replaces the contents of the held list in place, so a list passed to the constructor is
	 * cleared and refilled as well. A null argument is ignored.
	 */
	public void addNewDatas(List<Map<String, Object>> listItems) {
		if (listItems != null) {
			this.listItems.clear();
            this.listItems.addAll(0, listItems);
            notifyDataSetChanged();
		}
	}

	/**
	 * Appends the new items at the end of the held list and redraws. A null argument is ignored.
	 */
	public void addMoreDatas(List<Map<String, Object>> listItems) {
		if (listItems != null) {
			this.listItems.addAll(this.listItems.size(), listItems);
            notifyDataSetChanged();
		}
	}

	/**
	 * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged for
	 * the change to show.
	 */
	public void setData(List<Map<String, Object>> listItems) {
		this.listItems = listItems;
	}

	@Override  
    public int getCount() {  
        // Reports at most one row. A non-empty list renders only its first map, and an empty list
        // renders nothing.
        return listItems.size()>0?1:0;  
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
		String title = "";
		if (convertView == null) {  
	        holder = new FolderViewHolder();  
	        convertView = inflater.inflate(R.layout.item_class_2,  
	                parent, false);
	        holder.class_book = (ImageView) convertView  
	        		.findViewById(R.id.class_book); 
	        holder.class_name = (TextView) convertView  
	        		.findViewById(R.id.class_name);
	        holder.creater = (TextView) convertView
	        		.findViewById(R.id.creater);
	        holder.createTime = (TextView) convertView
	        		.findViewById(R.id.createDate);
            convertView.setTag(holder);
	    } else {  
	        holder = (FolderViewHolder) convertView.getTag();  
	    }
		String bigThumbId = "";
		holder.creater.setVisibility(View.INVISIBLE);
		holder.createTime.setVisibility(View.INVISIBLE);
		// Each map needs category and bookId. title is read only for category "0", and srcFileName
		// only for category "3". Any other category leaves the title empty and does nothing on
		// tap.
		final String category = listItems.get(position).get("category").toString();
		if(category.equals("0")){
			title = listItems.get(position).get("title").toString();
			holder.class_name.setText("电子教材");
		}else if(category.equals("3")){
			title = listItems.get(position).get("srcFileName").toString();
		}
		
		if(bigThumbId != null && !bigThumbId.equals("")){
			final String bigThumbUrl = EduURLConstant.SOURCE_BIGTHUMB_URL + bigThumbId;
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(bigThumbUrl, holder.class_book);
		}else{
			holder.class_book.setImageResource(R.drawable.default_book);
		}
		
		final String resId = listItems.get(position).get("bookId").toString();
		final String titlel = title;
		// position, category, resId and the title are captured when the row is bound, so the click
		// acts on the item shown at that moment.
		convertView.setOnClickListener(new View.OnClickListener() { 
            @Override  
            public void onClick(View v) {
            	current_class_play_text = (TextView)v.findViewById(R.id.class_play_text);
            	if(category.equals("0")){
            		getData(resId,titlel);
            	}else if(category.equals("3")){
            		// The video screen receives the bookId value as CourseId and the chosen title
            		// as resName.
            		Intent intent = new Intent(TextbookAdapter.this.context, WeikeVideoDisplayActivity.class);
            		intent.putExtra("media", 5);
            		intent.putExtra("CourseId", resId);
            		intent.putExtra("resName", titlel);
            		context.startActivity(intent);
            	}
            }
        });
		return convertView;
	}
	//网络请求
	private void getData(String bookId,final String fileName){
		EduApi.instance().fetchEtextbook(bookId).subscribe(new Subscriber<JsonObject>() {
			@Override
			public void onCompleted() {

			}
			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
			@Override
			public void onNext(JsonObject jsonObject) {
				try {
					JSONObject response = new JSONObject(jsonObject.toString());
					// Relies on org.json parsing the numeric code as an Integer, which equals the
					// boxed 200 passed here.
					if(response.get("code").equals(200)) {
						JSONArray jsonArray = response.getJSONArray("data");
						// An empty array sets resIds to null.
						if(jsonArray != null && jsonArray.length() > 0) {
							resIds = JsonUtil.getListFromJSONArray(jsonArray);
						} else {
							resIds = null;
						}
						// The result reaches the handler as a message rather than a direct call,
						// so it is handled on the looper the handler is bound to.
						Message message = new Message();
						message.what=0;
						Bundle bundle = new Bundle();
						bundle.putString("fileName", fileName);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Created with the no-argument Handler constructor when the adapter is built, so it is bound
	 * to that thread's looper. It reads resIds, which getData writes just before sending message
	 * 0.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				// A null resIds, which getData stores for an empty page list, shows a no-data
				// toast instead of opening the book.
				if(resIds != null){
					// For two pages with ids A and B, this builds the string "A,B," with the
					// trailing comma kept, two URLs, and a pageCount of "2".
					StringBuffer resIdString = new StringBuffer();
					urls.clear();
					for(int i=0;i<resIds.size();i++){
						resIdString.append(resIds.get(i).get("srcFileId").toString());
						resIdString.append(",");
						urls.add(EduURLConstant.SOURCE_DOWNLOAD_URL_2 + resIds.get(i).get("srcFileId").toString());
					}
					Intent intent = new Intent(context,EbookActivity.class);
					intent.putExtra("selecter", 12);
					intent.putExtra("pageCount", String.valueOf(resIds.size()));
					intent.putExtra("resIds", resIdString.toString());
					intent.putExtra("title", msg.getData().getString("fileName"));
					intent.putStringArrayListExtra("picUrls",urls);
					context.startActivity(intent);
				}else{
					Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
				}
				break;
			// Sent from onError, so any failure of the fetch ends in the connection-failure toast.
			case 1:
				Toast.makeText(context,context.getResources().getString(R.string.openclass_connection_fail), 
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * The creater and createTime views are hidden on every bind, so only the book image and name
	 * are shown.
	 */
	public final class FolderViewHolder {  
        public ImageView class_book;  
        public TextView class_name;
        public TextView creater;
        public TextView createTime;
    }  
	
}
