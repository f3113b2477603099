/*
 * Drives one client connection to a WebSocket server through a chain of asynchronous Netty steps:
 * TCP connect, an optional TLS handshake, the WebSocket handshake, and then a JSON login request.
 * Each step sets connectStatus and registers this object on the step's ChannelFuture.
 * operationComplete reads that status to tell which step just finished, then starts the next step
 * or reports the failure to internalRxListener. Incoming text arrives through onRxMessage: a login
 * response ends the login wait and starts the ping timer, and any other message is passed on.
 * close() sets a one-way closed flag, and the state-machine callbacks check it before doing
 * anything else.
 */
package com.dranetor.nexusapi.webSocketClient;

import com.dranetor.nexusapi.common.DisconnectStatus;
import com.dranetor.nexusapi.message.JSONSerializer;
import com.dranetor.nexusapi.message.msg.LoginInfo;
import com.dranetor.nexusapi.message.msg.NexusLoginRequest;
import com.dranetor.nexusapi.message.msg.NexusLoginResponse;
import com.dranetor.nexusapi.message.msg.NexusMsgType;
import com.dranetor.nexusapi.util.ThreadEvent;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketVersion;
import org.jboss.netty.handler.ssl.SslHandler;

/**
 * Plays three roles: it listens on every future in the connect chain, it receives decoded traffic
 * from the pipeline handler, and it answers certificate questions from the SSL context, because
 * connect() passes this instance to the pipeline factory in both listener slots.
 */
public class WebSocketClientConnection implements ChannelFutureListener, InternalRxListener, CertificateListener {
	protected InternalRxListener internalRxListener = null;
    protected final URI uri;
    protected final KeyStore keyStore;
    protected final LoginInfo loginInfo;
    protected final int keepalive;
    protected final int loginTimeout;
    /**
     * Starts equal to the requested keepalive and is replaced by the value in a successful login
     * response. The ping timer uses it as its period in milliseconds and as the base of the pong
     * timeout.
     */
    protected int serverKeepalive;
    /**
     * Refreshed by onRxPong and reset when the ping timer starts, so the pong timeout counts from
     * whichever happened last.
     */
    protected long lastPongTime;

    protected boolean tlsEnabled = false;
    protected boolean connected = false;
    protected boolean loggedIn = false;
    /**
     * Reset to true by each connect() and lowered only by certificateResult, so a failed step
     * reports CERTIFICATE_NOT_TRUSTED only when the current attempt saw an untrusted certificate.
     */
    protected boolean certificateIsTrusted = false;
    /**
     * Set by close() and never cleared, so after close() a later connect() only closes the channel
     * and returns.
     */
    protected boolean closed = false;
    

    /**
     * Static, so every connection in the JVM shares it. Each connect() replaces its pipeline
     * factory and connect timeout, and destroy() on any instance releases its thread pools for all
     * of them; the next connect() creates a new one.
     */
    protected static ClientBootstrap s_bootstrap = null;

    protected WebSocketClientHandshaker webSocketHandshaker = null;
    protected Channel channel = null;

    /**
     * Tells operationComplete which step a completing future belongs to, so it must be set before
     * the listener is added to that step's future.
     */
    protected ConnectStatus connectStatus = ConnectStatus.CS_IDLE;
    protected String serverVersion = "";

    /**
     * The login timeout thread waits on both events: the login response signals loginEvent, and
     * clean() signals terminateEvent.
     */
    protected ThreadEvent loginEvent;
    protected ThreadEvent terminateEvent;
    
    protected String randomTransactionId;
    protected int requestCounter = 0;

    protected Timer pingTimer = null;
    
    protected Logger logger = Logger.getLogger(this.getClass().getCanonicalName());

