/*
 * Seven named connection states; the shown code attaches no data or behavior to them.
 */
package com.eltelix.edu.teacher.main.util;

public enum ConnectionState {
    OFFLINE, CONNECTING, ONLINE,DISCONNECTING,DISCONNECTED,RECONNECT_NETWORK,RECONNECT_DELAYED
}
