package com.eltelix.edu.teacher.im.task;

import android.content.ContentValues;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.model.GroupsBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the stored groups (circles and classes) with the fetched list.
 */
class GroupsRunnable implements Runnable {

    private List<GroupsBean> list;

    public GroupsRunnable(List<GroupsBean> list) {
        this.list = list;
    }

    @Override
    public void run() {
        CzingDBDAO.deleteAll("groups");
        for (GroupsBean bean : list) {
            ContentValues values = new ContentValues();
            values.put(DataBaseHelper.groupsCloums.id, bean.getId());
            values.put(DataBaseHelper.groupsCloums.name, bean.getName());
            values.put(DataBaseHelper.groupsCloums.logo, bean.getLogo());
            values.put(DataBaseHelper.groupsCloums.type, bean.getType());
            values.put(DataBaseHelper.groupsCloums.tag, "1");
            values.put(DataBaseHelper.groupsCloums.schoolName, bean.getSchoolName());
            CzingDBDAO.insert("groups", values);
        }
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
        // queued after the sync's FollowingsRunnables: the follow, fans and visitor lists are stored
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_GET);
        // their rooms, if the chat login came first (it joins the stored ones itself otherwise)
        new ContractGroupRunnable(new ArrayList<GroupsBean>()).run();
    }
}
