package com.dranetor.nexusapi.webSocketClient;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Client SSLContext for wss. The server chain is checked against keyStore when one is given, else
 * against the JVM's default trust. Each check is reported to the certificate listener, and an
 * untrusted chain fails the handshake unless the listener accepts it.
 */
public class WebSocketClientSslContext {
    private final SSLContext clientContext;

    public static WebSocketClientSslContext getInstance(String server, KeyStore keyStore, CertificateListener certificateListener) throws Exception {
        return new WebSocketClientSslContext(server, keyStore, certificateListener);
    }

    private WebSocketClientSslContext(final String server, KeyStore keyStore, final CertificateListener certificateListener) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store selects the JVM's default trust store.
        factory.init(keyStore);
        final X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];

        TrustManager listenedTrustManager = new X509TrustManager() {
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    trustManager.checkServerTrusted(chain, authType);
                    certificateListener.certificateResult(true, " for " + server, chain[0]);
                } catch (CertificateException e) {
                    String message = "certificate of " + server + " not trusted: " + e.getMessage();
                    certificateListener.certificateResult(false, message, chain[0]);
                    if (!certificateListener.acceptCertificate(message, chain[0])) {
                        throw e;
                    }
                }
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                trustManager.checkClientTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return trustManager.getAcceptedIssuers();
            }
        };

        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, new TrustManager[]{listenedTrustManager}, null);
    }

    public SSLContext getClientContext() {
        return clientContext;
    }
}
