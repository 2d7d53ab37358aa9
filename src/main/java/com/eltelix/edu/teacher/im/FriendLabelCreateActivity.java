/*
 * Loads the friend list with a background task that fills contractMap, and rebuilds the pick list
 * when CONTRACT_UPDATE_UI arrives. The adapter reports each pick and unpick through addImageView
 * and deleteImageView, which keep memberBeans and the row of small avatars in step. The "more"
 * button passes memberBeans on, or warns when nothing is picked.
 */
package com.eltelix.edu.teacher.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.expandablea.ssortview.AssortView;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.adapter.FriendGroupCreateAdapter;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.task.ContractRunnable;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * New label, step one: pick friends; the picked ones go on to FriendLabelSaveActivity under
 * "memberBeans", where the label gets its name.
 */
public class FriendLabelCreateActivity extends BaseFragmentActivity implements View.OnClickListener,
		FriendGroupCreateAdapter.UpdateUICallBack {
	/**
	 * ContractRunnable is handed this map and fills it; it is read here only when the update event
	 * comes.
	 */
	private Map<String, List<MemberBean>> contractMap = new TreeMap<String, List<MemberBean>>();
	/**
	 * Cleared and rebuilt from all of contractMap's lists on each update.
	 */
	private Set<MemberBean> names = new HashSet<MemberBean>();
	private List<MemberBean> memberBeans = new ArrayList<MemberBean>();
	private FriendGroupCreateAdapter adapter;
	private ExpandableListView eListView;
	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_friend_group_create);
		EventBus.getDefault().register(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
		eListView = (ExpandableListView) findViewById(R.id.elist);
		linearLayout = (LinearLayout) findViewById(R.id.friend_add_count);
		findViewById(R.id.openclass_ll_loading).setVisibility(View.VISIBLE);
		((AssortView) findViewById(R.id.assort)).setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			@Override
			public void onTouchAssortListener(String str) {
				// A letter with no group, or a touch before the adapter exists, gives -1 and the
				// list does not move.
				int index = adapter == null ? -1 : adapter.getAssort().getHashList().indexOfKey(str);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}
			}

			@Override
			public void onTouchAssortUP() {
			}
		});
		ThreadPoolManager.getInstance().addSingleAsyncTask(new ContractRunnable(contractMap, 1));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
		if (commands != ImCommonConstants.IM_COMMANDS.CONTRACT_UPDATE_UI) {
			return;
		}
		names.clear();
		for (List<MemberBean> members : contractMap.values()) {
			for (MemberBean bean : members) {
				if (StringUtils.isEmptyOrNull(bean.getuName())) {
					// A member with no name is shown by the part of its account before "@", so
					// "li@host" gives "li".
					bean.setuName(bean.getAccount().split("@")[0]);
				}
				names.add(bean);
			}
		}
		adapter = new FriendGroupCreateAdapter(this, names);
		adapter.setUpdateUICallBack(this);
		eListView.setAdapter(adapter);
		// All groups are opened at once, so every friend is visible without tapping a header.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			eListView.expandGroup(i);
		}
		findViewById(R.id.contract_friends_nodata).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
		// Hidden only here, once the list is filled, so the spinner covers the whole load.
		findViewById(R.id.openclass_ll_loading).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.more:
			// An empty pick shows a warning and stays on this screen; otherwise the picked members
			// go on in the order they were picked.
			if (memberBeans.isEmpty()) {
				Toast.makeText(this, getString(R.string.contract_friend_group_member_selecter), Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, FriendLabelSaveActivity.class);
				intent.putExtra("memberBeans", (Serializable) memberBeans);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void addImageView(MemberBean memberBean) {
		memberBeans.add(memberBean);
		// Each avatar is tagged with its member so deleteImageView can find that view again; the
		// 64 by 64 size is in pixels.
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.mine_head);
		imageView.setTag(memberBean);
		linearLayout.addView(imageView, new LinearLayout.LayoutParams(64, 64));
	}

	@Override
	public void deleteImageView(MemberBean memberBean) {
		// Removes the member from the list that is handed on, then removes its avatar if one was
		// added.
		memberBeans.remove(memberBean);
		View view = linearLayout.findViewWithTag(memberBean);
		if (view != null) {
			linearLayout.removeView(view);
		}
	}
}
