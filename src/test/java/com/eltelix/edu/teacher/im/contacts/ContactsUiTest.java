/*
 * Exercises the contacts screens through their UI under Robolectric: the contacts tab listing
 * friends and chat rooms and removing a friend by long press, keyword search for users, the
 * profile page's friend-request and chat calls, renaming and moving a friend, and the group info
 * screen. Where it can, each test reaches a screen as a user would, by checking a tab, clicking a
 * row or button and taking the started intent with next. Effects on the server are checked through
 * the roster of the app's own connection or of a second login. The page helper calls the profile
 * page's script bridge by reflection, as the page's own script would.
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
public class ContactsUiTest extends ContactsTestBase {
    /**
     * Checks the contacts tab end to end: friends and rooms are listed, a room opens its chat, the
     * fans row and local search work, and a long press removes a friend on the server.
     */
    @Test
    public void contactsTabListsFriendsAndRoomsAndRemovesAFriend() throws Exception {
        Xmpp.clearRosters("teacher1", "teacher2");
        befriend("teacher1", "teacher2");
        login("teacher1", "teach123", true);
        // The tab is opened only once both groups are stored, so the room list is complete when
        // read.
        waitUntil("groups stored", () -> CzingDBDAO.queryGroups().size() == 2);
        MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class));
        ((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.main_tab_contacts);
        // Idling runs the tab switch, which adds the contacts fragment.
        shadowOf(main.getMainLooper()).idle();
        View tab = main.getSupportFragmentManager()
                .findFragmentByTag("com.eltelix.edu.teacher.im.fragment.ContractFriendsFragment").getView();
        ExpandableListView friends = (ExpandableListView) tab.findViewById(R.id.elist);
        waitUntil("friend listed", () -> memberRow(friends, "teacher2") != null);

        ExpandableListView rooms = (ExpandableListView) tab.findViewById(R.id.contract_friends_groups);
        ExpandableListAdapter qun = rooms.getExpandableListAdapter();
        // The order of the two room groups is not fixed, so the index of the group with this title
        // is found and the other group is taken as 1 minus it.
        int interest = "学习兴趣".equals(qun.getGroup(0).toString()) ? 0 : 1;
        assertEquals(1, qun.getChildrenCount(interest));
        assertEquals(1, qun.getChildrenCount(1 - interest));
        // Tapping the room's row opens its chat.
        qun.getChildView(interest, 0, true, null, rooms).performClick();
        Intent chat = next(main, ChatActivity.class);
        // A room chat carries type 0, the same value used further down when a room chat is opened
        // directly.
        assertEquals(0, chat.getIntExtra("type", -1));
        // The room id is qz_ plus the group id at the conference domain, so group g1 gives qz_g1
        // at that domain.
        assertEquals("qz_g1@" + ImCommonConstants.CONFERENCE_DOMAIN,
                ((MemberBean) chat.getSerializableExtra("memberBean")).getXid());

        // This row of the tab opens the fans screen.
        tab.findViewById(R.id.contract_friends_group_ll3).performClick();
        next(main, FansActivity.class);
        tab.findViewById(R.id.friends_main_search).performClick();
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the slide-up ends
        // The search screen starts only once the slide-up has ended, which is why the clock was
        // advanced first.
        SearchLocalFriendActivity find = open(SearchLocalFriendActivity.class, next(main, SearchLocalFriendActivity.class));
        ((EditText) find.findViewById(R.id.search_local_et)).setText("teacher2");
        // Setting the text filters the local friends at once, so the single hit is read without
        // waiting.
        ListView hits = (ListView) find.findViewById(R.id.search_local_lv);
        assertEquals(1, hits.getCount());
        hits.performItemClick(null, 0, 0);
        // The hit opens a chat whose message bean comes from teacher2's id.
        assertEquals(Xmpp.jid("teacher2"), ((CzingMessageBean) next(find, ChatActivity.class).getSerializableExtra("messageBean")).getFrom());

        // A one-second hold on the laid-out row triggers the long press that asks to delete the
        // friend.
        touch(friends, "teacher2", 1000);
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the friend by account.
        assertEquals("删除好友 teacher2？", shadowOf(delete).getMessage().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the stored friends and the on-screen list must end up empty.
        waitUntil("friend removed", () -> CzingDBDAO.queryfriends("1").isEmpty() && members(friends) == 0);
        // The entry is also gone from the roster of the app's own connection.
        assertNull(Roster.getInstanceFor(CzingConnectionManager.getInstance().getConnection()).getEntry(Xmpp.jid("teacher2")));
    }

    /**
     * Searches for users by keyword from the more tab, opens a profile from a result and checks
     * that paging stops after one page.
     */
    @Test
    public void searchFindsUsersByKeywordAndOpensAProfile() {
        // Search goes through the web service only, so no chat login is needed.
        login("teacher1", "teach123", false);
        MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class));
        ((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.main_tab_more);
        ListView more = (ListView) main.findViewById(R.id.main_more_list);
        // The menu item is found by its text and clicked, with its position passed as both
        // position and id.
        for (int i = 0; i < more.getCount(); i++) {
            if ("查找好友".equals(more.getItemAtPosition(i))) {
                more.performItemClick(null, i, i);
            }
        }
        SearchFriendActivity search = open(SearchFriendActivity.class, next(main, SearchFriendActivity.class));
        search.findViewById(R.id.search_btn).performClick();
        // An empty search only shows a toast and does not query.
        assertEquals("输入信息不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_panel_search_et)).setText("teach");
        search.findViewById(R.id.search_btn).performClick();
        ListView results = (ListView) search.findViewById(R.id.scroll_view);
        // The keyword teach gives two results; the second row is the one checked.
        waitUntil("results", () -> results.getAdapter().getCount() == 2);
        // The row is built from the adapter, so its click handler is the adapter's own.
        View row = results.getAdapter().getView(1, null, results);
        assertEquals("Li Qiang", ((TextView) row.findViewById(R.id.friend_search_name_tv)).getText().toString());
        row.performClick();
        // The profile intent is read from the application's started intents rather than from the
        // search screen's.
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddFriendsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("teacher2", profile.getStringExtra("mAccount"));
        // Opened from search, the profile is in add-friend mode.
        assertTrue(profile.getBooleanExtra("isAddFriend", false));

        search.onLoadMore(); // one page only: nothing more is asked for
        // Idling runs any load the call posted, so the unchanged count shows nothing was appended.
        shadowOf(search.getMainLooper()).idle();
        assertEquals(2, results.getAdapter().getCount());
    }

    /** The page's IMUserInfo object, as the page calls it. */
    private static void page(AddFriendsActivity a, String call) throws Exception {
        // Reaches the Cordova web view through the activity's field appView, then the engine's
        // field webView.
        Object engine = ((org.apache.cordova.CordovaWebView) ReflectionHelpers.getField(a, "appView")).getEngine();
        // The page's interface registered under IMUserInfo is fetched from the shadow web view.
        Object js = shadowOf((android.webkit.WebView) ReflectionHelpers.getField(engine, "webView")).getJavascriptInterface("IMUserInfo");
        // The named public method takes no arguments; setAccessible lets the call go through even
        // when the interface class itself is not public.
        Method m = js.getClass().getMethod(call);
        m.setAccessible(true);
        m.invoke(js);
        // Idling runs whatever the call posted to the main thread, such as a toast, a dialog or a
        // new screen.
        shadowOf(a.getMainLooper()).idle();
    }

    /**
     * Sends a friend request from a profile, has parent2 accept it on a second connection, then
     * checks the tab, a repeated request, the chat call and the chat call on one's own profile.
     */
    @Test
    public void profileSendsAFriendRequestAndTheAcceptedFriendIsListed() throws Exception {
        Xmpp.clearRosters("teacher1", "parent2");
        login("teacher1", "teach123", true);
        // The contacts tab is opened first so that the new friend can be seen arriving there.
        ExpandableListView friends = (ExpandableListView) contactsTab().findViewById(R.id.elist);
        // Presences received by parent2's login are collected in this queue, which await then
        // reads.
        BlockingQueue<Presence> box = Xmpp.box();
        XMPPTCPConnection p2 = Xmpp.login("parent2", box);
        Intent intent = new Intent(app(), AddFriendsActivity.class).putExtra("mAccount", "parent2").putExtra("isAddFriend", true);
        AddFriendsActivity a = open(AddFriendsActivity.class, intent);
        android.webkit.WebView web = ReflectionHelpers.getField(((org.apache.cordova.CordovaWebView) ReflectionHelpers.getField(a, "appView")).getEngine(), "webView");
        // The profile loads a local page whose fragment carries the account, followed by two
        // zeros.
        assertEquals("file:///android_asset/www_v2/html/im/main.html#/personal/parent2/0/0", shadowOf(web).getLastLoadedUrl());

        page(a, "addFriend");
        waitUntil("request sent", () -> a.getString(R.string.send_successful).equals(ShadowToast.getTextOfLatestToast()));
        // The request must reach parent2 as a subscribe presence from teacher1.
        Presence request = await(box, Presence.Type.subscribe);
        assertNotNull("no request", request);
        assertTrue(request.getFrom().startsWith(Xmpp.jid("teacher1")));
        Presence ok = new Presence(Presence.Type.subscribed);
        ok.setTo(Xmpp.jid("teacher1"));
        // parent2 grants the subscription, after which the friend should show on the tab.
        p2.sendStanza(ok);
        waitUntil("friend listed", () -> memberRow(friends, "parent2") != null);
        p2.disconnect();
        page(a, "addFriend"); // a friend now: no second request
        // Once they are friends, the page's call shows an alert instead of sending.
        assertEquals(a.getString(R.string.This_user_is_already_your_friend), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        page(a, "chat");
        Intent chat = next(a, ChatActivity.class);
        // The chat screen receives the friend's bare account as userId.
        assertEquals("parent2", chat.getStringExtra("userId"));

        // A copy of the intent for one's own account; its chat call only shows a toast and starts
        // no screen.
        AddFriendsActivity self = open(AddFriendsActivity.class, new Intent(intent).putExtra("mAccount", "teacher1"));
        page(self, "chat");
        assertEquals(self.getString(R.string.Cant_chat_with_yourself), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(self).getNextStartedActivity());
    }

    /**
     * Renames a friend and moves them to another label from the dialog their row opens, then
     * checks both changes in the roster the server keeps.
     */
    @Test
    public void friendIsRenamedAndMovedFromTheirRow() throws Exception {
        Xmpp.clearRosters("teacher1", "parent1");
        befriend("teacher1", "parent1");
        login("teacher1", "teach123", true);
        ExpandableListView friends = (ExpandableListView) contactsTab().findViewById(R.id.elist);
        waitUntil("friend listed", () -> memberRow(friends, "parent1") != null);

        // Item 0 of the row's dialog sets the display name and item 1 sets the label.
        edit(friends, 0, "Min");
        // The row's first child shows the display name, so the new name must appear there along
        // with the success toast.
        waitUntil("renamed", () -> "Min".equals(((TextView) ((android.view.ViewGroup) memberRow(friends, "parent1")).getChildAt(0)).getText().toString())
                && app().getString(R.string.contract_friend_update_success).equals(ShadowToast.getTextOfLatestToast()));
        edit(friends, 1, "Parents");
        // Once moved, parent1 is the only friend, so child 0 of group 0 is that friend.
        waitUntil("moved", () -> "Parents".equals(((MemberBean) friends.getExpandableListAdapter().getChild(0, 0)).getTroopName()));

        XMPPTCPConnection t1 = Xmpp.login("teacher1", null); // the roster as the server keeps it
        Roster roster = Roster.getInstanceFor(t1);
        // reloadAndWait fetches the roster from the server before the entry is read.
        roster.reloadAndWait();
        RosterEntry e = roster.getEntry(Xmpp.jid("parent1"));
        assertEquals("Min", e.getName());
        assertEquals("Parents", e.getGroups().get(0).getName());
        t1.disconnect();
    }

    /** Taps parent1's row, picks the item and confirms the text typed. */
    private static void edit(ExpandableListView friends, int item, String text) {
        // A tap with no hold opens the row's list of actions.
        touch(friends, "parent1", 0);
        // Picking an item opens a second dialog for the text, which becomes the latest dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(text);
        // The input dialog's view is the EditText itself; the positive button sends the change.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens a room's info screen from its chat and checks its members, setting my group nickname,
     * opening another member's profile, clearing history, the intro screen and an unknown group.
     */
    @Test
    public void groupInfoShowsMembersSetsMyNicknameClearsHistoryAndOpensIntro() throws Exception {
        login("teacher1", "teach123", false);
        // Run on the test thread, the sync stores the groups and their members without the message
        // service.
        new CloudServiceRunnable(app(), "teacher1").run();
        waitUntil("members stored", () -> CzingDBDAO.getGroupMemebersByGroupId("g1").size() == 2);
        String room = "qz_g1@" + ImCommonConstants.CONFERENCE_DOMAIN;
        // One stored room message gives the clear action something to delete.
        ContentValues msg = new ContentValues();
        msg.put(DataBaseHelper.historyMsgCloums.fromId, room);
        msg.put(DataBaseHelper.historyMsgCloums.msgBody, "hello");
        msg.put(DataBaseHelper.historyMsgCloums.msgType, "groupchat");
        msg.put(DataBaseHelper.historyMsgCloums.type, "1");
        CzingDBDAO.insert("historyMsg", msg);

        // A room bean with a display name and the room id, as the room list passes to a chat.
        MemberBean roomBean = member(null, "Math teachers", null);
        roomBean.setXid(room);
        ChatActivity chat = open(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("type", 0).putExtra("memberBean", roomBean));
        chat.findViewById(R.id.chat_info).performClick(); // the room's info, as a room chat opens it
        Intent intent = next(chat, GroupChatInfoActivity.class);
        // The info screen is opened for the logged-in account.
        assertEquals("teacher1", intent.getStringExtra("ACCOUNT"));
        GroupChatInfoActivity a = open(GroupChatInfoActivity.class, intent);
        GridView grid = (GridView) a.findViewById(R.id.gc_info_member_gv);
        assertEquals(2, grid.getAdapter().getCount());
        // My group nickname is shown from my stored member row.
        assertEquals("Ms Wang", ((TextView) a.findViewById(R.id.gnick_name)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.gc_gnickname_rl).getVisibility());

        a.findViewById(R.id.gc_gnickname_rl).performClick();
        // The nickname dialog is a MaterialDialog, so it is read from the generic dialog shadow
        // rather than the alert one.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.getCustomView().findViewById(R.id.et_my_gnickname)).setText("Wang laoshi");
        // Confirming saves the typed nickname to the label and to the stored member row.
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("nickname saved", () -> "Wang laoshi".equals(((TextView) a.findViewById(R.id.gnick_name)).getText().toString()));
        GroupMemberBean me = CzingDBDAO.getGroupMemeberByAccountAndGroupId("teacher1", "g1");
        assertEquals("Wang laoshi", me.getgNickName());

        // The grid's order is not fixed, so teacher2's cell is found before clicking.
        int other = "teacher2".equals(((GroupMemberBean) grid.getAdapter().getItem(0)).getAccount()) ? 0 : 1;
        grid.performItemClick(null, other, other);
        Intent profile = next(a, AddFriendsActivity.class);
        assertEquals("teacher2", profile.getStringExtra("mAccount"));

        a.findViewById(R.id.gc_info_clear_rl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the clear and its broadcast run after confirmation.
        shadowOf(a.getMainLooper()).idle();
        // Deleting again and getting 0 shows no history rows for the room were left.
        assertEquals(0, CzingDBDAO.deleteHistoryById(room));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.eltelix.im.parent.action.clearHistory".equals(i.getAction())));

        a.findViewById(R.id.gc_info_intro_rl).performClick();
        MainEventActivity intro = open(MainEventActivity.class, next(a, MainEventActivity.class));
        // The intro screen is titled with the room name passed from the chat.
        assertEquals("Math teachers", ((TextView) intro.findViewById(R.id.title)).getText().toString());

        // With a group id that is not stored, the info screen finishes as soon as it opens.
        GroupChatInfoActivity unknown = open(GroupChatInfoActivity.class, new Intent(intent).putExtra("GID", "g9"));
        assertTrue(unknown.isFinishing());
    }
}
