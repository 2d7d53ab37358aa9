/*
 * Works out the peer address and chat type from the intent extras, shows the stored history from
 * the local database, and sends new text by posting a message bean on EventBus instead of adding
 * it to the list. reload rebuilds the list whenever a recent-message update event arrives or the
 * message clear listener fires. File transfer events patch the file state of matching rows in
 * place. The activity takes EventBus and the single MsgClearManager listener slot in onCreate and
 * releases both in onDestroy.
 */
package com.eltelix.edu.teacher.im;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.im.manager.MsgClearManager;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.task.AddToConferenceRunnable;
import com.eltelix.edu.teacher.im.task.DownloadFileRunnable;
import com.eltelix.edu.teacher.main.BaseActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.FileBean;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.util.XmppStringUtils;

/**
 * One conversation, with a friend or in a room: its history, sending text (and the shared image
 * imgPath), messages arriving live. Extras: type 1 + messageBean (a conversation row), type 0 +
 * memberBean (a room: xid, uName), or userId (+ chatType 2 for a room).
 */
public class ChatActivity extends BaseActivity implements MsgClearManager.OnMsgClearListener {

    private String toXid, toNick;
    /**
     * Defaults to one-to-one chat; only the three room cases in onCreate switch it to groupchat.
     */
    private Message.Type chatType = Message.Type.chat;
    private final List<CzingMessageBean> history = new ArrayList<CzingMessageBean>();
    private ArrayAdapter<CzingMessageBean> adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();
        if (intent.getIntExtra("type", -1) == 0) {
            MemberBean member = (MemberBean) intent.getSerializableExtra("memberBean");
            toXid = member.getXid();
            toNick = member.getuName();
            chatType = Message.Type.groupchat;
        } else if (intent.hasExtra("messageBean")) {
            CzingMessageBean bean = (CzingMessageBean) intent.getSerializableExtra("messageBean");
            toXid = bean.getFrom();
            toNick = bean.getFromNick();
            if (bean.getType() == Message.Type.groupchat) {
                chatType = Message.Type.groupchat;
            }
        } else {
            String userId = intent.getStringExtra("userId");
            // A bare id is turned into an address. With chatType 2, id "123" becomes "qz_123@"
            // plus the conference domain; otherwise it becomes "123@" plus the XMPP domain. An id
            // that already contains "@" is kept as it is.
            if (intent.getIntExtra("chatType", 1) == 2) {
                chatType = Message.Type.groupchat;
                toXid = userId.contains("@") ? userId : "qz_" + userId + "@" + ImCommonConstants.CONFERENCE_DOMAIN;
            } else {
                toXid = userId.contains("@") ? userId : userId + "@" + ImCommonConstants.XMPP_DOMAIN;
            }
            toNick = XmppStringUtils.parseLocalpart(toXid);
        }
        // Strips any resource part, so "a@host/phone" becomes "a@host" and the address matches the
        // keys used for the history query and the recent row.
        toXid = XmppStringUtils.parseBareJid(toXid);

