/*
 * Reads the active NetworkInfo once and classifies it. A missing ConnectivityManager counts as no
 * network. Connected types other than Wi-Fi, such as Ethernet or VPN, fall into NETWORN_MOBILE.
 */
package com.eltelix.edu.teacher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Kind of the current network.
 */
public class NetUtil {

    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;

    /**
     * 0 no network, 1 Wi-Fi, 2 mobile (any other connected type counts as mobile).
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not connected, such as one still connecting, counts as
        // none.
        if (info == null || !info.isConnected()) {
            return NETWORN_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORN_WIFI;
        }
        return NETWORN_MOBILE;
    }
}
