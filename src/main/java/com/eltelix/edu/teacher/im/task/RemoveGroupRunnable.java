/*
 * Deletes a roster group by name through CzingContactsManager and reports the outcome on the
 * default EventBus as GROUP_DELETE_SUCCESS or GROUP_DELETE_FAIL. The call runs synchronously on
 * whatever thread executes run().
 */
package com.eltelix.edu.teacher.im.task;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.manager.CzingContactsManager;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RemoveGroupRunnable implements Runnable{

	private static final String TAG =RemoveGroupRunnable.class.getSimpleName();
	private List<MemberBean> memberBeans;
	private String labelName;
     

	public RemoveGroupRunnable(List<MemberBean> memberBeans, String labelName) {
		this.memberBeans=memberBeans;
		this.labelName=labelName;
	}

	@Override
	public void run() {
		// Only labelName is passed, so the group is identified by its name alone.
		boolean isSuccess = CzingContactsManager.getInstance().removeGroup(labelName);
		if(isSuccess){
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.GROUP_DELETE_SUCCESS);
		}else {
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.GROUP_DELETE_FAIL);
		}
	}
}
