// Stand-in for the Easemob chat SDK's EMContactManager over the app's chat server (prosody, through the
// app's own Smack login): adding a contact sends it a subscription request; contacts are the roster's
// friends. No black list is kept here.
package com.hyphenate.chat;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.manager.CzingConnectionManager;
import com.eltelix.edu.teacher.im.manager.CzingContactsManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jxmpp.util.XmppStringUtils;

public class EMContactManager {

    /** The request goes to the account on the chat server; the reason has no reader there. */
    public void addContact(String username, String reason) {
        if (!CzingContactsManager.getInstance().addUser(username + "@" + ImCommonConstants.XMPP_DOMAIN, null, null)) {
            throw new IllegalStateException("not logged in to the chat server");
        }
    }

    /** Accounts on the roster that accepted (a request not answered yet is no contact). */
    public List<String> getAllContactsFromServer() {
        List<String> contacts = new ArrayList<>();
        XMPPConnection conn = CzingConnectionManager.getInstance().getConnection();
        if (conn != null && conn.isAuthenticated()) {
            for (RosterEntry entry : Roster.getInstanceFor(conn).getEntries()) {
                if (entry.getType() != RosterPacket.ItemType.none) {
                    contacts.add(XmppStringUtils.parseLocalpart(entry.getUser()));
                }
            }
        }
        return contacts;
    }

    public List<String> getBlackListUsernames() {
        return new ArrayList<>();
    }
}
