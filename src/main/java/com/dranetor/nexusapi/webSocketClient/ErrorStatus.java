/*
 * Outcome codes that WebSocketClient's connect and login callbacks branch on.
 */
package com.dranetor.nexusapi.webSocketClient;

public enum ErrorStatus {
    SUCCESS,
    CANCELLED,
    TIMEOUT,
    FAILED,
    CERTIFICATE_NOT_TRUSTED
}
