/*
 * Shows one label's members and queues every change as a background task with addSingleAsyncTask:
 * renaming, removing a member, adding picked members and deleting the label. Results come back as
 * IM_COMMANDS events, and a success asks for a friends reload with UPDATECONTRACT. When
 * CONTRACT_FRIENDS_GET arrives, the label's members are read again from the database and redrawn.
 * memberBeans and rows stay index-aligned, so a tapped row maps straight to its member.
 */
package com.eltelix.edu.teacher.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.task.AddGroupRunnable;
import com.eltelix.edu.teacher.im.task.ChangeUserGroupRunnable;
import com.eltelix.edu.teacher.im.task.RemoveGroupRunnable;
import com.eltelix.edu.teacher.im.task.RemoveUserFromGroupRunnable;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One label (extras "memberBeans", "lableName"): rename it, delete it, add friends to it or take
 * one out (tap). Each change goes to the roster, then the friends are reloaded (UPDATECONTRACT).
 */
public class FriendLabelEditActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Request code for FriendLabelAddMemberActivity; onActivityResult acts only on this code.
	 */
	private static final int ADD_MEMBER = 1;
	/**
	 * Follows a rename at once, so later tasks and the database lookup use the new name.
	 */
	private String labelName;
	private List<MemberBean> memberBeans = new ArrayList<MemberBean>();
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private EditText mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_label_edit);
		EventBus.getDefault().register(this);
		labelName = getIntent().getStringExtra("lableName");
		List<MemberBean> beans = (List<MemberBean>) getIntent().getSerializableExtra("memberBeans");
		mName = (EditText) findViewById(R.id.label_edit_name);
		mName.setText(labelName);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
		findViewById(R.id.label_edit_add).setOnClickListener(this);
		findViewById(R.id.label_edit_delete).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.label_edit_listview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The member is captured at tap time, so confirming removes that member even if
				// the list is reloaded while the dialog is open.
				final MemberBean bean = memberBeans.get(position);
				new AlertDialog.Builder(FriendLabelEditActivity.this).setMessage("从标签中移除 " + rows.get(position) + "？")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ThreadPoolManager.getInstance().addSingleAsyncTask(
										new RemoveUserFromGroupRunnable(Collections.singletonList(bean), labelName));
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});
		show(beans);
	}

	private void show(List<MemberBean> beans) {
		// Both lists are rebuilt together to keep one row per member at the same index; a null
		// list leaves the screen empty.
		memberBeans.clear();
		rows.clear();
		if (beans != null) {
			memberBeans.addAll(beans);
		}
		for (MemberBean bean : memberBeans) {
			// A member with no name shows the part of its account before "@".
			rows.add(StringUtils.isEmptyOrNull(bean.getuName()) ? bean.getAccount().split("@")[0] : bean.getuName());
		}
		adapter.notifyDataSetChanged();
	}

	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
		switch (commands) {
		case GROUP_ADD_SUCCESS:
		case DELETE_USER_FROM_GROUP_SUCCESS:
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATECONTRACT);
			break;
		case GROUP_DELETE_SUCCESS:
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATECONTRACT);
			finish();
			break;
		case GROUP_ADD_FAIL:
		case GROUP_DELETE_FAIL:
		case DELETE_USER_FROM_GROUP_FAIL:
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			break;
		case CONTRACT_FRIENDS_GET:
			// Looks up this label in the stored friends map. If the label is gone, get returns
			// null and show empties the list.
			show(CzingDBDAO.queryfriends("1").get(labelName));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one that returns no data, changes nothing.
		if (requestCode == ADD_MEMBER && resultCode == RESULT_OK && data != null) {
			List<MemberBean> picked = (List<MemberBean>) data.getSerializableExtra("memberBeans");
			ThreadPoolManager.getInstance().addSingleAsyncTask(new AddGroupRunnable(picked, labelName));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.more:
			String newName = mName.getText().toString().trim();
			if (StringUtils.isEmptyOrNull(newName)) {
				Toast.makeText(this, getString(R.string.contract_friend_group_labelname), Toast.LENGTH_LONG).show();
			} else if (!newName.equals(labelName)) {
				ThreadPoolManager.getInstance().addSingleAsyncTask(
						new ChangeUserGroupRunnable(new ArrayList<MemberBean>(memberBeans), newName));
				labelName = newName;
			}
			break;
		case R.id.label_edit_add:
			Intent intent = new Intent(this, FriendLabelAddMemberActivity.class);
			// The picker receives a copy of the current members, not this screen's own list.
			intent.putExtra("memberBeans", (Serializable) new ArrayList<MemberBean>(memberBeans));
			startActivityForResult(intent, ADD_MEMBER);
			break;
		case R.id.label_edit_delete:
			new AlertDialog.Builder(this).setMessage("删除标签 " + labelName + "？")
					.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletion runs only after confirmation, and the screen closes when
							// GROUP_DELETE_SUCCESS arrives.
							ThreadPoolManager.getInstance().addSingleAsyncTask(
									new RemoveGroupRunnable(memberBeans, labelName));
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		default:
			break;
		}
	}
}
