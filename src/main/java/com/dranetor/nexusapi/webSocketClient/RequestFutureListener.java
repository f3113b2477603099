/*
 * Receiver for a RequestFuture's outcome: a matched response, or a timeout.
 */
package com.dranetor.nexusapi.webSocketClient;

import com.dranetor.nexusapi.message.msg.NexusMsgType;

public interface RequestFutureListener {
    void requestFutureResponse(NexusMsgType response);

    void requestFutureTimeout();
}
