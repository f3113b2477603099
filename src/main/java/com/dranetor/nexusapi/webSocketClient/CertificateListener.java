/*
 * Receives certificate check results and decides whether a presented X509 certificate is accepted.
 */
package com.dranetor.nexusapi.webSocketClient;

import java.security.cert.X509Certificate;

public interface CertificateListener {
    void certificateResult(boolean success, String certificateMessage, X509Certificate certificate);

    boolean acceptCertificate(String certificateMessage, X509Certificate certificate);
}
