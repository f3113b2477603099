/*
 * Callback interface for the client's connection lifecycle: connect, disconnect, reconnect and
 * login, each with its failure or cancellation. It also delivers incoming requests and responses,
 * and asks whether to accept a server certificate.
 */
package com.dranetor.nexusapi.webSocketClient;

import com.dranetor.nexusapi.common.DisconnectStatus;
import com.dranetor.nexusapi.message.event.EnterpriseEvent;
import com.dranetor.nexusapi.message.msg.NexusMsgType;

import java.security.cert.X509Certificate;

public interface WebSocketClientListener {
    void connected(String msg);
    void connectFailed(DisconnectStatus dis, String msg);
    void connectCancelled(String msg);
    void disconnected(DisconnectStatus dis, String msg);
    void reconnected(String msg);
    void loggedIn(String msg, EnterpriseEvent enterpriseEvent);
    void loginFailed(DisconnectStatus dis, String msg);
    void loginCancelled(String msg);
    void receiveRequest(NexusMsgType nexusMsgType);
    void receiveResponse(NexusMsgType nexusMsgType);
    boolean acceptCertificate(String msg, X509Certificate x509Certificate);
}
