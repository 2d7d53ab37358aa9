/*
 * Searches the stored chat history live. Each edit reruns the history query, keeps the matched
 * messages in results and lists them as "nick: text" in the same order. A tap hands the matched
 * stored bean itself to ChatActivity, so the chat opens with that message's partner and type.
 */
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
import com.eltelix.edu.teacher.model.CzingMessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the stored chat messages as the keyword is typed; a result opens its conversation.
 */
public class SearchMessageActivity extends BaseFragmentActivity implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Kept in step with the adapter rows, so a list position is also an index here.
     */
    private List<CzingMessageBean> results = new ArrayList<CzingMessageBean>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_search_local_activity);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.search_local_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ((EditText) findViewById(R.id.search_local_et)).addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        // Empty or blank input gives an empty list and runs no query.
        results = keyword.isEmpty() ? new ArrayList<CzingMessageBean>() : CzingDBDAO.searchHistoryMsg(keyword);
        adapter.clear();
        for (CzingMessageBean bean : results) {
            // For example, a bean with fromNick "A" and message "ok" shows as "A: ok".
            adapter.add(bean.getFromNick() + ": " + bean.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("type", 1);
        // Uses the same extras as a friend search result: "type" 1 and the bean as "messageBean".
        intent.putExtra("messageBean", results.get(position));
        startActivity(intent);
    }

    /**
     * The other two watcher callbacks are unused.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
