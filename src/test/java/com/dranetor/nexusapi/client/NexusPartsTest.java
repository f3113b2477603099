/*
 * Tests parts of the Nexus client library in isolation. Logout messages make a JSON round trip
 * through the NexusMsgType base type, equal Phone objects are checked as set keys, ThreadEvent
 * objects wake waiters on other threads, and a WebSocketClientConnection reports a cancelled
 * handshake future to its listener. The listener is a dynamic proxy that logs each call. A small
 * subclass puts the connection into its handshake-waiting state, so no server is needed.
 */
package com.dranetor.nexusapi.client;

import com.dranetor.nexusapi.message.JSONSerializer;
import com.dranetor.nexusapi.message.msg.LoginInfo;
import com.dranetor.nexusapi.message.msg.NexusLogoutRequest;
import com.dranetor.nexusapi.message.msg.NexusLogoutResponse;
import com.dranetor.nexusapi.message.msg.NexusMsgType;
import com.dranetor.nexusapi.util.ThreadEvent;
import com.dranetor.nexusapi.webSocketClient.ConnectStatus;
import com.dranetor.nexusapi.webSocketClient.ErrorStatus;
import com.dranetor.nexusapi.webSocketClient.InternalRxListener;
import com.dranetor.nexusapi.webSocketClient.WebSocketClientConnection;
import org.jboss.netty.channel.DefaultChannelFuture;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/**
 * The parts of the Nexus client library that NexusConnection rests on, without a server.
 */
class NexusPartsTest {

    @Test
    void logoutMessagesReadBackThroughTheBaseType() {
        // The request is read back through the base type and must still come out as the concrete
        // request with its username, so the serialized JSON must carry enough to pick the
        // subclass.
        NexusMsgType request = JSONSerializer.deserialize(new NexusLogoutRequest("t.1", "2065550101").serialize(), NexusMsgType.class);
        assertEquals("2065550101", assertInstanceOf(NexusLogoutRequest.class, request).getUsername());
        assertInstanceOf(NexusLogoutResponse.class,
                JSONSerializer.deserialize(new NexusLogoutResponse("t.1", "200 OK").serialize(), NexusMsgType.class));
    }

    @Test
    void refreshedPhoneIsTheSameKey() {
        Phone phone = Randomizer.rPhone();
        Set<Phone> phones = new HashSet<Phone>();
        phones.add(phone);
        // A second Phone built from the same phoneData must be equal and give the same hash, or
        // the set would hold two entries.
        phones.add(new Phone(phone.phoneData));
        assertEquals(1, phones.size());
    }

    @Test
    void signalWakesTheWaiterOfItsOwnEvent() throws Exception {
        ThreadEvent first = new ThreadEvent("first");
        ThreadEvent second = first.CreateEvent("second");
        Thread firstWaiter = waiter(first);
        Thread secondWaiter = waiter(second);

        // Only the second event, the one made from the first, is signalled here, and its waiter
        // must be gone within two seconds.
        second.doNotify();
        secondWaiter.join(2000);
        assertFalse(secondWaiter.isAlive());
        // Signals the first event to let its daemon waiter go; nothing is asserted about that
        // waiter.
        first.doNotify();
        firstWaiter.join(2000);
    }

    /**
     * Starts a thread that waits for the event without a limit, and returns once it waits.
     */
    Thread waiter(ThreadEvent event) throws InterruptedException {
        Thread waiter = new Thread(() -> event.waitForSingleObject(ThreadEvent.INFINITE));
        // The thread is a daemon, so a waiter that is never woken does not keep the JVM running.
        waiter.setDaemon(true);
        waiter.start();
        // Polls until the thread is parked, so the caller's signal comes after the wait has begun
        // rather than racing it.
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        return waiter;
    }

    @Test
    void cancelledWebSocketHandshakeIsReported() throws Exception {
        List<String> calls = new ArrayList<String>();
        // Records every call to the listener as its method name followed by its first argument.
        InternalRxListener listener = (InternalRxListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{InternalRxListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + " " + args[0]);
                    return null;
                });
        // A cancellable future with no channel, cancelled at once, is handed over as the finished
        // handshake.
        DefaultChannelFuture handshake = new DefaultChannelFuture(null, true);
        handshake.cancel();

        new Handshaking(listener).operationComplete(handshake);
        assertEquals(List.of("onRxConnect " + ErrorStatus.CANCELLED), calls);
    }

    static class Handshaking extends WebSocketClientConnection {
        Handshaking(InternalRxListener listener) throws Exception {
            super(new URI("ws://localhost:1/"), null, new LoginInfo(), 1000, 1000, listener);
            // This state makes operationComplete treat the future as the web-socket handshake. The
            // test then expects exactly one onRxConnect call, carrying CANCELLED.
            connectStatus = ConnectStatus.CS_WAIT_FOR_WEB_SOCKET_HANDSHAKE;
        }
    }
}
