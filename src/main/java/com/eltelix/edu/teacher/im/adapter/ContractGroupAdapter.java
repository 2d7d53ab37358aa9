/*
 * Shows a list of groups as rows with each group's name and a round logo. Tapping a row opens
 * ChatActivity on that group's chat room. getView reuses recycled rows through a holder kept in
 * the plain view tag. It stores the row's group under a separate keyed tag, and the click handler
 * reads the group back from the clicked view.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.ChatActivity;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.model.GroupsBean;
import com.eltelix.edu.teacher.model.MemberBean;

import java.util.List;

public class ContractGroupAdapter extends BaseAdapter {
	private Context mContext;
	private List<GroupsBean> mGroupBeans;
	/**
	 * Logos are stretched to exactly fill the image view and are cached in memory only, not on
	 * disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheInMemory(true).build();
	/**
	 * This field is never assigned in this class, so displayImage2Circle always receives null as
	 * its listener here.
	 */
	private ImageLoadingListener listener;

	public ContractGroupAdapter(Context context, List<GroupsBean> groupsBeans) {
		mContext = context;
		mGroupBeans = groupsBeans;
	}

	@Override
	public int getCount() {
		return mGroupBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it only stays valid while the list order does not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroupHolder viewGroupHolder = null;
		// A null convertView means there is no recycled row, so a fresh row is inflated and its
		// child views are looked up once and cached in a holder.
		if (convertView == null) {
			viewGroupHolder = new ViewGroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.contract_group_item, parent, false);

			viewGroupHolder.ivArrow = (ImageView) convertView
					.findViewById(R.id.contract_group_img);
			viewGroupHolder.tvName = (TextView) convertView
					.findViewById(R.id.contract_group_name);
			convertView.setTag(viewGroupHolder);
		} else {
			viewGroupHolder = (ViewGroupHolder) convertView.getTag();
		}

		final GroupsBean gb = mGroupBeans.get(position);

		viewGroupHolder.tvName.setText(gb.getName());

		BitmapUtils.displayImage2Circle(viewGroupHolder.ivArrow, gb.getLogo(),
				listener, options);

		// The keyed tag lives beside the plain tag, which still holds the holder, so the two do
		// not overwrite each other. Rebinding a recycled row replaces the stored group.
		convertView.setTag(R.id.ll_group_item, gb);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupsBean gb = (GroupsBean) v.getTag(R.id.ll_group_item);
				Intent i = new Intent();
				MemberBean bean = new MemberBean();
				// group chat room address of this group
				String xid = "qz_" + gb.getId() + "@" + ImCommonConstants.CONFERENCE_DOMAIN;

				bean.setuName(gb.getName());
				bean.setXid(xid);

				// ChatActivity receives type 0 and a MemberBean that carries the group name as
				// uName and the room address as xid.
				i.putExtra("type", 0);
				i.setClass(mContext, ChatActivity.class);
				i.putExtra("memberBean", bean);
				// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a Context that
				// is not an Activity. Without it, that call throws.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
		});
		return convertView;
	}

	private final class ViewGroupHolder {
		public ImageView ivArrow;
		public TextView tvName;
	}

}