    public WebSocketClientConnection(URI uri, KeyStore keyStore, LoginInfo loginInfo, int loginTimeout, int keepalive, InternalRxListener internalRxListener) {
        this.uri = uri;
        this.keyStore = keyStore;
        this.loginInfo = loginInfo;
        this.loginTimeout = loginTimeout;
        this.keepalive = keepalive;
        this.internalRxListener =internalRxListener;

        this.serverKeepalive = keepalive;
        this.lastPongTime = System.currentTimeMillis();
        
        loginEvent = new ThreadEvent("Login");
        terminateEvent = loginEvent.CreateEvent("Terminate");
        
        SecureRandom random = new SecureRandom();
		// Takes 130 random bits and writes them in base 32, which gives at most 26 digits because
		// each digit carries 5 bits. This prefix is shared by every transaction id this connection
		// creates.
		randomTransactionId =  new BigInteger(130, random).toString(32);
    }

    public void destroy() {
    	if (s_bootstrap != null) {
    		s_bootstrap.releaseExternalResources();
    		s_bootstrap = null;
    	}
    }

    public URI getUri() {
        return  this.uri;
    }

    public boolean isTlsEnabled() {
        return tlsEnabled;
    }
    
    public boolean isConnected() {
        return connected;
    }
    
    public boolean isLoggedIn() {
        return loggedIn;
    }

    protected String generateTransactionId() {
    	// The counter is incremented before use, so the first id is the prefix plus ".1", the next
    	// ".2", and so on.
    	return randomTransactionId + "." + Integer.toString(++requestCounter);
    }
    
    public void connect(int timeout) throws Exception {
    	logger.log(Level.FINEST, "tls:" + tlsEnabled + ", uri=" + uri.toString());
    	// A closed instance cannot be reused, so it returns without opening a new socket.
    	if(closed) {
    		logger.log(Level.WARNING, "connection was already closed");
    		closeChannel();
    		return;
    	}
    	
        // Create the shared bootstrap on first use
    	if(s_bootstrap == null) {
    		s_bootstrap = new ClientBootstrap(
                    new NioClientSocketChannelFactory(
                            Executors.newCachedThreadPool(),
                            Executors.newCachedThreadPool()));
    	}

        // Clears the state left by any earlier attempt before the new one starts.
        connectStatus = ConnectStatus.CS_IDLE;
        channel = null;
        

        // Determine whether TLS is used from the URI scheme
        String protocol = uri.getScheme();
        // Only the ws and wss schemes are accepted, and the scheme alone decides whether the
        // pipeline gets an SslHandler.
        if (protocol.equals("ws")) {
            tlsEnabled = false;
        } else if (protocol.equals("wss")) {
            tlsEnabled = true;
        } else {
        	logger.log(Level.SEVERE, "Unsupported protocol: " + protocol);
            throw new IllegalArgumentException("Unsupported protocol: " + protocol);
        }

        // Create a WebSocket handshaker
        HashMap<String, String> customHeaders = new HashMap<String, String>();
        customHeaders.put("User-Agent", "Nexus Client 1.0");

        // Assumes trust until certificateResult reports otherwise during this attempt.
        certificateIsTrusted = true;
        // Uses WebSocket protocol version 13 with no subprotocol and no extensions, and sends the
        // custom User-Agent header.
        webSocketHandshaker = new WebSocketClientHandshakerFactory().newHandshaker(uri, WebSocketVersion.V13, null, false, customHeaders);
        
        // Configure the client pipeline            
        s_bootstrap.setPipelineFactory(new WebSocketClientPipelineFactory(webSocketHandshaker, this, tlsEnabled, uri.getHost(), keyStore, this));

        // Connect to the server
        logger.log(Level.FINEST, "Connecting... timeout=" + timeout);
        // The timeout is in milliseconds. Like the pipeline factory, it is stored on the shared
        // bootstrap, so it applies to every connect made after this call.
        s_bootstrap.setOption("connectTimeoutMillis", timeout);
        // The status is set before the connect is issued, so it is already correct even if the
        // future completes at once and Netty notifies the listener immediately.
        connectStatus = ConnectStatus.CS_WAIT_FOR_CONNECT;
        // The URI must carry an explicit port, because getPort() returns -1 when it has none, and
        // InetSocketAddress rejects -1 with an IllegalArgumentException.
        ChannelFuture channelFuture = s_bootstrap.connect(new InetSocketAddress(uri.getHost(), uri.getPort()));
        channelFuture.addListener(this);
    }

