/*
 * A decoded GIF bitmap with its delay, which FrameThread sleeps in milliseconds.
 */
package com.ixrevia.gif;

import android.graphics.Bitmap;

public class Frame {
	public Bitmap bitmap;
	public int delay;

	public Frame next = null;

	public Frame(Bitmap bitmap, int delay) {
		this.bitmap = bitmap;
		this.delay = delay;
	}
}
