/*
 * Background task that moves each listed member from its current troop name to newName through the
 * contacts manager, then posts UPDATECONTRACT once so listeners can refresh the contact list.
 */
package com.eltelix.edu.teacher.im.task;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.manager.CzingContactsManager;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChangeUserGroupRunnable implements Runnable {
    private static final String TAG = ChangeUserGroupRunnable.class.getSimpleName();
    private List<MemberBean> memberBeans;
    private String newName;

    public ChangeUserGroupRunnable(List<MemberBean> memberBeans,String newName) {
        this.memberBeans = memberBeans;
        this.newName = newName;
    }
    @Override
    public void run() {
        for(MemberBean memberBean: memberBeans){
            // Return values are ignored: the update event is posted even if some moves fail, and
            // an empty list still posts it.
            CzingContactsManager.getInstance().changeUserGroup(memberBean.getXid(),memberBean.getTroopName(),newName,true);
        }
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATECONTRACT);
    }
}
