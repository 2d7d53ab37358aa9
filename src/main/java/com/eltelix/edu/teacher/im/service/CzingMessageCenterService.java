/*
 * Background service that links app-wide EventBus events to the chat connection. It registers with
 * the default EventBus in onCreate and unregisters in onDestroy, starting and stopping
 * XMPPPingManager alongside. Its onEventAsync methods run off the main thread. A LOGIN command
 * queues a CloudServiceRunnable and connects, UPDATECONTRACT queues a roster refresh, and outgoing
 * message beans go out as single or group chat. File-transfer progress intents update the stored
 * file message.
 */
package com.eltelix.edu.teacher.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.extension.XMPPPingManager;
import com.eltelix.edu.teacher.im.manager.CzingChatManager;
import com.eltelix.edu.teacher.im.manager.CzingConnectionManager;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.task.CloudServiceRunnable;
import com.eltelix.edu.teacher.im.task.RosterRunnable;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.UserBean;

import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * 消息中心
 *
 */
public class CzingMessageCenterService extends Service {
	private String TAG = "MessageCenterService";

	private ThreadPoolManager threadPoolManager;
	private EventBus eventBus;


	/**
	 * Handles a Message whose obj is an Intent the same way as onEventAsync(Intent): only a
	 * file-transfer send-progress intent reaches updateFileBean. Built with no Looper argument, it
	 * runs on the thread that created the service.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = (Intent) msg.obj;
			String actionString = intent.getAction();
			String category = null;
			// getCategories returns null when the intent has none, and an empty set makes next()
			// throw. Either case is caught and leaves category null, so the intent is ignored.
			try {
				Set<String> category_ = intent.getCategories();
				category = category_.iterator().next();
				Log.v(TAG, "category:" + category + "，actionString:"
						+ actionString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (category != null && category.equals("com.eltelix.im.parent.category.filetransfer")
					&& actionString
					.equals("com.eltelix.im.parent.action.filetransfer.send.progress")) {
				// 文件传输进度变化
				CzingMessageBean paramBean = (CzingMessageBean) intent
						.getSerializableExtra("message");
				CzingChatManager.getInstance().updateFileBean(paramBean);
			}
		}
	};

	/**
	 * Returns null, so the service cannot be bound and works only through EventBus events once
	 * started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();


		Log.i("--onCreate-",  "-----------");

		eventBus = EventBus.getDefault();
		eventBus.register(this);

		threadPoolManager = ThreadPoolManager.getInstance();

		XMPPPingManager.onCreate(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
		XMPPPingManager.onDestroy();
	}

	public void createConnectAndLogin(String account, String pwd) {
		// 创建连接
		CzingConnectionManager.getInstance().creatConnectionAndLogin(getApplication(), account, pwd);
	}

	/**
	 * EventBus calls this on a background thread for each posted command. LOGIN needs a loaded
	 * user bean: it queues CloudServiceRunnable for the account before connecting and logging in.
	 */
	public void onEventAsync(final ImCommonConstants.IM_COMMANDS paramType) {
		Log.i("---onEvent---", "=" + paramType);
		switch (paramType) {
			case LOGIN:
				UserBean bean = ((EleduApplication)getApplication()).getUserBean();
				// the class and circle groups (their rooms are joined once stored), follows, fans, visitors
				threadPoolManager.addAsyncTask(new CloudServiceRunnable(getApplication(), bean.getAccount()));
				String TAG = "my";
				if (TAG.equals("my")) {
					createConnectAndLogin(bean.getAccount(), "PASSWORD_PLACEHOLDER");
				} else {
					createConnectAndLogin(bean.getAccount(), bean.getPassword());
				}

				break;
			case UPDATECONTRACT:
				threadPoolManager.addSingleAsyncTask(new RosterRunnable(getApplication(),1));
				break;
			default:
				break;
		}
	}

	/**
	 * Chat-type messages go through sendChatMessage and groupchat messages to sendMutiChatMessage;
	 * any other Smack message type is dropped.
	 */
	public void onEventAsync(final CzingMessageBean messageBean) {
		Log.i("---onEvent---", "=" + messageBean.toString());
		// 发送消息
		if (messageBean.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
			sendChatMessage(messageBean);
		} else if (messageBean.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
			// 群聊
			CzingChatManager.getInstance().sendMutiChatMessage(messageBean);
		}

	}

	private void sendChatMessage(final CzingMessageBean paramBean) {
		CzingChatManager.getInstance().sendChatMessage(paramBean);
	}

	/**
	 * Uses the same filter as the handler: the first category and the action must both match the
	 * file-transfer progress values, and the intent's message extra must be a CzingMessageBean.
	 */
	public void onEventAsync(final Intent intent) {

		String actionString = intent.getAction();
		String category = null;
		try {
			Set<String> category_ = intent.getCategories();
			category = category_.iterator().next();
			Log.v(TAG, "category:" + category + "，actionString:" + actionString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (category != null) {
			if (category.equals("com.eltelix.im.parent.category.filetransfer")
					&& actionString
							.equals("com.eltelix.im.parent.action.filetransfer.send.progress")) {
				// 文件传输进度变化
				CzingMessageBean paramBean = (CzingMessageBean) intent
						.getSerializableExtra("message");
				CzingChatManager.getInstance().updateFileBean(paramBean);

			}

		}
	}

}