    // Called from operationComplete after a successful connect when TLS is enabled
    public void sslHandshake(ChannelFuture channelFuture) throws Exception {
    	logger.log(Level.FINEST, "Start SSL handshake...");
    	if(closed) {
    		logger.log(Level.WARNING, "connection was already closed");
        	closeChannel(channelFuture);
    		return;
    	}
    	
        // The channel is recorded here because connect() cleared it, and closeChannel() and later
        // writes need it.
        channel = channelFuture.getChannel();

        // The SslHandler is present because the pipeline factory adds it whenever tlsEnabled is
        // true.
        SslHandler sslHandler = channel.getPipeline().get(SslHandler.class);
        connectStatus = ConnectStatus.CS_WAIT_FOR_SSL_HANDSHAKE;
        // When the handshake completes, operationComplete runs again in the
        // CS_WAIT_FOR_SSL_HANDSHAKE state.
        sslHandler.handshake().addListener(this);
    }
    
    public void webSocketHandshake(ChannelFuture channelFuture) throws Exception {
    	logger.log(Level.FINEST, "Start WebSocket handshake...");
    	if(closed) {
    		logger.log(Level.WARNING, "connection was already closed");
        	closeChannel(channelFuture);
    		return;
    	}
    	
        channel = channelFuture.getChannel();

        connectStatus = ConnectStatus.CS_WAIT_FOR_WEB_SOCKET_HANDSHAKE;
        // The handshaker sends the HTTP upgrade request, and its future drives operationComplete
        // in the CS_WAIT_FOR_WEB_SOCKET_HANDSHAKE state.
        webSocketHandshaker.handshake(channel).addListener(this);
    }
    
    public void login(ChannelFuture channelFuture) {
    	logger.log(Level.FINEST,"Send login, user="+loginInfo.getUsername());
    	if(closed) {
    		logger.log(Level.WARNING, "connection was already closed");
    		closeChannel();
    		return;
    	}

    	// Asks the server for this client's keepalive. The server's reply may override it in
    	// serverKeepalive.
    	NexusLoginRequest nexusLoginRequest = new NexusLoginRequest(generateTransactionId(), loginInfo, keepalive);
        // The timeout thread starts before the write, so loginTimeout covers both sending the
        // request and waiting for the response.
        loginThread();
        
        String msg = nexusLoginRequest.serialize();
        logger.log(Level.FINEST,"Send: " + msg);
        // The status is set before the write so the write future's callback is handled as the
        // login write.
        connectStatus = ConnectStatus.CS_WAIT_FOR_LOGIN_WRITE;
        channel.write(new TextWebSocketFrame(msg)).addListener(this);
    }

    protected void loginThread() {
    	Thread t = new Thread() {
        	// Count down the Login response
        	// This thread might call internalRxListener if the awaiting login response times out
    		@Override
    		public void run() {
    			ThreadEvent []arrayThreadEvent = { loginEvent, terminateEvent };
    			
    	    	// Blocks this thread until an event fires or loginTimeout runs out, and only a
    	    	// TIMEOUT result leads to a report.
    	    	int result = ThreadEvent.waitForMultipleObjects(arrayThreadEvent, false, loginTimeout);
            	if(closed) {
            		logger.log(Level.WARNING, "connection was already closed");           		
            		closeChannel();
            		return;
            	}
    	    	switch(result) {
    	    	case ThreadEvent.TIMEOUT:
                    logger.log(Level.WARNING, "loginThread: Timeout waiting for Login response");
                	if(closed) {
                		logger.log(Level.WARNING, "connection was already closed");
                	} else {
                		// Reports the timeout with status code 0 and no response object.
                		internalRxListener.onRxLogin(ErrorStatus.TIMEOUT, "Timeout waiting for Login response", 0, null);                		
                	}
                    break;
                
				default:
    	    		// Login response received or connection terminated, nothing to do here
                	break;
            	}
    		}
    	};
        t.start();
    }

