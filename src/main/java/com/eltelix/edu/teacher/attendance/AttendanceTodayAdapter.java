/*
 * Renders one RecyclerView row per JsonObject in the supplied list, showing a student name, a
 * circular avatar loaded by uid, and a strip of small coloured views, one for each entry in the
 * row's attendanceResult array. Tapping the avatar opens an AttendanceDetailDialog with that row's
 * name, avatar URL, result array and the adapter's current date. The list is held by reference, so
 * changes made elsewhere show up only after the adapter is notified.
 */
package com.eltelix.edu.teacher.attendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.main.util.ScreenUtil;
import com.eltelix.edu.teacher.ui.AutoResizeTextView;

import java.util.List;

public class AttendanceTodayAdapter extends RecyclerView.Adapter<AttendanceTodayAdapter.MyViewHolder>{
	private Context mContext;
	private List mList;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).build();
	/**
	 * Passed to every detail dialog; it can stay null if setDate is never called.
	 */
	private String date;

	public AttendanceTodayAdapter(Context context,List list){
		mContext = context;
		mList = list;
	}
	
	public void setDate(String date){
		this.date = date;
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_state, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		
		// Each list element must be a JsonObject with studentName and uid fields; a missing field
		// makes get return null and getAsString then throws.
		JsonObject item = (JsonObject) mList.get(position);
		
		final String studentName = item.get("studentName").getAsString();
		
		holder.name.setText(studentName);
		
		String uid = item.get("uid").getAsString();
		final String avatarUrl = EduURLConstant.AVATAR_IMG_UID_URL+uid+"&show=1";
		if(!TextUtils.isEmpty(avatarUrl)){
			BitmapUtils.displayImage2Circle(holder.avatar, avatarUrl, null, options);
		}
		JsonArray jsonArray = null;
		// A missing attendanceResult yields null; a non-array value throws and is caught, so
		// either way the row shows no strips.
		try {
			jsonArray =	item.getAsJsonArray("attendanceResult");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Recycled holders still carry the strips of the row they showed before, so they are
		// cleared before new ones are added.
		holder.llState.removeAllViews();
		if(jsonArray!=null){
			for(int i =0;i<jsonArray.size();i++){
				int state = jsonArray.get(i).getAsJsonObject().get("result").getAsInt();
				View view = getViewByState(state);
				holder.llState.addView(view);
			}
		}
		// The anonymous listener can capture only a variable that is never reassigned, hence this
		// copy.
		final JsonArray finalJsonArray = jsonArray;
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// date is read when the avatar is tapped, not when the row is bound, so a later
				// setDate reaches rows already on screen.
				new AttendanceDetailDialog(
						mContext)
						.setDate(date)
						.setName(studentName)
						.setAvatar(avatarUrl)
						.setAtteandanceResult(finalJsonArray)
						.show();
			}
		});
	}
	
	private View getViewByState(int state){
		View view = new View(mContext);
		// Each strip is 10dp wide and as tall as the container.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(mContext, 10),LinearLayout.LayoutParams.MATCH_PARENT);
		switch (state) {
		case 0:
			view.setBackgroundResource(R.drawable.bg_attendance_state_normal);
			break;
		case 1:
			view.setBackgroundResource(R.drawable.bg_attendance_state_chidao);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.bg_attendance_state_zaotui);
			break;
		case 3:
			view.setBackgroundResource(R.drawable.bg_attendance_state_qingjia);
			break;
		case 4:
			view.setBackgroundResource(R.drawable.attendance_unknown);
			break;

		// Any other value still adds a strip, but one with no background.
		default:
			break;
		}
		// The 1-pixel gap keeps neighbouring strips apart.
		layoutParams.rightMargin = 1;
		view.setLayoutParams(layoutParams);
		return view;
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return mList == null?0:mList.size();
	}
	
	class MyViewHolder extends RecyclerView.ViewHolder {

		private ImageView avatar;
		private AutoResizeTextView name;
		private LinearLayout llState;

		public MyViewHolder(View itemView) {
			super(itemView);
			avatar = (ImageView) itemView.findViewById(R.id.avatar);
			name = (AutoResizeTextView) itemView.findViewById(R.id.name);
			llState = (LinearLayout) itemView.findViewById(R.id.ll_attendance_state);
		}
	}

}
