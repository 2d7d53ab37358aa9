/*
 * Outgoing messages enter through sendChatMessage or sendMutiChatMessage and all end in send;
 * incoming ones arrive in receiveMessage from the connection manager's message listener. Both
 * paths write the history row through saveHistory and the conversation row through saveRecent,
 * then post the refresh command, so screens read the database rather than the beans. Room objects
 * are cached in the static CloudServiceRunnable.mutiChatMap, which the connection manager clears
 * at each login. Call setmContext before file messages, since uploads and local file paths use
 * that context.
 */
package com.eltelix.edu.teacher.im.manager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.im.task.CloudServiceRunnable;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.FileUploadUtil;
import com.eltelix.edu.teacher.main.util.TimeUtils;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.FileBean;
import com.eltelix.edu.teacher.model.GroupsBean;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jxmpp.util.XmppStringUtils;

/**
 * Sends chat and room messages and stores sent and received ones: historyMsg (fromId = the
 * partner or room, msgOwner = the recipient, type "0" mine / "1" received) and one recent row per
 * partner, then posts UPDATERECENTMESSAGE_RESULT. A message carries its extType, the sender's nick
 * and for files (extType != 0) the file fields as message properties.
 */
public class CzingChatManager {
	private static final String TAG = "CzingChatManager";
	private static CzingChatManager instance;
	/**
	 * The context handed to the upload and local-path helpers; null until setmContext is called.
	 */
	private Context mContext;