        ((TextView) findViewById(R.id.chat_title_name)).setText(toNick);
        input = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // Text is trimmed first, so input made only of spaces sends nothing and stays in
                // the field.
                if (text.length() > 0) {
                    send(text, null);
                    input.setText("");
                }
            }
        });
        if (chatType == Message.Type.groupchat) {
            // be a member of the room before talking in it
            ThreadPoolManager.getInstance().addAsyncTask(new AddToConferenceRunnable(toXid, toNick));
            View info = findViewById(R.id.chat_info);
            info.setVisibility(View.VISIBLE);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClassName(ChatActivity.this, "com.eltelix.edu.teacher.im.GroupChatInfoActivity");
                    // The room id is the local part without its "qz_" prefix, so "qz_123@conf"
                    // gives "123".
                    i.putExtra("GID", XmppStringUtils.parseLocalpart(toXid).replaceFirst("^qz_", ""));
                    i.putExtra("ACCOUNT", EleduApplication.getInstance().getUserBean().getAccount());
                    i.putExtra("gcName", toNick);
                    i.putExtra("toXid", toXid);
                    startActivity(i);
                }
            });
        }

        ListView list = (ListView) findViewById(R.id.chat_list);
        adapter = new ArrayAdapter<CzingMessageBean>(this, android.R.layout.simple_list_item_2, android.R.id.text1, history) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                CzingMessageBean bean = getItem(position);
                // Own messages show as "我", and a failed send of our own gets a failure mark after
                // the time.
                String who = bean.isMySend() ? "我" : bean.getFromNick();
                ((TextView) row.findViewById(android.R.id.text1)).setText(who + "  " + bean.getReceiveTime()
                        + (bean.isMySend() && !bean.isSuccess() ? "  发送失败" : ""));
                // File status -3 is the state this screen treats as downloaded: it adds the mark
                // here and blocks a new download on tap.
                FileBean file = bean.getFileBean();
                ((TextView) row.findViewById(android.R.id.text2)).setText(file == null ? bean.getMessage()
                        : bean.getMessage() + " [" + file.getFileName() + (file.getFileStatus() == -3 ? " 已下载" : "") + "]");
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CzingMessageBean bean = history.get(position);
                // Only incoming files not yet at status -3 start a download; taps on own messages
                // or plain text do nothing.
                if (!bean.isMySend() && bean.getFileBean() != null && bean.getFileBean().getFileStatus() != -3) {
                    ThreadPoolManager.getInstance().addAsyncTask(new DownloadFileRunnable(bean, ChatActivity.this));
                }
            }
        });

        // The listener is one static slot, so a newer chat screen replaces this one; onDestroy
        // clears it only while it still points here.
        MsgClearManager.listener = this;
        EventBus.getDefault().register(this);
        // Registering first means the update event posted inside reload reaches this activity too.
        reload();

        String imgPath = intent.getStringExtra("imgPath");
        if (imgPath != null) {
            FileBean file = new FileBean();
            file.setLocalPath(imgPath);
            file.setFileName(new File(imgPath).getName());
            file.setFileStatus(1);
            // The shared image is sent as soon as the screen opens, with file status 1 and a
            // placeholder text.
            send("[图片]", file);
        }
    }

    /**
     * send leaves history untouched, so the message shows in the list only after a later reload
     * reads it from the database.
     */
    private void send(String text, FileBean file) {
        CzingMessageBean bean = new CzingMessageBean();
        bean.setType(chatType);
        bean.setTo(toXid);
        bean.setToNick(toNick);
        bean.setMessage(text);
        if (file != null) {
            bean.setExtType(3);
            bean.setFileBean(file);
        }
        EventBus.getDefault().post(bean);
    }

    /**
     * Reloads the history; the conversation's unread count goes back to 0.
     */
    private void reload() {
        history.clear();
        history.addAll(CzingDBDAO.queryHistoryById(toXid));
        adapter.notifyDataSetChanged();
        // A recent row for this peer with unread messages is zeroed and an update is posted.
        // Posted from the main thread, it comes straight back to onEventMainThread, which reloads
        // again. Because the count is now 0, that second pass posts nothing.
        for (CzingMessageBean recent : CzingDBDAO.queryRecent()) {
            if (toXid.equals(recent.getFrom()) && recent.getMessageNum() > 0) {
                ContentValues values = new ContentValues();
                values.put(DataBaseHelper.recentCloums.countNum, 0);
                CzingDBDAO.update("recent", values, DataBaseHelper.recentCloums.fromId + "=?", new String[]{toXid});
                EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
            }
        }
    }

    public void onEventMainThread(ImCommonConstants.IM_COMMANDS event) {
        if (event == ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT) {
            reload();
        }
    }

    /** Progress of a file transfer: its message's file state. */
    public void onEventMainThread(Intent intent) {
        CzingMessageBean done = (CzingMessageBean) intent.getSerializableExtra("message");
        for (CzingMessageBean bean : history) {
            // Rows are matched by message id, and the event's file bean replaces the row's; the
            // list is redrawn once after the loop.
            if (done != null && bean.getMessageId().equals(done.getMessageId())) {
                bean.setFileBean(done.getFileBean());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMsgClear() {
        // reload changes the adapter's list, so it is moved to the UI thread whatever thread the
        // clear arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (MsgClearManager.listener == this) {
            MsgClearManager.listener = null;
        }
    }
}
