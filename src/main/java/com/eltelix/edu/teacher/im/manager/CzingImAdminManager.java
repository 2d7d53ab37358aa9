package com.eltelix.edu.teacher.im.manager;

import android.util.Log;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Chat rooms of the SNS groups, through MUC administration on the user's own connection.
 */
public class CzingImAdminManager {
	private static final String TAG = "CzingImAdminManager";
	private static CzingImAdminManager instance;

	public static synchronized CzingImAdminManager getInstance() {
		if (instance == null) {
			instance = new CzingImAdminManager();
		}
		return instance;
	}

	/**
	 * Makes sure the room exists (named name) with this user in it, and makes userJid a member.
	 * Granting needs the room's owner, i.e. the user who created it; otherwise it is only logged.
	 */
	public boolean adminCreateMembership(String room, String name, String userJid) {
		MultiUserChat muc = CzingChatManager.getInstance().getMultiUserChat(room, name);
		if (muc == null) {
			return false;
		}
		try {
			muc.grantMembership(userJid);
			return true;
		} catch (Exception e) {
			Log.w(TAG, "grantMembership " + room + " " + userJid + ": " + e);
			return false;
		}
	}
}
