/*
 * Mirrors the XMPP roster of the logged-in connection into the local friends table. Every row is
 * built in memory before any row is deleted or written, so an exception while reading the roster
 * leaves the stored friends as they were. Without an authenticated connection the table is not
 * touched at all.
 */
package com.eltelix.edu.teacher.im.task;

import android.app.Application;
import android.content.ContentValues;
import android.util.Log;

import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.im.manager.CzingConnectionManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jxmpp.util.XmppStringUtils;

/**
 * Copies the roster into the friends table (one row per label, troopName "null" for none) and
 * posts CONTRACT_FRIENDS_GET. flag 1 fetches the roster from the server first; 0 uses the roster
 * as the connection last got it.
 */
public class RosterRunnable implements Runnable {
    private static final String TAG = RosterRunnable.class.getSimpleName();
    private Application application;
    /**
     * Any value other than 1 still reloads when the roster has not been loaded yet.
     */
    private int flag;

    public RosterRunnable(Application application, int flag) {
        this.application = application;
        this.flag = flag;
    }

    @Override
    public void run() {
        XMPPConnection conn = CzingConnectionManager.getInstance().getConnection();
        if (conn != null && conn.isAuthenticated()) {
            try {
                Roster roster = Roster.getInstanceFor(conn);
                if (flag == 1 || !roster.isLoaded()) {
                    // Blocks until the server's roster arrives, so the entries read below are
                    // complete.
                    roster.reloadAndWait();
                }
                List<ContentValues> rows = new ArrayList<ContentValues>();
                for (RosterEntry entry : roster.getEntries()) {
                    // friends only: requests not answered yet are left out
                    if (entry.getType() == RosterPacket.ItemType.none) {
                        continue;
                    }
                    // A friend in the groups Math and Class 3 yields two rows that differ only in
                    // troopName.
                    List<String> troops = new ArrayList<String>();
                    for (RosterGroup group : entry.getGroups()) {
                        troops.add(group.getName());
                    }
                    if (troops.isEmpty()) {
                        troops.add("null");
                    }
                    for (String troop : troops) {
                        ContentValues values = new ContentValues();
                        values.put(DataBaseHelper.friendsCloums.account, entry.getUser());
                        values.put(DataBaseHelper.friendsCloums.nickName, entry.getName() != null
                                ? entry.getName() : XmppStringUtils.parseLocalpart(entry.getUser()));
                        values.put(DataBaseHelper.friendsCloums.troopName, troop);
                        values.put(DataBaseHelper.friendsCloums.image, EduURLConstant.DEFAULT_AVATAR_URL);
                        values.put(DataBaseHelper.friendsCloums.ftype, "1");
                        rows.add(values);
                    }
                }
                // Only rows with ftype 1, the ones this task writes, are replaced. Friends rows
                // with any other ftype value are kept.
                CzingDBDAO.delete("friends", DataBaseHelper.friendsCloums.ftype + "=?", new String[]{"1"});
                for (ContentValues values : rows) {
                    CzingDBDAO.insert("friends", values);
                }
            } catch (Exception e) {
                Log.e(TAG, "roster: " + e);
            }
        }
        // Sits outside the if and after the catch, so it is posted with no login and after a
        // failure too, and listeners still refresh.
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
    }
}
