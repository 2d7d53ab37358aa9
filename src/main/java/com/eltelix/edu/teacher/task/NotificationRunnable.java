/*
 * Records a notification locally and signals listeners to refresh. All work runs synchronously on
 * whichever thread executes run.
 */
package com.eltelix.edu.teacher.task;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.eltelix.edu.teacher.constants.ImCommonConstants.IM_COMMANDS;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper.NotificationCloums;
import com.eltelix.edu.teacher.db.DataBaseHelper.recentCloums;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Inserts a notification row, stamps lastMsgTime on the matching recent rows, then posts
 * UPDATERECENTMESSAGE_RESULT and UPDATENOTICE.
 */
public class NotificationRunnable implements Runnable{
	
	private String title;
	private String content; 
	private String type;
	private String actionMsg;
	private final static String TAG = NotificationRunnable.class.getSimpleName();
	private EventBus eventBus;
	public NotificationRunnable(String title, String content, String type, String actionMsg) {
		this.title = title;
		this.content = content;
		this.type = type;
		this.actionMsg = actionMsg;
		eventBus = EventBus.getDefault();
		
	}

	@Override
	public void run() {
		ContentValues contentValues = new ContentValues();
		// An empty title, content or type leaves that column out of the row.
		if (!TextUtils.isEmpty(title)) {
			contentValues.put(NotificationCloums.title, title);
		}
		if (!TextUtils.isEmpty(content)) {
			contentValues.put(NotificationCloums.content, content);
		}
		if (!TextUtils.isEmpty(type)) {
			contentValues.put(NotificationCloums.type, type);
		}
		Log.d(TAG, "--------------------------actionMsg=" + actionMsg);
		// One minute-precision timestamp serves as both the notification's cdate and the recent
		// rows' lastMsgTime, so the two match.
		String date = (new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA)).format(new Date());
		String msgType = "";
		if (!TextUtils.isEmpty(actionMsg)) {
			// If bsId or msgType is missing, getString throws before any of the three columns is
			// written, and the row is inserted without them.
			try {
				JSONObject msgObj = new JSONObject(actionMsg);
				String bsId = msgObj.getString("bsId");
				msgType = msgObj.getString("msgType");
				if (!TextUtils.isEmpty(bsId)) {
					contentValues.put(NotificationCloums.bsid, bsId);
				}
				contentValues.put(NotificationCloums.actionmsg, actionMsg);
				contentValues.put(NotificationCloums.msgtype, msgType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		contentValues.put(NotificationCloums.cdate, date);
		CzingDBDAO.insert("notification", contentValues);
		//更新recent表
		ContentValues recentvalues = new ContentValues();
		recentvalues.put(recentCloums.lastMsgTime, date);
		
		// msgType stays the empty string unless actionMsg parsed with both keys. In that case only
		// recent rows whose msgType is empty get the new time.
		CzingDBDAO.update("recent", recentvalues, "msgType=?",
				new String[]{msgType});
		// Posted only after both the insert and the update; the conversation list reloads on the first.
		eventBus.post(IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
		eventBus.post(IM_COMMANDS.UPDATENOTICE);
	}

}
