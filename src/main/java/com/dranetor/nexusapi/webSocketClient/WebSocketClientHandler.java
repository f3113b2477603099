/*
 * Netty 3 upstream handler that turns channel events into InternalRxListener calls. The
 * handshaker's completion flag splits the traffic. While it is false, the incoming message is
 * treated as the server's HTTP upgrade response and completes the handshake. After that, each
 * message is a WebSocket frame dispatched by type. A close frame only closes the channel, and the
 * closing itself, like any exception in the pipeline, reaches the listener through the channel
 * callbacks.
 */
package com.dranetor.nexusapi.webSocketClient;

import com.dranetor.nexusapi.common.DisconnectStatus;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;

/**
 * Last handler of the client pipeline: finishes the WebSocket handshake on the server's HTTP
 * response, then passes each received frame to internalRxListener.
 */
public class WebSocketClientHandler extends SimpleChannelUpstreamHandler {
    /**
     * Its completion state decides how messageReceived reads each message.
     */
    private final WebSocketClientHandshaker handshaker;
    private final InternalRxListener internalRxListener;
    protected Logger logger = Logger.getLogger(this.getClass().getCanonicalName());

    public WebSocketClientHandler(WebSocketClientHandshaker handshaker, InternalRxListener internalRxListener) {
        this.handshaker = handshaker;
        this.internalRxListener = internalRxListener;
    }

    /**
     * Every closed channel is reported, whichever side closed it and at whatever stage.
     */
    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        logger.log(Level.FINEST, "channel closed");
        internalRxListener.onRxClose(DisconnectStatus.SERVER_CLOSED_THE_CONNECTION, "channel closed");
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        Object msg = e.getMessage();
        // Until then the message must be an HttpResponse; the cast fails on anything else.
        if (!handshaker.isHandshakeComplete()) {
            // Throws WebSocketHandshakeException on a refused upgrade, which reaches exceptionCaught.
            handshaker.finishHandshake(ctx.getChannel(), (HttpResponse) msg);
            // Reached only when finishHandshake returned without throwing.
            internalRxListener.onRxConnect(ErrorStatus.SUCCESS, "Handshake completed");
        } else if (msg instanceof TextWebSocketFrame) {
            internalRxListener.onRxMessage(((TextWebSocketFrame) msg).getText());
        } else if (msg instanceof PongWebSocketFrame) {
            internalRxListener.onRxPong();
        } else if (msg instanceof CloseWebSocketFrame) {
            // The close is reported once, by channelClosed.
            ctx.getChannel().close();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        // The cause is logged only at FINE; the listener decides what the error means.
        logger.log(Level.FINE, "exception", e.getCause());
        internalRxListener.onRxException(e.getCause());
    }
}
