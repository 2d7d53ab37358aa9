/*
 * Covers push notices, sharing an image into a chat, and local message and friend search, with
 * teacher1 logged in through UserLoginTask instead of the open-class base. Push payloads arrive as
 * broadcasts for JPush's or Baidu's receive action. The main looper is drained so the receiver has
 * run before checks on the shadow NotificationManager, on the notification table read through
 * DBManager, and on the Hyphenate conversations. Chat messages are fed as Smack Message packets
 * straight into CzingChatManager, which is what puts a conversation into the share screen and the
 * search results. In these tests the notification id checked equals the payload's msgType: 1 for a
 * class notice, 4 for attendance.
 */
package com.eltelix.edu.teacher.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.android.pushservice.PushConstants;
import com.eltelix.edu.teacher.AppTest;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.attendance.AttendanceTodayActivity;
import com.eltelix.edu.teacher.chat.utils.PushMsgHelper;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DBManager;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.im.ChatActivity;
import com.eltelix.edu.teacher.im.SearchLocalFriendActivity;
import com.eltelix.edu.teacher.im.SearchMessageActivity;
import com.eltelix.edu.teacher.im.manager.CzingChatManager;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.OpenViewActivity;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.share.RecentContactsActivity;
import com.eltelix.edu.teacher.task.UserLoginTask;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 44–46: push notices, sharing an image into a chat, searching messages and friends. */
@RunWith(RobolectricTestRunner.class)
public class PushShareTest extends AppTest {
    /**
     * Application context used to send broadcasts and reach services.
     */
    private Context app;
    /**
     * Shadow of the notification manager, read by notification id in each push test.
     */
    private ShadowNotificationManager notifications;

