// Stands in for the ssortview module's PinyinAdapter: the member set as A–Z letter groups, rows
// built in code. With deletable set, a long press on a member's row in the list asks and then posts
// the member on EventBus for removal.
package com.expandablea.ssortview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelix.edu.teacher.model.MemberBean;

import java.util.Collections;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class PinyinAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemLongClickListener {
	private final Context context;
	private final Set<MemberBean> members;
	private final boolean deletable;
	private final AssortPinyinList assort = new AssortPinyinList();
	private final LanguageComparator_CN keySort = new LanguageComparator_CN();
	private final LanguageComparator_Object memberSort = new LanguageComparator_Object();

	public PinyinAdapter(Context context, Set<MemberBean> members, boolean deletable) {
		this.context = context;
		this.members = members;
		this.deletable = deletable;
		sort();
	}

	private void sort() {
		HashList<String, MemberBean> list = assort.getHashList();
		list.clear();
		for (MemberBean m : members) { list.add(m); }
		list.sortKeyComparator(keySort);
		for (int i = 0; i < list.size(); i++) {
			Collections.sort(list.getValueListIndex(i), memberSort);
		}
	}

	public AssortPinyinList getAssort() { return assort; }

	/** Regroups the member set, which the callers refill in place before calling this. */
	@Override
	public void notifyDataSetChanged() { sort(); super.notifyDataSetChanged(); }

	@Override
	public int getGroupCount() { return assort.getHashList().size(); }

	@Override
	public int getChildrenCount(int group) { return assort.getHashList().getValueListIndex(group).size(); }

	@Override
	public Object getGroup(int group) { return assort.getHashList().getValueListIndex(group); }

	@Override
	public Object getChild(int group, int child) { return assort.getHashList().getValueIndex(group, child); }

	@Override
	public long getGroupId(int group) { return group; }

	@Override
	public long getChildId(int group, int child) { return child; }

	@Override
	public boolean hasStableIds() { return true; }

	@Override
	public boolean isChildSelectable(int group, int child) { return true; }

	@Override
	public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setPadding(dp(12), dp(4), dp(12), dp(4));
		tv.setBackgroundColor(0xFFEEEEEE);
		tv.setTextColor(Color.DKGRAY);
		tv.setText(assort.getHashList().getKeyIndex(group));
		// Keeps the header from toggling its group when tapped.
		tv.setClickable(true);
		return tv;
	}

	@Override
	public View getChildView(int group, int child, boolean isLast, View convertView, ViewGroup parent) {
		LinearLayout row;
		if (convertView instanceof LinearLayout) {
			row = (LinearLayout) convertView;
		} else {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(dp(16), dp(10), dp(16), dp(10));
			TextView name = new TextView(context);
			name.setTextColor(Color.BLACK);
			name.setTextSize(16);
			TextView account = new TextView(context);
			account.setTextColor(Color.GRAY);
			row.addView(name);
			row.addView(account);
		}
		final MemberBean member = (MemberBean) getChild(group, child);
		String account = member.getAccount() == null ? "" : member.getAccount().split("@")[0];
		String name = member.getuName();
		((TextView) row.getChildAt(0)).setText(name == null || name.length() == 0 ? account : name);
		((TextView) row.getChildAt(1)).setText(account);
		if (deletable) {
			// On the list, not the row: a long-clickable row would take the tap that opens the list's child click.
			((AdapterView<?>) parent).setOnItemLongClickListener(this);
		}
		return row;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> list, View row, int position, long id) {
		long packed = ((ExpandableListView) list).getExpandableListPosition(position);
		if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			return false;
		}
		final MemberBean member = (MemberBean) getChild(ExpandableListView.getPackedPositionGroup(packed),
				ExpandableListView.getPackedPositionChild(packed));
		new AlertDialog.Builder(context)
				.setMessage("删除好友 " + ((TextView) ((ViewGroup) row).getChildAt(0)).getText() + "？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { EventBus.getDefault().post(member); }
				})
				.setNegativeButton("取消", null)
				.show();
		return true;
	}

	private int dp(int v) { return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f); }
}