    public void close() {
    	// The flag is set before clean(), so callbacks racing with the teardown already see the
    	// connection as closed.
    	closed = true;
    	
    	logger.log(Level.FINEST, "close (" + this + ")");
    	clean();
    }
    
    // Clean the object when the connection is closed
    protected void clean() {
    	logger.log(Level.FINEST, "clean (" + this + ")");
    	if (pingTimer != null) {
    		logger.log(Level.FINEST, "cancel timer " + pingTimer);
    		pingTimer.cancel();
        	pingTimer = null;
    	}

    	// Wakes the login timeout thread so it exits without reporting a timeout.
    	terminateEvent.doNotify(); // terminate loginThread
    	
    	if (this.channel != null) {
    		this.channel.close();
    	}
    }
    
    protected void closeChannel() {
    	closeChannel(null);
    }
    
    /**
     * Prefers the channel of the given future, because during the connect and TLS steps
     * this.channel may not be set yet. Any exception from close is swallowed.
     */
    protected void closeChannel(ChannelFuture channelFuture){
    	logger.log(Level.FINEST, "closeChannel (this=" + this + ")");
		try {
			if(channelFuture != null) {
				// Try to close channel through channelFuture, may be faster to close/reset the socket
				Channel tempChannel = channelFuture.getChannel();
				if(tempChannel != null) {
					tempChannel.close();
				}
			} else if(channel != null) {
				// Try to close channel through Class channel
				channel.close();
			}
		} catch(Exception ex) {
			// Nothing to do here, socket may be already closed, no matter what we want to close it.
		}
    }
    
