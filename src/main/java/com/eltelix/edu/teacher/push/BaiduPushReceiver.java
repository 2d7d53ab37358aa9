/*
 * Receives broadcasts from the Baidu push library and forwards only pass-through messages, with
 * their text and extra payload, to the shared PubSubMsgManager. Every other action is ignored.
 */
package com.eltelix.edu.teacher.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.eltelix.edu.teacher.im.manager.PubSubMsgManager;

/**
 * Hands Baidu pass-through messages ({title, description, custom_content}) to PubSubMsgManager.
 */
public class BaiduPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first in equals, so a broadcast with a null action is simply skipped.
        if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
            PubSubMsgManager.getInstance().onMessage(context,
                    intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING),
                    intent.getStringExtra(PushConstants.EXTRA_EXTRA));
        }
    }
}
