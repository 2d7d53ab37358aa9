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
import com.eltelix.edu.teacher.main.BaseActivity;
import com.eltelix.edu.teacher.model.CzingMessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Search of the conversation list: the chats whose name or last message holds the typed text; a
 * row opens the chat.
 */
public class SearchMessageActivity extends BaseActivity {

    private final List<CzingMessageBean> found = new ArrayList<CzingMessageBean>();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_message);
        ListView list = (ListView) findViewById(R.id.search_message_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchMessageActivity.this, ChatActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("messageBean", found.get(position));
                startActivity(intent);
                finish();
            }
        });
        ((EditText) findViewById(R.id.search_message_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    private void search(String key) {
        found.clear();
        rows.clear();
        for (CzingMessageBean bean : CzingDBDAO.queryRecent()) {
            if (key.length() > 0 && bean.getAvatarId() >= 0 && (contains(bean.getFromNick(), key) || contains(bean.getMessage(), key))) {
                found.add(bean);
                rows.add(bean.getFromNick() + ": " + bean.getMessage());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static boolean contains(String text, String key) {
        return text != null && text.contains(key);
    }
}
