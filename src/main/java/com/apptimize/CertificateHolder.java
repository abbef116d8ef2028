package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * The properties of the SIGNING_CERTIFICATE diagnostics event: the certificate a debuggable app is signed with.
 */
class CertificateHolder extends HashMap<String, Object> {

    CertificateHolder(final X509Certificate certificate) {
        super();
        // Only the subject and issuer names go into the event; the certificate itself is not kept.
        this.put("subject", certificate.getSubjectX500Principal().getName());
        this.put("issuer", certificate.getIssuerX500Principal().getName());
    }
}
