/*
 * Background thread that counts down whole seconds for a timed test and broadcasts each remaining
 * value through the page's broadcast manager, where the receiver updates the title.
 * setRunning(false) stops it before the next broadcast. An interrupt during the sleep is only
 * printed, so the loop keeps counting.
 */
package com.ixrevia.ui;

import android.content.Intent;

class CountdownThread extends Thread {

	final QuestionPage page;

	/**
	 * Volatile so that a stop set from another thread is seen by the loop.
	 */
	private volatile boolean running;

	private int seconds;

	public CountdownThread(QuestionPage page, int seconds) {
		this.page = page;
		this.seconds = seconds;
		this.running = true;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		// Broadcasts left from seconds down to 0, one per second; 0 makes the receiver submit.
		for (int left = seconds; running && left >= 0; left--) {
			Intent intent = new Intent("action_time");
			intent.putExtra("time_left", left);
			page.broadcastManager.sendBroadcast(intent);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
