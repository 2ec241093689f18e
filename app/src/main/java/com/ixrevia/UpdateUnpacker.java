/*
 * Background thread that installs a downloaded update: it unzips update.zip from the external
 * update directory into an unpacked folder, swaps in the question database found there, copies new
 * files into the app's private file directory and then deletes the external directory. The outcome
 * goes out as an update_status broadcast, false on an unzip or database copy failure and true
 * otherwise.
 */
package com.ixrevia;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrevia.util.FileUtils;
import com.ixrevia.util.Logger;

import java.io.File;

class UpdateUnpacker extends Thread {
	@Override
	public void run() {
		String updatePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixrevia";
		String sourceFile = updatePath + "/update.zip";
		String targetPath = updatePath + "/unpacked";
		// An old unpacked folder is removed first so files from an earlier package can't mix with
		// this one.
		if(FileUtils.pathExists(targetPath)) {
			FileUtils.deleteFile(targetPath);
		}
		Logger.debug("App", "unpack update package to " + targetPath);
		
		try {
			FileUtils.unzip(sourceFile, targetPath);
		} catch (Exception e) {
			e.printStackTrace();
			LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(new Intent("update_status").putExtra("update_status", false));
			return;
		}

		Logger.debug("App", "copy new database");
		String targetDbPath = App.appContext.getDatabasePath("ixrevia2015.db").toString();
		String sourceDbPath = targetPath + "/ixrevia2015.db";
		// The new bank is copied beside the old one first, so a package without it, or a failed
		// copy, keeps the old bank and reports the update as failed.
		if (!FileUtils.copyFile(sourceDbPath, targetDbPath + ".new")) {
			FileUtils.deleteFile(targetDbPath + ".new");
			LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(new Intent("update_status").putExtra("update_status", false));
			return;
		}
		FileUtils.deleteFile(targetDbPath);
		new File(targetDbPath + ".new").renameTo(new File(targetDbPath));

		String path = targetPath + "/file";
		if(FileUtils.pathExists(path))
		{ 
			File srcFileList[] = new File(path).listFiles();  
			int len = srcFileList.length;
			Logger.debug("App","update file size " + len);
			for(int i = 0; i < len; i++)
			{ 
				File f = srcFileList[i];  
				String fname = f.getName();
				String sourcePath = f.getAbsolutePath(); 
				String imagePath = App.appContext.getFilesDir().getAbsolutePath() + "/file/" + fname;
				Logger.debug("App", "source path " + sourcePath);
				Logger.debug("App", "destination path " + imagePath);

				// A file already present under the same name is left as is, so a package can add
				// files but not replace them.
				if(!FileUtils.pathExists(imagePath)) {
					FileUtils.copyFile(sourcePath, imagePath);
				} else {
					Logger.debug("App", "no need to copy file " + sourcePath);
				}
			}
		} else {
			Logger.debug("App", "no update file content");
		}

		Logger.debug("App", "clear update temp files");
		// Deletes the update directory, which holds both the package and the unpacked folder.
		FileUtils.deleteFile(updatePath);

		Logger.debug("App", "send update success broadcast");
		Intent intent = new Intent("update_status");
		intent.putExtra("update_status", true);
		LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
	}
}
