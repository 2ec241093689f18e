/*
 * Builds an HttpClient whose connect and socket-read timeouts both use the given milliseconds. It
 * uses plain sockets for http on port 80 and the library's default TLS factory for https on port
 * 443, all pooled by a thread-safe connection manager.
 */
package com.ixrevia.util;

import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.tsccm.ThreadSafeClientConnManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

public class HttpClientFactory {
	public static DefaultHttpClient createClient(int timeout) {
		DefaultHttpClient client = null;
		try {
			// The platform's trusted certificates validate the chain.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			// Browser-compatible verification checks the certificate's host name against the
			// requested one.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();		    
			params.setParameter("http.connection.timeout", timeout);
			params.setParameter("http.socket.timeout", timeout);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// On any setup error, a client with library defaults is returned, without these
			// timeouts or schemes.
			client = new DefaultHttpClient();
		}
		return client;
	}
}
