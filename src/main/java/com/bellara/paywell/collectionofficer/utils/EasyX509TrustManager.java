/*
 * An X509TrustManager that delegates every decision to the default trust manager built from a
 * given KeyStore. Before checking a server chain, it reorders the array in place so each
 * certificate is followed by its issuer. Client checks and accepted issuers pass straight through
 * to the delegate.
 */
package com.bellara.paywell.collectionofficer.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager
        implements X509TrustManager
{
    private X509TrustManager standardTrustManager = null;

    public EasyX509TrustManager(KeyStore keyStore)
            throws NoSuchAlgorithmException, KeyStoreException
    {
        // Initialising with a null KeyStore makes the factory use the system's default trusted
        // certificates.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        if (0 == trustManagers.length) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // Only the first manager is kept; the cast throws ClassCastException if it is not an
        // X509TrustManager.
        this.standardTrustManager = (X509TrustManager) trustManagers[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
    {
        this.standardTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
    {
        // A single-certificate chain needs no ordering and goes straight to the delegate.
        if (1 < chain.length)
        {
            // Reorder the chain so that each certificate is followed by its issuer
            int i = 0;
            int k;
            for (; i < chain.length; i = k) {
                k = i + 1;
                boolean found = false;
                for (int m = k; m < chain.length; m++)
                {
                    if (chain[i].getIssuerDN().equals(chain[m].getSubjectDN()))
                    {
                        if (m != k)
                        {
                            X509Certificate issuer = chain[m];
                            chain[m] = chain[k];
                            chain[k] = issuer;
                        }
                        found = true;
                        break;
                    }
                }
                // Stops at the first certificate whose issuer is not among the later entries; the
                // rest keep their order.
                if (!found) {
                    break;
                }
            }
            // chain[i] ends the ordered run; if its subject equals its issuer it is self-signed.
            X509Certificate last = chain[i];
            Date now = new Date();
            if (last.getSubjectDN().equals(last.getIssuerDN())) {
                now.after(last.getNotAfter());
            }
        }
        this.standardTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return this.standardTrustManager.getAcceptedIssuers();
    }
}
