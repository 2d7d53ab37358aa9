/*
 * Runs the teacher app's chat and notice flows against a real XMPP server, started once for the
 * class by a shell script, with teacher1 logged in through the app and teacher2 connected straight
 * from the test with Smack. login replays the app start: it waits for the message service's
 * intent, builds that service, runs the login task, waits for an authenticated connection, and
 * then connects teacher2, whose messages with a body land in inbox. Screens are opened through
 * open, which records each controller so that tearDown can destroy them, clear the static network
 * listeners and close both connections. Checks read adapter rows, the flattened chat history, the
 * local database and what teacher2 receives.
 */
package com.eltelix.edu.teacher.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.eltelix.edu.teacher.AppTest;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.attendance.AttendanceTodayActivity;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DBManager;
import com.eltelix.edu.teacher.im.ChatActivity;
import com.eltelix.edu.teacher.im.manager.CzingConnectionManager;
import com.eltelix.edu.teacher.im.service.CzingMessageCenterService;
import com.eltelix.edu.teacher.im.task.CloudServiceRunnable;
import com.eltelix.edu.teacher.main.MainActivity;
import com.eltelix.edu.teacher.main.NetBroadcastReceiver;
import com.eltelix.edu.teacher.main.OpenViewActivity;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.MemberBean;
import com.eltelix.edu.teacher.task.UserLoginTask;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 33 (conversations), 42 (rooms), 43 (sending, resending) through prosody, teacher1 in the app, teacher2 in the test. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {
    private static final String DOMAIN = ImCommonConstants.XMPP_DOMAIN;
    private static final String TEACHER2 = "teacher2@" + DOMAIN;
    /**
     * Process id of the server, read from the pid file the start script writes; stopProsody kills
     * that process.
     */
    private static String prosodyPid;

    /**
     * Every controller a test opened, destroyed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ServiceController<CzingMessageCenterService> service;
    private XMPPTCPConnection teacher2;
    /**
     * Filled on Smack's listener thread and polled on the test thread in received, hence a
     * thread-safe queue.
     */
    private final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startProsody() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket closes at once so the server can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File data = Files.createTempDirectory("xmpp").toFile();
        // The script gets the domain and port; XMPP_DATA tells it where to keep its data,
        // including prosody.pid.
        ProcessBuilder pb = new ProcessBuilder("bash", "stubs/xmpp/start.sh", DOMAIN, "" + port).inheritIO();
        pb.environment().put("XMPP_DATA", data.getPath());
        // A non-zero exit from the script fails the class before any test runs.
        assertEquals(0, pb.start().waitFor());
        prosodyPid = new String(Files.readAllBytes(new File(data, "prosody.pid").toPath())).trim();
        // The host and port are published as system properties; login reads the port back to
        // connect teacher2.
        System.setProperty("eltelix.xmpp.host", "127.0.0.1");
        System.setProperty("eltelix.xmpp.port", "" + port);
    }

    @AfterClass
    public static void stopProsody() throws Exception {
        // Kills the server by the pid saved at start.
        new ProcessBuilder("kill", prosodyPid).start().waitFor();
        System.clearProperty("eltelix.xmpp.port");
    }

    /** The app's start: InitService (started by the application), the message service it starts, the login. */
    private void login() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startApp();
        Intent started;
        // Skips other started services until the message service's intent appears; if the queue
        // runs dry, getNextStartedService returns null and the loop fails with a
        // NullPointerException.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(CzingMessageCenterService.class.getName()));
        // Robolectric does not run started services by itself, so the service is created here and
        // sent a start command carrying that same intent.
        service = Robolectric.buildService(CzingMessageCenterService.class, started).create().startCommand(0, 1);
        // Logs teacher1 in through the app's own task; the wait checks that the chat connection
        // also authenticates.
        new UserLoginTask("teacher1", "teach123", RuntimeEnvironment.getApplication(), null).execute();
        waitUntil("chat login", () -> connected());

        // teacher2 connects to the local server without TLS, on the port chosen in startProsody.
        teacher2 = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("127.0.0.1").setPort(Integer.parseInt(System.getProperty("eltelix.xmpp.port")))
                .setServiceName(DOMAIN).setUsernameAndPassword("teacher2", "PASSWORD_PLACEHOLDER").setResource("test")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // The filter lets through only messages with a body, so presences and body-less messages
        // never reach inbox.
        teacher2.addAsyncStanzaListener(s -> inbox.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
        teacher2.connect();
        teacher2.login();
    }

    /**
     * True once the app's shared connection exists and is authenticated; login waits on it.
     */
    private static boolean connected() {
        XMPPConnection c = CzingConnectionManager.getInstance().getConnection();
        return c != null && c.isAuthenticated();
    }

    @After
    public void tearDown() {
        // Each screen a test opened is paused, stopped and destroyed, so none lives on into the
        // next test.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // mListeners is static, so listeners left by this test would otherwise still receive
        // broadcasts in the next one.
        NetBroadcastReceiver.mListeners.clear();
        if (service != null) {
            service.destroy();
        }
        // The connection manager is a singleton; closing its connection keeps the next login from
        // reusing this one.
        CzingConnectionManager.getInstance().closeConnection();
        if (teacher2 != null) {
            teacher2.disconnect();
        }
    }

    /**
     * Builds the activity through setup and records its controller for tearDown; any screen a test
     * opens should go through here.
     */
    private <T extends Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The conversation list: MainActivity's first tab (MessageFragment). */
    private ListView conversations() {
        // Each call opens a new MainActivity, so a later call gives a list rebuilt from stored
        // data, which noticeRows and deletedNewFriendRowStaysDeleted rely on.
        MainActivity main = open(MainActivity.class, new Intent());
        return (ListView) main.findViewById(R.id.main_tab_message_lv);
    }

    /**
     * Builds a fresh view for the position on each call, so the text reflects the adapter's
     * current data.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list position of the row with this name, -1 if none. */
    private static int position(ListView list, String name) {
        // Starts at 1 because position 0 is the list header.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (name.equals(row(list, i, R.id.main_tab_message_name_tv))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clicks the delete button in the named row; if no row has that name, position returns -1 and
     * getView is called with -1.
     */
    private static void delete(ListView list, String name) {
        list.getAdapter().getView(position(list, name), null, list).findViewById(R.id.main_tab_message_delete_btn).performClick();
    }

    /**
     * Broadcasts the intent JPush delivers for a custom message, then drains the main looper so
     * receivers handle it before the test continues.
     */
    private static void jpush(String payload) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, payload));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts rows in the app's notification table with this bsid, which shows whether a push was
     * saved.
     */
    private static long stored(String bsId) {
        return DatabaseUtils.queryNumEntries(DBManager.getInstance().openDatabase(), "notification", "bsid=?", new String[]{bsId});
    }

    /**
     * Flattens the chat into one line per message, text1 and text2 joined by " | ", so tests can
     * match substrings such as a sender name followed by a body.
     */
    private static String history(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            all.append(((TextView) row.findViewById(android.R.id.text1)).getText()).append(" | ")
                    .append(((TextView) row.findViewById(android.R.id.text2)).getText()).append('\n');
        }
        return all.toString();
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    /** The message teacher2 gets with this body (the main looper runs meanwhile). */
    private Message received(String body) {
        // A one-element array lets the lambda hand the match back out.
        Message[] got = new Message[1];
        waitUntil(body, () -> {
            // Polls queued messages and drops any whose body differs until one matches; dropped
            // messages are gone for later calls.
            for (Message m = inbox.poll(); m != null && got[0] == null; m = inbox.poll()) {
                got[0] = body.equals(m.getBody()) ? m : null;
            }
            return got[0] != null;
        });
        return got[0];
    }

    /** Job 33: a message from teacher2 shows as a row with its count; the row opens the chat, a reply reaches teacher2. */
    @Test
    public void conversationWithAFriend() throws Exception {
        login();
        ListView list = conversations();
        // Sent from teacher2 to teacher1's bare address; the fromNick property is what the row
        // shows as the name.
        Message m = new Message("teacher1@" + DOMAIN, Message.Type.chat);
        m.setBody("Hello from Li");
        JivePropertiesManager.addProperty(m, "fromNick", "Li Qiang");
        teacher2.sendStanza(m);
        waitUntil("row", () -> list.getAdapter().getCount() == 10); // the header, the chat, the eight notice rows
        assertEquals("Li Qiang", row(list, 1, R.id.main_tab_message_name_tv));
        assertEquals("Hello from Li", row(list, 1, R.id.main_tab_message_msg_tv));
        assertEquals("1", row(list, 1, R.id.main_tab_message_num_tv));

        // The click starts ChatActivity only as an intent; the test takes it from the shadow and
        // opens the screen itself.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatActivity chat = open(ChatActivity.class, intent);
        assertTrue(history(chat), history(chat).startsWith("Li Qiang"));
        // Opening the chat marks it read, which hides the unread count.
        waitUntil("read", () -> list.getAdapter().getView(1, null, list).findViewById(R.id.main_tab_message_num_tv).getVisibility() == View.GONE);

        type(chat, "Hi Li");
        Message reply = received("Hi Li");
        // Compares bare addresses by dropping the resource after "/".
        assertEquals(teacher2.getUser().replaceAll("/.*", ""), reply.getTo().replaceAll("/.*", ""));
        // The sent message shows in history under the app's own-sender label.
        waitUntil("sent", () -> history(chat).contains("我") && history(chat).contains("Hi Li"));

        // swipe to delete: the row leaves the list and the table
        list.getAdapter().getView(1, null, list).findViewById(R.id.main_tab_message_delete_btn).performClick();
        // With the chat row deleted, only the notice rows remain in the recent table.
        assertEquals(8, CzingDBDAO.queryRecent().size());
    }

    /**
     * Jobs 35, 42: right after login the contacts tab lists the teacher's circle and class and the app
     * is in their rooms; a room message shows in the conversation list, a reply from the room chat reaches the room.
     */
    @Test
    public void classRoom() throws Exception {
        login();
        String room = "qz_g1@conference." + DOMAIN;
        // The app joins its rooms by itself after login; mutiChatMap is keyed by room address.
        waitUntil("app in the room", () -> CloudServiceRunnable.mutiChatMap.containsKey(room)
                && CloudServiceRunnable.mutiChatMap.get(room).isJoined());
        ListView list = conversations();
        MainActivity main = (MainActivity) list.getContext();
        ((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.main_tab_contacts);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView groups = (ExpandableListView) main.findViewById(R.id.contract_friends_groups);
        ExpandableListAdapter qun = groups.getExpandableListAdapter();
        // One entry in group 0 and one in group 1: the teacher's circle and class.
        assertEquals(1, qun.getChildrenCount(0));
        assertEquals(1, qun.getChildrenCount(1));

        MultiUserChat muc = MultiUserChatManager.getInstanceFor(teacher2).getMultiUserChat(room);
        // Retries the join until it succeeds, because the room may not accept teacher2 right away.
        waitUntil("room open", () -> {
            try {
                muc.join("teacher2");
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        muc.sendMessage("Homework is on page 12");
        // The room row moves to position 1, the first row after the header, under the room's name.
        waitUntil("room row", () -> position(list, "Math teachers") == 1);
        assertEquals("Homework is on page 12", row(list, 1, R.id.main_tab_message_msg_tv));

        // opened as the contacts' group list opens it
        MemberBean bean = new MemberBean();
        bean.setuName("Math teachers");
        bean.setXid(room);
        // type 0 with a memberBean opens the room chat the way the contacts' group list does.
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("type", 0).putExtra("memberBean", bean));
        // "teacher2 " with its space matches the sender in text1 followed by the " | " separator.
        assertTrue(history(chat), history(chat).contains("teacher2 ") && history(chat).contains("Homework is on page 12"));
        type(chat, "Thanks");
        Message got = received("Thanks");
        // The reply comes from the room address with teacher1 as the nickname resource.
        assertEquals(room + "/teacher1", got.getFrom());
    }

    /** Job 43: a message sent while the connection is down fails, and goes out when the network comes back. */
    @Test
    public void failedMessageResentOnReconnect() throws Exception {
        login();
        ListView list = conversations();
        // Closing the app's connection makes the next send fail and brings up the relogin tip.
        CzingConnectionManager.getInstance().closeConnection();
        // The tip sits in the main screen's view tree, outside the list.
        View tip = ((View) list.getParent()).getRootView().findViewById(R.id.message_main_relogin_tip);
        waitUntil("relogin tip", () -> tip.getVisibility() == View.VISIBLE);

        // opened as a profile page opens it
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", "teacher2"));
        type(chat, "Are you there?");
        waitUntil("failed", () -> history(chat).contains("发送失败"));
        // The failed message is kept in the database so it can be resent.
        assertEquals(1, CzingDBDAO.queryHistoryMsgSendFail().size());

        // A connectivity broadcast makes the app reconnect and resend what failed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Message again = received("Are you there?");
        assertEquals("Are you there?", again.getBody());
        // Both the stored failure and the failed marker in the history clear after the resend.
        waitUntil("resent", () -> CzingDBDAO.queryHistoryMsgSendFail().isEmpty() && !history(chat).contains("发送失败"));
        waitUntil("tip gone", () -> tip.getVisibility() == View.GONE);
    }

    /** Job 43: a network change after the main screen has closed goes to no closed conversation list. */
    @Test
    public void networkChangeAfterMainScreenClosed() throws Exception {
        login();
        conversations();
        // Destroys the MainActivity just opened and removes it from opened, so tearDown does not
        // destroy it a second time.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The closed screen took its listener away, so the broadcast found no list to notify.
        assertTrue(NetBroadcastReceiver.mListeners.isEmpty());
    }

    /** A shared image goes out as a file message; a file teacher2 sends back is downloaded when its row is tapped. */
    @Test
    public void filesSentAndDownloaded() throws Exception {
        login();
        // The file's name is what the outgoing message carries in its fileName property.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Files.write(photo.toPath(), "png bytes".getBytes());
        // The bean names teacher2 as the chat partner; with type 1 and imgPath the screen sends
        // the image as soon as it opens.
        CzingMessageBean recent = new CzingMessageBean();
        recent.setFrom(TEACHER2);
        recent.setFromNick("Li Qiang");
        recent.setType(Message.Type.chat);
        // opened as the share screen opens it
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("type", 1).putExtra("messageBean", recent)
                .putExtra("imgPath", photo.getPath()));
        // The image goes out under a fixed body text, with its details carried in Jive properties.
        Message file = received("[图片]");
        assertEquals("photo.png", JivePropertiesManager.getProperty(file, "fileName"));
        assertEquals(3, JivePropertiesManager.getProperty(file, "extType"));

        // teacher2 sends the file back by copying its properties, so the app gets a file message
        // that points at the same uploaded file.
        Message back = new Message("teacher1@" + DOMAIN, Message.Type.chat);
        back.setBody("[file]");
        for (String name : new String[]{"extType", "fileName", "fileSize", "serverPath", "fileId"}) {
            JivePropertiesManager.addProperty(back, name, JivePropertiesManager.getProperty(file, name));
        }
        teacher2.sendStanza(back);
        waitUntil("file row", () -> history(chat).contains("[file] [photo.png]"));
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // Taps position 1, the received file row, which starts its download.
        list.performItemClick(null, 1, 1);
        waitUntil("downloaded", () -> history(chat).contains("[photo.png 已下载]"));
    }

    /**
     * Job 44: a class-notice and an attendance push stamp their rows, 今日考勤 opens the attendance; a
     * deleted row stays hidden at its next push, until that notice is opened.
     */
    @Test
    public void noticeRows() throws Exception {
        login();
        ListView list = conversations();
        // A class notice for class c101 and an attendance notice for teacher1, each identified by
        // its bsId.
        jpush("{\"msgType\":\"1\",\"receiverId\":\"c101\",\"bsId\":\"n1\",\"message\":\"Sports day\"}");
        jpush("{\"msgType\":\"4\",\"receiverId\":\"teacher1\",\"classId\":\"c101\",\"bsId\":\"a1\",\"message\":\"3 late\"}");
        // the open list moves both rows first, by their time
        waitUntil("stamped", () -> position(list, "班级通知") + position(list, "今日考勤") == 3);
        // Positions that sum to 3 with both rows present means rows 1 and 2, and both now show a
        // time.
        assertTrue(!row(list, 1, R.id.main_tab_message_time_tv).isEmpty() && !row(list, 2, R.id.main_tab_message_time_tv).isEmpty());
        int attendance = position(list, "今日考勤");
        list.performItemClick(list.getAdapter().getView(attendance, null, list), attendance, attendance);
        assertEquals(AttendanceTodayActivity.class.getName(),
                shadowOf((Activity) list.getContext()).getNextStartedActivity().getComponent().getClassName());

        // Deleting hides the class-notice row at once.
        delete(list, "班级通知");
        assertEquals(-1, position(list, "班级通知"));
        jpush("{\"msgType\":\"1\",\"receiverId\":\"c101\",\"bsId\":\"n2\",\"message\":\"Sports day is Friday\"}");
        // The next class notice is still saved to the notification table although its row stays
        // hidden.
        waitUntil("stored", () -> stored("n2") == 1);
        // A newly opened main screen rebuilds the list, and the row is still hidden.
        ListView again = conversations();
        assertEquals(-1, position(again, "班级通知"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Opens the intent held by notification 1's PendingIntent, as tapping the notice would;
        // opening the notice brings the row back.
        open(OpenViewActivity.class, shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent());
        waitUntil("shown again", () -> position(again, "班级通知") > 0);
    }

    /** Job 33: a friend request brings the 新朋友 row; deleted, it stays deleted. */
    @Test
    public void deletedNewFriendRowStaysDeleted() throws Exception {
        login();
        ListView list = conversations();
        // A subscribe presence from teacher2 is the friend request that adds the row.
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo("teacher1@" + DOMAIN);
        teacher2.sendStanza(request);
        waitUntil("new friend row", () -> position(list, "新朋友") > 0);
        delete(list, "新朋友");
        assertEquals(-1, position(list, "新朋友"));
        // A freshly built list still lacks the row, so the deletion is stored rather than only
        // applied to the open adapter.
        assertEquals(-1, position(conversations(), "新朋友"));
    }
}
