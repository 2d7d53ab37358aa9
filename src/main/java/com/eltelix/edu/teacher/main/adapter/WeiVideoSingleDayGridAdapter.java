/*
 * Lists videos in a RecyclerView with no placeholder entries, binding each map's title, play count
 * and thumbnail to the item_wei_video layout. addNewDatas replaces the rows and addMoreDatas
 * appends to them, and every row stays visible. Tapping a row starts VideoDisplayActivity_v2 with
 * the item's id and a URL built from "srcFileId", then passes the id to the listener if one is
 * set.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.main.VideoDisplayActivity_v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeiVideoSingleDayGridAdapter extends RecyclerView.Adapter<WeiVideoSingleDayGridAdapter.MyViewHolder>{
	private Context context;
	private LayoutInflater inflater; // 视图容器

	private List<Map<String, Object>> listItems;
	private DisplayImageOptions options;// 缩略图
	OnItemClickListener listener;

	public WeiVideoSingleDayGridAdapter(Context mContext) {
		this.context = mContext;
		inflater = LayoutInflater.from(mContext);
		// 加载默认图标
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.default_video)
				.showImageOnLoading(R.drawable.default_video)
				.showImageOnFail(R.drawable.default_video).cacheOnDisc(true)
				.build();

		listItems = new ArrayList<Map<String, Object>>();

	}
	/**
	 * Returns the live list, so outside changes need a notifyDataSetChanged call.
	 */
	public List<Map<String, Object>> getListItems() {
		return listItems;
	}

	public void setListener(OnItemClickListener listener){
		this.listener = listener;
	}

	/**
	 * A null argument still clears the rows and refreshes the view.
	 */
	public void addNewDatas(List<Map<String, Object>> listItems) {
		this.listItems.clear();
		if (listItems != null) {
			this.listItems.addAll(listItems);
		}
		this.notifyDataSetChanged();
	}




	/**
	 * A null argument is ignored and triggers no refresh.
	 */
	public void addMoreDatas(List<Map<String, Object>> listItems) {
		if (listItems != null) {
			this.listItems.addAll(this.listItems.size(),listItems);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wei_video, parent, false);
		MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}

	@Override
	public int getItemCount() {
		return  listItems == null?0:listItems.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder viewHolder, int i)  {
		MyViewHolder holder = viewHolder;
		final Map<String, Object> item = listItems.get(i);


        String title =item.get("title")+"";
		// A missing title becomes the text "null" through concatenation and displays as 暂无.
		if(title.equals("null")|| title == null ||title.equals("")) {
			holder.title_tv.setText("暂无");
		}else {
			holder.title_tv.setText(item.get("title")+"");
		}

		String s =item.get("sendTime")+"";
		// A missing playNumber shows as "null" after the label.
		holder.playNumber_tv.setText("播放次数:"+item.get("playNumber"));

		// The thumbnail URL is the big-thumbnail prefix plus "img". The options show default_video
		// while loading, on failure and for an empty URI.
		ImageLoader.getInstance().displayImage(
				EduURLConstant.SOURCE_BIGTHUMB_URL
						+ item.get("img"), holder.video_img,
				options);
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent;
				//点击这个进入微课播放页面
				intent = new Intent(context, VideoDisplayActivity_v2.class);
				// 微课
				intent.putExtra("media", 5);
				// The same id string goes into the intent and to the listener.
				String id = item.get("id")+"";
				intent.putExtra("id", id);
				intent.putExtra("flag", 2);
				// 发起端为微课
				intent.putExtra("broadcastType", 3);

				// The video URL is the upload download prefix plus "srcFileId"; a missing key
				// gives a URL ending in "null".
				String postUrl = EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL
						+ item
						.get("srcFileId");
				Log.d("---aaa","posted url--->"+postUrl );
				intent.putExtra("url", postUrl);

				context.startActivity(intent);
				if(listener != null){
					listener.onItemClick(id);
				}
			}
		});


	}


	class MyViewHolder extends RecyclerView.ViewHolder {
		private ImageView video_img;
		private TextView title_tv;
		private TextView playNumber_tv;
		private View contentView;
		public MyViewHolder(View itemView) {
			super(itemView);
			video_img = (ImageView) itemView.findViewById(R.id.video_img);
			title_tv = (TextView) itemView.findViewById(R.id.video_title);
			playNumber_tv = (TextView) itemView.findViewById(R.id.video_play_number);
			contentView = itemView;
		}
	}
	interface OnItemClickListener{
		public void onItemClick(String id);

	}
}
