/*
 * Same database reload as the circle variant, but with a fixed filter. The caller's list is
 * cleared and refilled with every stored group whose type is not "0", which drops circles and
 * keeps classes. A membership in the "qz_" conference room is requested for each stored group, and
 * CONTRACT_GROUPS_UPDATE_UI is posted at the end.
 */
package com.eltelix.edu.teacher.im.task;

import android.util.Log;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.im.manager.CzingImAdminManager;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.GroupsBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractGroupRunnable implements Runnable {
    private static final String TAG = ContractRunnable.class.getSimpleName();

    private List<GroupsBean> qunMap = new ArrayList<GroupsBean>();

    public ContractGroupRunnable(List<GroupsBean> qunMap) {
        this.qunMap = qunMap;
    }

    @Override
    public void run() {
        List<GroupsBean> groupList = CzingDBDAO.queryGroups();
        Log.d(TAG, "----------------------groupList===" + groupList.size());
        qunMap.clear();
        for (GroupsBean bean : groupList) {
            String type = bean.getType();
            if(!type.equals("0"))
                qunMap.add(bean);
            Log.d(TAG, "----------------------------GroupsBean=" + bean.toString());
            String xid = "qz_" + bean.getId() + "@" + ImCommonConstants.CONFERENCE_DOMAIN;
            // This variant has no signed-in check. getUserBean() must return a user here, or the
            // loop throws a NullPointerException before the event is posted.
            CzingImAdminManager.getInstance().adminCreateMembership(xid, bean.getName(),
                    EleduApplication.getInstance().getUserBean().getAccount() + "@" + ImCommonConstants.XMPP_DOMAIN);
        }
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_GROUPS_UPDATE_UI);
    }
}
