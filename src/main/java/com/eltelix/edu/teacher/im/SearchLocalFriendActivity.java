package com.eltelix.edu.teacher.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.model.MemberBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds friends of the local contact list by name or account as the text is typed; a hit opens
 * the chat with that friend.
 */
public class SearchLocalFriendActivity extends BaseFragmentActivity {
	private List<MemberBean> hits = new ArrayList<MemberBean>();
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_local_friend);
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.search_local_listview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchLocalFriendActivity.this, ChatActivity.class);
				intent.putExtra("userId", hits.get(position).getAccount().split("@")[0]);
				startActivity(intent);
			}
		});
		((EditText) findViewById(R.id.search_panel_search_et)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim().toLowerCase());
			}
		});
	}

	private void search(String keyword) {
		hits.clear();
		rows.clear();
		if (keyword.length() > 0) {
			// a friend with several labels is listed once
			Map<String, MemberBean> friends = new LinkedHashMap<String, MemberBean>();
			for (List<MemberBean> members : CzingDBDAO.queryfriends("1").values()) {
				for (MemberBean bean : members) {
					friends.put(bean.getAccount(), bean);
				}
			}
			for (MemberBean bean : friends.values()) {
				String name = bean.getuName() == null ? "" : bean.getuName();
				if (name.toLowerCase().contains(keyword) || bean.getAccount().toLowerCase().contains(keyword)) {
					hits.add(bean);
					rows.add(name + "  " + bean.getAccount().split("@")[0]);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
