/*
 * Rewrites the groupMember rows of one group. run first deletes every row with this groupId, then
 * inserts one row per MemberBean, each tagged with the group's id and name.
 */
package com.eltelix.edu.teacher.im.task;

import android.content.ContentValues;

import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.model.MemberBean;

import java.util.List;

/**
 * Replaces the stored members of one group.
 */
class GroupMemberRunnable implements Runnable {

    private List<MemberBean> list;
    private String groupId;
    private String groupName;

    public GroupMemberRunnable(List<MemberBean> list, String groupId, String groupName) {
        this.list = list;
        this.groupId = groupId;
        this.groupName = groupName;
    }

    @Override
    public void run() {
        // Deleting first drops members who have left since the last fetch. With an empty list the
        // group ends up with no stored members.
        CzingDBDAO.delete("groupMember", DataBaseHelper.groupMemberCloums.groupId + "=?", new String[]{groupId});
        for (MemberBean bean : list) {
            ContentValues values = new ContentValues();
            values.put(DataBaseHelper.groupMemberCloums.uid, bean.getUid());
            values.put(DataBaseHelper.groupMemberCloums.account, bean.getAccount());
            values.put(DataBaseHelper.groupMemberCloums.uName, bean.getuName());
            values.put(DataBaseHelper.groupMemberCloums.gNickName, bean.getgNickName());
            values.put(DataBaseHelper.groupMemberCloums.realName, bean.getRealName());
            values.put(DataBaseHelper.groupMemberCloums.avatar, bean.getAvatar());
            // The id and name come from the constructor, not the bean, so every row written by one
            // run carries the same group. Duplicate beans give duplicate rows.
            values.put(DataBaseHelper.groupMemberCloums.groupId, groupId);
            values.put(DataBaseHelper.groupMemberCloums.groupName, groupName);
            CzingDBDAO.insert("groupMember", values);
        }
    }
}
