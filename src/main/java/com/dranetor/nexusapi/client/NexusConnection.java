/*
 * Turns a Properties configuration into a WebSocketClient connection and keeps a live table of the
 * user's phones up to date from what the server sends. The constructor parses the settings,
 * converts seconds to milliseconds and builds the client together with the inner listener handler.
 * connect starts the client and, when synchronous, blocks on ThreadEvents that the handler
 * signals. The handler's callbacks write the connected flag, the enterprise fields and the phones
 * table, and forward each change to the optional EventListener. connect and close need the
 * Properties constructor, because only that constructor creates the client.
 */
package com.dranetor.nexusapi.client;

import com.dranetor.nexusapi.common.DisconnectStatus;
import com.dranetor.nexusapi.message.event.EnterpriseEvent;
import com.dranetor.nexusapi.message.event.EventType;
import com.dranetor.nexusapi.message.event.MsgCountEvent;
import com.dranetor.nexusapi.message.event.NewCallEvent;
import com.dranetor.nexusapi.message.event.PhoneStatusEvent;
import com.dranetor.nexusapi.message.event.RegistrationEvent;
import com.dranetor.nexusapi.message.msg.LoginInfo;
import com.dranetor.nexusapi.message.msg.NexusMsgType;
import com.dranetor.nexusapi.message.msg.NexusNotifyRequest;
import com.dranetor.nexusapi.message.msg.NexusNotifyResponse;
import com.dranetor.nexusapi.message.state.PhoneData;
import com.dranetor.nexusapi.util.ThreadEvent;
import com.dranetor.nexusapi.webSocketClient.WebSocketClient;
import com.dranetor.nexusapi.webSocketClient.WebSocketClientListener;

import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Nexus Connection class
 */
public class NexusConnection {

    /**
     * Nexus API version
     */
    public final static String VERSION = "1.0.0";

    /**
     * Connection parameters that can be defined when creating a Nexus connection.
     */
    public class ConnectionParameters {

        /**
         * Server URI to connect to.
         */
        public static final String SERVER = "server";

        /**
         * Create a secure connection, either 0 (no) or 1 (yes, default).
         */
        public static final String SSL = "ssl";
        /**
         * Keep-alive interval in seconds.
         */
        public static final String KEEP_ALIVE = "keep-alive";
        /**
         * Connection timeout in seconds.
         */
        public static final String CONNECT_TIMEOUT = "connectTimeout";
        /**
         * Initial reconnect interval in seconds. 0 to not automatically reconnect if disconnected.
         */
        public static final String RECONNECT_DELAY = "reconnectDelay";

        /**
         * Maximum reconnect interval in seconds.
         */
        public static final String MAX_RECONNECT_DELAY = "maxReconnectDelay";

        /**
         * Login timeout in seconds.
         */
        public static final String LOGIN_TIMEOUT = "loginTimeout";
        /**
         * Request timeout in seconds.
         */
        public static final String REQUEST_TIMEOUT = "requestTimeout";
        /**
         * Username used when authenticating.
         */
        public static final String USERNAME = "username";
        /**
         * Password used when authenticating.
         */
        public static final String PASSWORD = "password";
        /**
         * Set to 1 to only update the user, 0 otherwise.
         */
        public static final String UPDATE_ONLY_USER = "updateOnlyUser";
        /**
         * Keystore file used to verify server certificate.
         */
        public static final String KEY_STORE_FILENAME = "keyStoreFilename";
        /**
         * Keystore password used to verify server certificate.
         */
        public static final String KEY_STORE_PASSWORD = "keyStorePassword";

        /**
         * App-id property.
         */
        public static final String APP_ID = "app-id";

        /**
         * App-version property.
         */
        public static final String APP_VERSION = "app-version";

        /**
         * api-version property, set by the connection.
         */
        public static final String API_VERSION = "api-version";

        /**
         * api-type property, set by the connection.
         */
        public static final String API_TYPE = "api-type";

        /**
         * os-version property, set by the connection.
         */
        public static final String OS_VERSION = "os-version";

        /**
         * java-version property, set by the connection.
         */
        public static final String JAVA_VERSION = "java-version";
    }

    /**
     * Default setting for the {@link ConnectionParameters#SSL}.
     * 0 = no, 1 (default) yes.
     */
    public final String DEFAULT_SSL = "1";

