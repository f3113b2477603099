/*
 * Stages of a connection attempt, from idle through connect, SSL handshake, web socket handshake
 * and login, with a failure value for each.
 */
package com.dranetor.nexusapi.webSocketClient;

public enum ConnectStatus {
    // web socket connection status
    CS_IDLE,
    CS_WAIT_FOR_CONNECT,
    CS_CONNECT_FAILED,
    CS_WAIT_FOR_SSL_HANDSHAKE,
    CS_SSL_HANDSHAKE_FAILED,
    CS_WAIT_FOR_WEB_SOCKET_HANDSHAKE,
    CS_WEB_SOCKET_HANDSHAKE_FAILED,
    CS_WAIT_FOR_LOGIN_WRITE,
    CS_LOGGED_IN,
    CS_LOGIN_FAILED
}
