/*
 * Callbacks through which WebSocketClient, the implementer shown here, receives connect and login
 * outcomes, incoming messages as raw text or parsed objects, closes, pongs and exceptions.
 */
package com.dranetor.nexusapi.webSocketClient;

import com.dranetor.nexusapi.common.DisconnectStatus;
import com.dranetor.nexusapi.message.msg.NexusLoginResponse;
import com.dranetor.nexusapi.message.msg.NexusMsgType;

import java.security.cert.X509Certificate;

public interface InternalRxListener {
    public void onRxConnect(ErrorStatus errorStatus, String message);

    public void onRxLogin(ErrorStatus errorStatus, String message, int statusCode, NexusLoginResponse response);

    public void onRxMessage(String payload);

    public void onRxMessage(NexusMsgType message);

    public void onRxClose(DisconnectStatus disconnectStatus, String message);

    public void onRxPong();

    public void onRxException(Throwable e);

    /**
     * The boolean answer decides whether the presented certificate is accepted; WebSocketClient
     * returns its own listener's decision.
     */
    public boolean onRxAcceptCertificate(String certificateMessage, X509Certificate certificate);
}
