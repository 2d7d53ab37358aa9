/*
 * Holds one contact as mutable text fields, with identity defined by account alone. equals and
 * hashCode both read only account, so beans that differ in every other field count as one in a
 * HashSet or as a HashMap key. Two beans whose accounts are both null are also equal. Because
 * account has a setter, changing it while the bean sits in a hash-based collection leaves the bean
 * filed under its old hash.
 */
package com.eltelix.edu.teacher.model;

import java.io.Serializable;

/**
 * A contact: friend, follower, group member, or a group chat target (xid = room address). Two
 * beans are equal when their accounts are, so a friend listed under several labels shows once.
 */
public class MemberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String uName;
	private String gNickName;
	private String account;
	private String userId;
	private String avatar;
	private String email;
	private String location;
	private String realName;
	private String xid;
	private String sex;
	private String troopName;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getgNickName() {
		return gNickName;
	}

	public void setgNickName(String gNickName) {
		this.gNickName = gNickName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getXid() {
		return xid;
	}

	public void setXid(String xid) {
		this.xid = xid;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTroopName() {
		return troopName;
	}

	public void setTroopName(String troopName) {
		this.troopName = troopName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof is false for null and true for subclasses, so equals(null) returns false
		// without a separate check.
		if (!(o instanceof MemberBean)) {
			return false;
		}
		String other = ((MemberBean) o).account;
		// A null account equals only another null account; for example, account "a" against null
		// gives false.
		return account == null ? other == null : account.equals(other);
	}

	@Override
	public int hashCode() {
		// A null account hashes to 0, consistent with equals treating two null accounts as equal.
		return account == null ? 0 : account.hashCode();
	}

	@Override
	public String toString() {
		return "MemberBean{account=" + account + ", uName=" + uName + ", xid=" + xid
				+ ", troopName=" + troopName + "}";
	}
}
