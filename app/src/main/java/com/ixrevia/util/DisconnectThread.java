/*
 * Runs HttpRequester.abort on a separate thread for disconnect calls made from the main thread.
 */
package com.ixrevia.util;

class DisconnectThread extends Thread {
	final HttpRequester requester;
	DisconnectThread(HttpRequester requester) {
		this.requester = requester;
	}
	@Override
	public void run() {
		requester.abort();
	}
}
