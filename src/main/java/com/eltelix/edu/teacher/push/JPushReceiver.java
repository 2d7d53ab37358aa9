/*
 * Filters JPush broadcasts down to custom messages, parses the message text as JSON and passes the
 * object to the shared PubSubMsgManager to show a notification.
 */
package com.eltelix.edu.teacher.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.eltelix.edu.teacher.im.manager.PubSubMsgManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands JPush pass-through messages (JSON with msgType, receiverId, bsId, message) to PubSubMsgManager.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        // Empty or missing text is dropped. Text that is not valid JSON is logged and dropped, so
        // nothing reaches the manager in either case.
        if (!TextUtils.isEmpty(message)) {
            try {
                PubSubMsgManager.getInstance().showJPushNotification(context, new JSONObject(message));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
