/*
 * Reloads every group from the local database into the caller's list, keeping only groups whose
 * stored type equals the given type. For every stored group, kept or not, it asks the IM admin
 * manager to create a membership in room "qz_" plus the group ID at the conference domain. It then
 * posts CONTRACT_GROUPS_UPDATE_UI.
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

public class ContractCircleRunnable implements Runnable {
    private static final String TAG = ContractRunnable.class.getSimpleName();

    private List<GroupsBean> qunMap = new ArrayList<GroupsBean>();

    private String type;

    public ContractCircleRunnable(List<GroupsBean> qunMap,String type) {
        this.qunMap = qunMap;
        this.type = type;
    }

    @Override
    public void run() {
        List<GroupsBean> groupList = CzingDBDAO.queryGroups();
        Log.d(TAG, "----------------------groupList===" + groupList.size());
        // The list is the caller's own object, cleared and refilled in place. The caller reads the
        // result through its own reference once the event arrives.
        qunMap.clear();
        for (GroupsBean bean : groupList) {
            String qunType = bean.getType();
            // The type string passed by the caller is compared with the stored one;
            // CloudServiceRunnable stores circles as "0" and classes as "2".
            if(qunType.equals(type))
                qunMap.add(bean);
            Log.d(TAG, "----------------------------GroupsBean=" + bean.toString());
            String xid = "qz_" + bean.getId() + "@" + ImCommonConstants.CONFERENCE_DOMAIN;
            // With no signed-in user the membership calls are skipped, but the filtered list and
            // the event are still produced.
            if(EleduApplication.getInstance().getUserBean()!=null){
                CzingImAdminManager.getInstance().adminCreateMembership(xid, bean.getName(),
                        EleduApplication.getInstance().getUserBean().getAccount() + "@" + ImCommonConstants.XMPP_DOMAIN);
            }
        }
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_GROUPS_UPDATE_UI);
    }
}
