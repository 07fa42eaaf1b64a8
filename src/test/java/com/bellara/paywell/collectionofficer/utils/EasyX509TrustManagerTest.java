/*
 * Plain JUnit tests for EasyX509TrustManager. Certificates come from PEM resources, and the key
 * store holds a single root. One test passes the chain in the wrong order and then reads the same
 * array to see it sorted in place as leaf, intermediate, root. The other trusts only an unrelated
 * certificate and expects checkServerTrusted to throw CertificateException.
 */
package com.bellara.paywell.collectionofficer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

/** The certificate check (test certificates made with keytool, in src/test/resources/certs). */
public class EasyX509TrustManagerTest {

    private static X509Certificate cert(String name) throws Exception {
        try (InputStream in = EasyX509TrustManagerTest.class.getResourceAsStream("/certs/" + name + ".pem")) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    private static EasyX509TrustManager trusting(X509Certificate root) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty key store. Without it, setCertificateEntry throws
        // KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("root", root);
        return new EasyX509TrustManager(keyStore);
    }

    @Test
    public void chainOutOfOrderIsReorderedAndAccepted() throws Exception {
        X509Certificate root = cert("root");
        X509Certificate inter = cert("inter");
        X509Certificate leaf = cert("leaf");
        X509Certificate[] chain = {leaf, root, inter};

        // Acceptance means the call returns normally. The asserts below then read the array that
        // was passed in.
        trusting(root).checkServerTrusted(chain, "RSA");

        assertEquals(inter, chain[1]);
        assertEquals(root, chain[2]);
    }

    @Test
    public void chainTheKeyStoreDoesNotTrustIsRefused() throws Exception {
        try {
            trusting(cert("stranger")).checkServerTrusted(new X509Certificate[]{cert("leaf"), cert("inter"), cert("root")}, "RSA");
            fail("an untrusted chain was accepted");
        } catch (CertificateException expected) {
            // refused
        }
    }
}
