/*
 * Builds a TLS SSLContext over the platform's default trust store. It returns the context's socket
 * factory together with the trust manager, the pair that OkHttp's sslSocketFactory setter takes.
 * Each call builds a new context, and any setup failure is rethrown unchecked as
 * IllegalStateException.
 */
package com.garnovia.sdk.util;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the SDK's HTTP client: the system trust store.
 */
public class SslConfigs {

    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    public static SslConfig getConfig() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates.
            factory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; null randomness uses
            // the default source.
            context.init(null, new TrustManager[]{trustManager}, null);
            SslConfig config = new SslConfig();
            config.socketFactory = context.getSocketFactory();
            config.trustManager = trustManager;
            return config;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
