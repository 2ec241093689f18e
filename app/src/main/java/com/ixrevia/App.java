/*
 * Holds process-wide state shared by the update threads and screens: the application context,
 * download and update-check flags, a cache of user records keyed by id and the user database
 * helper. onCreate resets the flags, sets appContext, copies the bundled question database on
 * first run and then fills the cache, so the static methods depend on onCreate having run. Each
 * update helper starts its own thread, and those threads report back by local broadcast.
 */
package com.ixrevia;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixrevia.db.ChapterInfo;
import com.ixrevia.db.QuestionDbHelper;
import com.ixrevia.db.UserData;
import com.ixrevia.db.UserDbHelper;
import com.ixrevia.network.NetworkMonitor;
import com.ixrevia.util.FileUtils;
import com.ixrevia.util.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class App extends Application {

    public static Context appContext;
	
	public static boolean downloading;
	/**
	 * Volatile because it is read here on the calling thread and cleared at the end of
	 * UpdateChecker.run on another thread.
	 */
	public static volatile boolean checkingUpdate;
	public static int  downloadProgress;
	
    private static HashMap itemMap;
	private static UserDbHelper dataStore;
	
	private static UpdateDownloader downloader;

	/**
	 * Copies the database bundled in assets to the app database path only when no file exists
	 * there yet, in 0x2800 = 10240 byte chunks; if any step throws, the partial file is deleted so
	 * the next start retries instead of keeping a truncated copy.
	 */
	private void copyDatabase()
    {
        String dbPath = appContext.getDatabasePath("ixrevia2015.db").toString();
        if(!FileUtils.pathExists(dbPath))
        {
            FileUtils.createFile(dbPath);
            try
            {
               	InputStream inputstream = appContext.getAssets().open("ixrevia2015.db");
			       FileOutputStream fileoutputstream = new FileOutputStream(dbPath);
			       byte buffer[] = new byte[0x2800];
			       while(true)
			       {
			           int count = inputstream.read(buffer);
			           if(count <= 0)
			               break;
			           fileoutputstream.write(buffer, 0, count);
			       }
			       fileoutputstream.flush();
			       fileoutputstream.close();
			       inputstream.close();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                FileUtils.deleteFile(dbPath);
            }
        }
    }
	
	/**
	 * Scans every chapter the question database loads and returns the carpassIds of the first one
	 * with this id, or an empty string when none matches.
	 */
	public static String getCarpassIds(int id) {
		QuestionDbHelper questionDb = new QuestionDbHelper(appContext);
		List items = questionDb.loadItems();
		String text = "";
		for (int i = 0, n = items.size(); i < n; i++)
		{
			ChapterInfo info = (ChapterInfo) items.get(i);
			if (info.id == id)
			{
				return info.carpassIds;
			}
		}
		return text;
	}
    
	/**
	 * The cache is cleared first so rows gone from the store don't linger; a later row with a
	 * duplicate id replaces the earlier one.
	 */
	public static void reloadItems()
	{
		itemMap.clear();
		List items = dataStore.loadUserData();
		for (int i = 0, n = items.size(); i < n; i++) {
			UserData item = (UserData) items.get (i);
			itemMap.put (item.id, item);
		}
	}

	/**
	 * Items whose isNew() returns true are neither cached nor saved.
	 */
	public static void addItem(UserData item)
	{
		if(!item.isNew())
		{
			itemMap.put (item.id, item);
			dataStore.saveUserData(item);
		}
	}

	public static UserData getItemById (int id) {
		Integer mapId = id;
		if (itemMap.containsKey (mapId))
			return (UserData) itemMap.get (mapId);
		else
			return null;
	}
 
	public static void uploadSettings(UserProfile settings) {
		SettingUploader uploader = new SettingUploader();
		uploader.settings = settings;
		uploader.start();
	}
	
	/**
	 * The flag is set here, before the thread starts, so a second quick call only logs instead of
	 * starting another check.
	 */
	public static void checkUpdate(boolean manual) {
		if (checkingUpdate) {
			Logger.debug("App", "checking update!");
		} else {
			checkingUpdate = true;
			UpdateChecker checker = new UpdateChecker(manual);
			checker.start();
		}
	}
	
	public static void unpackUpdate() {
		UpdateUnpacker unpacker = new UpdateUnpacker();
		unpacker.start();
	}
	
	public static void downloadUpdate() {
		downloader = new UpdateDownloader();
		downloader.start();
	}
	
	/**
	 * Returns false when no download was started or it has already ended; on cancel the whole
	 * external update directory, partial package included, is deleted.
	 */
	public static boolean cancelDownload() {
		if (downloader != null && downloader.isActive()) {
			downloader.cancel();
			String updatePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixrevia";
			FileUtils.deleteFile(updatePath);
			downloading = false;
			return true;
		} else
			return false;
	}
   
	
    @Override
    public void onCreate() {
        super.onCreate();
		downloading = false;
		checkingUpdate = false;
		downloadProgress = 0;
		downloader = null;
		
        appContext = getApplicationContext();
		
        NetworkMonitor.register ();
		
		itemMap = new HashMap();
		
		Logger.debug("App", "***************************************");
		Logger.debug("App", "**************** IXREVIA ****************");
		Logger.debug("App", "***************************************");
		
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int screenWidth = dm.heightPixels;
		int screenHeight = dm.widthPixels;
		Logger.debug("App", "********** screen width " + screenWidth);
		Logger.debug("App", "********** screen height " + screenHeight);
		
		// The database must be in place before it is opened, and the store must exist before
		// reloadItems reads it.
		copyDatabase();

		dataStore = new UserDbHelper(appContext);
		reloadItems();
    }    
}