	// Advances the connection state machine as each channel operation completes
    @Override
    public void operationComplete(ChannelFuture channelFuture) throws Exception {
    	if(closed) {
    		logger.log(Level.WARNING, "connection was already closed");
        	closeChannel(channelFuture);
    		return;
    	}
    	
        switch (connectStatus) {
        case CS_WAIT_FOR_CONNECT:
        	// On success, the next step depends on the scheme: TLS goes through sslHandshake
        	// first, and plain ws goes straight to the WebSocket handshake.
        	if(channelFuture.isSuccess()) { // Connected successfully
	        	try {
	        		if(tlsEnabled) {
	                	sslHandshake(channelFuture);
	        		} else {
	        			webSocketHandshake(channelFuture);
	        		}
	            } catch (Exception e) {
	                e.printStackTrace();
	                clean();
	            }        		
        	} else {
        		if(channelFuture.isCancelled()) { // Connect cancelled
        			connectStatus = ConnectStatus.CS_CONNECT_FAILED;
        			internalRxListener.onRxConnect(ErrorStatus.CANCELLED, "Connect cancelled");
        		} else if(channelFuture.getCause() != null) { // Connect failed
        			connectStatus = ConnectStatus.CS_CONNECT_FAILED;
        			// A connect error during an attempt in which certificateResult reported an
        			// untrusted certificate is reported as CERTIFICATE_NOT_TRUSTED. Otherwise it
        			// is reported as FAILED, with the cause's message.
        			internalRxListener.onRxConnect(certificateIsTrusted ? ErrorStatus.FAILED : ErrorStatus.CERTIFICATE_NOT_TRUSTED, channelFuture.getCause().getMessage());
        		} else {
        			connectStatus = ConnectStatus.CS_CONNECT_FAILED;
        			internalRxListener.onRxConnect(ErrorStatus.FAILED, "unexpected failure");   
        		}
        	}
        	break;
        case CS_WAIT_FOR_SSL_HANDSHAKE:
        	if(channelFuture.isSuccess()) { // SSL Handshake successful
	        	try {
	        		webSocketHandshake(channelFuture);
	            } catch (Exception e) {
	            	e.printStackTrace();
	            	clean();
	            }
        	} else {
        		if(channelFuture.isCancelled()) { // SSL Handshake cancelled
        			connectStatus = ConnectStatus.CS_SSL_HANDSHAKE_FAILED;
        			internalRxListener.onRxConnect(ErrorStatus.CANCELLED, "Connect cancelled during SSL handshake");
        		} else if(channelFuture.getCause() != null) { // SSL Handshake failed
        			connectStatus = ConnectStatus.CS_SSL_HANDSHAKE_FAILED;
        			internalRxListener.onRxConnect(certificateIsTrusted ? ErrorStatus.FAILED : ErrorStatus.CERTIFICATE_NOT_TRUSTED, channelFuture.getCause().getMessage());
        		} else {
        			connectStatus = ConnectStatus.CS_SSL_HANDSHAKE_FAILED;
        			internalRxListener.onRxConnect(ErrorStatus.FAILED, "unexpected failure");   
        		}
        	}
        	break;
        case CS_WAIT_FOR_WEB_SOCKET_HANDSHAKE:
        	if(channelFuture.isSuccess()) { // Handshake successful
	        	try {
	            	// The listener learns that the connection is up before the login request is
	            	// sent.
	            	internalRxListener.onRxConnect(ErrorStatus.SUCCESS, "reported by channel future");
	                login(channelFuture);
	            } catch (Exception e) {
	            	e.printStackTrace();
	                clean();
	            }        		
        	} else {
        		if(channelFuture.isCancelled()) { // Handshake cancelled
        			connectStatus = ConnectStatus.CS_WEB_SOCKET_HANDSHAKE_FAILED;
        			internalRxListener.onRxConnect(ErrorStatus.CANCELLED, "Connect cancelled during WebSocket handshake");
        		} else if(channelFuture.getCause() != null) {
        			connectStatus = ConnectStatus.CS_WEB_SOCKET_HANDSHAKE_FAILED;
         			internalRxListener.onRxConnect(certificateIsTrusted ? ErrorStatus.FAILED : ErrorStatus.CERTIFICATE_NOT_TRUSTED, channelFuture.getCause().getMessage());
        		} else  {
        			connectStatus = ConnectStatus.CS_WEB_SOCKET_HANDSHAKE_FAILED;
        			internalRxListener.onRxConnect(ErrorStatus.FAILED, "unexpected failure");   
        		}
        	}
        	break;
        case CS_WAIT_FOR_LOGIN_WRITE:
        	// A successful write only means the request left. The outcome comes later through
        	// onRxMessage or the timeout thread.
        	if(channelFuture.isSuccess()) { // Login message sent
	        	// do nothing here. We have to wait for the response (Unless timeout is reached)
        	} else {
        		if(channelFuture.isCancelled()) { // Login write cancelled
        			connectStatus = ConnectStatus.CS_LOGIN_FAILED;
        			internalRxListener.onRxLogin(ErrorStatus.CANCELLED, "", 0, null);
        		} else if(channelFuture.getCause() != null) {
        			connectStatus = ConnectStatus.CS_LOGIN_FAILED;
        			internalRxListener.onRxLogin(ErrorStatus.FAILED, "Failed to send login message", 0, null);
        		} else {
        			connectStatus = ConnectStatus.CS_LOGIN_FAILED;
        			internalRxListener.onRxConnect(ErrorStatus.FAILED, "unexpected failure");   
        		}
        	}
        	break;
        default:
        	// do nothing here, nobody waits for callback for such a status
			break;
        
        }
    }

