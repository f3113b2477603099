/*
 * Keeps a client connection to a web socket server running. start launches a background connection
 * thread that creates a WebSocketClientConnection, connects it, and then waits on reconnectEvent
 * and terminateEvent. Connection callbacks arrive through the InternalRxListener methods. These
 * report to the WebSocketClientListener and signal reconnectEvent on failure or close, so the
 * thread closes the connection and, when autoReconnect is on, retries after a random delay. stop
 * signals terminateEvent and waits briefly for connectionThreadEndedEvent. Requests are tracked by
 * transaction id in requestFutureMap so that replies reach their RequestFuture.
 */
package com.dranetor.nexusapi.webSocketClient;

import com.dranetor.nexusapi.common.DisconnectStatus;
import com.dranetor.nexusapi.message.msg.LoginInfo;
import com.dranetor.nexusapi.message.msg.NexusLoginResponse;
import com.dranetor.nexusapi.message.msg.NexusMsgType;
import com.dranetor.nexusapi.util.ThreadEvent;

import java.io.FileInputStream;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebSocketClient implements InternalRxListener {
    protected WebSocketClientListener webSocketClientListener;
    protected WebSocketClientConnection webSocketClientConnection;

    protected final URI uri;
    protected final LoginInfo loginInfo;
    protected final int keepalive;
    protected final int connectTimeout;
    protected final int loginTimeout;
    /**
     * reconnectDelay and maxReconnectDelay are the millisecond bounds of the random pause before
     * each reconnect attempt.
     */
    protected final int reconnectDelay;
    protected final int maxReconnectDelay;
    /**
     * Null unless the URI scheme is wss, a key store file name is given, and loading that file
     * succeeded.
     */
    protected KeyStore keyStore;

    protected boolean running;
    /**
     * Set by start and cleared by the first successful onRxConnect; it decides whether the
     * listener hears connected or reconnected.
     */
    protected boolean connectForTheFirstTime;
    /**
     * onRxLogin clears this on status 403 or 500, which makes the connection thread exit after the
     * current connection closes instead of retrying.
     */
    protected boolean autoReconnect;
    protected ThreadEvent reconnectEvent;
    protected ThreadEvent terminateEvent;
    protected ThreadEvent connectionThreadEndedEvent;
    /**
     * Maps transaction id to pending RequestFuture. It is a concurrent map because sendRequest
     * adds entries from callers while onRxMessage reads and removes them in callbacks.
     */
    protected Map<String, RequestFuture> requestFutureMap;
    protected Logger logger = Logger.getLogger(this.getClass().getCanonicalName());

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    // constructor
    public WebSocketClient(
            URI uri,
            LoginInfo loginInfo,
            int keepalive,
            int connectTimeout,
            int loginTimeout,
            int reconnectDelay,
            int maxReconnectDelay,
            WebSocketClientListener webSocketClientListener,
            String keyStoreFilename,
            String keyStorePassword
    ) {
        this.webSocketClientConnection = null;
        this.uri = uri;
        this.loginInfo = loginInfo;
        this.keepalive = keepalive;
        this.connectTimeout = connectTimeout;
        this.loginTimeout = loginTimeout;
        this.reconnectDelay = reconnectDelay;
        this.maxReconnectDelay = maxReconnectDelay;
        this.webSocketClientListener = webSocketClientListener;
        reconnectEvent = new ThreadEvent("Connect");
        // Created from reconnectEvent so that both events share one lock; the connection thread's
        // waitForMultipleObjects needs this to be woken by either event.
        terminateEvent = reconnectEvent.CreateEvent("Terminate");
        connectionThreadEndedEvent = new ThreadEvent("Connection thread ended");
        requestFutureMap = new ConcurrentHashMap<>();

        // create key store if wss protocol and key store filename is not blank
        String protocol = uri.getScheme();
        if (protocol.equals("wss") && keyStoreFilename != null && !keyStoreFilename.isEmpty()) {
            try {
                keyStore = KeyStore.getInstance("JKS");
                // Any exception while loading, such as a missing file, leaves keyStore null
                // instead of failing construction.
                keyStore.load(new FileInputStream(keyStoreFilename), keyStorePassword.toCharArray());
            } catch (Exception e) {
                keyStore = null;
            }
        } else {
            keyStore = null;
        }
    }

    /**
     * Acts only when a connection has been created, and stops the running thread before destroying
     * the connection.
     */
    public void destroy() {
        logger.log(Level.FINE, "webSocketClientConnection=" + webSocketClientConnection);
        if (webSocketClientConnection != null) {
            if (running) {
                stop();
            }
            webSocketClientConnection.destroy();
        }
    }

    /**
     * Stops an already running client first; connectForTheFirstTime is reset so that the next
     * success is reported as connected again.
     */
    public void start(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        if (running) {
            logger.log(Level.FINEST, "Calling stop before start");
            stop();
        }
        logger.log(Level.FINE, "");
        running = true;
        connectForTheFirstTime = true;
        connectionThread();
    }

    public void stop() {
        logger.log(Level.FINE, "");
        running = false;
        terminateEvent.doNotify();
        // Waits at most 1000 ms for the connection thread to finish. The result is ignored, so
        // stop can return while the thread is still closing.
        connectionThreadEndedEvent.waitForSingleObject(1000);
    }

    public RequestFuture sendRequest(NexusMsgType request) {
        // The transaction id comes from the current connection, which must already have been
        // created by the connection thread. The future goes into the map before sending, so a
        // quick reply can find it.
        request.getTransaction().setId(webSocketClientConnection.generateTransactionId());
        RequestFuture requestFuture = new RequestFuture(request);
        requestFutureMap.put(request.getTransaction().getId(), requestFuture);
        webSocketClientConnection.sendRequest(requestFuture);
        return requestFuture;
    }

    public void sendResponse(NexusMsgType response) {
        if (webSocketClientConnection != null) {
            webSocketClientConnection.sendResponse(response);
        } else {
            logger.log(Level.WARNING, "can't send message, not connected to server");
        }
    }

    // -----------------------------------------------------------------------------------
    // connection thread

    protected void connectionThread() {
        Thread t = new Thread() {
            @Override
            public void run() {
                logger.log(Level.FINEST, "connectionThread: starting");

                // repeat loop for automatic reconnect
                for (; ; ) {
                    try {
                        // Clears any signal left from the previous round so that a stale
                        // disconnect does not end the new connection's wait at once.
                        reconnectEvent.reset();

                        // connect to server via new websocket connection instance
                        webSocketClientConnection = new WebSocketClientConnection(uri, keyStore, loginInfo, loginTimeout, keepalive, WebSocketClient.this);
                        logger.log(Level.FINEST, "new webSocketClientConnection:" + webSocketClientConnection);
                        webSocketClientConnection.connect(connectTimeout);

                        // wait for disconnect or stop signal

                        ThreadEvent[] events = new ThreadEvent[]{reconnectEvent,
                                terminateEvent};
                        // Returns 0 when reconnectEvent fired after a failure or close, and 1 when
                        // terminateEvent fired after stop. Either way the loop goes on to close
                        // the connection and then decide, so the switch only labels the cases.
                        int result = ThreadEvent.waitForMultipleObjects(events, false, ThreadEvent.INFINITE);
                        switch (result) {
                            case ThreadEvent.WAIT_OBJECT_0: // disconnected request
                            case ThreadEvent.WAIT_OBJECT_0 + 1: // stop request
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "connectionThread: connected failed with: " + e.toString());
                        // An exception while creating or connecting is reported as CONNECT_FAILED
                        // and then handled like a disconnect, including a possible reconnect.
                        webSocketClientListener.connectFailed(DisconnectStatus.CONNECT_FAILED, e.toString());
                    }

                    // clean up connection before exiting or reconnecting
                    if (webSocketClientConnection != null) {
                        // The connection is closed on every pass, whether the thread then exits or
                        // reconnects.
                        webSocketClientConnection.close();
                    }

                    // stop clears running before signaling, so this check ends the loop after a
                    // stop-triggered wakeup.
                    if (!running) {
                        logger.log(Level.FINEST, "connectionThread: stop running");
                        break;
                    }

                    // decide if we need to reconnect

                    if (!autoReconnect) {
                        logger.log(Level.FINEST, "connectionThread: don't reconnect automatically");
                        break;
                    }

                    // calculate reconnect delay
                    Random random = new Random();
                    // Picks a uniform delay between reconnectDelay and maxReconnectDelay
                    // inclusive. For example, 1000 and 5000 give nextInt(4001), a pause of 1000 to
                    // 5000 ms. maxReconnectDelay must not be below reconnectDelay, or nextInt
                    // throws.
                    int delay = reconnectDelay + random.nextInt(maxReconnectDelay - reconnectDelay + 1);
                    logger.log(Level.INFO, "Waiting " + delay + " ms before reconnecting");
                    // Waiting on terminateEvent lets stop cut the pause short: SUCCESS means stop
                    // signaled, and TIMEOUT means the full delay passed.
                    int result = terminateEvent.waitForSingleObject(delay);
                    if (result == ThreadEvent.SUCCESS) {
                        break;
                    }
                    if (!running) {
                        break;
                    }
                }
                logger.log(Level.FINEST, "connectionThread: done");
                // Reached on every break out of the loop; signaling here releases the wait in
                // stop.
                connectionThreadEndedEvent.doNotify();
            }
        };
        t.start();
    }

    // -----------------------------------------------------------------------------------
    // InternalRxListener methods

    @Override
    public void onRxConnect(ErrorStatus status, String message) {
        logger.log(Level.FINEST, "status=" + status + ", msg=" + message);
        // FAILED and TIMEOUT signal reconnectEvent so the connection thread tears down and may
        // retry. CERTIFICATE_NOT_TRUSTED and CANCELLED only notify the listener and leave the
        // thread waiting until another callback or stop signals it.
        switch (status) {
            case SUCCESS:
                if (connectForTheFirstTime) {
                    connectForTheFirstTime = false;
                    webSocketClientListener.connected(message);
                } else {
                    webSocketClientListener.reconnected(message);
                }
                break;

            case CERTIFICATE_NOT_TRUSTED:
                webSocketClientListener.connectFailed(DisconnectStatus.CERTIFICATE_NOT_TRUSTED, message);
                break;

            case FAILED:
            case TIMEOUT:
                webSocketClientListener.connectFailed(DisconnectStatus.CONNECT_FAILED, message);
                reconnectEvent.doNotify();
                break;

            case CANCELLED:
                webSocketClientListener.connectCancelled(message);
                break;
        }
    }

    @Override
    public void onRxLogin(ErrorStatus status, String message, int statusCode, NexusLoginResponse nexusLoginResponse) {
        logger.log(Level.FINEST, "status=" + status + ", msg=" + message);
        switch (status) {
            case SUCCESS:
                webSocketClientListener.loggedIn(message, nexusLoginResponse.getEnterpriseEvent());
                break;

            case CERTIFICATE_NOT_TRUSTED:
                webSocketClientListener.connectFailed(DisconnectStatus.CERTIFICATE_NOT_TRUSTED, message);
                break;

            case FAILED:
                // On FAILED, the login response's transaction status is appended to the message
                // passed to the listener.
                message += ", response=" + nexusLoginResponse.getTransaction().getStatus();
                // Status 403 and 500 turn off autoReconnect before reconnectEvent is signaled, so
                // the thread closes the connection and exits; any other status code leaves retries
                // on.
                if (statusCode == 403) {
                    autoReconnect = false;
                    webSocketClientListener.loginFailed(DisconnectStatus.INVALID_USERNAME_OR_PASSWORD, message);
                } else if (statusCode == 500) {
                    autoReconnect = false;
                    webSocketClientListener.loginFailed(DisconnectStatus.OTHER_FAILURE, message);
                } else {
                    webSocketClientListener.loginFailed(DisconnectStatus.OTHER_FAILURE, message);
                }
                reconnectEvent.doNotify();
                break;

            case TIMEOUT:
                webSocketClientListener.loginFailed(DisconnectStatus.TIMEOUT, message);
                reconnectEvent.doNotify();
                break;

            case CANCELLED:
                webSocketClientListener.loginCancelled(message);
                break;
        }
    }

    @Override
    public void onRxMessage(String payload) {
    }

    @Override
    public void onRxMessage(NexusMsgType message) {
        logger.log(Level.FINEST, "msg=" + message.toString());
        // Messages with REQUEST_STATUS are requests from the server. Anything else is a reply
        // matched by transaction id to a pending future, which is removed after delivery. A reply
        // with no matching future, such as one already answered, goes to the listener.
        if (message.getTransaction().getStatus().equals(NexusMsgType.REQUEST_STATUS)) {
            webSocketClientListener.receiveRequest(message);
        } else {
            RequestFuture requestFuture = requestFutureMap.get(message.getTransaction().getId());
            if (requestFuture != null) {
                requestFuture.receiveResponse(message);
                requestFutureMap.remove(message.getTransaction().getId());
            } else {
                webSocketClientListener.receiveResponse(message);
            }
        }
    }

    @Override
    public void onRxClose(DisconnectStatus disconnectStatus, String message) {
        logger.log(Level.FINEST, "msg=" + message);
        webSocketClientListener.disconnected(disconnectStatus, message);
        // Signaling after the listener has been told wakes the connection thread, which then
        // closes the connection and either exits or reconnects.
        reconnectEvent.doNotify();
    }

    @Override
    public void onRxPong() {
    }

    @Override
    public void onRxException(Throwable e) {
    }

    @Override
    public boolean onRxAcceptCertificate(String certificateMessage, X509Certificate certificate) {
        logger.log(Level.FINEST, "message=" + certificateMessage);
        // The listener's answer is returned unchanged as the accept decision.
        return webSocketClientListener.acceptCertificate(certificateMessage, certificate);
    }
}
