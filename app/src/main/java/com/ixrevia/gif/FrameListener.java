/*
 * Callback through which a decoder reports each frame's decode result and index.
 */
package com.ixrevia.gif;

public interface FrameListener {
	public void onFrame(boolean ok, int frameIndex);
}
