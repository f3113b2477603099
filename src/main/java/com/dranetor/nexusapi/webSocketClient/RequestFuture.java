/*
 * Holds one outgoing request and its eventual response, with a timestamp for each. receiveResponse
 * hands the response straight to a registered RequestFutureListener, or stores it when no listener
 * is set yet. setRequestFutureListener then replays any stored response at once. Both methods run
 * under the same lock, so a response that arrives while a listener is being registered is
 * delivered exactly once.
 */
package com.dranetor.nexusapi.webSocketClient;

import com.dranetor.nexusapi.message.msg.NexusMsgType;

public class RequestFuture {
    protected Object lock;
    protected final NexusMsgType request;
    protected final long requestTime;
    protected NexusMsgType response;
    protected long responseTime;
    protected RequestFutureListener requestFutureListener;

    public RequestFuture(NexusMsgType request) {
        lock = new Object();
        requestFutureListener = null;
        response = null;
        this.request = request;
        this.requestTime = System.currentTimeMillis();
    }

    public void setRequestFutureListener(RequestFutureListener requestFutureListener) {
        synchronized (lock) {
            this.requestFutureListener = requestFutureListener;
            if (response != null) {
                requestFutureListener.requestFutureResponse(response);
            }
        }
    }

    public RequestFutureListener getRequestFutureListener() {
        return requestFutureListener;
    }

    public NexusMsgType getRequest() {
        return request;
    }

    public NexusMsgType getResponse() {
        synchronized (lock) {
            return response;
        }
    }

    public void receiveResponse(NexusMsgType response) {
        synchronized (lock) {
            responseTime = System.currentTimeMillis();
            if (requestFutureListener != null) {
                requestFutureListener.requestFutureResponse(response);
            } else {
                // The response is stored only when there is no listener; when a listener exists
                // the field stays null and getResponse returns null.
                this.response = response;
            }
        }
    }
}
