/*
 * Applies the view's current bitmap and redraws it once for each message it receives. It runs on
 * the looper of the thread that built the view, and any exception is only logged.
 */
package com.ixrevia.gif;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class GifHandler extends Handler {

	final GifView view;

	GifHandler(GifView v) {
		view = v;
	}

	@Override
	public void handleMessage(Message message) {
		try {
			view.setImageBitmap(view.currentFrame);
			view.invalidate();
		} catch ( Exception ex ) {
			Log.e("GifView", ex.toString());
		}
	}
}
