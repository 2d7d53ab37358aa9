/*
 * Background task that adds each listed member to the contact group named newName through the
 * contacts manager, one call per member. It posts GROUP_ADD_FAIL at the first add that returns
 * false and stops there; only when every add succeeds does it post GROUP_ADD_SUCCESS. Members
 * added before a failure stay added.
 */
package com.eltelix.edu.teacher.im.task;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.manager.CzingContactsManager;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AddGroupRunnable implements Runnable {
    private static final String TAG = AddGroupRunnable.class.getSimpleName();
    private List<MemberBean> memberBeans;
    private String newName;

    public AddGroupRunnable(List<MemberBean> memberBeans,String newName) {
        this.memberBeans = memberBeans;
        this.newName = newName;
    }
    @Override
    public void run() {
        // Starts true so that an empty list posts GROUP_ADD_SUCCESS without any add call.
        boolean flag = true;
        for(MemberBean memberBean: memberBeans){
            flag = CzingContactsManager.getInstance().addGroup(newName,memberBean.getXid());
            if(!flag){
                EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.GROUP_ADD_FAIL);
                break;
            }
        }
        if(flag){
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.GROUP_ADD_SUCCESS);
        }
    }
}
