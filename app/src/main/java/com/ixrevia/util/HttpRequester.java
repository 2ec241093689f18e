/*
 * Runs one HTTP request per execute call and keeps its state in fields, so another thread can
 * cancel it. execute builds a GET, POST, PUT or DELETE request with the given headers and body and
 * sends it through a fresh client from HttpClientFactory. It then either reads the body as UTF-8
 * text into responseBody or streams it into a ProgressRandomAccessFile. disconnect cancels through
 * abort, moving it to a DisconnectThread on the main thread; abort acts only after execute has set
 * request.
 */
package com.ixrevia.util;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpDelete;
import ch.boye.httpclientandroidlib.client.methods.HttpEntityEnclosingRequestBase;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.util.CharArrayBuffer;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequester {
	private String url;
	private String method;
	private HttpEntity entity;
	/**
	 * client and request are set by execute and read by abort, which may run on another thread.
	 */
	private DefaultHttpClient client;
	private HttpRequestBase request;
	private HttpResponse response;
	private String responseBody;
	private int statusCode;
	
	public HttpRequester(String urlStr, String method) {
		url = urlStr;
		this.method = method;
	}
	
	final void abort() {
		if (request == null) {
			Logger.error("YRequester", "request can't be null");
			return; 
		}
		// Aborting makes a pending execute or read on that request fail, which execute catches and
		// reports as false.
		request.abort();
		request.releaseConnection();
		if (client == null) {
			Logger.error("YRequester", "client can't be null");
		} else {
			// Shutting down this request's own connection manager closes its sockets.
			client.getConnectionManager().shutdown();
		}
    }
	
	private void logRequest() {
		Logger.debug("YRequester", "[url] " + url);
		Logger.debug("YRequester", "[method] " + method);
		try {
			// A StringEntity can be read more than once, so its text is logged; other entities are
			// logged only through toString.
			if (entity instanceof StringEntity) {
				Logger.debug("YRequester", "[entity] " + EntityUtils.toString(entity));
			} else if (entity != null) {
				Logger.debug("YRequester", "[entity] " + entity.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Header[] allHeaders = request.getAllHeaders();
        for (Header head : allHeaders) {
        	Logger.debug("YRequester", "[header] " + head.getName() + " [value] " + head.getValue());
        }
	}

	public void disconnect() {
		Logger.debug("YRequester", "disconnect " + this);
		if (AppUtils.isMainThread()) {
			Logger.debug("YRequester", "network on main thread!");
			DisconnectThread thread = new DisconnectThread(this);
			thread.start();
		} else {
			abort();
		}
	}
	
	/**
	 * Returns true once a body was read or the file was written, even for non-200 statuses when no
	 * file is given; a non-200 answer to a download is read as text and returns false.
	 */
	public boolean execute(HashMap reqHeaders, HttpEntity entity, ProgressRandomAccessFile file) {
		boolean rtn = false;
		try {
			if (url == null || method == null) {
				throw new IllegalArgumentException("url or method null!");
			}
			// A method that matches none of the four names leaves request unassigned by this call;
			// on a first call the addHeader below then throws, and the outer catch leads to false.
			if (method.equals(HttpGet.METHOD_NAME)) request = new HttpGet(url);
			else if (method.equals(HttpPost.METHOD_NAME)) request = new HttpPost(url);
			else if (method.equals(HttpPut.METHOD_NAME)) request = new HttpPut(url);
			else if (method.equals(HttpDelete.METHOD_NAME)) request = new HttpDelete(url); 
			request.addHeader("User-Agent", "android/1.0");
			if (reqHeaders != null) {
				Iterator iter = reqHeaders.entrySet().iterator(); 
				while (iter.hasNext()) { 
				    Map.Entry<String, String> entry = (Map.Entry) iter.next(); 
				    request.addHeader(entry.getKey(), entry.getValue()); 
				}
			}
			this.entity = entity;
			// Only POST and PUT carry a body; an entity passed with GET or DELETE is kept for
			// logging but not sent.
			if (request instanceof HttpEntityEnclosingRequestBase) {
				if (this.entity != null) {
					((HttpEntityEnclosingRequestBase) request).setEntity(this.entity);
				}
			}
			// 60 000 ms gives 60-second connect and read timeouts.
			client = HttpClientFactory.createClient(1000 * 60);
			logRequest();
			try {
				response = client.execute(request);
			} catch (Exception e) {
				e.printStackTrace();
				return rtn;
			} finally {
				// A return in finally ends the call with false whenever response is still null,
				// including after an exception.
				if (response == null) return rtn;
			}
			statusCode = response.getStatusLine().getStatusCode();
			Logger.debug("YRequester", "response empty? " + (response == null));
			Logger.debug("YRequester", "mStatusCode " + statusCode);
			InputStream is = null;
			try {
				HttpEntity rspEntity = response.getEntity();
				is = rspEntity.getContent();
				long contentLength = rspEntity.getContentLength();
				Logger.debug("YRequester", "response content length " + contentLength);
				if (is == null) return rtn;
				if (file == null || statusCode != 200) {
					// read response content
					int size = (int) contentLength;
					// Sizes the first buffer from the header: a length of 100 gives 100 chars,
					// while an unknown (-1) length or one over 4096 gives 4096. The buffer still
					// grows as text is appended.
					if (contentLength < 0 || contentLength > 1024 * 4) {
						size = 4096;
					}
					Reader reader = new InputStreamReader(is, "utf-8");
					CharArrayBuffer buffer = new CharArrayBuffer(size);
					try {
						char[] tmp = new char[4096];
						int l;
						while ((l = reader.read(tmp)) != -1) {
							buffer.append(tmp, 0, l);
						}
						responseBody = buffer.toString();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Returns false when no body text was stored.
						if (responseBody == null) {
							return rtn;
						}
					}
					rtn = file == null;
					Logger.debug("YRequester", "response content " + responseBody);
				} else {
					// write response content to the file
					try {
						// Passes the header's length, -1 when unknown, so the file can compute
						// progress percentages.
						file.setTotalLength(contentLength);
						byte[] b = new byte[4096];
						int n;
						while ((n = is.read(b)) != -1) {
							file.write(b, 0, n);
						}
						is.close();
						rtn = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Reached when getting the entity or its stream failed; is stays null and the call
				// returns rtn.
				if (is == null) {
					return rtn;
				}
			}
		} catch (Exception e) {
			Logger.debug("YRequester", "error " + e.getMessage());
		} finally {
			// Each request has its own connection manager; shutting it down closes its connection.
			if (client != null) client.getConnectionManager().shutdown();
		}
		return rtn;
	}
	
	/**
	 * Text of the response that execute most recently read as text; null before any.
	 */
	public String getResponseBody() {
		return responseBody;
	}
}
