/*
 * Plays a decoded GIF on a background thread: it takes frames from the view's decoder, publishes
 * each bitmap to the view, posts a redraw, then sleeps for the frame's delay. The loop repeats
 * until the view's running flag turns false, and it stops after one pass when the GIF has a single
 * frame.
 */
package com.ixrevia.gif;

import android.os.SystemClock;

class FrameThread extends Thread {
	final GifView view;

	FrameThread(GifView v) {
		view = v;
	}

	@Override
	public void run() {

		if ( view.decoder != null ) {
			while ( view.running ) {

				if ( view.decoder.getFrameCount() == 1 ) {
					Frame f = view.decoder.nextFrame();
					view.currentFrame = f.bitmap;
					view.notifyFrame();

					break;
				}
				Frame f = view.decoder.nextFrame();
				if ( f == null ) {
					SystemClock.sleep(50);
				} else {

					if ( f.bitmap != null )
						view.currentFrame = f.bitmap;
					long sleepTime = f.delay;
					view.notifyFrame();
					SystemClock.sleep(sleepTime);

				}
			}
			view.playThread = null;
		}
	}
}
