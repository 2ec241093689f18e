/*
 * ImageView that shows an animated GIF. loadStream starts a decoder whose onFrame callbacks show
 * the first frame and, once later frames arrive, start a FrameThread. Both the decoder and the
 * playback thread write currentFrame and call notifyFrame. notifyFrame posts a message so
 * GifHandler applies the bitmap on the handler's thread. destroy releases the decoder and clears
 * running, which ends the playback loop.
 */
package com.ixrevia.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.ixrevia.util.Logger;

import java.io.InputStream;

public class GifView extends ImageView implements FrameListener {

	/**
	 * Created during construction, so messages run on the looper of the thread that builds the
	 * view.
	 */
	private Handler handler = new GifHandler(this);

	GifDecoder decoder = null;
	FrameThread playThread = null;
	/**
	 * Volatile because destroy clears it from one thread while FrameThread polls it on another.
	 */
	volatile boolean running = true;
	Bitmap currentFrame = null;

	// playback mode; this class only ever uses mode 1
	private int mode = 1;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * Only posts an empty message; GifHandler reads currentFrame itself, so the latest bitmap
	 * written wins.
	 */
	final void notifyFrame() {
		if ( handler != null ) {
			Message message = handler.obtainMessage();
			handler.sendMessage(message);
		}
	}

	public void destroy() {
		Logger.debug("GifView", "----------> destory " + this);
		if ( decoder != null )
			decoder.release();
		// FrameThread sees this after its current sleep and leaves its loop.
		running = false;
		currentFrame = null;
	}

	/**
	 * The decoder is a thread that runs once, so a view loads a single stream.
	 */
	public void loadStream(InputStream in) {
		if ( decoder == null ) {

			decoder = new GifDecoder();
			decoder.setFrameListener(this);
		}
		decoder.setSource(in);
		decoder.start();

	}

	@Override
	public void onFrame(boolean ok, int index) {
		// Callbacks with ok false are ignored, so a failed frame changes nothing on screen.
		if ( ok ) {
			if ( decoder == null ) {
				Log.e("gif", "parse error");
			}

			// index 1: first frame decoded, index -1: decoding complete
			if ( mode == 0 ) {
				if ( index == -1 ) {
					if ( decoder.getFrameCount() > 1 ) {
						FrameThread th = new FrameThread(this);
						th.start();
					} else {
						notifyFrame();

					}
				}

			} else if ( mode == 2 ) {
				if ( index == 1 ) {
					currentFrame = decoder.getFrame();
					notifyFrame();
				} else if ( index == -1 ) {
					if ( decoder.getFrameCount() > 1 ) {

						if ( playThread == null ) {
							playThread = new FrameThread(this);
							playThread.start();

						}
					} else {
						notifyFrame();

					}
				}
			} else if ( mode == 1 ) {
				// Index 1 shows the first decoded frame right away, before playback starts.
				if ( index == 1 ) {
					currentFrame = decoder.getFrame();
					notifyFrame();
				} else if ( index == -1 ) {
					notifyFrame();
				} else {
					// Any other index is a later frame. The null check keeps a second playback
					// thread from starting, and FrameThread sets playThread back to null when it
					// exits.
					if ( playThread == null ) {
						playThread = new FrameThread(this);
						playThread.start();

					}
				}
			}

		}
	}
}
