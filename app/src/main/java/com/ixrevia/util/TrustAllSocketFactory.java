/*
 * A library SSLSocketFactory whose two createSocket overrides take sockets from its own TLS
 * SSLContext. That context is set up with a TrustAllManager and no key managers.
 */
package com.ixrevia.util;

import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class TrustAllSocketFactory extends SSLSocketFactory {
  /**
   * Field initializers run after super returns and before the constructor body, so context exists
   * when init is called.
   */
  final SSLContext context = SSLContext.getInstance("TLS");
  public TrustAllSocketFactory(KeyStore trustStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
    super(trustStore);
    TrustManager tm = new TrustAllManager(this);
    context.init(null, new TrustManager[] { tm }, null);
  }
  @Override
  public Socket createSocket() {
    try {
        return this.context.getSocketFactory().createSocket();
    } catch (Throwable t) {
    	// This override declares no checked exceptions, so rethrow passes any error on unchanged;
    	// the throw keyword marks the branch as ending.
    	throw rethrow(t);
    }
  }
  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
	  throw (T)e;
  }
  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    // Layers TLS over an already connected socket, such as one opened through a proxy.
    return this.context.getSocketFactory().createSocket(s, host, port, autoClose);
  }
}