    @Override
    public void onRxConnect(ErrorStatus status, String msg) {
    	if(closed) {
    		logger.log(Level.WARNING, "connection was already closed");
        	closeChannel();
    		return;
    	}
    	
    	// The handler reports a completed handshake; always forwarded as SUCCESS
    	internalRxListener.onRxConnect(ErrorStatus.SUCCESS, "Handshake completed from handler");    	
    }

    @Override
    public void onRxMessage(String msg) {

    	// Decoding happens before the closed check, so a message that cannot be decoded is logged
    	// and dropped whatever the state.
    	NexusMsgType nexusMsgType = null;
    	try {
    		nexusMsgType = JSONSerializer.deserialize(msg, NexusMsgType.class);
    	} catch(Exception e) {
            logger.log(Level.SEVERE, "Failed to decode msg: " + msg, e);
            return;
    	}

    	if(closed) {
    		logger.log(Level.WARNING, "connection was already closed");
        	closeChannel();
    		return;
    	}

    	if (nexusMsgType instanceof NexusLoginResponse) {
        	NexusLoginResponse nexusLoginResponse = (NexusLoginResponse) nexusMsgType;
    		
        	serverVersion = nexusLoginResponse.getVersion();
        	String status =  nexusLoginResponse.getTransaction().getStatus();

        	// The status is expected to look like "200 OK": splitting on spaces and parsing the
        	// first token gives 200. A first token that is not a number makes parseInt throw a
        	// NumberFormatException.
        	String statusParts[] = status.split(" ");
        	int statusCode = 0;
        	if(statusParts!=null&&statusParts.length>0)
        		statusCode = Integer.parseInt(statusParts[0]);
        	
        	// Only 200 counts as success. For example, "401 Unauthorized" parses to 401 and takes
        	// the failure branch.
        	if(statusCode == 200) {
                connectStatus = ConnectStatus.CS_LOGGED_IN;
                serverKeepalive = nexusLoginResponse.getKeepalive();
                
                // The login thread is woken before the listener runs, so it cannot also report a
                // timeout for this login.
                loginEvent.doNotify(); // notify login thread

                internalRxListener.onRxLogin(ErrorStatus.SUCCESS, "", statusCode, nexusLoginResponse);
                // The ping timer starts only after a successful login, because only then has
                // serverKeepalive been updated from the server.
                startPingTimerTask();
        	} else {
        		connectStatus = ConnectStatus.CS_LOGIN_FAILED;
        		loginEvent.doNotify(); // notify login thread
        		
                internalRxListener.onRxLogin(ErrorStatus.FAILED, status, statusCode, nexusLoginResponse);
        	}

        } else {
            // Everything other than the login response is forwarded as a decoded message.
            internalRxListener.onRxMessage(nexusMsgType);
        }      
    }
    
    @Override
    // Does nothing, just to implement InternalRxListener interface
    public void onRxMessage(NexusMsgType nexusMsgType) {
    	
    }

    @Override
    // Does nothing, just to implement InternalRxListener interface
    public void onRxLogin(ErrorStatus status, String msg, int statusCode, NexusLoginResponse nexusLoginResponse) {
    	
    }

    @Override
    public void onRxClose(DisconnectStatus disconnectStatus, String msg) {
    	internalRxListener.onRxClose(disconnectStatus, msg);
    }

    @Override
    public void onRxPong() {
        lastPongTime = System.currentTimeMillis();
    }

    @Override
    public void onRxException(Throwable t) {
    	internalRxListener.onRxException(t);
    }
    
    @Override
    // Always rejects, just to implement InternalRxListener interface
    public boolean onRxAcceptCertificate(String message, X509Certificate x509Certificate) {
    	// Certificate decisions go through acceptCertificate instead, which asks
    	// internalRxListener.
    	return false;
    }
    

