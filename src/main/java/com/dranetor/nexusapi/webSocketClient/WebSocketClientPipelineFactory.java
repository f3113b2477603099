/*
 * Builds a Netty channel pipeline each time the bootstrap opens a channel: an optional SslHandler,
 * then HTTP response decoding, chunk aggregation, request encoding, and finally the WebSocket
 * handler that turns traffic into listener callbacks. The constructor only stores its arguments,
 * and getPipeline reads them for every channel.
 */
package com.dranetor.nexusapi.webSocketClient;

import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLEngine;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpRequestEncoder;
import org.jboss.netty.handler.codec.http.HttpResponseDecoder;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import org.jboss.netty.handler.ssl.SslHandler;

public class WebSocketClientPipelineFactory implements ChannelPipelineFactory {
    private WebSocketClientHandshaker handshaker = null;
    private InternalRxListener internalRxListener = null;
    private boolean tlsEnabled = false;
    private String server = null;
    private KeyStore keyStore = null;
    private CertificateListener certificateListener = null;
    protected Logger logger = Logger.getLogger(this.getClass().getCanonicalName());
    
    // WebSocketClientConnection uses WebSocketClientPipelineFactory to build the ChannelPipeline
    // Capture all callbacks in the same object
    WebSocketClientPipelineFactory(WebSocketClientHandshaker handshaker,
    								InternalRxListener internalRxListener,
    								boolean tlsEnabled,
    								String server,
    								KeyStore keyStore,
    								CertificateListener certificateListener) {
        this.handshaker = handshaker;
        this.internalRxListener = internalRxListener;
        this.tlsEnabled = tlsEnabled;
        this.server = server;
        this.keyStore = keyStore;
        this.certificateListener = certificateListener;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
		logger.log(Level.FINEST, "tls:" + tlsEnabled);
        ChannelPipeline pipeline = Channels.pipeline();
        if (tlsEnabled) {
            // The engine comes from WebSocketClientSslContext, which is given the server host, the
            // key store and the certificate listener.
            SSLEngine engine = WebSocketClientSslContext.getInstance(server, keyStore, certificateListener).getClientContext().createSSLEngine();
            // Client mode makes this side open the TLS handshake, which sslHandshake then
            // triggers.
            engine.setUseClientMode(true);           
            // Added first, so all HTTP and WebSocket bytes pass through TLS.
            pipeline.addLast("ssl", new SslHandler(engine));
        }

        pipeline.addLast("decoder", new HttpResponseDecoder());
        // Joins chunked HTTP content into one message of at most 65536 bytes (64 KiB).
        pipeline.addLast("aggregator", new HttpChunkAggregator(65536));
        pipeline.addLast("encoder", new HttpRequestEncoder());
        // Added last, so it receives messages only after they have been decoded and aggregated.
        pipeline.addLast("handler", new WebSocketClientHandler(handshaker, internalRxListener));
        return pipeline;
    }
}
