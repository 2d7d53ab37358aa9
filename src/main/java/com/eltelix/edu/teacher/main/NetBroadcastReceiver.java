/*
 * On a connectivity broadcast it refreshes the shared network state first, then calls the handlers
 * in mListeners in the order they were added; other actions are ignored.
 */
package com.eltelix.edu.teacher.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.eltelix.edu.teacher.util.NetUtil;

import java.util.ArrayList;

/**
 * On each connectivity change, stores the new network state in the application and tells every
 * registered handler.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();

    public interface netEventHandler {
        void onNetChange();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            EleduApplication.mNetWorkState = NetUtil.getNetworkState(context);
            // Iterating a copy lets a handler add or remove listeners during its own callback
            // without breaking the loop.
            for (netEventHandler handler : new ArrayList<netEventHandler>(mListeners)) {
                handler.onNetChange();
            }
        }
    }
}
