/*
 * Creates the app's local SQLite database on first open: ten tables for chats, the conversation
 * list, notices, the roster, friend requests, SNS lists and groups, textbook data, resource
 * downloads and per-class cache. The nested classes hold the column names that other code uses to
 * build ContentValues and queries, so each value must match the column spelled in onCreate.
 * onCreate also seeds the conversation list with eight fixed notice rows, which other code later
 * stamps, resets or hides by imageId.
 */
package com.eltelix.edu.teacher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the local tables. The nested classes name each table's columns. Natural keys are
 * UNIQUE, so an insert for an existing key replaces that row (see SQLiteTemplate.insert).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "eledu_teacher.db";
	/**
	 * SQLiteOpenHelper stores this number in the database file and calls onUpgrade when a higher
	 * one is passed; onCreate runs only when the file does not exist yet, so edits to onCreate
	 * reach only fresh installs.
	 */
	private static final int DB_VERSION = 1;

	/** Conversation list: one row per chat partner (fromId) plus built-in notice rows. */
	public static final class recentCloums {
		public static final String _id = "_id";
		public static final String name = "name";
		public static final String msgBody = "msgBody";
		public static final String extType = "extType";
		/** Negative for notice rows (-2 new friends, -7 attendance, ...). */
		public static final String imageId = "imageId";
		/** Smack Message.Type name for chats, push msgType for notice rows. */
		public static final String msgType = "msgType";
		/** Unread count; -1 hides the row from the list. */
		public static final String countNum = "countNum";
		/**
		 * UNIQUE in the recent table, so one row per partner: inserting a second row for the same
		 * fromId replaces the first. The seeded notice rows leave it NULL, and SQLite lets any
		 * number of NULLs share a UNIQUE column.
		 */
		public static final String fromId = "fromId";
		/**
		 * Stored as TEXT, so any ordering by this column compares strings, not numbers.
		 */
		public static final String lastMsgTime = "lastMsgTime";
	}

	/** Chat messages; fromId is the conversation partner, type "0" marks a message of this user. */
	public static final class historyMsgCloums {
		/**
		 * historyMsg has no UNIQUE column besides _id, so every insert adds a message row.
		 */
		public static final String _id = "_id";
		public static final String msgId = "msgId";
		public static final String fromId = "fromId";
		public static final String fromNick = "fromNick";
		public static final String msgOwner = "msgOwner";
		public static final String msgBody = "msgBody";
		public static final String msgType = "msgType";
		public static final String extType = "extType";
		public static final String type = "type";
		public static final String cdate = "cdate";
		public static final String extension = "extension";
		public static final String isSuccess = "isSuccess";
		public static final String fileSize = "fileSize";
		public static final String fileName = "fileName";
		public static final String severPath = "severPath";
		public static final String localPath = "localPath";
		/**
		 * fileProgress and fileStatus are TEXT columns defaulting to the string '0', not the
		 * integer 0.
		 */
		public static final String fileProgress = "fileProgress";
		public static final String fileStatus = "fileStatus";
		public static final String fileId = "fileId";
		public static final String fileMD5 = "fileMD5";
		public static final String fileType = "fileType";
		public static final String seconds = "seconds";
		public static final String isAuto = "isAuto";
	}

	/** Pushed notices; type "0" unread, "1" read. */
	public static final class NotificationCloums {
		/**
		 * notification has no natural key, so repeated inserts of the same notice give separate
		 * rows.
		 */
		public static final String _id = "_id";
		public static final String title = "title";
		public static final String content = "content";
		public static final String type = "type";
		public static final String bsid = "bsid";
		public static final String actionmsg = "actionmsg";
		public static final String msgtype = "msgtype";
		public static final String cdate = "cdate";
	}

	/** Roster: account is the friend's JID, troopName the label ("null" for none). */
	public static final class friendsCloums {
		/**
		 * friends has no UNIQUE constraint on account, so each insert appends a row rather than
		 * replacing one.
		 */
		public static final String _id = "_id";
		public static final String account = "account";
		public static final String nickName = "nickName";
		public static final String troopName = "troopName";
		public static final String image = "image";
		public static final String ftype = "ftype";
	}

	/** Friend requests by applicant JID (uid); type is the Presence type name. */
	public static final class friendsRequestCloums {
		public static final String _id = "_id";
		/**
		 * UNIQUE, so a new request from the same applicant replaces the stored one.
		 */
		public static final String uid = "uid";
		public static final String account = "account";
		public static final String nickName = "nickName";
		public static final String image = "image";
		public static final String type = "type";
	}

	/** SNS lists; type "0" followings, "1" followers, "2" visitors. */
	public static final class followingsCloums {
		public static final String _id = "_id";
		public static final String uid = "uid";
		/**
		 * Unique together with type, so one account can appear once in each list, for example as a
		 * following ("0") and as a follower ("1").
		 */
		public static final String account = "account";
		public static final String userName = "userName";
		public static final String nickName = "nickName";
		public static final String troopName = "troopName";
		public static final String image = "image";
		public static final String email = "email";
		public static final String type = "type";
	}

	/** SNS groups (circles and classes). */
	public static final class groupsCloums {
		public static final String _id = "_id";
		/**
		 * UNIQUE, so saving a group with a known id replaces its row.
		 */
		public static final String id = "id";
		public static final String name = "name";
		public static final String logo = "logo";
		public static final String type = "type";
		public static final String tag = "tag";
		public static final String schoolName = "schoolName";
	}

	/** Members of the SNS groups. */
	public static final class groupMemberCloums {
		public static final String _id = "_id";
		public static final String uid = "uid";
		public static final String account = "account";
		public static final String uName = "uName";
		public static final String gNickName = "gNickName";
		public static final String realName = "realName";
		public static final String avatar = "avatar";
		/**
		 * Unique together with account: a user may belong to many groups but appears once per
		 * group.
		 */
		public static final String groupId = "groupId";
		public static final String groupName = "groupName";
	}

	/**
	 * Columns of book_version_svc; it has no key besides _id, so inserts always add rows.
	 */
	public static final class bookVersionSvcCloums {
		public static final String bookVersionId = "bookVersionId";
		public static final String bookName = "bookName";
		public static final String bookRemark = "bookRemark";
		public static final String createTime = "createTime";
	}

	/**
	 * Columns of sync_book_svc; like book_version_svc it has no UNIQUE column.
	 */
	public static final class syncBookSvcCloums {
		public static final String phase = "phase";
		public static final String grade = "grade";
		public static final String term = "term";
		public static final String subjectCode = "subjectCode";
		public static final String bookVersion = "bookVersion";
		public static final String revisionNum = "revisionNum";
		public static final String syncBookName = "syncBookName";
	}

	/** Resource downloads by resId. */
	public static final class ResouceInfoCloums {
		/**
		 * UNIQUE in resourceInfo, so one row per resource and re-saving a resId overwrites it.
		 */
		public static final String resId = "resId";
		public static final String downloadUrl = "downloadUrl";
		public static final String status = "status";
		/**
		 * The constant name differs from its value; SQL must use the value bigThumbId.
		 */
		public static final String BIGTHUMB_ID = "bigThumbId";
		public static final String fileName = "fileName";
		public static final String fileSize = "fileSize";
		public static final String localPath = "localPath";
		/**
		 * Defaults to 0 when a row is inserted without progress; status has no default and stays
		 * NULL if not given.
		 */
		public static final String downloadProgress = "downloadProgress";
		public static final String downloadTime = "downloadTime";
		public static final String downloadId = "downloadId";
		public static final String downloadPerSize = "downloadPerSize";
	}

	/** Cached schedule, homework and notice text per class. */
	public static final class classCacheCloums {
		/**
		 * UNIQUE, so each class keeps one cache row and a new save replaces all three texts.
		 */
		public static final String classId = "classId";
		public static final String schedule = "schedule";
		public static final String homeworks = "homeworks";
		public static final String notices = "notices";
	}

	public DataBaseHelper(Context context) {
		// The database is opened lazily: onCreate runs on the first getWritableDatabase or
		// getReadableDatabase call, not here.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column list must agree with recentCloums; countNum defaulting to 0 makes a new row
		// count as zero unread.
		db.execSQL("CREATE TABLE recent (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, msgBody TEXT,"
				+ " extType INTEGER DEFAULT 0, imageId INTEGER DEFAULT 0, msgType TEXT, countNum INTEGER DEFAULT 0,"
				+ " fromId TEXT UNIQUE, lastMsgTime TEXT)");
		db.execSQL("CREATE TABLE historyMsg (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgId TEXT, fromId TEXT,"
				+ " fromNick TEXT, msgOwner TEXT, msgBody TEXT, msgType TEXT, extType INTEGER DEFAULT 0, type TEXT,"
				+ " cdate TEXT, extension TEXT, isSuccess INTEGER DEFAULT 0, fileSize TEXT, fileName TEXT,"
				+ " severPath TEXT, localPath TEXT, fileProgress TEXT DEFAULT '0', fileStatus TEXT DEFAULT '0',"
				+ " fileId TEXT, fileMD5 TEXT, fileType INTEGER DEFAULT 0, seconds TEXT, isAuto INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT,"
				+ " type TEXT, bsid TEXT, actionmsg TEXT, msgtype TEXT, cdate TEXT)");
		db.execSQL("CREATE TABLE friends (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, nickName TEXT,"
				+ " troopName TEXT, image TEXT, ftype TEXT)");
		db.execSQL("CREATE TABLE friendsRequest (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT UNIQUE,"
				+ " account TEXT, nickName TEXT, image TEXT, type TEXT)");
		db.execSQL("CREATE TABLE followings (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, account TEXT,"
				+ " userName TEXT, nickName TEXT, troopName TEXT, image TEXT, email TEXT, type TEXT,"
				+ " UNIQUE (account, type))");
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, name TEXT,"
				+ " logo TEXT, type TEXT, tag TEXT, schoolName TEXT)");
		db.execSQL("CREATE TABLE groupMember (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, account TEXT,"
				+ " uName TEXT, gNickName TEXT, realName TEXT, avatar TEXT, groupId TEXT, groupName TEXT,"
				+ " UNIQUE (groupId, account))");
		db.execSQL("CREATE TABLE book_version_svc (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookVersionId TEXT,"
				+ " bookName TEXT, bookRemark TEXT, createTime TEXT)");
		db.execSQL("CREATE TABLE sync_book_svc (_id INTEGER PRIMARY KEY AUTOINCREMENT, phase TEXT, grade TEXT,"
				+ " term TEXT, subjectCode TEXT, bookVersion TEXT, revisionNum TEXT, syncBookName TEXT)");
		db.execSQL("CREATE TABLE resourceInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, resId TEXT UNIQUE,"
				+ " downloadUrl TEXT, status INTEGER, bigThumbId TEXT, fileName TEXT, fileSize TEXT, localPath TEXT,"
				+ " downloadProgress INTEGER DEFAULT 0, downloadTime TEXT, downloadId INTEGER, downloadPerSize TEXT)");
		db.execSQL("CREATE TABLE classCache (_id INTEGER PRIMARY KEY AUTOINCREMENT, classId TEXT UNIQUE,"
				+ " schedule TEXT, homeworks TEXT, notices TEXT)");
		// the built-in notice rows, by imageId and the push msgType each stands for (see MessageAdapter);
		// pushes stamp them, opening a notice resets the count, deleting hides them (count -1)
		String[][] notices = {{"-3", "2", "通知提醒"}, {"-4", "1", "班级通知"}, {"-5", "0", "学生作业管理"},
				{"-6", "3", "我的工作与成就"}, {"-7", "4", "今日考勤"}, {"-8", "5", "待批阅"}, {"-9", "7", "综合提醒"},
				{"-10", "12", "行政通知"}};
		// Each triple is imageId text, push msgType and label. For example, {"-7", "4", ...}
		// becomes imageId -7, msgType "4", countNum 0 by default and fromId NULL.
		for (String[] notice : notices) {
			ContentValues values = new ContentValues();
			// imageId is an INTEGER column, so the text is parsed first; a non-numeric entry would
			// throw and abort onCreate.
			values.put(recentCloums.imageId, Integer.parseInt(notice[0]));
			values.put(recentCloums.msgType, notice[1]);
			values.put(recentCloums.name, notice[2]);
			// The label also fills msgBody, so the row shows text before any push arrives.
			values.put(recentCloums.msgBody, notice[2]);
			values.put(recentCloums.extType, 1);
			// Uses plain insert on the open db, not SQLiteTemplate, because onCreate already runs
			// inside the helper's own transaction.
			db.insert("recent", null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
