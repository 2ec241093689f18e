/*
 * Waits half a second and then, unless stopped, broadcasts the position after the pager's current
 * page so the receiver moves there. Both the sleep and the check use running, which is volatile so
 * a stop set from another thread is seen.
 */
package com.ixrevia.ui;

import android.content.Intent;

class NextQuestionThread extends Thread {
	final QuestionPage page;

	public volatile boolean running = true;

	public NextQuestionThread(QuestionPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (running) {
			int pos = page.pager.getCurrentItem();
			Intent intent = new Intent("action_next");
			intent.putExtra("target_pos", pos + 1);
			page.broadcastManager.sendBroadcast(intent);
		}
	}
}
