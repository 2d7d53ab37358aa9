/*
 * Lists videos and pads each day's group with placeholder entries so that a new day always starts
 * at an even position. add inserts placeholder maps that hold only "sendTime"; because they lack
 * "title", onBindViewHolder hides their rows. addNewDatas and addMoreDatas both pass incoming
 * lists through add, and addMoreDatas first drops a trailing placeholder when the next page
 * continues the same day. Tapping a visible row opens VideoDisplayActivity_v2 and then reports the
 * video id to the listener.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiVideoGridAdapter extends RecyclerView.Adapter<WeiVideoGridAdapter.MyViewHolder>{
	private Context context;
	private LayoutInflater inflater; // 视图容器

	private List<Map<String, Object>> listItems;
	private DisplayImageOptions options;// 缩略图
	OnItemClickListener listener;

	public WeiVideoGridAdapter(Context mContext) {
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
	 * Returns the live list, so outside edits need a notifyDataSetChanged call.
	 */
	public List<Map<String, Object>> getListItems() {
		return listItems;
	}

	public void setListener(OnItemClickListener listener){
		this.listener = listener;
	}

	/**
	 * A null argument clears the list but does not refresh the view.
	 */
	public void addNewDatas(List<Map<String, Object>> listItems) {
		this.listItems.clear();
		if (listItems != null) {
			// add runs after clear, so its parity count starts from zero.
			this.listItems.addAll(add(0,listItems));
			this.notifyDataSetChanged();
		}
	}


	/**
	 *
	 * @param start 开始递归的下标
	 * @param listItems List<Map<String, Object>>
	 * @return List<Map<String, Object>>
	 */
	private List<Map<String, Object>> add(int start,List<Map<String, Object>> listItems){
        // Changes and returns the list passed in. An odd (beforeAddSize + i) means the item would
        // share a pair with the one before it. Example with no existing items and [A on day X, B
        // on day Y]: at i=1 the days differ, so a placeholder with A's time goes in at 1, giving
        // [A, tab, B]. The recursive call from 2 finds B last at an even position and appends a
        // placeholder with B's time, giving four entries.
        int beforeAddSize = this.listItems.size();
		if(start<listItems.size()){
			//i为要插入的坐标
			for(int i = start ;i < listItems.size();i++){
                if(i>0 && (beforeAddSize + i)%2==1){
                    String time = listItems.get(i).get("sendTime") + "";
                    String pretime = listItems.get(i-1).get("sendTime")+ "";
                    // Only the first 10 characters of sendTime are compared. A missing or shorter
                    // value counts as a different day and gets a placeholder; a missing value
                    // reads "null".
                    if(time.length() >10 && pretime.length()>10 && time.substring(0,10).equals(pretime.substring(0,10))) {
                        //日期相同不加入
                    }else{
                        //日期不同，加一页tab,然后跳出本次循环
                        Map<String, Object> tab = new HashMap<>();
                        tab.put("sendTime",pretime);
                        listItems.add(i,tab);
                        //跳出循环，接着执行下次循环
                        if(i+1 != listItems.size()) {
                            // Restarts after the shifted item; beforeAddSize stays the same
                            // because the adapter's own list is not changed meanwhile.
                            listItems = add(i+1,listItems);
                        }
                        break;
                    }
                }
				// A last item at an even position would be alone in its pair, so a placeholder
				// with its time fills the slot.
				if(i==listItems.size()-1){
                    if((beforeAddSize+i)%2 == 0) {
                        Map<String, Object> tab = new HashMap<>();
                        tab.put("sendTime", listItems.get(i).get("sendTime"));
                        listItems.add(tab);
                    }
                    break;

                }
			}

		}

	    return listItems;
    }



	public void addMoreDatas(List<Map<String, Object>> listItems) {
		if (listItems != null) {
            //判断原有的数据结尾是不是多余的tab,如果是根据上拉加载回来的第一个数据的日期判断要不要删除
            String time = listItems.isEmpty() ? "" : listItems.get(0).get("sendTime")+"";
            int last = this.listItems.size()-1;
            // With no existing rows, the empty map yields "null", which also never matches.
            Map<String, Object> item = last < 0 ? new HashMap<String, Object>() : this.listItems.get(last);
           String pretime = item.get("sendTime")+"";
            // Example: existing [A, tab] and a new page starting with C on A's day. The
            // placeholder goes, leaving size 1, so C lands at position 1 beside A. add skips the
            // date check at i=0, so this check is what keeps same-day items together across pages.
            if(time.length() >10 && pretime.length()>10 && time.substring(0,10).equals(pretime.substring(0,10)) && !item.containsKey("title")){
                this.listItems.remove(last);
            }
			this.listItems.addAll(this.listItems.size(), add(0,listItems));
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

		// Rows without "title" are add's placeholders and are hidden with GONE. VISIBLE must be
		// set again because holders are reused.
		if(!item.containsKey("title") ){
			holder.contentView.setVisibility(View.GONE);
		}else{
			holder.contentView.setVisibility(View.VISIBLE);
		}
        String title =item.get("title")+"";
		// A missing title becomes the text "null" through concatenation and shows as 暂无.
		if(title.equals("null")|| title == null ||title.equals("")) {
			holder.title_tv.setText("暂无");
		}else {
			holder.title_tv.setText(item.get("title")+"");
		}

		String s =item.get("sendTime")+"";
		holder.playNumber_tv.setText("播放次数:"+item.get("playNumber"));

		ImageLoader.getInstance().displayImage(
				EduURLConstant.SOURCE_BIGTHUMB_URL
						+ item.get("img"), holder.video_img,
				options);
		// Placeholder rows get this listener too, but they are GONE and receive no taps.
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent;
				//点击这个进入微课播放页面
				intent = new Intent(context, VideoDisplayActivity_v2.class);
				// 微课
				intent.putExtra("media", 5);
				String id = item.get("id")+"";
				intent.putExtra("id", id);
				intent.putExtra("flag", 2);
				// 发起端为微课
				intent.putExtra("broadcastType", 3);

				String postUrl = EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL
						+ item
						.get("srcFileId");
				Log.d("---aaa","posted url--->"+postUrl );
				intent.putExtra("url", postUrl);

				context.startActivity(intent);
				// The activity starts before the listener runs; a null listener is skipped.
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
