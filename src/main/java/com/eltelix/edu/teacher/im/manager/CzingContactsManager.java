package com.eltelix.edu.teacher.im.manager;

import android.util.Log;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.model.MemberBean;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smackx.nick.packet.Nick;
import org.jxmpp.util.XmppStringUtils;

/**
 * The roster of the logged-in user: friends are roster entries, friend labels are roster groups.
 * Each call returns false when it fails or there is no login.
 */
public class CzingContactsManager {
	private static final String TAG = "CzingContactsManager";
	private static CzingContactsManager instance;

	public static synchronized CzingContactsManager getInstance() {
		if (instance == null) {
			instance = new CzingContactsManager();
		}
		return instance;
	}

	private Roster roster() {
		XMPPConnection conn = CzingConnectionManager.getInstance().getConnection();
		if (conn == null || !conn.isAuthenticated()) {
			return null;
		}
		return Roster.getInstanceFor(conn);
	}

	/** The friend's entry (jid may carry a resource), or null without it or a login. */
	private RosterEntry entry(String jid) {
		Roster roster = roster();
		return roster == null ? null : roster.getEntry(XmppStringUtils.parseBareJid(jid));
	}

	/**
	 * Adds jid with the name nick and asks for its presence; the request carries myNick.
	 */
	public boolean addUser(String jid, String nick, String myNick) {
		XMPPConnection conn = CzingConnectionManager.getInstance().getConnection();
		if (roster() == null) {
			return false;
		}
		try {
			jid = XmppStringUtils.parseBareJid(jid);
			RosterPacket packet = new RosterPacket();
			packet.setType(IQ.Type.set);
			packet.addRosterItem(new RosterPacket.Item(jid, nick));
			conn.createPacketCollectorAndSend(packet).nextResultOrThrow();
			Presence subscribe = new Presence(Presence.Type.subscribe);
			subscribe.setTo(jid);
			if (myNick != null) {
				subscribe.addExtension(new Nick(myNick));
			}
			conn.sendStanza(subscribe);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addUser " + jid + ": " + e);
			return false;
		}
	}

	public boolean removeUser(String jid) {
		Roster roster = roster();
		if (roster == null) {
			return false;
		}
		try {
			String bare = XmppStringUtils.parseBareJid(jid);
			RosterEntry entry = roster.getEntry(bare);
			if (entry != null) {
				roster.removeEntry(entry);
				// the server's roster push may be handled after its reply: callers read the roster next
				for (int i = 0; i < 50 && roster.getEntry(bare) != null; i++) {
					Thread.sleep(100);
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "removeUser " + jid + ": " + e);
			return false;
		}
	}

	public boolean changeNick(String jid, String nick) {
		RosterEntry entry = entry(jid);
		if (entry == null) {
			return false;
		}
		try {
			entry.setName(nick);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "changeNick " + jid + ": " + e);
			return false;
		}
	}

	/**
	 * Moves the friend from oldGroup (none: null or "null") to newGroup. isJid tells whether jid
	 * is a whole address or only the account.
	 */
	public boolean changeUserGroup(String jid, String oldGroup, String newGroup, boolean isJid) {
		if (!isJid) {
			jid = jid + "@" + ImCommonConstants.XMPP_DOMAIN;
		}
		RosterEntry entry = entry(jid);
		if (entry == null) {
			return false;
		}
		try {
			setGroups(entry, oldGroup, "null".equals(newGroup) ? null : newGroup);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "changeUserGroup " + jid + ": " + e);
			return false;
		}
	}

	/**
	 * Puts the friend jid into the label groupName, creating it if needed.
	 */
	public boolean addGroup(String groupName, String jid) {
		RosterEntry entry = entry(jid);
		if (entry == null) {
			return false;
		}
		try {
			setGroups(entry, null, groupName);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addGroup " + groupName + ": " + e);
			return false;
		}
	}

	/**
	 * Takes every friend out of the label; the label is gone once it is empty.
	 */
	public boolean removeGroup(String groupName) {
		Roster roster = roster();
		if (roster == null) {
			return false;
		}
		RosterGroup group = roster.getGroup(groupName);
		if (group == null) {
			return true;
		}
		try {
			for (RosterEntry entry : group.getEntries()) {
				setGroups(entry, groupName, null);
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "removeGroup " + groupName + ": " + e);
			return false;
		}
	}

	public boolean removeUserFromGroup(String groupName, List<MemberBean> memberBeans) {
		Roster roster = roster();
		if (roster == null) {
			return false;
		}
		RosterGroup group = roster.getGroup(groupName);
		if (group == null) {
			return false;
		}
		try {
			for (MemberBean memberBean : memberBeans) {
				RosterEntry entry = roster.getEntry(XmppStringUtils.parseBareJid(memberBean.getXid()));
				if (entry != null) {
					setGroups(entry, groupName, null);
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "removeUserFromGroup " + groupName + ": " + e);
			return false;
		}
	}

	/**
	 * One roster update of the entry: its labels without remove, plus add.
	 */
	private static void setGroups(RosterEntry entry, String remove, String add) throws Exception {
		RosterPacket.Item item = new RosterPacket.Item(entry.getUser(), entry.getName());
		for (RosterGroup group : entry.getGroups()) {
			if (!group.getName().equals(remove)) {
				item.addGroupName(group.getName());
			}
		}
		if (add != null) {
			item.addGroupName(add);
		}
		RosterPacket packet = new RosterPacket();
		packet.setType(IQ.Type.set);
		packet.addRosterItem(item);
		CzingConnectionManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
	}
}
