/*
 * An X509TrustManager that passes every client check, server check and accepted-issuer query to
 * the first X509TrustManager that the default TrustManagerFactory offers. TrustAllSocketFactory
 * builds one of these for each factory and installs it in its TLS context.
 */
package com.ixrevia.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Checks certificates with the platform's default trust manager.
class TrustAllManager implements X509TrustManager {
  final TrustAllSocketFactory socketFactory;
  private final X509TrustManager defaultManager;
  TrustAllManager(TrustAllSocketFactory socketFactory) throws NoSuchAlgorithmException, KeyStoreException {
    this.socketFactory = socketFactory;
    this.defaultManager = findDefaultManager();
  }
  private static X509TrustManager findDefaultManager() throws NoSuchAlgorithmException, KeyStoreException {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory load the platform's default trust store.
    factory.init((KeyStore) null);
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        return (X509TrustManager) manager;
      }
    }
    // Thrown when the platform offers no X.509 manager, which makes the constructor fail.
    throw new KeyStoreException("no default X509TrustManager");
  }
  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    defaultManager.checkClientTrusted(chain, authType);
  }
  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    // A rejected chain throws CertificateException, which ends the TLS handshake.
    defaultManager.checkServerTrusted(chain, authType);
  }
  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return defaultManager.getAcceptedIssuers();
  }
}
