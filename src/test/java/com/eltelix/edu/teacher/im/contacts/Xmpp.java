/*
 * Gives tests a real XMPP peer. start launches one local server through a shell script and
 * publishes its host and port as system properties, and login reads those properties to open plain
 * Smack connections as the seeded accounts. The chosen port is kept in a static field, so the
 * server starts once per JVM and later calls only restore the properties. clearRosters and the
 * tests' own logins both go through login, so every use must come after start.
 */
package com.eltelix.edu.teacher.im.contacts;

import com.eltelix.edu.teacher.constants.ImCommonConstants;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/** Prosody started once per test JVM through stubs/xmpp/start.sh, and plain logins of seeded users as the test's side. */
final class Xmpp {
    /**
     * Every account logs in with this one password, so the seeded users share it.
     */
    static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    private static int port;

    /** Starts prosody on the first call; every call points the app's setting at it (other tests may run their own). */
    static synchronized void start() throws Exception {
        // A nonzero port means the server is already running; the properties are still set again
        // because other tests may have pointed them elsewhere.
        if (port != 0) {
            System.setProperty("eltelix.xmpp.host", "127.0.0.1");
            System.setProperty("eltelix.xmpp.port", "" + port);
            return;
        }
        // Binding port 0 lets the operating system choose a free port. The socket is closed at
        // once so the server can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Each JVM gives the script a fresh temporary directory through XMPP_DATA, and the script
        // leaves its pid file there.
        File data = Files.createTempDirectory("xmpp").toFile();
        ProcessBuilder pb = new ProcessBuilder("bash", "stubs/xmpp/start.sh", ImCommonConstants.XMPP_DOMAIN, "" + port).inheritIO();
        pb.environment().put("XMPP_DATA", data.getPath());
        // The pid file is read right after the script exits, so the script must have written it by
        // then; a nonzero exit stops the run with IllegalStateException.
        if (pb.start().waitFor() != 0) {
            throw new IllegalStateException("prosody did not start");
        }
        final String pid = new String(Files.readAllBytes(new File(data, "prosody.pid").toPath())).trim();
        // The server is stopped only when the JVM shuts down, by killing that pid, not after each
        // test.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                new ProcessBuilder("kill", pid).start().waitFor();
            } catch (Exception ignored) {
            }
        }));
        System.setProperty("eltelix.xmpp.host", "127.0.0.1");
        System.setProperty("eltelix.xmpp.port", "" + port);
    }

    static String jid(String account) {
        return account + "@" + ImCommonConstants.XMPP_DOMAIN;
    }

    /** A login of account with the resource "test"; presences it receives are queued in the returned box. */
    static XMPPTCPConnection login(String account, BlockingQueue<Presence> presences) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(System.getProperty("eltelix.xmpp.host"))
                .setPort(Integer.parseInt(System.getProperty("eltelix.xmpp.port")))
                .setServiceName(ImCommonConstants.XMPP_DOMAIN)
                .setUsernameAndPassword(account, PASSWORD).setResource("test")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // Manual mode keeps Smack from answering subscribe requests by itself, so the test side
        // decides each answer.
        Roster.getInstanceFor(c).setSubscriptionMode(Roster.SubscriptionMode.manual);
        if (presences != null) {
            // The filter lets only presences through, so the cast holds; the listener is added
            // before connect so no presence sent after login is missed.
            c.addAsyncStanzaListener(s -> presences.add((Presence) s), s -> s instanceof Presence);
        }
        c.connect();
        c.login();
        return c;
    }

    /** Empties the rosters of these accounts on the server. */
    static void clearRosters(String... accounts) throws Exception {
        for (String account : accounts) {
            XMPPTCPConnection c = login(account, null);
            Roster roster = Roster.getInstanceFor(c);
            // reloadAndWait blocks until the server's roster has arrived, so getEntries holds
            // every entry to remove.
            roster.reloadAndWait();
            for (RosterEntry e : roster.getEntries()) {
                roster.removeEntry(e);
            }
            c.disconnect();
        }
    }

    /**
     * Each call returns a new unbounded queue, ready to pass to login.
     */
    static BlockingQueue<Presence> box() {
        return new LinkedBlockingQueue<>();
    }
}
