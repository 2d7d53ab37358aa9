package com.eltelix.edu.teacher.task;

import android.content.ContentValues;

import com.eltelix.edu.teacher.constants.ImCommonConstants.IM_COMMANDS;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper.NotificationCloums;
import com.eltelix.edu.teacher.db.DataBaseHelper.recentCloums;
import com.eltelix.edu.teacher.model.CzingMessageBean;

import de.greenrobot.event.EventBus;

/**
 * Marks the opened notice read: its notification rows get type "1", and for each row that was
 * still unread the unread count of the notice type's recent row drops by one; a deleted row (count
 * -1) shows again. Then posts UPDATERECENTMESSAGE_RESULT and UPDATENOTICE.
 */
public class UpdateNotificationRunnable implements Runnable {

	private String bsId;
	private String msgType;

	public UpdateNotificationRunnable(String bsId, String msgType) {
		this.bsId = bsId;
		this.msgType = msgType;
	}

	@Override
	public void run() {
		ContentValues values = new ContentValues();
		values.put(NotificationCloums.type, "1");
		int read = CzingDBDAO.update("notification", values,
				NotificationCloums.bsid + "=? AND " + NotificationCloums.msgtype + "=? AND ("
						+ NotificationCloums.type + " IS NULL OR " + NotificationCloums.type + "<>?)",
				new String[]{bsId, msgType, "1"});
		if (read > 0) {
			CzingMessageBean recent = CzingDBDAO.queryRecentByMsgType(msgType);
			if (recent.getMessageNum() != 0) {
				ContentValues recentValues = new ContentValues();
				recentValues.put(recentCloums.countNum, Math.max(0, recent.getMessageNum() - read));
				CzingDBDAO.update("recent", recentValues, recentCloums.msgType + "=?", new String[]{msgType});
			}
		}
		EventBus.getDefault().post(IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
		EventBus.getDefault().post(IM_COMMANDS.UPDATENOTICE);
	}
}
