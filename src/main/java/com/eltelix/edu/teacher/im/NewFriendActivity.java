/*
 * Lists the stored friend requests. onCreate wires the adapter to a list field, registers on the
 * EventBus, loads from the database, then sets the request row's unread count in the recent table
 * to zero. While the screen is alive, an UPDATENEWFRIEND command on the bus reloads the list;
 * onDestroy unregisters.
 */
package com.eltelix.edu.teacher.im;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.im.adapter.NewFriendAdapter;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.model.NewFriendBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友: the friend requests, each to accept or reject. Opening it clears the count of the
 * new-friend row of the conversation list.
 */
public class NewFriendActivity extends BaseFragmentActivity implements View.OnClickListener {
	private List<NewFriendBean> newFriendBeans = new ArrayList<NewFriendBean>();
	private NewFriendAdapter adapter;
	private View mNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		findViewById(R.id.back).setOnClickListener(this);
		mNoData = findViewById(R.id.new_friend_nodata);
		adapter = new NewFriendAdapter(newFriendBeans, this);
		((ListView) findViewById(R.id.new_friend_listview)).setAdapter(adapter);
		EventBus.getDefault().register(this);
		load();

		ContentValues values = new ContentValues();
		values.put(DataBaseHelper.recentCloums.countNum, 0);
		// Only the recent row whose imageId is "-2" is cleared. The refresh command goes out only
		// when a row actually changed, so opening the screen with no such row posts nothing.
		if (CzingDBDAO.update("recent", values, DataBaseHelper.recentCloums.imageId + "=?", new String[]{"-2"}) > 0) {
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
		}
	}

	private void load() {
		// Refills the list object the adapter was built with instead of assigning a new one, then
		// shows the empty view when nothing is stored.
		newFriendBeans.clear();
		newFriendBeans.addAll(CzingDBDAO.queryNewFriends());
		mNoData.setVisibility(newFriendBeans.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * EventBus calls this on the main thread for every posted IM_COMMANDS value; all values but
	 * UPDATENEWFRIEND are ignored.
	 */
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
		if (commands == ImCommonConstants.IM_COMMANDS.UPDATENEWFRIEND) {
			load();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the destroyed screen gets no more events.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
