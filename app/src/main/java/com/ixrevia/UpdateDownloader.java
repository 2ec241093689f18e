/*
 * Background thread that downloads the update package: it repeats the notify request to get a JSON
 * reply whose dataurl field names the package, then writes that URL's body into update.zip under
 * the external update directory. Progress from the file writer arrives through onProgress, is
 * stored in App.downloadProgress and broadcast; the result goes out as a download_status
 * broadcast. cancel, called through App.cancelDownload from another thread, clears active and
 * disconnects the current request.
 */
package com.ixrevia;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrevia.db.AppConfig;
import com.ixrevia.db.QuestionDbHelper;
import com.ixrevia.util.AppUtils;
import com.ixrevia.util.FileUtils;
import com.ixrevia.util.HttpRequester;
import com.ixrevia.util.Logger;
import com.ixrevia.util.ProgressListener;
import com.ixrevia.util.ProgressRandomAccessFile;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateDownloader extends Thread implements ProgressListener {
	private HttpRequester request;
	/**
	 * True from construction until success, failure or cancel; checked before and after the
	 * transfer so a cancelled run sends no status.
	 */
	private boolean active;

	public UpdateDownloader() {
		active = true;
	}

	public void cancel() {
		active = false;
		// Depending on how far run has got, request is either the notify request or the package
		// request.
		if (request != null) request.disconnect();
	}

	@Override
	public void onProgress(int progress) {
		Intent intent = new Intent("progress");
		intent.putExtra("progress", progress);
		App.downloadProgress = progress;
		LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
	}
	
	public boolean isActive() {
		return active;
	}
	
	@Override
	public void run() {
		Logger.debug("App", "get update package url");
		QuestionDbHelper questionDb = new QuestionDbHelper(App.appContext);
		AppConfig appConfig = questionDb.loadConfig();
		String deviceId = AppUtils.getDeviceId();
		String url = "http://app.ixrevia.com/v3/notify.asp?app=andriod&appid=" + deviceId + "&datatype=" + appConfig.dataType + "&version=" + appConfig.version;
		request = new HttpRequester(url, "POST");
		boolean retStatus = request.execute(null, null, null);
		Logger.debug("App", "get update package url result " + retStatus);
		String response = request.getResponseBody();
		String fileUrl = null;
		// An empty or missing reply only logs; no status broadcast is sent.
		if (response != null && response.length() != 0) {
			if (!active) {
				Logger.debug("App", "get update package path canceled");
			} else {
				String updatePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixrevia";
				FileUtils.ensureDirectory(updatePath);

				String targetFile = updatePath + "/update.zip";
				if(FileUtils.pathExists(targetFile))
				{
					FileUtils.deleteFile(targetFile);
				}
				FileUtils.createFile(targetFile);

				try {
					JSONObject jsonRes = new JSONObject(response);
					fileUrl = jsonRes.getString("dataurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Logger.debug("App", "download update package from " + fileUrl);
				request = new HttpRequester(fileUrl, "GET");
				ProgressRandomAccessFile pf = null;
				try {
					pf = new ProgressRandomAccessFile (targetFile, "rw", 0L);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (pf == null) {
					Logger.debug("App", "can't create file for download update");
				} else {
					App.downloading = true;
					pf.setListener(this);	
					// Blocks for the whole transfer while pf reports progress to this listener.
					boolean succeed = request.execute(null, null, pf);
					if (!succeed) {
						Logger.debug("App", "download update package failed!");
						App.downloading = false;
						active = false;
						LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(new Intent("download_status").putExtra("download_status", false));
					} else {
						// active is checked again because cancel may have run during the transfer;
						// a cancelled run broadcasts nothing.
						if (!active) {
							Logger.debug("App", "download update package canceled");
						} else {
							// Sends a final 100 so listeners see completion even if the last
							// reported value was lower.
							onProgress(100);

							App.downloading = false;
							Logger.debug("App", "download update package succeed!");
							Intent intent = new Intent("download_status");
							intent.putExtra("download_status", true);
							LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
							
							active = false;
						}
					}
				}
			}
		} else
			Logger.debug("App", "get update package path failed");
	}
}
