/*
 * Runs NexusConnection against a NexusServer started for each test, recording every listener
 * callback as one string in a queue and asserting on the order and text of those strings.
 * startServer creates the server with its output captured, each test starts it on the port
 * returned by start(0, ...) and builds a connection through connection(), and stop closes that
 * connection before stopping the server. serverSaid waits for text in the server's output to check
 * what the client sent, and server.command pushes events to the client.
 */
package com.dranetor.nexusapi.client;

import com.dranetor.nexusapi.common.DisconnectStatus;
import com.dranetor.nexusapi.message.event.MsgCountEvent;
import com.dranetor.stub.NexusServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * NexusConnection against the Nexus server stand-in of stubs/, started on a free port.
 */
class NexusConnectionTest {

    /**
     * The server's data; the uids, names and welcome text asserted below come from it.
     */
    static final String DATA = "stubs/nexus-data.properties";
    /**
     * Used by the server for TLS and by the client as its key store in the wss test, both with the
     * same password.
     */
    static final String KEY_STORE = "stubs/localhost.jks";

    /**
     * Written through an autoflushing PrintStream, so serverSaid can read the server's output
     * while it runs.
     */
    final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();
    /**
     * Filled by Recorder on the connection's threads and drained by the test; poll with a timeout
     * returns null instead of blocking forever, so a missing event fails the assertEquals.
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    NexusServer server;
    NexusConnection connection;

    @BeforeEach
    void startServer() throws Exception {
        server = new NexusServer(DATA, new PrintStream(serverOutput, true));
    }

    @AfterEach
    void stop() {
        if (connection != null) {
            // The listener is cleared first so callbacks caused by closing do not reach Recorder.
            connection.setEventListener(null);
            connection.close();
        }
        server.stop();
    }

    /**
     * Stores the new connection in the field so stop() closes it, even when a test replaces it
     * with a second one. The key store and its password are set only when one is given, as for
     * wss.
     */
    NexusConnection connection(String scheme, int port, String pin, String keyStore) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("server", scheme + "://localhost:" + port + "/");
        properties.setProperty("username", "2065550101");
        properties.setProperty("password", pin);
        properties.setProperty("reconnectDelay", "1");
        properties.setProperty("app-version", "Ring-Scape/test");
        if (keyStore != null) {
            properties.setProperty("keyStoreFilename", keyStore);
            properties.setProperty("keyStorePassword", "ringscape");
        }
        connection = new NexusConnection(properties);
        connection.setEventListener(new Recorder());
        return connection;
    }

    /**
     * Checks the output up to 100 times, 50 ms apart, so about 5 seconds; it returns the whole
     * output whether or not the text appeared, and the caller's contains check decides.
     */
    String serverSaid(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !serverOutput.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        return serverOutput.toString();
    }

    @Test
    void synchronousLoginListsPhonesAndAppliesNotifyEvents() throws Exception {
        NexusConnection connection = connection("ws", server.start(0, null, null), "1234", null);

        // connect(false) returns the login result itself; the connected event must still arrive.
        assertTrue(connection.connect(false));
        assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
        assertEquals(5, connection.getPhones().size());
        assertEquals("Welcome to the Nexus stand-in of Example Enterprise.", connection.getMessage());
        Phone bob = connection.getPhone("uid-102");
        assertEquals("Bob Smith", bob.getName());
        assertTrue(bob.isBusy());
        assertEquals("push123", bob.getPushPassword());
        assertTrue(serverSaid("accepted").contains("LOGIN_REQUEST 2065550101 from Ring-Scape/test accepted"));

        // The command reaches the client as a notification; the event string shows the parsed uid,
        // flag and address, and the Phone object is updated as well.
        server.command("reg uid-104,true,localhost:8084");
        assertEquals("registration uid-104 true localhost:8084", events.poll(5, TimeUnit.SECONDS));
        assertTrue(connection.getPhone("uid-104").isRegistered());
        assertEquals("localhost:8084", connection.getPhone("uid-104").getPrivateIp());

        server.command("busy uid-102,false");
        assertEquals("status uid-102 false", events.poll(5, TimeUnit.SECONDS));
        assertFalse(bob.isBusy());
        // Besides the event, the client must answer the server's notification with 200 OK.
        assertTrue(serverSaid("NOTIFY_RESPONSE nexus.2").contains("NOTIFY_RESPONSE nexus.2 200 OK"));

        server.command("call uid-101,2065550199,Zoe Park,Sales,true");
        assertEquals("call uid-101 2065550199 Zoe Park Sales true", events.poll(5, TimeUnit.SECONDS));
        server.command("mwi uid-101,2,5,1,0");
        // The expected text is MsgCountEvent's toString for these counts; getUnreadVms must then
        // read 2.
        assertEquals("mwi uid-101 urgent vm 1/0 vm 2/5 fax 0/0", events.poll(5, TimeUnit.SECONDS));
        assertEquals(2, connection.getPhone("uid-101").getUnreadVms());
    }

    @Test
    void asynchronousLoginReportsConnected() throws Exception {
        NexusConnection connection = connection("ws", server.start(0, null, null), "1234", null);

        assertTrue(connection.connect(true));
        assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
        assertTrue(connection.isConnected());
        assertEquals("Example Enterprise", connection.getEnterpriseName());
    }

    @Test
    void wrongPinEndsWithoutReconnect() throws Exception {
        NexusConnection connection = connection("ws", server.start(0, null, null), "9999", null);

        assertFalse(connection.connect(false));
        // A rejected PIN gives a false result, a disconnected event with
        // INVALID_USERNAME_OR_PASSWORD, and auto reconnect off.
        assertEquals("disconnected " + DisconnectStatus.INVALID_USERNAME_OR_PASSWORD.name(), events.poll(5, TimeUnit.SECONDS));
        assertFalse(connection.isAutoReconnect());
        // Gives any reconnect attempt 2.5 s to appear, then requires LOGIN_REQUEST at most once in
        // the output: indexOf and lastIndexOf agree only for zero or one occurrence.
        Thread.sleep(2500);
        String said = serverOutput.toString();
        assertEquals(said.indexOf("LOGIN_REQUEST"), said.lastIndexOf("LOGIN_REQUEST"), said);
    }

    @Test
    void secureLoginTrustsOnlyTheGivenKeyStore() throws Exception {
        int port = server.start(0, KEY_STORE, "ringscape");

        assertTrue(connection("wss", port, "1234", KEY_STORE).connect(false));
        assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
        // The first connection is closed here because the field is about to point at the second
        // one.
        connection.setEventListener(null);
        connection.close();

        // Drops anything the first connection left in the queue, so the next polls see only the
        // second one.
        events.clear();
        assertFalse(connection("wss", port, "1234", null).connect(false));
        // Without a key store the server's certificate goes to acceptCertificate, which Recorder
        // refuses, and that refusal must end in CERTIFICATE_NOT_TRUSTED.
        assertEquals("certificate", events.poll(5, TimeUnit.SECONDS));
        assertEquals("disconnected " + DisconnectStatus.CERTIFICATE_NOT_TRUSTED.name(), events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void destroyedConnectionLetsTheNextOneConnect() throws Exception {
        int port = server.start(0, null, null);
        assertTrue(connection("ws", port, "1234", null).connect(false));
        connection.setEventListener(null);
        // After destroy rather than close, a new connection to the same server must still log in.
        connection.destroy();

        assertTrue(connection("ws", port, "1234", null).connect(false));
    }

    /**
     * Turns each callback into one line of text in events, so tests compare strings; phoneNewCall
     * leaves out extToExt and page.
     */
    class Recorder implements EventListener {
        @Override
        public void connected() {
            events.add("connected");
        }

        @Override
        public void disconnected(DisconnectStatus disconnectStatus) {
            events.add("disconnected " + disconnectStatus.name());
        }

        @Override
        public void phoneStatusChanged(Phone phone, boolean busy) {
            events.add("status " + phone.getUid() + " " + busy);
        }

        @Override
        public void phoneNewCall(Phone phone, String remotePartyNumber, String remotePartyName, String groupName,
                                 boolean termination, boolean extToExt, boolean page) {
            events.add("call " + phone.getUid() + " " + remotePartyNumber + " " + remotePartyName + " " + groupName + " " + termination);
        }

        @Override
        public void phoneRegistrationChanged(Phone phone, boolean registered, String privateIpStr) {
            events.add("registration " + phone.getUid() + " " + registered + " " + privateIpStr);
        }

        @Override
        public void phoneMsgCountChanged(Phone phone, MsgCountEvent msgCount) {
            events.add("mwi " + phone.getUid() + " " + msgCount);
        }

        @Override
        public boolean acceptCertificate(String message, X509Certificate remoteCertificate) {
            events.add("certificate");
            // Refuses every certificate, so in these tests a wss login succeeds only when
            // KEY_STORE is given.
            return false;
        }
    }
}
