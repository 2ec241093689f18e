/*
 * A RandomAccessFile that reports download progress to a ProgressListener on each write, measuring
 * the file's size on disk against totalLength. close and seek swallow IOException, so callers need
 * not catch it.
 */
package com.ixrevia.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ProgressRandomAccessFile extends RandomAccessFile {
	private String path;
	private ProgressListener listener;
	/**
	 * Starting at -1 lets a first report of 0 percent pass the rising check, and lastUpdateTime
	 * starting at 0 lets the first write pass the time check.
	 */
	private int lastPercent = -1;
	private long lastUpdateTime, now;
	private long totalLength;
	
	public ProgressRandomAccessFile(String name, String mode, long totalLength) throws FileNotFoundException {
		super(name, mode);
		path = name;
		this.totalLength = totalLength;
	}
	
	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}
	
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void close() {
	    try {
	    	super.close();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	}
	
	@Override
	public void seek(long position) {
	    try {
	    	super.seek(position);
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
	    super.write(buffer, offset, count);
	    // Size comes from the file on disk, so any bytes already in the file count too: 250 of
	    // 1000 bytes gives 25.
	    long fileSize = FileUtils.sizeOf(path);
	    // A zero or unknown (-1) total skips reporting.
	    if (totalLength > 0) {
		    int percent = (int)(fileSize * 100 / totalLength);
		    now = System.currentTimeMillis();
		    long timeSpent = now - lastUpdateTime;
		    // Reports at most every 200 ms and only when the percent rises; the final 100 is
		    // always reported.
		    if (percent > lastPercent && (timeSpent >= 200 || percent == 100)) {
		    	Logger.debug("DownloadFile", "download file progress " + percent);
		    	if (listener != null) listener.onProgress(percent);
		    	lastPercent = percent;
		    	lastUpdateTime = now;
		    }
		}
	}
}
