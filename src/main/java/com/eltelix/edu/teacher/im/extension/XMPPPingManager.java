/*
 * Runs one keep-alive task per process. onCreate starts a single-thread scheduler that first fires
 * after 300 seconds, then again 300 seconds after each run ends; onDestroy stops it. Both methods
 * are synchronized on the class, so repeated onCreate calls keep one timer.
 */
package com.eltelix.edu.teacher.im.extension;

import android.app.Service;
import android.util.Log;

import com.eltelix.edu.teacher.im.manager.CzingConnectionManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * Keeps the XMPP connection alive while the message service runs: pings the server every
 * PING_INTERVAL seconds and logs in again when the ping gets no answer.
 */
public class XMPPPingManager {
	private static final String TAG = "XMPPPingManager";
	private static final int PING_INTERVAL = 5 * 60;
	private static ScheduledExecutorService timer;

	public static synchronized void onCreate(Service service) {
		if (timer != null) {
			return;
		}
		timer = Executors.newSingleThreadScheduledExecutor();
		timer.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				XMPPConnection conn = CzingConnectionManager.getInstance().getConnection();
				// With no connection or no login there is nothing to check, and no reconnect
				// starts from here.
				if (conn == null || !conn.isAuthenticated()) {
					return;
				}
				try {
					if (!PingManager.getInstanceFor(conn).pingMyServer(false)) {
						Log.w(TAG, "no answer to ping");
						// Closed first because login returns at once while the old connection
						// still counts as authenticated.
						CzingConnectionManager.getInstance().closeConnection();
						CzingConnectionManager.getInstance().reConnect();
					}
				} catch (Exception e) {
					// Caught so that one failing run does not cancel all later runs of the
					// scheduled task.
					Log.w(TAG, "ping: " + e);
				}
			}
		}, PING_INTERVAL, PING_INTERVAL, TimeUnit.SECONDS);
	}

	public static synchronized void onDestroy() {
		if (timer != null) {
			// Interrupts a running ping; clearing the field lets a later onCreate start a fresh
			// timer.
			timer.shutdownNow();
			timer = null;
		}
	}
}