	public static synchronized CzingChatManager getInstance() {
		if (instance == null) {
			instance = new CzingChatManager();
		}
		return instance;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Sends to getTo() (a bare JID). Failed resends of room messages come here too.
	 */
	public void sendChatMessage(CzingMessageBean bean) {
		// A room message passed here, for example on resend, takes the room path instead of being
		// sent as a plain chat stanza.
		if (bean.getType() == Message.Type.groupchat) {
			sendMutiChatMessage(bean);
			return;
		}
		send(bean);
	}

	/**
	 * Sends to the room getTo() (qz_&lt;group id&gt;@conference domain), joining it first if needed.
	 */
	public void sendMutiChatMessage(CzingMessageBean bean) {
		// The room is joined inside send, through getMultiUserChat, only after the row is stored.
		send(bean);
	}

	/**
	 * Stores the progress of a file transfer with its message.
	 */
	public void updateFileBean(CzingMessageBean bean) {
		FileBean fileBean = bean.getFileBean();
		if (fileBean == null) {
			return;
		}
		ContentValues values = new ContentValues();
		putFile(values, fileBean);
		// Only the file columns of the row with this message id are rewritten; progress and status
		// are stored as text.
		CzingDBDAO.update("historyMsg", values, DataBaseHelper.historyMsgCloums.msgId + "=?",
				new String[]{bean.getMessageId()});
	}

	private void send(CzingMessageBean bean) {
		XMPPConnection conn = CzingConnectionManager.getInstance().getConnection();
		bean.setMySend(true);
		// A resent bean keeps its first time.
		if (bean.getReceiveTime() == null) {
			bean.setReceiveTime(TimeUtils.getTime(System.currentTimeMillis()));
		}
		Message message = new Message(bean.getTo(), bean.getType());
		// On first send the new Message's stanza id becomes the message id; a resend reuses the
		// stored id, and setStanzaId forces it onto the stanza. The history row and the stanza
		// therefore share one id, and saveHistory finds the old row.
		if (bean.getMessageId() == null) {
			bean.setMessageId(message.getStanzaId());
		}
		message.setStanzaId(bean.getMessageId());
		// The partner is the bare address, for example "a@domain/res" becomes "a@domain", so rows
		// for one partner match whatever the resource.
		String peer = XmppStringUtils.parseBareJid(bean.getTo());
		if (bean.getFrom() == null && conn != null && conn.getUser() != null) {
			bean.setFrom(XmppStringUtils.parseBareJid(conn.getUser()));
		}
		if (bean.getFromNick() == null && EleduApplication.getInstance() != null) {
			bean.setFromNick(EleduApplication.getInstance().getUserBean().getUserName());
		}
		// the row keeps the partner in fromId and fromNick (see DataBaseHelper)
		saveHistory(bean, peer, bean.getToNick(), peer, "0");
		// Stored before any network step, so the message appears even if sending fails; a message
		// this user sends never raises the unread count.
		saveRecent(bean, peer, bean.getToNick(), false);

		boolean sent = false;
		try {
			FileBean fileBean = bean.getFileBean();
			// Only file messages whose status is not 3 are uploaded. A failed upload becomes an
			// exception, so nothing is sent and the row is marked unsent.
			if (fileBean != null && bean.getExtType() != 0 && fileBean.getFileStatus() != 3) {
				if (!FileUploadUtil.upload(mContext, bean)) {
					throw new IllegalStateException("upload failed: " + fileBean.getLocalPath());
				}
			}
			message.setBody(bean.getMessage());
			// extType always goes out, since the int is boxed; the other values are skipped by
			// addProperty when null.
			addProperty(message, "extType", bean.getExtType());
			addProperty(message, "fromNick", bean.getFromNick());
			if (fileBean != null) {
				addProperty(message, "fileName", fileBean.getFileName());
				addProperty(message, "fileSize", fileBean.getFileSize());
				addProperty(message, "serverPath", fileBean.getServerPath());
				addProperty(message, "fileId", fileBean.getFileId());
				addProperty(message, "fileMD5", fileBean.getFileMD5());
				addProperty(message, "fileType", fileBean.getFileType());
				addProperty(message, "seconds", fileBean.getSeconds());
			}
			// Checked after storing and uploading, so sending while offline still leaves a failed
			// row that can be resent.
			if (conn == null || !conn.isAuthenticated()) {
				throw new IllegalStateException("not connected");
			}
			if (bean.getType() == Message.Type.groupchat) {
				// Room messages go through the joined room object; a failed join counts as a
				// failed send.
				MultiUserChat muc = getMultiUserChat(peer, bean.getToNick());
				if (muc == null) {
					throw new IllegalStateException("cannot join " + peer);
				}
				muc.sendMessage(message);
			} else {
				conn.sendStanza(message);
			}
			sent = true;
		} catch (Exception e) {
			Log.e(TAG, "send failed: " + e);
		}
		// The outcome is written back to the same row, together with any file fields the upload
		// filled in.
		bean.setIsSuccess(sent);
		ContentValues values = new ContentValues();
		values.put(DataBaseHelper.historyMsgCloums.isSuccess, sent ? 1 : 0);
		if (bean.getFileBean() != null) {
			putFile(values, bean.getFileBean());
		}
		CzingDBDAO.update("historyMsg", values, DataBaseHelper.historyMsgCloums.msgId + "=?",
				new String[]{bean.getMessageId()});
		// Posted whether or not sending worked, so the list also shows the failed state.
		EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
	}

	/**
	 * A chat or room message from the connection. Room messages sent by this user come back from
	 * the room and are skipped.
	 */
	public void receiveMessage(Message message) {
		// Messages without a body are ignored.
		if (message.getBody() == null) {
			return;
		}
		XMPPConnection conn = CzingConnectionManager.getInstance().getConnection();
		String me = conn == null ? null : XmppStringUtils.parseBareJid(conn.getUser());
		String from = message.getFrom();
		String peer = XmppStringUtils.parseBareJid(from);
		String nick;
		String name;
		if (message.getType() == Message.Type.groupchat) {
			nick = XmppStringUtils.parseResource(from);
			// Drops room messages with no sender nick, and those whose nick is this user's local
			// part: getMultiUserChat joins with that nick, so these are echoes of the user's own
			// sends.
			if (me == null || nick.isEmpty() || nick.equals(XmppStringUtils.parseLocalpart(me))) {
				return;
			}
			GroupsBean group = CzingDBDAO.queryGroupBeanById(
					XmppStringUtils.parseLocalpart(peer).replaceFirst("^qz_", ""));
			name = group != null ? group.getName() : XmppStringUtils.parseLocalpart(peer);
		} else {
			Object fromNick = JivePropertiesManager.getProperty(message, "fromNick");
			// A one-to-one sender's nick comes from its fromNick property, otherwise from the
			// local part of its address; the same value names the conversation.
			nick = fromNick != null ? fromNick.toString() : XmppStringUtils.parseLocalpart(peer);
			name = nick;
		}
		CzingMessageBean bean = new CzingMessageBean();
		// A fresh id is made when the stanza has none, since the id keys the history row.
		bean.setMessageId(message.getStanzaId() != null ? message.getStanzaId() : StanzaIdUtil.newStanzaId());
		bean.setFrom(peer);
		bean.setFromNick(nick);
		bean.setTo(me);
		bean.setType(message.getType());
		bean.setMessage(message.getBody());
		bean.setReceiveTime(TimeUtils.getTime(System.currentTimeMillis()));
		bean.setIsSuccess(true);
		Object extType = JivePropertiesManager.getProperty(message, "extType");
		// Only an Integer property counts; any other value, or none, makes it a text message (0).
		bean.setExtType(extType instanceof Integer ? (Integer) extType : 0);
		if (bean.getExtType() != 0) {
			FileBean fileBean = new FileBean();
			fileBean.setFileName(property(message, "fileName"));
			fileBean.setFileSize(property(message, "fileSize"));
			fileBean.setServerPath(property(message, "serverPath"));
			fileBean.setFileId(property(message, "fileId"));
			fileBean.setFileMD5(property(message, "fileMD5"));
			fileBean.setSeconds(property(message, "seconds"));
			Object fileType = JivePropertiesManager.getProperty(message, "fileType");
			fileBean.setFileType(fileType instanceof Integer ? (Integer) fileType : 0);
			// The local path is derived from the message id and the file name, so each received
			// file gets its own path.
			fileBean.setLocalPath(FileUploadUtil.localPath(mContext, bean.getMessageId(), fileBean.getFileName()));
			fileBean.setFromId(peer);
			fileBean.setFromNick(nick);
			bean.setFileBean(fileBean);
		}
		// A received row has this user as owner and type "1", and saveRecent adds one to the
		// unread count.
		saveHistory(bean, peer, nick, me, "1");
		saveRecent(bean, peer, name, true);
		EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
	}

	/**
	 * The room, joined (created and named first if it does not exist yet), or null if that fails.
	 */
	public synchronized MultiUserChat getMultiUserChat(String room, String name) {
		// Synchronized, so concurrent callers share one cached room object and do not join it
		// twice.
		XMPPConnection conn = CzingConnectionManager.getInstance().getConnection();
		if (conn == null || !conn.isAuthenticated()) {
			return null;
		}
		// An entry is cached before the join is known to succeed; a later call retries the join on
		// the same object.
		MultiUserChat muc = CloudServiceRunnable.mutiChatMap.get(room);
		if (muc == null) {
			muc = MultiUserChatManager.getInstanceFor(conn).getMultiUserChat(room);
			CloudServiceRunnable.mutiChatMap.put(room, muc);
		}
		try {
			if (!muc.isJoined()) {
				DiscussionHistory history = new DiscussionHistory();
				// Zero history, so joining does not replay old room messages, which receiveMessage
				// would otherwise store again as new.
				history.setMaxStanzas(0);
				boolean created = muc.createOrJoin(XmppStringUtils.parseLocalpart(conn.getUser()), null,
						history, conn.getPacketReplyTimeout());
				// Only a newly created room is configured: it is named when the server's form
				// offers that field, and made persistent; fields missing from the form are left
				// alone.
				if (created) {
					Form form = muc.getConfigurationForm().createAnswerForm();
					if (name != null && form.getField("muc#roomconfig_roomname") != null) {
						form.setAnswer("muc#roomconfig_roomname", name);
					}
					if (form.getField("muc#roomconfig_persistentroom") != null) {
						form.setAnswer("muc#roomconfig_persistentroom", true);
					}
					muc.sendConfigurationForm(form);
				}
			}
			return muc;
		} catch (Exception e) {
			Log.e(TAG, "join " + room + " failed: " + e);
			return null;
		}
	}

	private static void addProperty(Message message, String name, Object value) {
		if (value != null) {
			JivePropertiesManager.addProperty(message, name, value);
		}
	}

	private static String property(Message message, String name) {
		Object value = JivePropertiesManager.getProperty(message, name);
		// Values come back as text; for example a numeric size property becomes "1024".
		return value == null ? null : value.toString();
	}

	private void saveHistory(CzingMessageBean bean, String fromId, String fromNick, String owner, String type) {
		ContentValues values = new ContentValues();
		// The success flag is first written as an update; the full insert below runs only when no
		// row has this id.
		values.put(DataBaseHelper.historyMsgCloums.isSuccess, bean.isSuccess() ? 1 : 0);
		// a resent message keeps its row
		if (CzingDBDAO.update("historyMsg", values, DataBaseHelper.historyMsgCloums.msgId + "=?",
				new String[]{bean.getMessageId()}) > 0) {
			return;
		}
		values.put(DataBaseHelper.historyMsgCloums.msgId, bean.getMessageId());
		values.put(DataBaseHelper.historyMsgCloums.fromId, fromId);
		values.put(DataBaseHelper.historyMsgCloums.fromNick, fromNick);
		values.put(DataBaseHelper.historyMsgCloums.msgOwner, owner);
		values.put(DataBaseHelper.historyMsgCloums.msgBody, bean.getMessage());
		// Stored as the enum name, "chat" or "groupchat".
		values.put(DataBaseHelper.historyMsgCloums.msgType, bean.getType().name());
		values.put(DataBaseHelper.historyMsgCloums.extType, bean.getExtType());
		values.put(DataBaseHelper.historyMsgCloums.type, type);
		values.put(DataBaseHelper.historyMsgCloums.cdate, bean.getReceiveTime());
		values.put(DataBaseHelper.historyMsgCloums.extension, bean.getExtension());
		if (bean.getFileBean() != null) {
			FileBean fileBean = bean.getFileBean();
			values.put(DataBaseHelper.historyMsgCloums.fileSize, fileBean.getFileSize());
			values.put(DataBaseHelper.historyMsgCloums.fileName, fileBean.getFileName());
			values.put(DataBaseHelper.historyMsgCloums.fileMD5, fileBean.getFileMD5());
			values.put(DataBaseHelper.historyMsgCloums.fileType, fileBean.getFileType());
			values.put(DataBaseHelper.historyMsgCloums.seconds, fileBean.getSeconds());
			values.put(DataBaseHelper.historyMsgCloums.isAuto, fileBean.getIsAuto());
			// Writes the same path, progress, status and id columns that updateFileBean and send
			// rewrite later.
			putFile(values, fileBean);
		}
		CzingDBDAO.insert("historyMsg", values);
	}

	private static void putFile(ContentValues values, FileBean fileBean) {
		values.put(DataBaseHelper.historyMsgCloums.severPath, fileBean.getServerPath());
		values.put(DataBaseHelper.historyMsgCloums.localPath, fileBean.getLocalPath());
		values.put(DataBaseHelper.historyMsgCloums.fileProgress, String.valueOf(fileBean.getFileProgress()));
		values.put(DataBaseHelper.historyMsgCloums.fileStatus, String.valueOf(fileBean.getFileStatus()));
		values.put(DataBaseHelper.historyMsgCloums.fileId, fileBean.getFileId());
	}

	/**
	 * Replaces the partner's recent row; a received message adds one to its unread count.
	 */
	private void saveRecent(CzingMessageBean bean, String fromId, String name, boolean unread) {
		CzingMessageBean old = null;
		// When several rows share fromId, the last match wins.
		for (CzingMessageBean recent : CzingDBDAO.queryRecent()) {
			if (fromId.equals(recent.getFrom())) {
				old = recent;
			}
		}
		if (name == null) {
			// With no name given, an existing partner keeps its stored name and a new one gets the
			// local part of its address.
			name = old != null ? old.getFromNick() : XmppStringUtils.parseLocalpart(fromId);
		}
		int count = old != null ? old.getMessageNum() : 0;
		ContentValues values = new ContentValues();
		values.put(DataBaseHelper.recentCloums.fromId, fromId);
		values.put(DataBaseHelper.recentCloums.name, name);
		values.put(DataBaseHelper.recentCloums.msgBody, bean.getMessage());
		values.put(DataBaseHelper.recentCloums.extType, bean.getExtType());
		values.put(DataBaseHelper.recentCloums.imageId, 0);
		values.put(DataBaseHelper.recentCloums.msgType, bean.getType().name());
		// For example, with a stored count of 2 a received message writes 3 and a sent one writes
		// 2; a new partner starts at 1 or 0.
		values.put(DataBaseHelper.recentCloums.countNum, unread ? count + 1 : count);
		values.put(DataBaseHelper.recentCloums.lastMsgTime, bean.getReceiveTime());
		CzingDBDAO.insert("recent", values);
	}
}
