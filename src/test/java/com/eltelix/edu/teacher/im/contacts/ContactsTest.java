/*
 * Drives the follows, fans, visitors and friend-label screens under Robolectric, checking that the
 * social-service sync fills those lists without duplicates and that a label can be created,
 * opened, filled, renamed and deleted. Each test logs in through the base class and opens screens
 * with open, so every screen is torn down after the test. It polls with waitUntil wherever roster
 * or database work lands after the triggering call returns. The label tests first clear the server
 * rosters and make mutual friends, then wait until the roster has reached the local member table
 * before any screen is touched.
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
public class ContactsTest extends ContactsTestBase {

    /** The label list shows just the given label with one member, and its row opens that label's members. */
    private void onlyLabelOpensWithOneMember(String label) {
        FriendLabelActivity labels = open(FriendLabelActivity.class, new Intent(app(), FriendLabelActivity.class));
        ListView rows = (ListView) labels.findViewById(R.id.contract_friends_group_listview);
        // The adapter is filled after the screen loads, so the count is polled rather than read at
        // once.
        waitUntil("label listed", () -> rows.getAdapter().getCount() == 1);
        // The row text is the label name followed by its member count in brackets; a label Team
        // with one member reads Team(1).
        assertEquals(label + "(1)", rows.getAdapter().getItem(0));
        // The click goes through the list's item listener with a null view; the listener only
        // needs the position.
        rows.performItemClick(null, 0, 0);
        // next consumes the started intent and fails unless it targets the edit screen.
        Intent edit = next(labels, FriendLabelEditActivity.class);
        // The edit screen receives the label name and a serializable member list through these two
        // extras, so both must match the row that was tapped.
        assertEquals(label, edit.getStringExtra("lableName"));
        assertEquals(1, ((List<?>) edit.getSerializableExtra("memberBeans")).size());
    }

    /**
     * Only the social service is involved: follows are pulled on refresh, while fans, visitors and
     * group members come from the same sync.
     */
    @Test
    public void followsFansAndVisitorsComeFromTheSocialService() {
        // With im false no message service is created and no chat login is awaited.
        login("teacher1", "teach123", false);
        AttentionActivity follows = open(AttentionActivity.class, new Intent(app(), AttentionActivity.class));
        // Nothing has been synced yet, so the empty view is showing before the refresh.
        assertEquals(View.VISIBLE, follows.findViewById(R.id.contract_friends_nodata).getVisibility());
        ExpandableListView list = (ExpandableListView) follows.findViewById(R.id.elist);
        // Calling the pull-to-refresh callback directly, with no layout, starts the same sync a
        // user's pull would.
        follows.onBGARefreshLayoutBeginRefreshing(null);
        waitUntil("follows synced", () -> members(list) == 1);
        assertNotNull(memberRow(list, "teacher2"));
        assertEquals(View.GONE, follows.findViewById(R.id.contract_friends_nodata).getVisibility());

        // Fans and visitors are read straight after opening, without polling, because the sync
        // that filled follows has already stored them.
        ExpandableListView fans = (ExpandableListView) open(FansActivity.class, new Intent(app(), FansActivity.class)).findViewById(R.id.elist);
        assertEquals(2, members(fans));
        assertNotNull(memberRow(fans, "parent1"));
        ExpandableListView visitors = (ExpandableListView) open(VisitorActivity.class, new Intent(app(), VisitorActivity.class)).findViewById(R.id.elist);
        assertEquals(2, members(visitors));

        // Group member rows are written separately from the follower lists, so they get their own
        // wait.
        waitUntil("group members synced", () -> CzingDBDAO.getGroupMemeberByAccountAndGroupId("parent1", "g2") != null);
        assertEquals("Wei's mum", CzingDBDAO.getGroupMemeberByAccountAndGroupId("parent1", "g2").getgNickName());
        assertEquals("2", CzingDBDAO.queryGroupBeanById("g2").getType());

        // a second sync adds no duplicates
        new CloudServiceRunnable(follows, "teacher1").run();
        // drain lets anything the second run handed to the single task queue finish before the
        // rows are counted.
        drain();
        // The counts stay at two and one, the sizes the fans and follows screens showed after the
        // first sync; a second sync that inserted again would double them.
        assertEquals(2, CzingDBDAO.loadFollowersByPage(100, 0, "1").size());
        assertEquals(1, CzingDBDAO.loadFollowersByPage(100, 0, "0").size());
    }

    /**
     * Creates a label through the three-screen flow (list, pick friends, name and save) and checks
     * it both locally and on the server.
     */
    @Test
    public void labelIsCreatedFromPickedFriends() throws Exception {
        // Clearing the rosters first keeps friendships and groups left by earlier tests out of
        // this one.
        Xmpp.clearRosters("teacher1", "teacher2", "parent1");
        // The friendship is made before login so the roster fetched at login already holds
        // teacher2.
        befriend("teacher1", "teacher2");
        login("teacher1", "teach123", true);
        waitUntil("roster stored", () -> CzingDBDAO.queryMemberById(Xmpp.jid("teacher2")) != null);
        FriendLabelActivity labels = open(FriendLabelActivity.class, new Intent(app(), FriendLabelActivity.class));
        // The empty view becoming visible means the label list has finished loading and holds no
        // label.
        waitUntil("labels loaded", () -> labels.findViewById(R.id.contract_friends_nodata).getVisibility() == View.VISIBLE);
        // On the empty label list the action button starts the create screen, which next checks
        // below.
        labels.findViewById(R.id.more).performClick();

        FriendLabelCreateActivity create = open(FriendLabelCreateActivity.class, next(labels, FriendLabelCreateActivity.class));
        ExpandableListView list = (ExpandableListView) create.findViewById(R.id.elist);
        waitUntil("friends loaded", () -> memberRow(list, "teacher2") != null);
        // Pressing the action button before any friend is picked only shows a toast; the test
        // checks this before picking.
        create.findViewById(R.id.more).performClick();
        assertEquals(create.getString(R.string.contract_friend_group_member_selecter), ShadowToast.getTextOfLatestToast());
        // Tapping the row selects teacher2 for the new label.
        memberRow(list, "teacher2").performClick();
        create.findViewById(R.id.more).performClick();

        FriendLabelSaveActivity save = open(FriendLabelSaveActivity.class, next(create, FriendLabelSaveActivity.class));
        // Saving without a name is refused with a toast.
        save.findViewById(R.id.more).performClick();
        assertEquals(save.getString(R.string.contract_friend_group_labelname), ShadowToast.getTextOfLatestToast());
        ((EditText) save.findViewById(R.id.contract_friends_save_member)).setText("Colleagues");
        // With the name typed, the second press saves; the save finishes asynchronously and then
        // returns to the label list.
        save.findViewById(R.id.more).performClick();
        waitUntil("label saved", () -> shadowOf(save).peekNextStartedActivity() != null);
        next(save, FriendLabelActivity.class);
        // The label name is stored both as the member's troop name in the local table and as the
        // group of the roster entry on the app's own connection.
        assertEquals("Colleagues", troop("teacher2"));
        assertEquals("Colleagues", Roster.getInstanceFor(CzingConnectionManager.getInstance().getConnection())
                .getEntry(Xmpp.jid("teacher2")).getGroups().get(0).getName());

        onlyLabelOpensWithOneMember("Colleagues");
    }

    @Test
    public void labelWithBracketsInItsNameOpensWithItsMembers() throws Exception {
        Xmpp.clearRosters("teacher1", "teacher2", "parent1");
        befriend("teacher1", "teacher2");
        login("teacher1", "teach123", true);
        waitUntil("roster stored", () -> CzingDBDAO.queryMemberById(Xmpp.jid("teacher2")) != null);
        // Run on the test thread, this puts teacher2 under a label whose name contains brackets,
        // before the label screen opens.
        new UpdateRosterRunnable(app(), member("teacher2", "Li Qiang", "Class (A)"), "null", 2).run();

        // The row then reads Class (A)(1), so the screen must still pass on the full name,
        // brackets included, rather than cut it at the first bracket.
        onlyLabelOpensWithOneMember("Class (A)");
    }

    /**
     * Walks one label through its whole life on the edit screen: add a member through the picker,
     * rename, take a member out, then delete the label.
     */
    @Test
    public void labelGetsMembersIsRenamedAndDeleted() throws Exception {
        Xmpp.clearRosters("teacher1", "teacher2", "parent1");
        befriend("teacher1", "teacher2");
        befriend("teacher1", "parent1");
        login("teacher1", "teach123", true);
        waitUntil("roster stored", () -> CzingDBDAO.queryMemberById(Xmpp.jid("parent1")) != null
                && CzingDBDAO.queryMemberById(Xmpp.jid("teacher2")) != null);
        // The label is set directly, so the edit screen starts with teacher2 as its only member.
        new UpdateRosterRunnable(app(), member("teacher2", "Li Qiang", "Team"), "null", 2).run();
        assertEquals("Team", troop("teacher2"));

        // The intent is built as the label list builds it: the name plus that label's members from
        // the map queryfriends returns, keyed by label name.
        Intent intent = new Intent(app(), FriendLabelEditActivity.class).putExtra("lableName", "Team")
                .putExtra("memberBeans", new java.util.ArrayList<>(CzingDBDAO.queryfriends("1").get("Team")));
        FriendLabelEditActivity edit = open(FriendLabelEditActivity.class, intent);
        ListView rows = (ListView) edit.findViewById(R.id.label_edit_listview);
        assertEquals(1, rows.getCount());

        edit.findViewById(R.id.label_edit_add).performClick();
        // The add button starts the picker for a result; the request is kept so the result can be
        // matched back to it.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        FriendLabelAddMemberActivity picker = open(FriendLabelAddMemberActivity.class, pick.intent);
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.elist);
        waitUntil("friends loaded", () -> memberRow(list, "parent1") != null);
        // Friends already in the label are shown but cannot be picked.
        assertFalse(memberRow(list, "teacher2").isEnabled()); // already in the label
        memberRow(list, "parent1").performClick();
        picker.findViewById(R.id.more).performClick();
        // The picker's result code and intent are handed to the edit screen by hand, paired with
        // the original request, since the two screens were built separately.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Both the stored troop name and the on-screen list are polled, because the list refreshes
        // after the database write.
        waitUntil("member added", () -> "Team".equals(troop("parent1")) && rows.getCount() == 2);

        ((EditText) edit.findViewById(R.id.label_edit_name)).setText("Staff");
        // Saving a new name relabels every member, so both rows must move from Team to Staff.
        edit.findViewById(R.id.more).performClick();
        waitUntil("renamed", () -> "Staff".equals(troop("parent1")) && "Staff".equals(troop("teacher2")) && rows.getCount() == 2);

        rows.performItemClick(null, 0, 0);
        // Tapping a member row asks for confirmation; the positive button takes that member out of
        // the label.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("member taken out", () -> rows.getCount() == 1);

        edit.findViewById(R.id.label_edit_delete).performClick();
        // Deleting the label also needs confirmation and then finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Afterwards every friend sits under the key null, the group for friends with no label, so
        // Staff is gone from the map.
        waitUntil("label deleted", () -> edit.isFinishing() && CzingDBDAO.queryfriends("1").keySet().equals(java.util.Collections.singleton("null")));
        RosterEntry e = Roster.getInstanceFor(CzingConnectionManager.getInstance().getConnection()).getEntry(Xmpp.jid("teacher2"));
        // On the server the entry loses its group as well as locally.
        assertTrue(e.getGroups().isEmpty());
    }
}
