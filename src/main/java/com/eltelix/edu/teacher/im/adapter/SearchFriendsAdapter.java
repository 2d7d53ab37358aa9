/*
 * Shows member search results as rows of avatar, display name and account; tapping a row opens
 * AddFriendsActivity for that account in add-friend mode. getView reuses rows through a ViewHolder
 * and fills a missing nickname on the bean with checkNick. It shows the real name or the nickname
 * depending on EleduApplication.isRealName. It stores the bean under a keyed view tag for the
 * click listener to read back.
 */
package com.eltelix.edu.teacher.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.im.AddFriendsActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.MemberBean;

import java.util.List;

public class SearchFriendsAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater lInflater;
	private List<MemberBean> data;
	
	
	public SearchFriendsAdapter(Context context,List<MemberBean> list) {
		this.context = context;
		this.data = list;
		lInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder cHolder = null;
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.friend_search_item, null);
			cHolder = new ViewHolder();
			cHolder.ivHead = (ImageView) convertView.findViewById(R.id.friend_search_avatar_iv);
			cHolder.tvName = (TextView) convertView
					.findViewById(R.id.friend_search_name_tv);
			cHolder.tvAccount = (TextView) convertView
					.findViewById(R.id.friend_search_id_tv);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ViewHolder) convertView.getTag();
		}
		
		MemberBean mb = data.get(position);
		// This writes back into the list's bean: a member with an empty uName and realName Li ends
		// up with uName Li, and later binds see that value.
		mb.setuName(checkNick(mb));
		// Members whose avatar is null are not passed to the loader.
		if (mb.getAvatar() != null) {
			ImageLoader.getInstance().displayImage(mb.getAvatar(), cHolder.ivHead);
		}

		if (EleduApplication.isRealName) {
			cHolder.tvName.setText(mb.getRealName());
		} else {
			cHolder.tvName.setText(mb.getuName());
		}

		cHolder.tvAccount.setText(mb.getAccount());
		
		// 把成员数据挂在条目上，点击时取出
		convertView.setTag(R.layout.friend_search_item, mb);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reading the bean from v keeps the tap tied to the member bound to this row at
				// the time of the click.
				MemberBean mb = (MemberBean) v.getTag(R.layout.friend_search_item);
				Intent intent = new Intent(context, AddFriendsActivity.class);
				intent.putExtra("mAccount", mb.getAccount());
				intent.putExtra("isAddFriend", true);
				// Needed for startActivity to work when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	private final class ViewHolder {
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvAccount;
	}
	
	/**
	 * Returns the first non-empty value of uName and realName; when both are null or empty the
	 * result is the empty string.
	 */
	public String checkNick(MemberBean mb) {
		String nickName = "";
		if (mb.getuName() != null && !mb.getuName().equals("")) {
			nickName = mb.getuName();
		} else if (mb.getRealName() != null && !mb.getRealName().equals("")) {
			nickName = mb.getRealName();
		} else if (mb.getAccount() != null && !mb.getAccount().equals("")) {
            }
        return nickName;
    }
}
