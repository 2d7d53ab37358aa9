/*
 * Holds the logged-in user's identity and contact data. The JSON constructor fills the login
 * fields in one pass, and setters add password, photo and OAuth data later. Email, mobile, photo
 * and the OAuth fields have no getters here. Display name, real name and user roles have no
 * setters, so only the JSON constructor gives them values.
 */
package com.eltelix.edu.teacher.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The logged-in user. Built from the login reply's userInfo and filled further from the profile
 * service; cached serialized in the "loginCache" preferences.
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String account;
	private String password;
	private String userName;
	private String displayName;
	private String realName;
	private String userRoles;
	private String email;
	private String mobile;
	private String platform;
	private String photo;
	private String oauthName;
	private String oauthPassword;

	public UserBean() {
	}

	/**
	 * Reads the login reply's userInfo: ID, Account, DisplayName, RealName, UserRoles, Email,
	 * Mobile, Platform. Missing keys are left empty; the display name also serves as user name.
	 */
	public UserBean(JSONObject userInfo) {
		// optString gives an empty string for an absent key, so a reply missing keys still yields
		// empty fields rather than an exception. Password, photo and the OAuth fields are not read
		// here and stay null.
		id = userInfo.optString("ID");
		account = userInfo.optString("Account");
		displayName = userInfo.optString("DisplayName");
		realName = userInfo.optString("RealName");
		userRoles = userInfo.optString("UserRoles");
		email = userInfo.optString("Email");
		mobile = userInfo.optString("Mobile");
		platform = userInfo.optString("Platform");
		// userName copies displayName once; a later setUserName changes only userName, never the
		// display name.
		userName = displayName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getRealName() {
		return realName;
	}

	public String getUserRoles() {
		return userRoles;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setOauthName(String oauthName) {
		this.oauthName = oauthName;
	}

	public void setOauthPassword(String oauthPassword) {
		this.oauthPassword = oauthPassword;
	}

	@Override
	public String toString() {
		// Leaves the password and the OAuth fields out of the printed form.
		return "UserBean{id=" + id + ", account=" + account + ", userName=" + userName
				+ ", platform=" + platform + ", photo=" + photo + "}";
	}
}
