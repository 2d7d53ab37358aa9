/*
 * Backs a list of live broadcasts where each row is a map of string keys to values, binding cover
 * image, title, organizers, lecturer, status and start time into a recycled row view. Rows are
 * appended with addMoreDatas or replaced with addNewDatas, and both refresh the list; setData
 * swaps the list without refreshing. The isStarting value, one of "0", "1" or "2", drives both the
 * status text and the click action: only "1" opens the video screen, and the other two show a
 * toast.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.VideoDisplayActivity;
import com.eltelix.edu.teacher.main.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BroadcastLiveAdapter extends BaseAdapter {

	private Context context = null;
	private List<Map<String, Object>> listItems;

	private LayoutInflater inflater = null;
	/**
	 * Shared by every row: covers are cached in memory and on disk, and a missing or failed cover
	 * URI shows the default video drawable.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnFail(R.drawable.default_video)
			.showImageForEmptyUri(R.drawable.default_video).cacheOnDisc(true)
			.build();

	public BroadcastLiveAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		listItems = new ArrayList<Map<String, Object>>();
	}

	/**
	 * Keeps the caller's list itself, so later appends and clears change that list, and it must be
	 * mutable.
	 */
	public BroadcastLiveAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list without notifyDataSetChanged, so the caller has to refresh the view
	 * afterwards.
	 */
	public void setData(List<Map<String, Object>> list) {
		this.listItems = list;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addMoreDatas(List<Map<String, Object>> list) {
		if (list != null) {
			listItems.addAll(listItems.size(), list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears before adding, so a null list leaves the adapter empty but still refreshes it.
	 */
	public void addNewDatas(List<Map<String, Object>> list) {
		listItems.clear();
		if (list != null) {
			listItems.addAll(0, list);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final BroadcastHodle broadcastHodle;

		// A fresh row looks up its views once and stores them in the tag; a recycled row reuses
		// that holder.
		if (convertView == null) {
			broadcastHodle = new BroadcastHodle();
			convertView = inflater.inflate(R.layout.item_broadcast_live_list,
					null);
			broadcastHodle.video_img = (ImageView) convertView
					.findViewById(R.id.broadcast_live_img);
			broadcastHodle.title_tv = (TextView) convertView
					.findViewById(R.id.broadcast_live_title);
			broadcastHodle.content_tv = (TextView) convertView
					.findViewById(R.id.broadcast_live_content);
			broadcastHodle.date_tv = (TextView) convertView
					.findViewById(R.id.broadcast_live_date);
			broadcastHodle.name_tv = (TextView) convertView
					.findViewById(R.id.broadcast_live_name);
			broadcastHodle.on_going_tv = (TextView) convertView
					.findViewById(R.id.on_going);
			convertView.setTag(broadcastHodle);
		} else {
			broadcastHodle = (BroadcastHodle) convertView.getTag();
		}
		// Concatenating with "" turns a missing key into the text "null" instead of null; the
		// texts below work the same way.
		ImageLoader.getInstance().displayImage(
				"" + listItems.get(position).get("cover"),
				broadcastHodle.video_img, options);

		broadcastHodle.title_tv.setText("" + listItems.get(position).get("name"));
		broadcastHodle.content_tv.setText("" + listItems.get(position).get("organizers"));
		broadcastHodle.name_tv.setText("" + listItems.get(position).get("lecturer"));

		final String type = "" + listItems.get(position).get("isStarting");
		// Any other value leaves on_going_tv showing whatever text the recycled row last had.
		if (type.equals("0")) {
			broadcastHodle.on_going_tv.setText("尚未开始");
		} else if (type.equals("1")) {
			broadcastHodle.on_going_tv.setText("正在直播");
		} else if (type.equals("2")) {
			broadcastHodle.on_going_tv.setText("已结束");
		}
		String startTime = "" + listItems.get(position).get("startTime");
		// startTime is in seconds and must parse as a long; -1 means no time and blanks the date.
		Long ctime = Long.parseLong(startTime);
		if (ctime != -1) {
			// Seconds become milliseconds, e.g. 1500000000 becomes 1500000000000, and the last
			// three characters of the formatted text are cut off.
			String dateTime = TimeUtils.getTime(ctime * 1000);
			broadcastHodle.date_tv
					.setText(dateTime.substring(0, dateTime.length() - 3));
		} else
			broadcastHodle.date_tv.setText("");

		// A new listener is set on every bind and captures this row's position and status, so a
		// recycled view never keeps an old row's click.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type.equals("0")) {
					Toast.makeText(context, "直播尚未开始", Toast.LENGTH_SHORT)
							.show();
				} else if (type.equals("1")) {
					Intent intent = new Intent(context,
							VideoDisplayActivity.class);
					// The fixed extras media 5, flag 1 and broadcastType 1 go with the row's id,
					// courseId and lecturer fields to the video screen.
					intent.putExtra("media", 5);
					intent.putExtra("id", listItems.get(position).get("id")
							+ "");
					intent.putExtra("courseId",
							listItems.get(position).get("courseId") + "");
					intent.putExtra("flag", 1);
					intent.putExtra("broadcastType", 1);
					intent.putExtra("lecturerName",
							listItems.get(position).get("lecturer") + "");
					intent.putExtra("lecturerUid",
							listItems.get(position).get("lecturerUid") + "");
					context.startActivity(intent);
				} else if (type.equals("2")) {
					Toast.makeText(context, "直播已经结束", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the six row views so findViewById runs only when a row is first inflated.
	 */
	public final class BroadcastHodle {
		public ImageView video_img;
		public TextView title_tv;
		public TextView content_tv;
		public TextView date_tv;
		public TextView name_tv;
		public TextView on_going_tv;
	}

}
