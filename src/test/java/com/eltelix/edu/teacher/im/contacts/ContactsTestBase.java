/*
 * Supplies the shared setup for the contacts tests: it starts the chat server once per class, logs
 * in as the app does, opens activities whose controllers are kept for teardown, and offers helpers
 * for reading member lists, waiting on the task queue, simulating a finger on a row and making
 * mutual friends on the server. After each test, logout tears down every screen opened through
 * open and the message service that login may have created, then closes the app's chat connection,
 * so the next test starts with no live screen or connection.
 */
package com.eltelix.edu.teacher.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.eltelix.edu.teacher.AppTest;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.chat.DemoHelper;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.im.AttentionActivity;
import com.eltelix.edu.teacher.im.FansActivity;
import com.eltelix.edu.teacher.im.FriendLabelActivity;
import com.eltelix.edu.teacher.im.FriendLabelAddMemberActivity;
import com.eltelix.edu.teacher.im.FriendLabelCreateActivity;
import com.eltelix.edu.teacher.im.FriendLabelEditActivity;
import com.eltelix.edu.teacher.im.FriendLabelSaveActivity;
import com.eltelix.edu.teacher.im.VisitorActivity;
import com.eltelix.edu.teacher.im.manager.CzingConnectionManager;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.service.CzingMessageCenterService;
import com.eltelix.edu.teacher.im.task.CloudServiceRunnable;
import com.eltelix.edu.teacher.im.task.UpdateRosterRunnable;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.MainActivity;
import com.eltelix.edu.teacher.model.GroupMemberBean;
import com.eltelix.edu.teacher.model.MemberBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Login as the app does (with the message service for prosody), screens, and helpers of the contacts tests. */
public abstract class ContactsTestBase extends AppTest {
    /**
     * Null unless login was called with im; logout destroys it only when set.
     */
    ServiceController<CzingMessageCenterService> service;
    /**
     * Every controller made by open, kept so logout can take each one through its teardown.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void xmpp() throws Exception {
        // Runs once per test class, before any test logs in.
        Xmpp.start();
    }

    @After
    public void logout() {
        for (ActivityController<?> c : screens) {
            // pause, stop and destroy run in that order so each screen gets its normal teardown
            // callbacks.
            c.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        // Closed whether or not the chat login happened, so no connection survives into the next
        // test.
        CzingConnectionManager.getInstance().closeConnection();
    }

    static EleduApplication app() {
        return (EleduApplication) RuntimeEnvironment.getApplication();
    }

    /** Logs in the way LoginActivity does; with im, the message service is up and logs in to prosody on LOGIN. */
    void login(String user, String password, boolean im) {
        // ImageLoader's initialised state serves as the marker that the application's init has
        // already run in this process, so init runs only once.
        if (!ImageLoader.getInstance().isInited()) {
            app().init();
        }
        if (im) {
            // The service is created before the login call so it is already running when the login
            // happens.
            service = Robolectric.buildService(CzingMessageCenterService.class).create();
        }
        login(user, password);
        if (im) {
            waitUntil("chat login", () -> {
                XMPPConnection c = CzingConnectionManager.getInstance().getConnection();
                // The connected user carries more after the account id, such as a resource, so the
                // check is a prefix match and not equality.
                return c != null && c.isAuthenticated() && c.getUser().startsWith(Xmpp.jid(user));
            });
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through creation to a started, resumed and visible state before
        // it is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The contacts tab of a new MainActivity, shown. */
    View contactsTab() {
        MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class));
        ((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.main_tab_contacts);
        // Idling the main looper runs the pending fragment transaction, so the tab's fragment has
        // a view to return.
        shadowOf(main.getMainLooper()).idle();
        // The fragment is found by the tag it is added under, its full class name.
        return main.getSupportFragmentManager()
                .findFragmentByTag("com.eltelix.edu.teacher.im.fragment.ContractFriendsFragment").getView();
    }

    /** Waits until the single task queue has run what is in it. */
    static void drain() {
        // A one-element array lets the lambda set a flag the waiting thread can read.
        final boolean[] done = {false};
        // The marker is queued behind whatever is already waiting and sets the flag once the queue
        // reaches it.
        ThreadPoolManager.getInstance().addSingleAsyncTask(() -> done[0] = true);
        waitUntil("task queue", () -> done[0]);
    }

    /**
     * Takes and removes the next intent the activity started, so successive calls check successive
     * screens; it fails unless the class matches.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The row of this account in an A–Z member list. */
    static View memberRow(ExpandableListView list, String account) {
        // Rows are built from the adapter, not from the screen, so this also finds rows that are
        // not laid out.
        ExpandableListAdapter a = list.getExpandableListAdapter();
        if (a == null) {
            return null; // the screen sets its adapter when the list has loaded
        }
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // A prefix match: teacher2 finds an account that is teacher2 or one that continues
                // after it, such as a full id; the first match wins.
                if (((MemberBean) a.getChild(g, c)).getAccount().startsWith(account)) {
                    // A new row view is built with no recycled view, so clicking it runs the
                    // adapter's own listeners but no touch handling of the list.
                    return a.getChildView(g, c, false, null, list);
                }
            }
        }
        return null;
    }

    /** A finger on this account's row where the laid-out screen shows it: down, held so long, up. */
    static void touch(ExpandableListView list, String account, long holdMillis) {
        ShadowLooper looper = shadowOf(list.getContext().getMainLooper());
        looper.idleFor(Duration.ofMillis(50)); // the list lays out its rows
        View row = null;
        // Only laid-out children are searched, and a row matches when it is a LinearLayout whose
        // second child shows exactly the account text; the last match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof LinearLayout && account.equals(((TextView) ((LinearLayout) v).getChildAt(1)).getText().toString())) {
                row = v;
            }
        }
        assertNotNull(account + " not on screen", row);
        int[] at = new int[2];
        // The row's position in window coordinates gives the point to press.
        row.getLocationInWindow(at);
        // The centre of the row: a row at (0, 120) sized 480 by 80 gives x 240 and y 160.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sent to the root view, the touch goes through the normal hit-testing path, as a finger
        // on the screen would.
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A hold of 1000 ms passes the platform's long-press timeout, while 0 gives a plain tap.
        looper.idleFor(Duration.ofMillis(holdMillis));
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        // Idling after the up event lets the click or long-click handler run and post its dialog.
        looper.idleFor(Duration.ofMillis(200));
    }

    /**
     * Sums the children of every group; zero when the adapter is not set yet.
     */
    static int members(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        int n = 0;
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            n += a.getChildrenCount(g);
        }
        return n;
    }

    /**
     * The troop name of the stored member, or null when the member is not stored.
     */
    static String troop(String account) {
        MemberBean m = CzingDBDAO.queryMemberById(Xmpp.jid(account));
        return m == null ? null : m.getTroopName();
    }

    static Presence await(BlockingQueue<Presence> box, Presence.Type type) throws InterruptedException {
        // Each poll waits up to 10 seconds; presences of other types are skipped, and null comes
        // back once 10 seconds pass with nothing new.
        for (Presence p; (p = box.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (p.getType() == type) {
                return p;
            }
        }
        return null;
    }

    /** Both accounts subscribe to each other on the server. */
    static void befriend(String a, String b) throws Exception {
        XMPPTCPConnection ca = Xmpp.login(a, null), cb = Xmpp.login(b, null);
        // Two passes: a asks b and b grants, then b asks a and a grants, leaving a subscription in
        // both directions.
        for (XMPPTCPConnection[] pair : new XMPPTCPConnection[][]{{ca, cb}, {cb, ca}}) {
            // Cuts the resource off the full user id, so teacher1@host/x becomes teacher1@host.
            String from = pair[0].getUser().split("/")[0], to = pair[1].getUser().split("/")[0];
            Presence sub = new Presence(Presence.Type.subscribe);
            sub.setTo(to);
            pair[0].sendStanza(sub);
            // The pauses give the server time to handle each stanza before the next one is sent.
            Thread.sleep(200);
            Presence ok = new Presence(Presence.Type.subscribed);
            ok.setTo(from);
            pair[1].sendStanza(ok);
            Thread.sleep(200);
        }
        // These helper connections are closed here; the app later logs in with its own.
        ca.disconnect();
        cb.disconnect();
    }


    /**
     * Builds a detached member with only account, name and troop set; everything else keeps its
     * default.
     */
    static MemberBean member(String account, String name, String troop) {
        MemberBean m = new MemberBean();
        m.setAccount(account);
        m.setuName(name);
        m.setTroopName(troop);
        return m;
    }
}