    /**
     * Default setting for the {@link ConnectionParameters#KEEP_ALIVE}.
     * Keep-alive interval in seconds.
     */
    public final String DEFAULT_KEEP_ALIVE = "60";

    /**
     * Default setting for the {@link ConnectionParameters#CONNECT_TIMEOUT}.
     * Connection timeout in seconds.
     */
    public final String DEFAULT_CONNECT_TIMEOUT = "20";

    /**
     * Default setting for the {@link ConnectionParameters#RECONNECT_DELAY}.
     * Initial reconnect interval in seconds. 0 to not automatically reconnect if disconnected.
     */
    public final String DEFAULT_RECONNECT_DELAY = "10";

    /**
     * Default setting for the {@link ConnectionParameters#LOGIN_TIMEOUT}.
     * login timeout in seconds.
     */
    public final String DEFAULT_LOGIN_TIMEOUT = "10";

    /**
     * Default setting for the {@link ConnectionParameters#REQUEST_TIMEOUT}.
     * request timeout in seconds.
     */
    public final String DEFAULT_REQUEST_TIMEOUT = "5";

    /**
     * Default setting for the {@link ConnectionParameters#UPDATE_ONLY_USER}.
     */
    public final String DEFAULT_UPDATE_ONLY_USER = "0";

    /**
     * These hold the parsed settings. The five duration fields are read in seconds and then scaled
     * to milliseconds later in the constructor.
     */
    protected String server;
    protected boolean ssl;
    protected int keepAlive;
    protected int connectTimeout;
    protected int reconnectDelay;
    protected int maxReconnectDelay;
    protected int loginTimeout;
    protected int requestTimeout;
    protected String username;
    protected String password;
    protected String keyStoreFilename;
    protected String keyStorePassword;
    protected String appName;
    protected String appVersion;
    protected boolean updateOnlyUser;
    protected String apiVersion;
    protected String apiType;
    protected String osVersion;
    protected String javaVersion;

    /**
     * The listener may be null; every callback checks it before use. The two ThreadEvents are
     * non-null only while a synchronous connect is waiting. The handler's callbacks set connected.
     */
    protected EventListener eventListener = null;
    protected final Properties properties;
    protected WebSocketClient webSocketClient = null;
    protected WebSocketClientListenerHandler webSocketClientListenerHandler = null;
    protected ThreadEvent connectedEvent;
    protected ThreadEvent connectFailedEvent;
    protected boolean connected = false;
    protected String enterpriseLeid;
    protected String enterpriseName;
    protected String message;

    /**
     * Keyed by each phone's uid, or by its puid when one is present. Hashtable locks each call on
     * its own. Iteration in getPhones and the batch merge in updatePhones also lock on the table,
     * so a reader never sees half a merge.
     */
    protected Hashtable<String, Phone> phones = new Hashtable<String, Phone>();

    /**
     * The logger is named after the runtime class, so a subclass logs under its own name.
     */
    protected Logger logger = Logger.getLogger(this.getClass().getCanonicalName());

    public String getServer() {
        return server;
    }

