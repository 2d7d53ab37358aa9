/*
 * Drives the new-friend flow end to end against a live XMPP server. Two extra accounts send
 * subscribe presences to the logged-in teacher, and the app stores each one as a new-friend row
 * and raises an unread count. The new-friend screen then lists both requests, accepts one and
 * rejects the other. The test side opens its own connections through Xmpp and reads what the app
 * writes through CzingDBDAO, so every check waits on database or view state instead of on the
 * app's threads. Rosters are cleared first so no earlier subscription turns a request into a known
 * friend.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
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
import com.eltelix.edu.teacher.im.AddFriendsActivity;
import com.eltelix.edu.teacher.im.AttentionActivity;
import com.eltelix.edu.teacher.im.ChatActivity;
import com.eltelix.edu.teacher.im.FansActivity;
import com.eltelix.edu.teacher.im.FriendLabelActivity;
import com.eltelix.edu.teacher.im.FriendLabelAddMemberActivity;
import com.eltelix.edu.teacher.im.FriendLabelCreateActivity;
import com.eltelix.edu.teacher.im.FriendLabelEditActivity;
import com.eltelix.edu.teacher.im.FriendLabelSaveActivity;
import com.eltelix.edu.teacher.im.GroupChatInfoActivity;
import com.eltelix.edu.teacher.im.MainEventActivity;
import com.eltelix.edu.teacher.im.NewFriendActivity;
import com.eltelix.edu.teacher.im.SearchFriendActivity;
import com.eltelix.edu.teacher.im.SearchLocalFriendActivity;
import com.eltelix.edu.teacher.im.VisitorActivity;
import com.eltelix.edu.teacher.im.manager.CzingConnectionManager;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.service.CzingMessageCenterService;
import com.eltelix.edu.teacher.im.task.CloudServiceRunnable;
import com.eltelix.edu.teacher.im.task.UpdateRosterRunnable;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.MainActivity;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.GroupMemberBean;
import com.eltelix.edu.teacher.model.MemberBean;
import com.eltelix.edu.teacher.task.OnLoginListener;
import com.eltelix.edu.teacher.task.UserLoginTask;
import com.eltelix.edu.teacher.model.UserBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewFriendTest extends ContactsTestBase {
    @Test
    public void friendRequestsAreListedAcceptedAndRejected() throws Exception {
        // With all three rosters empty, no account starts as a friend, so each subscribe is a
        // fresh request and the counts below start from zero.
        Xmpp.clearRosters("teacher1", "teacher2", "parent1");
        login("teacher1", "teach123", true);
        open(MainActivity.class, new Intent(app(), MainActivity.class)); // its message tab takes the presences
        // Presences that reach teacher2 are queued here so the test can later see the subscribed
        // answer sent on acceptance; parent1 gets no box because nothing it receives is checked.
        BlockingQueue<Presence> t2box = Xmpp.box();
        XMPPTCPConnection t2 = Xmpp.login("teacher2", t2box), p1 = Xmpp.login("parent1", null);
        // Requests go out one at a time and each waits for the count to rise by exactly one, so
        // the second cannot be counted before the first is stored. For teacher2, before is 0 and
        // the wait needs a count of 1; for parent1, before is 1 and it needs 2.
        for (XMPPTCPConnection c : new XMPPTCPConnection[]{t2, p1}) {
            int before = CzingDBDAO.queryNewFriends().size();
            // A subscribe presence addressed to the teacher's bare jid is what the app picks up as
            // a friend request.
            Presence sub = new Presence(Presence.Type.subscribe);
            sub.setTo(Xmpp.jid("teacher1"));
            c.sendStanza(sub);
            waitUntil("request " + before, () -> CzingDBDAO.queryRecentByImageId("-2") != null
                    && CzingDBDAO.queryRecentByImageId("-2").getMessageNum() == before + 1);
        }
        // Both rows and an unread count of 2 must be in place before the screen opens, because
        // opening it resets the count.
        waitUntil("requests stored", () -> CzingDBDAO.queryNewFriends().size() == 2
                && CzingDBDAO.queryRecentByImageId("-2") != null && CzingDBDAO.queryRecentByImageId("-2").getMessageNum() == 2);

        NewFriendActivity a = open(NewFriendActivity.class, new Intent(app(), NewFriendActivity.class));
        // Opening the list marks the requests read, so the count on the "-2" entry drops from 2 to
        // 0.
        assertEquals(0, CzingDBDAO.queryRecentByImageId("-2").getMessageNum());
        ListView list = (ListView) a.findViewById(R.id.new_friend_listview);
        // Rows are built straight from the adapter without a layout pass. Position 0 is parent1's
        // and position 1 is teacher2's, so the later request is listed first.
        View parentRow = list.getAdapter().getView(0, null, list), teacherRow = list.getAdapter().getView(1, null, list);
        assertEquals("Zhang Min", ((TextView) parentRow.findViewById(R.id.main_tab_message_name_tv)).getText().toString());
        assertEquals("Li Qiang", ((TextView) teacherRow.findViewById(R.id.main_tab_message_name_tv)).getText().toString());
        // An unhandled request shows its agree button; once rejected, the button is GONE, as
        // checked at the end.
        assertEquals(View.VISIBLE, teacherRow.findViewById(R.id.agree).getVisibility());

        // Accepting must answer teacher2 with a subscribed presence, which await takes from
        // teacher2's box.
        teacherRow.findViewById(R.id.agree).performClick();
        assertNotNull(await(t2box, Presence.Type.subscribed));
        // Each poll builds the row afresh from the adapter, so it shows the state stored at that
        // moment and not that of the view made earlier.
        waitUntil("accepted", () -> "已同意".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.dispose)).getText().toString()));
        // After acceptance, the stored request's type is subscribed, and teacher2 must also appear
        // on the roster of the app's own connection.
        assertEquals("subscribed", CzingDBDAO.queryNewFriendById(Xmpp.jid("teacher2")).getType());
        waitUntil("friend on the roster", () -> Roster.getInstanceFor(CzingConnectionManager.getInstance().getConnection())
                .getEntry(Xmpp.jid("teacher2")) != null);

        // The reject button on the row built before acceptance still acts on parent1. Rejecting
        // first opens a confirmation dialog, and only its positive button carries the rejection
        // out.
        parentRow.findViewById(R.id.reject).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("rejected", () -> "已拒绝".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.dispose)).getText().toString()));
        // A rejected request is stored with the type unsubscribe.
        assertEquals("unsubscribe", CzingDBDAO.queryNewFriendById(Xmpp.jid("parent1")).getType());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.agree).getVisibility());
        // Only the test's own two connections are closed here; the app's session is not touched by
        // this method.
        t2.disconnect();
        p1.disconnect();
    }
}
