package com.eltelix.edu.teacher.im.manager;

import android.app.Application;
import android.util.Log;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.task.CloudServiceRunnable;
import com.eltelix.edu.teacher.im.task.ContractGroupRunnable;
import com.eltelix.edu.teacher.im.task.RosterRunnable;
import com.eltelix.edu.teacher.model.GroupsBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The one XMPP connection of the app. Server host and port come from the system properties
 * eltelix.xmpp.host (default 127.0.0.1) and eltelix.xmpp.port (default 5222), read at each login;
 * the domain from ImCommonConstants.XMPP_DOMAIN. Connection changes are posted on the EventBus
 * (CONNECTIONSUCCESS, CONNECTIONCLOSED, CONNECTIONCONFLICT), friend request presences are posted
 * as they are, chat and room messages go to CzingChatManager.
 */
public class CzingConnectionManager {
	private static final String TAG = "CzingConnectionManager";
	/** One fixed resource, so a second login of the same account takes the session over. */
	private static final String RESOURCE = "android";

	private static CzingConnectionManager instance;

	private XMPPTCPConnection connection;
	private Application application;
	private String account;
	private String password;

	public static synchronized CzingConnectionManager getInstance() {
		if (instance == null) {
			instance = new CzingConnectionManager();
		}
		return instance;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * Connects and logs in, blocking; the outcome is posted as CONNECTIONSUCCESS or CONNECTIONCLOSED.
	 */
	public void creatConnectionAndLogin(Application app, String account, String password) {
		synchronized (this) {
			this.application = app;
			this.account = account;
			this.password = password;
		}
		login();
	}

	public void closeConnection() {
		XMPPTCPConnection conn = connection;
		if (conn != null && conn.isConnected()) {
			conn.disconnect();
		}
	}

	/**
	 * Logs in again with the last account, on the single task thread (callers may be on the main
	 * thread).
	 */
	public void reConnect() {
		if (account == null) {
			return;
		}
		ThreadPoolManager.getInstance().addSingleAsyncTask(new Runnable() {
			@Override
			public void run() {
				login();
			}
		});
	}

	private synchronized void login() {
		if (connection != null && connection.isAuthenticated()) {
			return;
		}
		closeConnection();
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setHost(System.getProperty("eltelix.xmpp.host", "127.0.0.1"))
				.setPort(Integer.parseInt(System.getProperty("eltelix.xmpp.port", "5222")))
				.setServiceName(ImCommonConstants.XMPP_DOMAIN)
				.setUsernameAndPassword(account, password)
				.setResource(RESOURCE)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
				.build();
		XMPPTCPConnection conn = new XMPPTCPConnection(config);
		// friend requests are answered by the user (NewFriendAdapter)
		Roster.getInstanceFor(conn).setSubscriptionMode(Roster.SubscriptionMode.manual);
		conn.addConnectionListener(connectionListener);
		conn.addAsyncStanzaListener(presenceListener, new StanzaTypeFilter(Presence.class));
		conn.addSyncStanzaListener(messageListener,
				new OrFilter(MessageTypeFilter.CHAT, MessageTypeFilter.GROUPCHAT));
		connection = conn;
		CloudServiceRunnable.mutiChatMap.clear();
		try {
			conn.connect();
			conn.login();
		} catch (Exception e) {
			Log.e(TAG, "login failed: " + e);
			if (conn.isConnected()) {
				conn.disconnect(); // posts CONNECTIONCLOSED
			} else {
				EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONNECTIONCLOSED);
			}
		}
	}

	private final AbstractConnectionListener connectionListener = new AbstractConnectionListener() {
		@Override
		public void authenticated(XMPPConnection conn, boolean resumed) {
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONNECTIONSUCCESS);
			ThreadPoolManager.getInstance().addSingleAsyncTask(new RosterRunnable(application, 1));
			// be a member of the room of every stored class and circle, to receive its messages
			ThreadPoolManager.getInstance().addAsyncTask(new ContractGroupRunnable(new ArrayList<GroupsBean>()));
		}

		@Override
		public void connectionClosed() {
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONNECTIONCLOSED);
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.e(TAG, "connection closed: " + e);
			if (e instanceof XMPPException.StreamErrorException
					&& ((XMPPException.StreamErrorException) e).getStreamError().getCondition()
					== StreamError.Condition.conflict) {
				// the account logged in elsewhere
				EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONNECTIONCONFLICT);
			} else {
				EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONNECTIONCLOSED);
			}
		}
	};

	private final StanzaListener presenceListener = new StanzaListener() {
		@Override
		public void processPacket(Stanza stanza) {
			Presence p = (Presence) stanza;
			if (p.getType() == Presence.Type.subscribe || p.getType() == Presence.Type.subscribed
					|| p.getType() == Presence.Type.unsubscribe) {
				EventBus.getDefault().post(p);
			}
		}
	};

	private final StanzaListener messageListener = new StanzaListener() {
		@Override
		public void processPacket(Stanza stanza) {
			CzingChatManager.getInstance().receiveMessage((Message) stanza);
		}
	};
}
