/*
 * Exercises the static methods of CzingDBDAO on the app's local tables under Robolectric. Rows go
 * in through insert, with ContentValues keyed by DataBaseHelper column names, and are read back
 * through the typed query methods. The tests also run NewFriendRunnable directly, and
 * FollowingsRunnable through a constructor loaded by name, on the test thread. The expected counts
 * show that the recent table starts with eight notice rows. They also show that recent,
 * followings, groups and group members replace a row when its key repeats instead of adding
 * another. Each test relies on starting from those initial rows only.
 */
package com.eltelix.edu.teacher.db;

import android.content.ContentValues;

import com.eltelix.edu.teacher.im.task.NewFriendRunnable;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.MemberBean;
import com.eltelix.edu.teacher.model.NewFriendBean;
import com.eltelix.edu.teacher.model.SyncBookBean;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CzingDBDAOTest {

    private static ContentValues recent(String fromId, String body, int count, String time) {
        // The display name is set to the sender id, and countNum holds the unread count.
        ContentValues v = new ContentValues();
        v.put(DataBaseHelper.recentCloums.fromId, fromId);
        v.put(DataBaseHelper.recentCloums.name, fromId);
        v.put(DataBaseHelper.recentCloums.msgBody, body);
        v.put(DataBaseHelper.recentCloums.msgType, Message.Type.chat.name());
        v.put(DataBaseHelper.recentCloums.countNum, count);
        v.put(DataBaseHelper.recentCloums.lastMsgTime, time);
        return v;
    }

    @Test
    public void conversationRowIsReplacedPerSenderAndListedNewestFirst() {
        CzingDBDAO.insert("recent", recent("a@chat.example", "hello", 1, "2026-01-01 10:00"));
        CzingDBDAO.insert("recent", recent("b@chat.example", "hi", 1, "2026-01-01 10:05"));
        CzingDBDAO.insert("recent", recent("a@chat.example", "again", 2, "2026-01-01 10:10"));

        List<CzingMessageBean> list = CzingDBDAO.queryRecent();
        // The list is ordered by last message time, newest first, so the 10:10 row leads.
        assertEquals(10, list.size()); // and the eight notice rows, after them
        assertEquals("a@chat.example", list.get(0).getFrom());
        assertEquals("again", list.get(0).getMessage());
        assertEquals(2, list.get(0).getMessageNum());
        assertEquals(Message.Type.chat, list.get(0).getType());

        assertEquals(1, CzingDBDAO.deleteRecentById("a@chat.example"));
        assertEquals("b@chat.example", CzingDBDAO.queryRecent().get(0).getFrom());
    }

    @Test
    public void noticeCountResetsWhenReadAndDeletedRowStaysHidden() {
        ContentValues v = new ContentValues();
        v.put(DataBaseHelper.recentCloums.countNum, 3);
        // Notice rows are addressed by their msgType, here "4".
        CzingDBDAO.update("recent", v, "msgType=?", new String[]{"4"});
        assertEquals(3, CzingDBDAO.queryRecentByMsgType("4").getMessageNum());
        // Type "4" always reports avatar id -7, whatever the update sets.
        assertEquals(-7, CzingDBDAO.queryRecentByMsgType("4").getAvatarId());

        ContentValues read = new ContentValues();
        read.put(DataBaseHelper.recentCloums.countNum, 0);
        // A count of 0 marks the notices as read while the row stays listed.
        CzingDBDAO.update("recent", read, "msgType=?", new String[]{"4"});
        assertEquals(0, CzingDBDAO.queryRecentByMsgType("4").getMessageNum());

        ContentValues deleted = new ContentValues();
        deleted.put(DataBaseHelper.recentCloums.countNum, -1);
        // A count of -1 hides the row from queryRecent, leaving 7 of the 8 notice rows, but the
        // lookup by type still returns it with -1.
        CzingDBDAO.update("recent", deleted, "msgType=?", new String[]{"4"});
        assertEquals(7, CzingDBDAO.queryRecent().size());
        assertEquals(-1, CzingDBDAO.queryRecentByMsgType("4").getMessageNum());
        // a type without a row has nothing to reset
        assertEquals(-1, CzingDBDAO.queryRecentByMsgType("13").getMessageNum());
    }

    @Test
    public void knownApplicantCountsUpTheSingleNewFriendRow() {
        ContentValues request = new ContentValues();
        request.put(DataBaseHelper.friendsRequestCloums.uid, "li@chat.example");
        request.put(DataBaseHelper.friendsRequestCloums.account, "li");
        request.put(DataBaseHelper.friendsRequestCloums.type, "unsubscribe");
        // The applicant already has a request row, stored as unsubscribe.
        CzingDBDAO.insert("friendsRequest", request);
        NewFriendBean bean = new NewFriendBean();
        bean.setUid("li@chat.example");
        bean.setType("subscribe");

        // Each run updates the existing request and adds one to the new-friend row in recent, so
        // two runs give a count of 2.
        new NewFriendRunnable(bean, true).run();
        new NewFriendRunnable(bean, true).run();

        // The type moves to subscribe, while the stored account "li" is kept.
        assertEquals("subscribe", CzingDBDAO.queryNewFriendById("li@chat.example").getType());
        assertEquals("li", CzingDBDAO.queryNewFriendById("li@chat.example").getAccount());
        assertEquals(9, CzingDBDAO.queryRecent().size()); // one row, beside the eight notice rows
        // The new-friend row is found by image id "-2".
        assertEquals(2, CzingDBDAO.queryRecentByImageId("-2").getMessageNum());
    }

    private static MemberBean member(String account) {
        MemberBean m = new MemberBean();
        m.setAccount(account);
        // The upper-case name tells the name apart from the account in the assertions.
        m.setuName(account.toUpperCase());
        return m;
    }

    private static void runFollowings(List<MemberBean> list, String type) throws Exception {
        // The class is loaded by name, and its (List, String) constructor is made accessible
        // before use.
        Constructor<?> c = Class.forName("com.eltelix.edu.teacher.im.task.FollowingsRunnable")
                .getDeclaredConstructor(List.class, String.class);
        c.setAccessible(true);
        ((Runnable) c.newInstance(list, type)).run();
    }

    @Test
    public void followListsAreStoredOncePerTypeAndPaged() throws Exception {
        List<MemberBean> followings = Arrays.asList(member("a"), member("b"), member("c"));
        runFollowings(followings, "0");
        // The second identical run adds nothing, so type "0" keeps three rows.
        runFollowings(followings, "0");
        runFollowings(Arrays.asList(member("a")), "1");

        // The arguments read as limit, offset and type; with a limit of 100 and offset 0, every
        // row of that type comes back in insertion order.
        List<MemberBean> page = CzingDBDAO.loadFollowersByPage(100, 0, "0");
        assertEquals(3, page.size());
        assertEquals("B", page.get(1).getuName());
        assertEquals(1, CzingDBDAO.loadFollowersByPage(100, 0, "1").size());
        // A type with no stored list gives an empty list.
        assertTrue(CzingDBDAO.loadFollowersByPage(100, 0, "2").isEmpty());
        // With a limit of 2 and offset 2, rows a, b and c give only c.
        List<MemberBean> second = CzingDBDAO.loadFollowersByPage(2, 2, "0");
        assertEquals(1, second.size());
        assertEquals("c", second.get(0).getAccount());
    }

    @Test
    public void friendsAreGroupedByLabelOfTheirType() {
        // Three rows have type "1". One has the literal troop name "null", and d has type "0".
        String[][] rows = {{"a@x", "teachers", "1"}, {"b@x", "null", "1"}, {"c@x", "teachers", "1"}, {"d@x", "teachers", "0"}};
        for (String[] r : rows) {
            ContentValues v = new ContentValues();
            v.put(DataBaseHelper.friendsCloums.account, r[0]);
            v.put(DataBaseHelper.friendsCloums.troopName, r[1]);
            v.put(DataBaseHelper.friendsCloums.ftype, r[2]);
            CzingDBDAO.insert("friends", v);
        }
        Map<String, List<MemberBean>> map = CzingDBDAO.queryfriends("1");
        // Only type "1" rows are grouped: a and c under "teachers" and b under "null", which makes
        // two groups.
        assertEquals(2, map.size());
        assertEquals(2, map.get("teachers").size());
        assertEquals("b@x", map.get("null").get(0).getXid());
        // The lookup by account ignores type, so d is found.
        assertEquals("teachers", CzingDBDAO.queryMemberById("d@x").getTroopName());
        // An unknown account gives null.
        assertNull(CzingDBDAO.queryMemberById("e@x"));
    }

    @Test
    public void syncBookFilterIgnoresEmptyValues() {
        String[][] rows = {{"2", "11", "pep", "Math 7A"}, {"2", "11", "bnu", "Math 7B"}, {"3", "12", "pep", "Physics"}};
        for (String[] r : rows) {
            ContentValues v = new ContentValues();
            v.put(DataBaseHelper.syncBookSvcCloums.phase, r[0]);
            v.put(DataBaseHelper.syncBookSvcCloums.subjectCode, r[1]);
            v.put(DataBaseHelper.syncBookSvcCloums.bookVersion, r[2]);
            v.put(DataBaseHelper.syncBookSvcCloums.syncBookName, r[3]);
            CzingDBDAO.insert("sync_book_svc", v);
        }
        // Empty strings disable their filter, so all three rows match.
        assertEquals(3, CzingDBDAO.querySyncBookByPhaseSubAndVersion("", "", "").size());
        // Filtering by version alone matches both "pep" rows across phases.
        assertEquals(2, CzingDBDAO.querySyncBookByPhaseSubAndVersion("", "", "pep").size());
        List<SyncBookBean> one = CzingDBDAO.querySyncBookByPhaseSubAndVersion("2", "11", "bnu");
        assertEquals(1, one.size());
        assertEquals("Math 7B", one.get(0).getSyncBookName());
        CzingDBDAO.deleteAll("sync_book_svc");
        // After deleteAll, null filters are accepted and give an empty list.
        assertTrue(CzingDBDAO.querySyncBookByPhaseSubAndVersion("", null, null).isEmpty());
    }

    private static void history(String msgId, String fromId, String type, int isSuccess, int extType) {
        ContentValues v = new ContentValues();
        v.put(DataBaseHelper.historyMsgCloums.msgId, msgId);
        v.put(DataBaseHelper.historyMsgCloums.fromId, fromId);
        v.put(DataBaseHelper.historyMsgCloums.msgBody, "body " + msgId);
        v.put(DataBaseHelper.historyMsgCloums.msgType, Message.Type.chat.name());
        v.put(DataBaseHelper.historyMsgCloums.type, type);
        v.put(DataBaseHelper.historyMsgCloums.isSuccess, isSuccess);
        v.put(DataBaseHelper.historyMsgCloums.extType, extType);
        // File messages (extType not 0) carry a file name and a status stored as the text "-1".
        if (extType != 0) {
            v.put(DataBaseHelper.historyMsgCloums.fileName, "a.png");
            v.put(DataBaseHelper.historyMsgCloums.fileStatus, "-1");
        }
        CzingDBDAO.insert("historyMsg", v);
    }

    @Test
    public void onlyOwnUnsentMessagesAreResent() {
        // The rows differ in type ("0" marks own messages), in success flag and in extType, so
        // each case of the resend query is covered.
        history("m1", "a@x", "0", 0, 0);
        history("m2", "a@x", "0", 1, 0);
        history("m3", "a@x", "1", 0, 0);
        history("m4", "b@x", "0", 0, 3);

        List<CzingMessageBean> failed = CzingDBDAO.queryHistoryMsgSendFail();
        // Only own, unsent rows qualify: m1 and m4. m2 was sent, and m3 is type "1".
        assertEquals(2, failed.size());
        assertEquals("m1", failed.get(0).getMessageId());
        assertTrue(failed.get(0).isMySend());
        // A plain text message has no file bean.
        assertNull(failed.get(0).getFileBean());
        assertEquals("a.png", failed.get(1).getFileBean().getFileName());
        // The stored text "-1" comes back as the number -1.
        assertEquals(-1, failed.get(1).getFileBean().getFileStatus());

        // Deleting by sender removes all three a@x rows whatever their state; m4 from b@x is left.
        assertEquals(3, CzingDBDAO.deleteHistoryById("a@x"));
        assertEquals(1, CzingDBDAO.queryHistoryMsgSendFail().size());
    }

    @Test
    public void groupsAndMembersAreKeptOncePerKey() {
        for (String name : new String[]{"Class 1", "Class 1 (renamed)"}) {
            ContentValues g = new ContentValues();
            g.put(DataBaseHelper.groupsCloums.id, "g1");
            g.put(DataBaseHelper.groupsCloums.name, name);
            g.put(DataBaseHelper.groupsCloums.type, "2");
            CzingDBDAO.insert("groups", g);
        }
        // Both inserts use id g1, so the renamed row replaces the first one.
        assertEquals(1, CzingDBDAO.queryGroups().size());
        assertEquals("Class 1 (renamed)", CzingDBDAO.queryGroupBeanById("g1").getName());
        // An id with no row gives null.
        assertNull(CzingDBDAO.queryGroupBeanById("g2"));

        for (String groupId : new String[]{"g1", "g2"}) {
            ContentValues m = new ContentValues();
            m.put(DataBaseHelper.groupMemberCloums.account, "wang");
            m.put(DataBaseHelper.groupMemberCloums.groupId, groupId);
            m.put(DataBaseHelper.groupMemberCloums.gNickName, "w-" + groupId);
            CzingDBDAO.insert("groupMember", m);
        }
        // Members are keyed by account and group, so one account in two groups is two rows, and
        // each group lists one.
        assertEquals(1, CzingDBDAO.getGroupMemebersByGroupId("g1").size());
        assertEquals("w-g2", CzingDBDAO.getGroupMemeberByAccountAndGroupId("wang", "g2").getgNickName());
        // An account not in the group gives null.
        assertNull(CzingDBDAO.getGroupMemeberByAccountAndGroupId("li", "g1"));
    }
}
