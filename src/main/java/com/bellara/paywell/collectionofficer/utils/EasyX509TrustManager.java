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

    public EasyX509TrustManager(KeyStore paramKeyStore)
            throws NoSuchAlgorithmException, KeyStoreException
    {
        TrustManagerFactory localTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        localTrustManagerFactory.init(paramKeyStore);
        TrustManager[] arrayOfTrustManager = localTrustManagerFactory.getTrustManagers();
        if (0 == arrayOfTrustManager.length) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        this.standardTrustManager = ((X509TrustManager)arrayOfTrustManager[0]);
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
                            X509Certificate localX509Certificate = chain[m];
                            chain[m] = chain[k];
                            chain[k] = localX509Certificate;
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    break;
                }
            }
            X509Certificate localX509Certificate = chain[(-1 + (i + 1))];
            Date localDate = new Date();
            if (localX509Certificate.getSubjectDN().equals(localX509Certificate.getIssuerDN())) {
                localDate.after(localX509Certificate.getNotAfter());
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