    public void sendRequest(RequestFuture requestFuture) {
    	logger.log(Level.FINEST, "request=" + requestFuture.getRequest().getTransaction().getMethod().toString() + "id=" + requestFuture.getRequest().getTransaction().getId());
    	String msg = requestFuture.getRequest().serialize();
        logger.log(Level.FINEST,"Send: " + msg);
        // Needs the channel recorded during the handshake steps. The listener only logs failed
        // writes that carry a cause.
        ChannelFuture channelFuture = channel.write(new TextWebSocketFrame(msg));
        channelFuture.addListener(
        		new ChannelFutureListener() {
    				@Override
    				public void operationComplete(ChannelFuture channelFuture) throws Exception {
    		            if (!channelFuture.isSuccess() && !channelFuture.isCancelled() && channelFuture.getCause() != null) {
    		            	logger.log(Level.WARNING, "failed to send request: " + channelFuture.getCause().getMessage());
    		            }
    				}
                }
            );
    }
    
    public void sendResponse(NexusMsgType nexusMsgType) {
    	logger.log(Level.FINEST, "response=" + nexusMsgType.getTransaction().getMethod().toString() + ", id=" + nexusMsgType.getTransaction().getId());
    	String msg = nexusMsgType.serialize();
        logger.log(Level.FINEST,"Send: " + msg);
        // Fire and forget: no listener is attached, so a failed write goes unreported.
        channel.write(new TextWebSocketFrame(msg));
    }
    
    protected void startPingTimerTask() {
        // Each call creates a new Timer, and only clean() cancels the one held in pingTimer.
        pingTimer = new Timer();
        
        // run the Ping timer task at the interval defined by the server
    	logger.log(Level.FINEST, "start timer " + pingTimer  + " with interval=" + serverKeepalive);
        lastPongTime = System.currentTimeMillis();
        // With a delay of 0 the first ping goes out at once, then one every serverKeepalive
        // milliseconds. java.util.Timer rejects a period of 0 or less with an
        // IllegalArgumentException.
        pingTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                    	try {
	                    	if(closed) {
	                    		logger.log(Level.WARNING, "timer " + pingTimer + " connection was already closed");
	                    		return;
	                    	}
	                    	
	                    	logger.log(Level.FINEST, "run timer " + pingTimer);
	                        logger.log(Level.FINEST, "send ping");
	                        channel.write(new PingWebSocketFrame());
	
	                        long timeDiff = System.currentTimeMillis() - lastPongTime;
	                        // With serverKeepalive = 30000, a pong timeout is reported once more
	                        // than 60000 ms have passed since the last pong.
	                        if(timeDiff  > 2*serverKeepalive) {
	                            logger.log(Level.WARNING, "pong timeout");
	                            internalRxListener.onRxClose(DisconnectStatus.KEEP_ALIVE_TIMEOUT, "pong timeout (" + timeDiff + " ms)");
	                        }
                    	} catch(Exception ex) {
                    		// Ignore, probably message written in already disconnected (closed) channel
                    	}
                    }
                },
                0L, // Initial delay (ms)
                serverKeepalive// Period (ms)
        );
    }

	@Override
	public void certificateResult(boolean trusted, String message, X509Certificate x509Certificate) {
		// Recorded so that operationComplete can choose between FAILED and CERTIFICATE_NOT_TRUSTED
		// when a step fails.
		certificateIsTrusted = trusted;
		if(trusted) {
			logger.log(Level.FINE, "Server certificate is trusted" + message);
		} else {
			logger.log(Level.WARNING, "Server certificate is not trusted: " + message);
		}
	}

	@Override
	public boolean acceptCertificate(String message, X509Certificate x509Certificate) {
		logger.log(Level.WARNING, "Accept server certificate ? " + message);
		// The decision whether to accept the certificate is handed to the outer listener.
		return internalRxListener.onRxAcceptCertificate(message, x509Certificate);
	}
}
