/*
 * Receives the download percentage that ProgressRandomAccessFile.write reports as it rises.
 */
package com.ixrevia.util;

public interface ProgressListener {
	public void onProgress(int percent);
}
