/*
 * Holds either one chat message or one recent-conversation row as a plain serializable value with
 * getters and setters and no logic of its own. For a chat row, the sender, receiver, nicknames,
 * text, receive time and Smack message type describe the message. For a recent row, avatarId and
 * messageNum carry the image id and unread count. A file message keeps its file details in a
 * separate FileBean held by reference, so serializing this bean also writes that FileBean, which
 * is itself Serializable.
 */
package com.eltelix.edu.teacher.model;

import org.jivesoftware.smack.packet.Message;

import java.io.Serializable;

/**
 * A chat message (row of historyMsg) or a conversation of the recent list. extType 0 text, 3 file
 * (fileBean set). For recent rows avatarId is the row's imageId (negative = built-in notice row)
 * and messageNum its unread count.
 */
public class CzingMessageBean implements Serializable {

	/**
	 * Fixed at 1 so stored serialized instances still match this class while its fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String _id;
	private String messageId;
	private String from;
	private String fromNick;
	private String to;
	private String toNick;
	private String resouce;
	private String message;
	private String receiveTime;
	private Message.Type type;
	private int extType;
	private String extension;
	private boolean isSuccess;
	private boolean mySend;
	/**
	 * Expected only for non-text messages; for a text message it stays null unless a caller sets
	 * it.
	 */
	private FileBean fileBean;
	private String avatar;
	private int avatarId;
	private int messageNum;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getToNick() {
		return toNick;
	}

	public void setToNick(String toNick) {
		this.toNick = toNick;
	}

	public String getResouce() {
		return resouce;
	}

	public void setResouce(String resouce) {
		this.resouce = resouce;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public Message.Type getType() {
		return type;
	}

	public void setType(Message.Type type) {
		this.type = type;
	}

	public int getExtType() {
		return extType;
	}

	public void setExtType(int extType) {
		this.extType = extType;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public boolean isMySend() {
		return mySend;
	}

	public void setMySend(boolean mySend) {
		this.mySend = mySend;
	}

	public FileBean getFileBean() {
		return fileBean;
	}

	public void setFileBean(FileBean fileBean) {
		this.fileBean = fileBean;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(int avatarId) {
		this.avatarId = avatarId;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}

	@Override
	public String toString() {
		// Prints only the identifying fields and the text; nicknames, file, time, success flags
		// and avatar data are left out, so two beans can print alike yet differ elsewhere.
		return "CzingMessageBean{messageId=" + messageId + ", from=" + from + ", to=" + to
				+ ", type=" + type + ", extType=" + extType + ", message=" + message + "}";
	}
}
