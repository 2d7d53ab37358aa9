/*
 * Lets the user pick members to add to a label. In the constructor, AssortPinyinList sorts members
 * into sections, the sections are ordered with cnSort, and each section's members are ordered with
 * objectSort. Child rows show the name, the account part before "@", the avatar and a toggle.
 * Members already in labelMemberBeans appear greyed out and disabled. Tapping a row flips its
 * toggle, updates memberBeansSelected and reports through UpdateUICallBack, so setUpdateUICallBack
 * must be called before the first tap.
 */
package com.eltelix.edu.teacher.im.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.expandablea.ssortview.AssortPinyinList;
import com.expandablea.ssortview.LanguageComparator_CN;
import com.expandablea.ssortview.LanguageComparator_Object;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.model.MemberBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendGroupAddMemberAdapter extends BaseExpandableListAdapter {
	/**
	 * Receives each selection change so the host screen can add or remove that member's image.
	 */
	public static interface UpdateUICallBack {
		void addImageView(MemberBean memberBean);

		void deleteImageView(MemberBean memberBean);
	}

	private static final String TAG = FriendGroupAddMemberAdapter.class
			.getSimpleName();
	/**
	 * Holds the section structure that every position lookup in this adapter reads. getAssort
	 * exposes it, so outside changes alter what is shown.
	 */
	private AssortPinyinList assort = new AssortPinyinList();
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();
	private LanguageComparator_Object objectSort = new LanguageComparator_Object();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheInMemory(true).build();
	private ImageLoadingListener listener;
	private Context context;
	/**
	 * Holds the current picks. Each child bind resets its toggle from this list, so picks survive
	 * row recycling.
	 */
	private List<MemberBean> memberBeansSelected;
	private List<MemberBean> labelMemberBeans;
	private LayoutInflater inflater;
	private Set<MemberBean> strList;
	private UpdateUICallBack updateUICallBack;

	public FriendGroupAddMemberAdapter(Context context,
			Set<MemberBean> strList, List<MemberBean> labelMemberBeans) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.strList = strList;
		this.labelMemberBeans = labelMemberBeans;
		memberBeansSelected = new ArrayList<MemberBean>();
		// A null set is replaced with an empty one, so sort runs without error and the list has
		// zero sections.
		if (this.strList == null) {
			this.strList = new HashSet<MemberBean>();
		}
		sort();

	}

	/**
	 * Runs once, from the constructor. Changes made to strList later do not reach the sections.
	 */
	private void sort() {
		for (MemberBean member : strList) {
			assort.getHashList().add(member);
		}
		// Orders the sections first, then sorts the members inside each section in place.
		assort.getHashList().sortKeyComparator(cnSort);
		int length = assort.getHashList().size();
		for (int i = 0; i < length; i++) {
			Collections.sort(assort.getHashList().getValueListIndex(i),
					objectSort);
		}

	}

	@Override
	public Object getChild(int group, int child) {
		return assort.getHashList().getValueIndex(group, child);
	}

	@Override
	public long getChildId(int group, int child) {
		return child;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewChildHolder cHolder;
		if (view == null) {
			cHolder = new ViewChildHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.contract_friend_member_childitem, parent, false);

			cHolder.ivHead = (ImageView) view
					.findViewById(R.id.contract_child_img);
			cHolder.tvName = (TextView) view
					.findViewById(R.id.contract_child_name);
			cHolder.tvAccount = (TextView) view
					.findViewById(R.id.contract_child_account);
			cHolder.toggleButton = (ToggleButton) view.findViewById(R.id.status);
			cHolder.ivStatusGray = (ImageView) view
					.findViewById(R.id.status_gray);
			view.setTag(cHolder);
		} else
			cHolder = (ViewChildHolder) view.getTag();

		final MemberBean mb = (MemberBean) getChild(groupPosition,
				childPosition);
		String uName = mb.getuName();
		String account = mb.getAccount();
		// For example, "abc@host" is shown as "abc". An account without "@" is shown unchanged,
		// and a null account would throw here.
		if (account.contains("@")) {
			String[] names = account.split("@");
			account = names[0];
		}
		// If uName is empty or null, the trimmed account is used as the display name.
		cHolder.tvName
				.setText(StringUtils.isEmptyOrNull(uName) ? account : uName);
		cHolder.tvAccount.setText(account);
		BitmapUtils.displayImage2Circle(cHolder.ivHead, mb.getAvatar(),
				listener, options);
		Log.d(TAG, "------------------mb=" + mb.toString());

		view.setTag(R.id.tab_friends_child_item_rl, mb);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check is the state before the flip, so true means the member was already
				// selected and is now removed. remove depends on MemberBean.equals, while the
				// rebind loop below matches members by account.
				boolean check = cHolder.toggleButton.isChecked();
				cHolder.toggleButton.setChecked(!check);
				if (check) {
					memberBeansSelected.remove(mb);
					updateUICallBack.deleteImageView(mb);
				} else {
					memberBeansSelected.add(mb);
					updateUICallBack.addImageView(mb);
				}
			}
		});
		// These defaults are restored on every bind because a recycled row may still be disabled
		// from a member that was already in the label.
		cHolder.ivStatusGray.setVisibility(View.INVISIBLE);
		view.setFocusable(true);
		view.setEnabled(true);
		view.setClickable(true);

		// members already in the label are shown greyed out and cannot be picked
		for (MemberBean memberBean : labelMemberBeans) {
			// Members are matched by account. The loop does not stop at the first match.
			if (memberBean.getAccount().equals(mb.getAccount())) {
				cHolder.ivStatusGray.setVisibility(View.VISIBLE);
				view.setFocusable(false);
				view.setEnabled(false);
				view.setClickable(false);
			}
		}
		// The toggle is cleared and then set only if some selected member has the same account,
		// since a recycled toggle keeps the previous row's state.
		cHolder.toggleButton.setChecked(false);
		for (MemberBean memberBean : memberBeansSelected) {
			if (memberBean.getAccount().equals(mb.getAccount())) {
				cHolder.toggleButton.setChecked(true);
			}
		}

		return view;
	}

	@Override
	public int getChildrenCount(int group) {
		return assort.getHashList().getValueListIndex(group).size();
	}

	@Override
	public Object getGroup(int group) {
		return assort.getHashList().getValueListIndex(group);
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public View getGroupView(int group, boolean isExpanded, View contentView,
			ViewGroup parent) {
		if (contentView == null) {
			// A header row is inflated only when no recycled header exists, and its text is
			// replaced on every bind.
			contentView = inflater.inflate(R.layout.friend_group_item, null);
			contentView.setClickable(true);
		}
		TextView textView = (TextView) contentView.findViewById(R.id.name);
		// The header shows the first character, as given by getFirstChar, of the name of the first
		// member in the section.
		textView.setText(assort.getFirstChar(((MemberBean) assort.getHashList()
				.getValueIndex(group, 0)).getuName()));
		return contentView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public AssortPinyinList getAssort() {
		return assort;
	}

	public void setUpdateUICallBack(UpdateUICallBack updateUICallBack) {
		this.updateUICallBack = updateUICallBack;
	}

	private final class ViewChildHolder {
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvAccount;
		public ImageView ivStatusGray;
		private ToggleButton toggleButton;
	}

}
