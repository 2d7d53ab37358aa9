/*
 * Background task that asks the IM admin manager to create a membership for the given XID and
 * nickname, passing the signed-in user's account joined with "@" and the XMPP domain as the third
 * argument.
 */
package com.eltelix.edu.teacher.im.task;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.manager.CzingImAdminManager;
import com.eltelix.edu.teacher.main.EleduApplication;

public class AddToConferenceRunnable implements Runnable {
    private String toXid,toNick;

    public AddToConferenceRunnable(String toXid,String toNick) {
        this.toXid = toXid;
        this.toNick = toNick;
    }

    @Override
    public void run() {

        // With no signed-in user nothing is done and no event is posted.
        if(EleduApplication.getInstance().getUserBean()!=null){
            CzingImAdminManager.getInstance().adminCreateMembership(toXid, toNick,
                    EleduApplication.getInstance().getUserBean().getAccount() + "@" + ImCommonConstants.XMPP_DOMAIN);

        }
    }
}
