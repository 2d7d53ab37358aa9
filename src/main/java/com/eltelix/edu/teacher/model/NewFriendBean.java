package com.eltelix.edu.teacher.model;

import java.io.Serializable;

/**
 * A friend request (row of friendsRequest): applicant JID and account, nickname, avatar and the
 * Presence type name ("subscribe", "subscribed", "unsubscribe").
 */
public class NewFriendBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String account;
	private String nickName;
	private String avatar;
	private String type;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
