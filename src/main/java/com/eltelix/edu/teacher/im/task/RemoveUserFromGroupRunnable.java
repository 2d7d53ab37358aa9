/*
 * Removes the given members from the roster group named labelName through CzingContactsManager. It
 * then posts DELETE_USER_FROM_GROUP_SUCCESS or DELETE_USER_FROM_GROUP_FAIL on the default
 * EventBus, depending on the returned flag.
 */
package com.eltelix.edu.teacher.im.task;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.manager.CzingContactsManager;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RemoveUserFromGroupRunnable implements Runnable{

	private static final String TAG =RemoveUserFromGroupRunnable.class.getSimpleName();
	private List<MemberBean> memberBeans;
	private String labelName;
     

	public RemoveUserFromGroupRunnable(List<MemberBean> memberBeans, String labelName) {
		this.memberBeans=memberBeans;
		this.labelName=labelName;
	}

	@Override
	public void run() {
		// This class sees a single boolean for the whole list, so partial removal cannot be told
		// apart from full failure here.
		boolean isSuccess = CzingContactsManager.getInstance().removeUserFromGroup(labelName,memberBeans);
		if(isSuccess){
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.DELETE_USER_FROM_GROUP_SUCCESS);
		}else
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.DELETE_USER_FROM_GROUP_FAIL);
	}
}
