/*
 * Shows groups in collapsible sections. Each map key is a section header showing the key and its
 * group count. Each child row shows a group's name, school name and logo, and tapping it opens
 * ChatActivity on that group's chat room. Section order follows the map's key iteration order.
 * That order is copied into an array in the constructor and again in setMap, and every position
 * lookup goes through that array.
 */
package com.eltelix.edu.teacher.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.ChatActivity;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.model.GroupsBean;
import com.eltelix.edu.teacher.model.MemberBean;

import java.util.List;
import java.util.Map;

public class ContractQunAdapter extends BaseExpandableListAdapter {
	Context context;
	private LayoutInflater mInflater;
	/**
	 * Holds a snapshot of the map's keys. Section position n maps to key group[n], and that key is
	 * then used to look up the section's groups in map.
	 */
	private Object[] group;
	private Map<String, List<GroupsBean>> map;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.ic_quan_default).cacheInMemory(true)
			.cacheOnDisc(true).build();
	private ImageLoadingListener listener;

	public ContractQunAdapter(Context context,
			Map<String, List<GroupsBean>> map) {
		this.context = context;
		this.map = map;
		this.group = map.keySet().toArray();
		this.mInflater = LayoutInflater.from(context);

	}

	/**
	 * Swaps the data and rebuilds the key snapshot so positions match the new map. The list only
	 * redraws when the caller notifies the adapter afterward.
	 */
	public void setMap(Map<String, List<GroupsBean>> map) {
		this.map = map;
		this.group = map.keySet().toArray();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// getGroup returns the section key, and the key selects the section's list. A key whose
		// value is null would throw here and in getChildrenCount.
		return map.get(getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewChildHolder cHolder;
		if (view == null) {
			cHolder = new ViewChildHolder();
			view = mInflater.inflate(R.layout.contract_group_item, parent,
					false);

			cHolder.ivHead = (ImageView) view
					.findViewById(R.id.contract_group_img);
			cHolder.tvName = (TextView) view
					.findViewById(R.id.contract_group_name);
			cHolder.schoolName = (TextView) view
					.findViewById(R.id.contract_school_name);
			view.setTag(cHolder);

		} else
			cHolder = (ViewChildHolder) view.getTag();

		// The child layout is the same one ContractGroupAdapter uses, plus a school-name field
		// that only this adapter fills.
		final GroupsBean gb = (GroupsBean) getChild(groupPosition,
				childPosition);
		cHolder.tvName.setText(gb.getName());

		cHolder.schoolName.setText(gb.getSchoolName());
		BitmapUtils.displayImage2Circle(cHolder.ivHead, gb.getLogo(), listener,
				options);

		// Stores the group under a keyed tag so the click handler reads the group bound to the
		// clicked row, even after recycling.
		view.setTag(R.id.ll_group_item, gb);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupsBean gb = (GroupsBean) v.getTag(R.id.ll_group_item);
				Intent i = new Intent();
				MemberBean bean = new MemberBean();
				// group chat room address of this group
				String xid = "qz_" + gb.getId() + "@" + ImCommonConstants.CONFERENCE_DOMAIN;

				bean.setuName(gb.getName());
				bean.setXid(xid);

				i.putExtra("type", 0);
				i.setClass(context, ChatActivity.class);
				i.putExtra("memberBean", bean);
				// A non-Activity Context can only start an activity with this flag set.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

			}

		});

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This value is both the number of child rows and the count shown in the section header.
		return map.get(getGroup(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return group.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		ViewGroupHolder gHolder;
		if (view == null) {
			gHolder = new ViewGroupHolder();
			// The header row is inflated with no parent, so the root layout parameters from the
			// XML are not applied.
			view = mInflater.inflate(R.layout.contract_member_listview, null);

			gHolder.ivArrow = (ImageView) view
					.findViewById(R.id.contract_group_arrow);
			gHolder.tvName = (TextView) view
					.findViewById(R.id.contract_group_name);
			view.setTag(gHolder);
		} else
			gHolder = (ViewGroupHolder) view.getTag();
		// For example, a key "Class A" with 3 groups shows "Class A(3)".
		gHolder.tvName.setText(group[groupPosition].toString() + "("
				+ getChildrenCount(groupPosition) + ")");
		// The arrow image is chosen on every bind, so a recycled header never keeps the previous
		// section's expanded state.
		if (isExpanded)
			gHolder.ivArrow.setBackgroundResource(R.drawable.arrow_down);
		else
			gHolder.ivArrow.setBackgroundResource(R.drawable.arrow_right);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private final class ViewChildHolder {
		public ImageView ivHead;
		public TextView tvName;
		public TextView schoolName;
	}

	private final class ViewGroupHolder {
		public ImageView ivArrow;
		public TextView tvName;
	}

}
