/*
 * Static data access for the app's local SQLite tables: recent conversations, message history,
 * friends and friend requests, followings, groups and members, textbooks and downloads. Each call
 * fetches the shared SQLiteTemplate over the DBManager database and hands it SQL with '?'
 * arguments plus a RowMapper that copies named cursor columns into a bean. Values are always bound
 * as arguments. Only table and column names, which come from DataBaseHelper constants, enter the
 * SQL text. Single-row lookups use queryForObject, and lists come back in _id order unless stated
 * otherwise.
 */
package com.eltelix.edu.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.eltelix.edu.teacher.download.DownloadBean;
import com.eltelix.edu.teacher.model.BookVersionBean;
import com.eltelix.edu.teacher.model.BookVersionMapper;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.CzingMessageBeanRowMapper;
import com.eltelix.edu.teacher.model.GroupMemberBean;
import com.eltelix.edu.teacher.model.GroupsBean;
import com.eltelix.edu.teacher.model.MemberBean;
import com.eltelix.edu.teacher.model.NewFriendBean;
import com.eltelix.edu.teacher.model.SyncBookBean;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static access to the local tables (see DataBaseHelper).
 */
public class CzingDBDAO {

	/**
	 * Fetched on every call rather than cached, so the DAO follows whatever DBManager.getInstance
	 * returns. DBManager replaces that instance when the application instance changes.
	 */
	private static SQLiteTemplate template() {
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false);
	}

	/**
	 * Looks columns up by name, so the mappers work with SELECT * whatever the column order of the
	 * table.
	 */
	private static String str(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	private static int integer(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	public static long insert(String table, ContentValues values) {
		return template().insert(table, values);
	}

	public static int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return template().update(table, values, whereClause, whereArgs);
	}

	public static int delete(String table, String whereClause, String[] whereArgs) {
		return template().delete(table, whereClause, whereArgs);
	}

	/**
	 * A null where clause removes every row of the named table.
	 */
	public static int deleteAll(String table) {
		return template().delete(table, null, null);
	}

	// ---------------- recent ----------------

	private static final SQLiteTemplate.RowMapper<CzingMessageBean> RECENT_MAPPER =
			new SQLiteTemplate.RowMapper<CzingMessageBean>() {
				@Override
				public CzingMessageBean mapRow(Cursor c, int index) {
					// One mapper serves every recent-row query; each of them selects *, so each
					// column read here is present.
					CzingMessageBean cmb = new CzingMessageBean();
					cmb.set_id(str(c, DataBaseHelper.recentCloums._id));
					cmb.setFrom(str(c, DataBaseHelper.recentCloums.fromId));
					cmb.setFromNick(str(c, DataBaseHelper.recentCloums.name));
					cmb.setMessage(str(c, DataBaseHelper.recentCloums.msgBody));
					cmb.setExtType(integer(c, DataBaseHelper.recentCloums.extType));
					// imageId and countNum are read as ints, and countNum becomes the bean's
					// message count.
					cmb.setAvatarId(integer(c, DataBaseHelper.recentCloums.imageId));
					cmb.setMessageNum(integer(c, DataBaseHelper.recentCloums.countNum));
					cmb.setReceiveTime(str(c, DataBaseHelper.recentCloums.lastMsgTime));
					// msgType holds the name of a Smack Message.Type. chat and groupchat are
					// matched by name; any other stored text, or null, becomes normal.
					String msgType = str(c, DataBaseHelper.recentCloums.msgType);
					if (Message.Type.chat.name().equals(msgType)) {
						cmb.setType(Message.Type.chat);
					} else if (Message.Type.groupchat.name().equals(msgType)) {
						cmb.setType(Message.Type.groupchat);
					} else {
						cmb.setType(Message.Type.normal);
					}
					return cmb;
				}
			};

	/**
	 * The conversation list, newest first. Rows whose count is -1 (deleted notice rows) are left out.
	 */
	public static List<CzingMessageBean> queryRecent() {
		// Ties on lastMsgTime are broken by the higher _id, so of two rows with the same time the
		// one inserted later comes first.
		return template().queryForList(RECENT_MAPPER,
				"SELECT * FROM recent WHERE countNum <> -1 ORDER BY lastMsgTime DESC, _id DESC", null);
	}

	/**
	 * The recent row of a notice type. With no such row the bean carries count -1 (nothing to reset).
	 */
	public static CzingMessageBean queryRecentByMsgType(String msgType) {
		CzingMessageBean cmb = template().queryForObject(RECENT_MAPPER,
				"SELECT * FROM recent WHERE msgType = ?", new String[]{msgType});
		// A null result means no row has this type. An empty bean with count -1 is returned
		// instead, so callers read getMessageNum without a null check, and -1 is the same marker
		// queryRecent skips.
		if (cmb == null) {
			cmb = new CzingMessageBean();
			cmb.setMessageNum(-1);
		}
		return cmb;
	}

	/**
	 * The recent row with this imageId, or null.
	 */
	public static CzingMessageBean queryRecentByImageId(String imageId) {
		return template().queryForObject(RECENT_MAPPER,
				"SELECT * FROM recent WHERE imageId = ?", new String[]{imageId});
	}

	/**
	 * Removes only the conversation row for this partner or room; its messages in historyMsg stay
	 * until deleteHistoryById runs.
	 */
	public static int deleteRecentById(String fromId) {
		return delete("recent", DataBaseHelper.recentCloums.fromId + "=?", new String[]{fromId});
	}

	// ---------------- historyMsg ----------------

	/**
	 * This user's messages not sent successfully, oldest first.
	 */
	public static List<CzingMessageBean> queryHistoryMsgSendFail() {
		// Both conditions must hold. type is compared with the text '0', and _id order replays the
		// failures in the order they were stored.
		return template().queryForList(new CzingMessageBeanRowMapper(),
				"SELECT * FROM historyMsg WHERE isSuccess = 0 AND type = '0' ORDER BY _id", null);
	}

	/**
	 * The chat history with one partner (or room), oldest first.
	 */
	public static List<CzingMessageBean> queryHistoryById(String fromId) {
		return template().queryForList(new CzingMessageBeanRowMapper(),
				"SELECT * FROM historyMsg WHERE fromId = ? ORDER BY _id", new String[]{fromId});
	}

	/**
	 * Deletes the chat history with one partner (or room); returns the number of rows deleted.
	 */
	public static int deleteHistoryById(String fromId) {
		return delete("historyMsg", DataBaseHelper.historyMsgCloums.fromId + "=?", new String[]{fromId});
	}

	/**
	 * Stored messages whose text contains the keyword, newest first.
	 */
	public static List<CzingMessageBean> searchHistoryMsg(String keyword) {
		// The keyword is bound wrapped in '%', so it matches anywhere in msgBody. For example,
		// 'exam' binds '%exam%' and matches 'the exam is at ten'. SQLite LIKE ignores case for
		// ASCII letters by default.
		return template().queryForList(new CzingMessageBeanRowMapper(),
				"SELECT * FROM historyMsg WHERE msgBody LIKE ? ORDER BY _id DESC", new String[]{"%" + keyword + "%"});
	}

	// ---------------- friends / requests / followings ----------------

	private static final SQLiteTemplate.RowMapper<MemberBean> FRIEND_MAPPER =
			new SQLiteTemplate.RowMapper<MemberBean>() {
				@Override
				public MemberBean mapRow(Cursor c, int index) {
					MemberBean bean = new MemberBean();
					bean.setAccount(str(c, DataBaseHelper.friendsCloums.account));
					// The JID is taken to be the account, so both fields of the bean carry the
					// same value.
					bean.setXid(bean.getAccount());
					bean.setuName(str(c, DataBaseHelper.friendsCloums.nickName));
					bean.setTroopName(str(c, DataBaseHelper.friendsCloums.troopName));
					bean.setAvatar(str(c, DataBaseHelper.friendsCloums.image));
					return bean;
				}
			};

	/**
	 * Friends of this ftype grouped by label (troopName; "null" for none).
	 */
	public static Map<String, List<MemberBean>> queryfriends(String ftype) {
		List<MemberBean> list = template().queryForList(FRIEND_MAPPER,
				"SELECT * FROM friends WHERE ftype = ? ORDER BY _id", new String[]{ftype});
		// A HashMap keeps no label order, while the members inside each list keep the _id order of
		// the query.
		Map<String, List<MemberBean>> map = new HashMap<String, List<MemberBean>>();
		for (MemberBean bean : list) {
			// String.valueOf turns a null troopName into the text 'null', which avoids a null key.
			// For example, rows labelled A, null, A give key A with two members and key 'null'
			// with one.
			String key = String.valueOf(bean.getTroopName());
			List<MemberBean> members = map.get(key);
			if (members == null) {
				members = new ArrayList<MemberBean>();
				map.put(key, members);
			}
			members.add(bean);
		}
		return map;
	}

	/**
	 * The friend with this JID, or null.
	 */
	public static MemberBean queryMemberById(String account) {
		return template().queryForObject(FRIEND_MAPPER,
				"SELECT * FROM friends WHERE account = ?", new String[]{account});
	}

	private static final SQLiteTemplate.RowMapper<NewFriendBean> NEW_FRIEND_MAPPER =
			new SQLiteTemplate.RowMapper<NewFriendBean>() {
				@Override
				public NewFriendBean mapRow(Cursor c, int index) {
					NewFriendBean bean = new NewFriendBean();
					bean.setUid(str(c, DataBaseHelper.friendsRequestCloums.uid));
					bean.setAccount(str(c, DataBaseHelper.friendsRequestCloums.account));
					bean.setNickName(str(c, DataBaseHelper.friendsRequestCloums.nickName));
					bean.setAvatar(str(c, DataBaseHelper.friendsRequestCloums.image));
					bean.setType(str(c, DataBaseHelper.friendsRequestCloums.type));
					return bean;
				}
			};

	/**
	 * Friends (one row each) whose nick name or JID contains the keyword.
	 */
	public static List<MemberBean> searchFriends(String keyword) {
		// One pattern is bound twice, once for each LIKE. GROUP BY account folds an account stored
		// under several labels into a single result row.
		String like = "%" + keyword + "%";
		return template().queryForList(FRIEND_MAPPER,
				"SELECT * FROM friends WHERE ftype = '1' AND (nickName LIKE ? OR account LIKE ?) GROUP BY account ORDER BY _id",
				new String[]{like, like});
	}

	/**
	 * The friend request of this applicant JID, or null.
	 */
	public static NewFriendBean queryNewFriendById(String uid) {
		return template().queryForObject(NEW_FRIEND_MAPPER, "SELECT * FROM friendsRequest WHERE uid = ?", new String[]{uid});
	}

	/**
	 * Every friend request, the latest first.
	 */
	public static List<NewFriendBean> queryNewFriends() {
		return template().queryForList(NEW_FRIEND_MAPPER, "SELECT * FROM friendsRequest ORDER BY _id DESC", null);
	}

	/**
	 * True when no followings row of this account and type is stored yet (so it may be inserted).
	 */
	public static boolean findMemberBeanByAccount(String account, String type) {
		// Reads the raw database rather than the template. SELECT 1 only tests existence, and
		// moveToFirst is false on an empty result, which becomes the true return.
		Cursor c = DBManager.getInstance().openDatabase().rawQuery(
				"SELECT 1 FROM followings WHERE account = ? AND type = ?", new String[]{account, type});
		try {
			return !c.moveToFirst();
		} finally {
			// Closing in finally releases the cursor on both the normal return and an exception.
			c.close();
		}
	}

	/**
	 * Up to pageSize rows of one list type ("0" followings, "1" followers, "2" visitors), from row
	 * offset on, in the order they were stored.
	 */
	public static List<MemberBean> loadFollowersByPage(int pageSize, int offset, String type) {
		// LIMIT and OFFSET are bound as text values. For example, pageSize 20 and offset 40 return
		// the 41st to 60th rows of that type by _id.
		return template().queryForList(new SQLiteTemplate.RowMapper<MemberBean>() {
			@Override
			public MemberBean mapRow(Cursor c, int index) {
				MemberBean bean = new MemberBean();
				bean.setUid(str(c, DataBaseHelper.followingsCloums.uid));
				bean.setAccount(str(c, DataBaseHelper.followingsCloums.account));
				bean.setRealName(str(c, DataBaseHelper.followingsCloums.userName));
				bean.setuName(str(c, DataBaseHelper.followingsCloums.nickName));
				bean.setTroopName(str(c, DataBaseHelper.followingsCloums.troopName));
				bean.setAvatar(str(c, DataBaseHelper.followingsCloums.image));
				bean.setEmail(str(c, DataBaseHelper.followingsCloums.email));
				return bean;
			}
		}, "SELECT * FROM followings WHERE type = ? ORDER BY _id LIMIT ? OFFSET ?",
				new String[]{type, String.valueOf(pageSize), String.valueOf(offset)});
	}

	// ---------------- groups ----------------

	private static final SQLiteTemplate.RowMapper<GroupsBean> GROUP_MAPPER =
			new SQLiteTemplate.RowMapper<GroupsBean>() {
				@Override
				public GroupsBean mapRow(Cursor c, int index) {
					GroupsBean bean = new GroupsBean();
					bean.setId(str(c, DataBaseHelper.groupsCloums.id));
					bean.setName(str(c, DataBaseHelper.groupsCloums.name));
					bean.setLogo(str(c, DataBaseHelper.groupsCloums.logo));
					bean.setType(str(c, DataBaseHelper.groupsCloums.type));
					bean.setTag(str(c, DataBaseHelper.groupsCloums.tag));
					bean.setSchoolName(str(c, DataBaseHelper.groupsCloums.schoolName));
					return bean;
				}
			};

	public static List<GroupsBean> queryGroups() {
		return template().queryForList(GROUP_MAPPER, "SELECT * FROM groups ORDER BY _id", null);
	}

	/**
	 * The group with this id, or null.
	 */
	public static GroupsBean queryGroupBeanById(String id) {
		return template().queryForObject(GROUP_MAPPER, "SELECT * FROM groups WHERE id = ?", new String[]{id});
	}

	private static final SQLiteTemplate.RowMapper<GroupMemberBean> GROUP_MEMBER_MAPPER =
			new SQLiteTemplate.RowMapper<GroupMemberBean>() {
				@Override
				public GroupMemberBean mapRow(Cursor c, int index) {
					GroupMemberBean bean = new GroupMemberBean();
					bean.setAccount(str(c, DataBaseHelper.groupMemberCloums.account));
					bean.setUserName(str(c, DataBaseHelper.groupMemberCloums.uName));
					bean.setgNickName(str(c, DataBaseHelper.groupMemberCloums.gNickName));
					bean.setName(str(c, DataBaseHelper.groupMemberCloums.realName));
					bean.setAvatarSmall(str(c, DataBaseHelper.groupMemberCloums.avatar));
					return bean;
				}
			};

	public static List<GroupMemberBean> getGroupMemebersByGroupId(String groupId) {
		// Members of one group in insertion order; the mapper fills both the display name and the
		// group nickname.
		return template().queryForList(GROUP_MEMBER_MAPPER,
				"SELECT * FROM groupMember WHERE groupId = ? ORDER BY _id", new String[]{groupId});
	}

	/**
	 * The member row of this account in this group, or null.
	 */
	public static GroupMemberBean getGroupMemeberByAccountAndGroupId(String account, String groupId) {
		return template().queryForObject(GROUP_MEMBER_MAPPER,
				"SELECT * FROM groupMember WHERE account = ? AND groupId = ?", new String[]{account, groupId});
	}

	// ---------------- textbooks ----------------

	public static List<BookVersionBean> loadAllBookVersions() {
		return template().queryForList(new BookVersionMapper(), "SELECT * FROM book_version_svc ORDER BY _id", null);
	}

	/**
	 * Sync books matching phase, subject and version; an empty or null value matches any.
	 */
	public static List<SyncBookBean> querySyncBookByPhaseSubAndVersion(String phase, String subjectCode,
			String bookVersion) {
		// WHERE 1=1 lets each active filter be appended as ' AND column = ?' without tracking
		// whether it is the first condition.
		StringBuilder sql = new StringBuilder("SELECT * FROM sync_book_svc WHERE 1=1");
		List<String> args = new ArrayList<String>();
		// Each entry pairs a column with its value. The args list grows in the same order as the
		// '?' marks are appended, which keeps the binding aligned.
		String[][] filters = {{DataBaseHelper.syncBookSvcCloums.phase, phase},
				{DataBaseHelper.syncBookSvcCloums.subjectCode, subjectCode},
				{DataBaseHelper.syncBookSvcCloums.bookVersion, bookVersion}};
		for (String[] f : filters) {
			// TextUtils.isEmpty treats null and "" alike. For example, with only phase set the SQL
			// gains one clause and args holds just that value.
			if (!TextUtils.isEmpty(f[1])) {
				sql.append(" AND ").append(f[0]).append(" = ?");
				args.add(f[1]);
			}
		}
		sql.append(" ORDER BY _id");
		return template().queryForList(new SQLiteTemplate.RowMapper<SyncBookBean>() {
			@Override
			public SyncBookBean mapRow(Cursor c, int index) {
				SyncBookBean bean = new SyncBookBean();
				bean.setPhase(str(c, DataBaseHelper.syncBookSvcCloums.phase));
				bean.setGrade(str(c, DataBaseHelper.syncBookSvcCloums.grade));
				bean.setTerm(str(c, DataBaseHelper.syncBookSvcCloums.term));
				bean.setSubjectCode(str(c, DataBaseHelper.syncBookSvcCloums.subjectCode));
				bean.setBookVersion(str(c, DataBaseHelper.syncBookSvcCloums.bookVersion));
				bean.setRevisionNum(str(c, DataBaseHelper.syncBookSvcCloums.revisionNum));
				bean.setSyncBookName(str(c, DataBaseHelper.syncBookSvcCloums.syncBookName));
				return bean;
			}
		}, sql.toString(), args.toArray(new String[args.size()]));
	}

	// ---------------- downloads ----------------

	/**
	 * The download row of this resource, or null.
	 */
	public static DownloadBean queryDownload(String resId) {
		// Copies every stored field of the resourceInfo row, with status and progress as ints, so
		// a caller can show or resume a download from the bean.
		return template().queryForObject(new SQLiteTemplate.RowMapper<DownloadBean>() {
			@Override
			public DownloadBean mapRow(Cursor c, int index) {
				DownloadBean bean = new DownloadBean();
				bean.setResId(str(c, DataBaseHelper.ResouceInfoCloums.resId));
				bean.setUrl(str(c, DataBaseHelper.ResouceInfoCloums.downloadUrl));
				bean.setStatus(integer(c, DataBaseHelper.ResouceInfoCloums.status));
				bean.setBigThumbId(str(c, DataBaseHelper.ResouceInfoCloums.BIGTHUMB_ID));
				bean.setFilename(str(c, DataBaseHelper.ResouceInfoCloums.fileName));
				bean.setFileSize(str(c, DataBaseHelper.ResouceInfoCloums.fileSize));
				bean.setLocalPath(str(c, DataBaseHelper.ResouceInfoCloums.localPath));
				bean.setProgress(integer(c, DataBaseHelper.ResouceInfoCloums.downloadProgress));
				bean.setDownloadTime(str(c, DataBaseHelper.ResouceInfoCloums.downloadTime));
				bean.setDownloadId(str(c, DataBaseHelper.ResouceInfoCloums.downloadId));
				bean.setDownloadPerSize(str(c, DataBaseHelper.ResouceInfoCloums.downloadPerSize));
				return bean;
			}
		}, "SELECT * FROM resourceInfo WHERE resId = ?", new String[]{resId});
	}
}