    public boolean isSsl() {
        return ssl;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getEnterpriseLeid() {
        return enterpriseLeid;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getMessage() {
        return message;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    /**
     * Before a client exists, the answer comes from reconnectDelay. After that, the client
     * decides. The zero test gives the same result whether reconnectDelay holds seconds or the
     * scaled milliseconds.
     */
    public boolean isAutoReconnect() {
        if (webSocketClient == null) {
            return reconnectDelay != 0;
        } else {
            return webSocketClient.isAutoReconnect();
        }
    }

    /**
     * Creates a Nexus Connection with empty properties.
     */
    public NexusConnection() {
        // Every setting keeps its Java default and webSocketClient stays null. As a result,
        // isAutoReconnect returns false and destroy does nothing.
        properties = new Properties();
    }

    /**
     * Creates a Nexus Connection with properties.
     *
     * @param properties - configuration properties to initialize connection
     */
    public NexusConnection(Properties properties) throws URISyntaxException {
        // The caller's own Properties object is kept, and four more keys are written into it
        // below. getProperties therefore returns the user's settings together with the ones the
        // connection added.
        this.properties = properties;

        server = properties.getProperty(ConnectionParameters.SERVER);
        // Only the exact string "1" turns SSL on. Values such as "true" or "yes" turn it off.
        ssl = properties.getProperty(ConnectionParameters.SSL, DEFAULT_SSL).equals("1");
        // Integer.parseInt throws NumberFormatException on a non-numeric value, which aborts the
        // constructor.
        keepAlive = Integer.parseInt(properties.getProperty(ConnectionParameters.KEEP_ALIVE, DEFAULT_KEEP_ALIVE));
        connectTimeout = Integer.parseInt(properties.getProperty(ConnectionParameters.CONNECT_TIMEOUT, DEFAULT_CONNECT_TIMEOUT));
        reconnectDelay = Integer.parseInt(properties.getProperty(ConnectionParameters.RECONNECT_DELAY, DEFAULT_RECONNECT_DELAY));
        // The default maximum follows the effective initial delay. For example, a reconnectDelay
        // of 10 gives a default maximum of "30", and a reconnectDelay of 0 gives 0.
        String defaultMaxReconnectDelay = Integer.toString(3 * reconnectDelay);
        maxReconnectDelay = Integer.parseInt(properties.getProperty(ConnectionParameters.MAX_RECONNECT_DELAY, defaultMaxReconnectDelay));
        loginTimeout = Integer.parseInt(properties.getProperty(ConnectionParameters.LOGIN_TIMEOUT, DEFAULT_LOGIN_TIMEOUT));
        requestTimeout = Integer.parseInt(properties.getProperty(ConnectionParameters.REQUEST_TIMEOUT, DEFAULT_REQUEST_TIMEOUT));
        username = properties.getProperty(ConnectionParameters.USERNAME);
        password = properties.getProperty(ConnectionParameters.PASSWORD);
        keyStoreFilename = properties.getProperty(ConnectionParameters.KEY_STORE_FILENAME);
        keyStorePassword = properties.getProperty(ConnectionParameters.KEY_STORE_PASSWORD);
        appName = properties.getProperty(ConnectionParameters.APP_ID);
        appVersion = properties.getProperty(ConnectionParameters.APP_VERSION);
        updateOnlyUser = properties.getProperty(ConnectionParameters.UPDATE_ONLY_USER, DEFAULT_UPDATE_ONLY_USER).equals("1");

        // Add to the user supplied arguments before create outbound web socket
        apiVersion = "NEXUS/1.1";
        apiType = "Java";
        // System.getProperty can throw SecurityException under a security manager. If it does, the
        // value falls back to "Unknown".
        try {
            osVersion = System.getProperty("os.name") + "/" + System.getProperty("os.version");
        } catch (Exception e) {
            osVersion = "Unknown";
        }
        try {
            javaVersion = System.getProperty("java.version");
        } catch (Exception e) {
            javaVersion = "Unknown";
        }
        // The four keys are written back into properties, so they appear alongside the
        // user-supplied settings.
        properties.setProperty(ConnectionParameters.API_VERSION, apiVersion);
        properties.setProperty(ConnectionParameters.API_TYPE, apiType);
        properties.setProperty(ConnectionParameters.OS_VERSION, osVersion);
        properties.setProperty(ConnectionParameters.JAVA_VERSION, javaVersion);

        // Create server URI. A missing server property passes null here, which makes new URI
        // throw NullPointerException rather than URISyntaxException.
        URI uriServer = new URI(server);

        // Convert durations to milliseconds, from seconds
        keepAlive *= 1000;
        // For example, the default connectTimeout of 20 becomes 20000 ms. Inputs must stay at or
        // below 2147483 seconds for the scaled value to fit in an int.
        connectTimeout *= 1000;
        loginTimeout *= 1000;
        reconnectDelay *= 1000;
        maxReconnectDelay *= 1000;

        // The handler is created first because the client takes it as its listener. LoginInfo
        // bundles the credentials with the reported API, OS and application versions.
        webSocketClientListenerHandler = new WebSocketClientListenerHandler();
        webSocketClient = new WebSocketClient(uriServer, new LoginInfo(username, password, apiVersion, appName, osVersion,
                                            appVersion, updateOnlyUser), keepAlive, connectTimeout, loginTimeout,
                                            reconnectDelay, maxReconnectDelay,
                                            webSocketClientListenerHandler, keyStoreFilename, keyStorePassword);
    }

    /**
     * Returns the list of phones for this user.
     *
     * @return - List of phones, or empty list
     * @throws ConnectException
     */
    public List<Phone> getPhones() throws ConnectException {
        // This throws only when the connection is down and no phones were ever loaded. After a
        // disconnect, the phones from the last login are still returned. The list is a fresh copy
        // made under the table lock, so later additions do not show up in it. The Phone objects in
        // it are shared, though, and later events still update them.
        if ((!connected) && (phones.isEmpty())) {
            throw new ConnectException();
        }
        List<Phone> result = new Vector<Phone>();
        synchronized (phones) {
            for (Phone phone : phones.values()) {
                result.add(phone);
            }
        }
        return result;
    }

    /**
     * Returns the phone for the given user ID.
     *
     * @return - Phone for the given user ID
     * @throws ConnectException
     */
    public Phone getPhone(String id) throws ConnectException {
        // This returns null for an id that is not in the table. The id must be the key used there,
        // which is the puid when one was sent and the uid otherwise.
        if ((!connected) && phones.isEmpty()) {
            throw new ConnectException();
        }
        return phones.get(id);
    }

    /**
     * Connects to the Connector.
     *
     * @param asynchronous - True if method should return immediately (will be notified via event listener)
     * @return - True if connected successfully, otherwise false
     */
    public boolean connect(boolean asynchronous) {
        // reconnectDelay is already in milliseconds here. Only whether it is zero matters.
        boolean autoReconnect = (reconnectDelay != 0);
        if (asynchronous) {
            // The events are cleared, so the handler's callbacks skip signalling. Success or
            // failure reaches the caller only through the EventListener.
            connectedEvent = null;
            connectFailedEvent = null;
            webSocketClient.start(autoReconnect);
            return true;
        } else {
            // The events are created before start, so that a callback firing quickly still finds
            // them.
            connectedEvent = new ThreadEvent("connected");
            connectFailedEvent = connectedEvent.CreateEvent("connectFailed");
            webSocketClient.start(autoReconnect);
            ThreadEvent events[] = {connectedEvent, connectFailedEvent};
            // The wait is twice the connect timeout, which is 40000 ms with the defaults.
            // connectedEvent is first in the array and is notified only by loggedIn, so only that
            // result counts as success. Any other result, whether a failure event or a timeout,
            // returns false.
            int retVal = ThreadEvent.waitForMultipleObjects(events, false, 2 * connectTimeout);
            switch (retVal) {
                case ThreadEvent.WAIT_OBJECT_0:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Gracefully closes the connection.
     *
     * @return - True if closed successfully, otherwise false
     */
    public boolean close() {
        // This returns true whatever stop did.
        webSocketClient.stop();
        return true;
    }

    /**
     * Forces removal of any resources associated with this connection.
     */
    public void destroy() {
        // The null check lets destroy run after the no-arg constructor.
        if (webSocketClient != null) {
            webSocketClient.destroy();
        }
    }

    /**
     * Turns WebSocketClient callbacks into three things: updates of the connected flag,
     * EventListener calls, and signals that release a waiting synchronous connect.
     */
    protected class WebSocketClientListenerHandler implements WebSocketClientListener {

        /**
         * Nothing happens on transport connect. The connected flag and the listener's connected()
         * wait for loggedIn.
         */
        @Override
        public void connected(String message) {
        }

        /**
         * Each failure callback here and below follows the same order. It clears connected, tells
         * the listener, and then wakes a synchronous connect through connectFailedEvent.
         */
        @Override
        public void connectFailed(DisconnectStatus disconnectStatus, String message) {
            connected = false;

            if (eventListener != null) {
                eventListener.disconnected(disconnectStatus);
            }
            if (connectFailedEvent != null) {
                connectFailedEvent.doNotify();
            }
        }

        /**
         * A cancellation carries no status, so the listener receives CONNECT_CANCELLED.
         */
        @Override
        public void connectCancelled(String message) {
            connected = false;

            if (eventListener != null) {
                eventListener.disconnected(DisconnectStatus.CONNECT_CANCELLED);
            }
            if (connectFailedEvent != null) {
                connectFailedEvent.doNotify();
            }
        }

        /**
         * Unlike the failure callbacks, this one does not signal connectFailedEvent. A synchronous
         * connect waiting at that moment keeps waiting until another event arrives or it times
         * out.
         */
        @Override
        public void disconnected(DisconnectStatus disconnectStatus, String message) {
            connected = false;

            if (eventListener != null) {
                eventListener.disconnected(disconnectStatus);
            }
        }

        /**
         * Nothing happens here. The connected flag and the listener are updated only through
         * loggedIn.
         */
        @Override
        public void reconnected(String message) {

        }

        /**
         * The phones are merged before connected becomes true and before the listener is called. A
         * listener that calls getPhones from connected() therefore sees the new list.
         */
        @Override
        public void loggedIn(String message, EnterpriseEvent enterpriseEvent) {
            updatePhones(enterpriseEvent);
            connected = true;

            if (eventListener != null) {
                eventListener.connected();
            }
            if (connectedEvent != null) {
                connectedEvent.doNotify();
            }
        }

        /**
         * A rejected login is reported to the listener as a disconnect carrying the given status.
         */
        @Override
        public void loginFailed(DisconnectStatus disconnectStatus, String message) {
            connected = false;

            if (eventListener != null) {
                eventListener.disconnected(disconnectStatus);
            }
            if (connectFailedEvent != null) {
                connectFailedEvent.doNotify();
            }
        }

        /**
         * A cancelled login is reported the same way as a cancelled connect.
         */
        @Override
        public void loginCancelled(String message) {
            connected = false;

            if (eventListener != null) {
                eventListener.disconnected(DisconnectStatus.CONNECT_CANCELLED);
            }
            if (connectFailedEvent != null) {
                connectFailedEvent.doNotify();
            }
        }

        /**
         * Only NexusNotifyRequest is handled. Other request types are dropped and get no response.
         */
        @Override
        public void receiveRequest(NexusMsgType nexusRequest) {
            if (nexusRequest instanceof NexusNotifyRequest){
                processNotifyRequest((NexusNotifyRequest) nexusRequest);
            }
        }

        /**
         * Responses from the server are ignored.
         */
        @Override
        public void receiveResponse(NexusMsgType nexusResponse) {
        }

        /**
         * With no listener set, every certificate that cannot be verified is rejected.
         */
        @Override
        public boolean acceptCertificate(String message, X509Certificate remoteCertificate) {
            if (eventListener != null) {
                return eventListener.acceptCertificate(message, remoteCertificate);
            } else {
                return false;
            }
        }
    }

    /**
     * Applies each event in the request to the phones table and then sends exactly one response,
     * carrying the request's transaction id. An unknown event sets "404 Not Found" but the loop
     * keeps going, and no later event resets the status. For example, a request with a
     * registration event, an unknown event and a status event applies both known events and
     * answers 404. An exception stops the remaining events and answers "500 Server Error".
     */
    private void processNotifyRequest(NexusNotifyRequest request) {
        String responseStatus = "200 OK";
        try {
            for (EventType event : request.getEvents()) {
                // Prefer the puid over the id when present
                if (event.getPuid() != null && !event.getPuid().isEmpty()) {
                    // The event is changed in place, so the lookup below and any later reader use
                    // the puid.
                    event.setId(event.getPuid());
                }
                // The phone is null when the id is unknown. The registration, status and call
                // branches then do nothing.
                Phone phone = phones.get(event.getId());

                // The registered flag is always overwritten. The private IP is replaced only when
                // it is non-empty, so an empty value keeps the old IP. The listener receives the
                // raw value, which may be null or empty.
                if (event instanceof RegistrationEvent) { //Registration was captured
                    if (phone != null) {
                        boolean registered = ((RegistrationEvent) event).isRegistered();
                        phone.setRegistered(registered);
                        String privateIpStr = ((RegistrationEvent) event).getPrivateIp();
                        if (privateIpStr != null && !privateIpStr.isEmpty()) {
                            phone.setPrivateIp(privateIpStr);
                        }
                        if (eventListener != null) {
                            eventListener.phoneRegistrationChanged(phone, registered, privateIpStr);
                        }
                    }
                } else if (event instanceof PhoneStatusEvent) { //Phone status changed
                    // The busy flag is stored before the listener is called, so the listener sees
                    // the updated Phone.
                    if (phone != null) {
                        boolean busy = ((PhoneStatusEvent) event).isBusy();
                        phone.setBusy(busy);
                        if (eventListener != null) {
                            eventListener.phoneStatusChanged(phone, busy);
                        }
                    }
                } else if (event instanceof NewCallEvent) {  //New call event was captured
                    // A new call changes no Phone state. It is only forwarded to the listener.
                    if (phone != null) {
                        NewCallEvent newCallEvent = (NewCallEvent) event;
                        if (eventListener != null) {
                            eventListener.phoneNewCall(phone, newCallEvent.getRemotePartyNumber(), newCallEvent.getRemotePartyName(),
                                                        newCallEvent.getGroupName(), newCallEvent.isTermination(), newCallEvent.isExtToExt(),
                                                        newCallEvent.isPage());
                        }
                    }
                } else if (event instanceof MsgCountEvent) { //Message count has been updated
                    // Unlike the other branches, the listener is called even for an unknown id, so
                    // phoneMsgCountChanged can receive a null phone.
                    if (phone != null) {
                        phone.setMsgCount((MsgCountEvent) event);
                    }
                    if (eventListener != null) {
                        eventListener.phoneMsgCountChanged(phone, (MsgCountEvent) event);
                    }
                } else if (event instanceof EnterpriseEvent) { // Phone list update
                    // A mid-session enterprise event runs the same merge as login but triggers no
                    // listener callbacks.
                    updatePhones((EnterpriseEvent) event);
                } else {
                    // The 404 status stays set for the rest of the request.
                    responseStatus = "404 Not Found";
                    logger.log(Level.WARNING, "Received unknown event " + event.toString());
                }
            }
        } catch (Exception e) {
            // An exception overrides any earlier 404, and the events after the failing one are not
            // applied.
            responseStatus = "500 Server Error";
            logger.log(Level.WARNING, "exception while processing events", e);
        }
        NexusNotifyResponse response = new NexusNotifyResponse(request.getTransaction().getId(), responseStatus);
        webSocketClient.sendResponse(response);
    }

    /**
     * Under the table lock, this replaces the enterprise fields and merges the phone list. New
     * uids are added. Known uids get the new PhoneData but keep their busy, registered, private IP
     * and message count state. Phones missing from the list are never removed. The busy and
     * registration snapshots run after the merge, so they also reach phones that were just added.
     * Entries whose id is not in the table are skipped.
     */
    private void updatePhones(EnterpriseEvent enterpriseEvent) {
        synchronized (phones) {
            enterpriseLeid = enterpriseEvent.getLeid();
            enterpriseName = enterpriseEvent.getName();
            message = enterpriseEvent.getMessage();

            for (PhoneData phoneData : enterpriseEvent.getPhoneDataList()) {
                // Prefer the puid over the uid when present
                if (phoneData.getPuid() != null && !phoneData.getPuid().isEmpty()) {
                    // Rewriting the uid makes the table key and Phone.getUid agree, because Phone
                    // reads its uid from this PhoneData.
                    phoneData.setUid(phoneData.getPuid());
                }
                Phone phone = phones.get(phoneData.getUid());

                if (phone == null) { // add phone
                    phone = new Phone(phoneData);
                    // New phones start with an empty MsgCountEvent, so the count getters on Phone
                    // have an object to read before any count event arrives.
                    phones.put(phone.getUid(), phone);
                    phone.setMsgCount(new MsgCountEvent());
                } else {
                    // Only the data object is swapped. State set by earlier events is kept.
                    phone.setPhoneData(phoneData);
                }
            }

            for (PhoneStatusEvent phoneStatusEvent : enterpriseEvent.getPhoneStatusEventList()) {
                // The same puid-over-id rule as in processNotifyRequest, so that ids match the
                // keys.
                if (phoneStatusEvent.getPuid() != null && !phoneStatusEvent.getPuid().isEmpty()) {
                    phoneStatusEvent.setId(phoneStatusEvent.getPuid());
                }
                Phone phone = phones.get(phoneStatusEvent.getId());
                if (phone != null) {
                    phone.setBusy(phoneStatusEvent.isBusy());
                }
            }

            for (RegistrationEvent registrationEvent : enterpriseEvent.getRegistrationEventList()) {
                if (registrationEvent.getPuid() != null && !registrationEvent.getPuid().isEmpty()) {
                    registrationEvent.setId(registrationEvent.getPuid());
                }
                Phone phone = phones.get(registrationEvent.getId());
                if (phone != null) {
                    phone.setRegistered(registrationEvent.isRegistered());
                    // As with single events, an empty or missing IP leaves the stored one
                    // unchanged.
                    if (registrationEvent.getPrivateIp() != null && !registrationEvent.getPrivateIp().isEmpty()) {
                        phone.setPrivateIp(registrationEvent.getPrivateIp());
                    }
                }
            }
        }
    }
}