    /**
     * Runs before each test: initialises the application, then logs in.
     */
    @Before
    public void login() {
        app = RuntimeEnvironment.getApplication();
        // init() runs before the login task, which uses the application instance.
        EleduApplication.getInstance().init();
        new UserLoginTask("teacher1", "teach123", app, null).execute();
        // execute() returns before the login finishes, so the wait is for the school-and-class
        // JSON to become non-empty.
        waitUntil("login", () -> EleduApplication.getInstance().getSchoolAndClassJsonObject().length() > 0);
        // Taken after login so each test reads the same shadow manager.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void jpush(String payload) {
        // The payload goes in as EXTRA_MESSAGE of JPush's message-received action; idling the main
        // looper delivers the broadcast to the receiver before the method returns.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, payload));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String storedNotice(String bsId) {
        // Returns the content column of the first notification row with that bsid, or null when
        // there is none.
        Cursor c = DBManager.getInstance().openDatabase().rawQuery(
                "SELECT content FROM notification WHERE bsid = ?", new String[]{bsId});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // Closed in finally, so the cursor is released on both the found and not-found paths.
            c.close();
        }
    }

    private static void receiveChat(String from, String body) {
        // The message is addressed to teacher1 at the XMPP domain; the sender gets a "/phone"
        // resource, making it a full address.
        Message message = new Message("teacher1@" + ImCommonConstants.XMPP_DOMAIN, body);
        message.setFrom(from + "/phone");
        message.setType(Message.Type.chat);
        // Handing the packet to CzingChatManager stores it the way a message from the connection
        // would be.
        CzingChatManager.getInstance().receiveMessage(message);
    }

    @Test
    public void classNoticeShowsIsStoredAndOpensItsPage() throws Exception {
        // msgType 1 goes to c101, the logged-in teacher's class, so it is not dropped.
        jpush("{\"msgType\":\"1\",\"receiverId\":\"c101\",\"bsId\":\"n7\",\"message\":\"Sports day moves to Friday\"}");

        Notification n = notifications.getNotification(1);
        assertEquals("Sports day moves to Friday", shadowOf(n).getContentText().toString());
        // The row is written after the notification appears, so the test waits for it.
        waitUntil("notification row", () -> storedNotice("n7") != null);
        assertEquals("Sports day moves to Friday", storedNotice("n7"));
        // The notice also becomes the last message of the CLASS_NOTICE chat conversation.
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(PushMsgHelper.CLASS_NOTICE, EMConversation.EMConversationType.Chat, false);
        assertEquals("Sports day moves to Friday", conversation.getLastMessage().getContent());

        // The notification's PendingIntent opens OpenViewActivity; the page's message JSON keeps
        // bsId and puts the text under "description".
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OpenViewActivity.class.getName(), tap.getComponent().getClassName());
        OpenViewActivity page = Robolectric.buildActivity(OpenViewActivity.class, tap).setup().get();
        JSONObject shown = new JSONObject(page.getPushMessageForWeb());
        assertEquals("n7", shown.getString("bsId"));
        assertEquals("Sports day moves to Friday", shown.getString("description"));
    }

    @Test
    public void baiduAttendanceForMeOpensAttendance() throws Exception {
        // In Baidu's format the business fields sit in custom_content as a nested JSON string;
        // receiverId equals the logged-in user.
        JSONObject custom = new JSONObject().put("msgType", "4").put("receiverId", "teacher1").put("classId", "c101").put("bsId", "a1");
        JSONObject message = new JSONObject().put("title", "x").put("description", "Attendance of today is ready")
                .put("custom_content", custom.toString());
        app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message.toString()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent tap = shadowOf(notifications.getNotification(4).contentIntent).getSavedIntent();
        assertEquals(AttendanceTodayActivity.class.getName(), tap.getComponent().getClassName());
        waitUntil("notification row", () -> storedNotice("a1") != null);
    }

    @Test
    public void attendancePushWithoutTextStillNotifies() {
        // The payload has no message text, and a notification with id 4 is still shown.
        jpush("{\"msgType\":\"4\",\"receiverId\":\"teacher1\",\"classId\":\"c101\",\"bsId\":\"a2\"}");

        Intent tap = shadowOf(notifications.getNotification(4).contentIntent).getSavedIntent();
        assertEquals(AttendanceTodayActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void pushForAnotherClassOrUserIsDropped() {
        // c999 is not the teacher's class, teacher2 is not the user, and msgType 0 is not shown
        // even for teacher1.
        jpush("{\"msgType\":\"1\",\"receiverId\":\"c999\",\"bsId\":\"n8\",\"message\":\"Not my class\"}");
        jpush("{\"msgType\":\"2\",\"receiverId\":\"teacher2\",\"bsId\":\"s8\",\"message\":\"Not for me\"}");
        jpush("{\"msgType\":\"0\",\"receiverId\":\"teacher1\",\"bsId\":\"h8\",\"message\":\"Homework pushes are not shown\"}");

        // None of the three makes a notification, a SCHOOL_NOTICE conversation or a stored row for
        // n8.
        assertEquals(0, notifications.size());
        assertNull(EMClient.getInstance().chatManager()
                .getConversation(PushMsgHelper.SCHOOL_NOTICE, EMConversation.EMConversationType.Chat, false));
        assertNull(storedNotice("n8"));
    }

    @Test
    public void sharedImageLandsInPickedChat() throws Exception {
        // A chat is received first so a conversation exists to share into.
        receiveChat("teacher2@" + ImCommonConstants.XMPP_DOMAIN, "hello");
        Uri image = Uri.parse("content://media/external/images/media/5");
        // The content resolver shadow serves three bytes for the image URI.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
        // The manifest resolves ACTION_SEND for image/png to RecentContactsActivity.
        assertEquals(RecentContactsActivity.class.getName(),
                app.getPackageManager().resolveActivity(send, 0).activityInfo.name);

        RecentContactsActivity activity = Robolectric.buildActivity(RecentContactsActivity.class, send).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_recent_contacts);
        assertEquals(9, list.getAdapter().getCount()); // the chat first, then the eight notice rows
        // Position 0 is the chat with teacher2.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("type", 0));
        assertEquals("teacher2@" + ImCommonConstants.XMPP_DOMAIN, ((CzingMessageBean) chat.getSerializableExtra("messageBean")).getFrom());
        // imgPath names a file holding the three shared bytes.
        assertEquals(3, Files.readAllBytes(Paths.get(chat.getStringExtra("imgPath"))).length);
    }

    @Test
    public void recycledShareRowKeepsNoTimeOfAnotherConversation() {
        receiveChat("teacher2@" + ImCommonConstants.XMPP_DOMAIN, "hello");
        Uri image = Uri.parse("content://media/external/images/media/6");
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1}));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
        ListView list = (ListView) Robolectric.buildActivity(RecentContactsActivity.class, send).setup().get()
                .findViewById(R.id.lv_recent_contacts);
        // Row 0 is the chat, which has a receive time, so its time view gets text.
        View row = list.getAdapter().getView(0, null, list);
        TextView time = (TextView) row.findViewById(R.id.main_tab_message_time_tv);
        assertTrue(time.getText().length() > 0);

        // Finds the first row after the chat whose item has an empty receive time.
        int untimed = 1;
        while (!TextUtils.isEmpty(((CzingMessageBean) list.getAdapter().getItem(untimed)).getReceiveTime())) untimed++;
        // Passing the chat's row as convertView makes the adapter reuse it; the time text must
        // then be cleared rather than left from the chat.
        assertSame(row, list.getAdapter().getView(untimed, row, list));
        assertEquals("", time.getText().toString());
    }

    @Test
    public void searchFindsStoredMessages() {
        // Two conversations are stored; "meeting" appears in only one.
        receiveChat("teacher2@" + ImCommonConstants.XMPP_DOMAIN, "Parents meeting on Monday");
        receiveChat("teacher3@" + ImCommonConstants.XMPP_DOMAIN, "Lunch?");
        SearchMessageActivity messages = Robolectric.buildActivity(SearchMessageActivity.class).setup().get();
        ((EditText) messages.findViewById(R.id.search_local_et)).setText("meeting");
        ListView found = (ListView) messages.findViewById(R.id.search_local_lv);
        // setText triggers the search, and the result is already in the list when the next line
        // reads it.
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(found.getAdapter().getItem(0).toString().contains("Parents meeting on Monday"));
    }

    @Test
    public void searchFindsLocalFriends() {
        // The same account is inserted twice, once with the troop name "null" and once with
        // "Colleagues"; the search shows it as one result.
        for (String troop : new String[]{"null", "Colleagues"}) {
            ContentValues values = new ContentValues();
            values.put(DataBaseHelper.friendsCloums.account, "wang@" + ImCommonConstants.XMPP_DOMAIN);
            values.put(DataBaseHelper.friendsCloums.nickName, "Wang Li");
            values.put(DataBaseHelper.friendsCloums.troopName, troop);
            values.put(DataBaseHelper.friendsCloums.ftype, "1");
            CzingDBDAO.insert("friends", values);
        }
        SearchLocalFriendActivity friends = Robolectric.buildActivity(SearchLocalFriendActivity.class).setup().get();
        ((EditText) friends.findViewById(R.id.search_local_et)).setText("wang");
        ListView people = (ListView) friends.findViewById(R.id.search_local_lv);
        assertEquals(1, people.getAdapter().getCount());
        // Clicking position 0 with no view opens a chat with that friend's account.
        people.performItemClick(null, 0, 0);
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals("wang@" + ImCommonConstants.XMPP_DOMAIN, ((CzingMessageBean) chat.getSerializableExtra("messageBean")).getFrom());
    }
}
