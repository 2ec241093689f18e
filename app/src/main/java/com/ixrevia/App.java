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
	public static volatile boolean checkingUpdate;
	public static int  downloadProgress;
	
    private static HashMap itemMap;
	private static UserDbHelper dataStore;
	
	private static UpdateDownloader downloader;

	private void copyDatabase()
    {
        String s = appContext.getDatabasePath("ixrevia2015.db").toString();
        if(!FileUtils.pathExists(s))
        {
            FileUtils.createFile(s);
            try
            {
               	InputStream inputstream = appContext.getAssets().open("ixrevia2015.db");
			       FileOutputStream fileoutputstream = new FileOutputStream(s);
			       byte abyte0[] = new byte[0x2800];
			       while(true)
			       {
			           int i = inputstream.read(abyte0);
			           if(i <= 0)
			               break;
			           fileoutputstream.write(abyte0, 0, i);
			       }
			       fileoutputstream.flush();
			       fileoutputstream.close();
			       inputstream.close();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                FileUtils.deleteFile(s);
            }
        }
    }
	
	public static String getTextById(int id) {
		QuestionDbHelper questionDb = new QuestionDbHelper(appContext);
		List chapters = questionDb.loadItems();
		String text = "";
		for (int i = 0, n = chapters.size(); i < n; i++)
		{
			ChapterInfo info = (ChapterInfo) chapters.get(i);
			if (info.id == id)
			{
				return info.carpassIds;
			}
		}
		return text;
	}
    
	public static void reloadItems()
	{
		itemMap.clear();
		List items = dataStore.loadUserData();
		for (int i = 0, n = items.size(); i < n; i++) {
			UserData item = (UserData) items.get (i);
			itemMap.put (item.id, item);
		}
	}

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
		
		copyDatabase();

		dataStore = new UserDbHelper(appContext);
		reloadItems();
    }    
}
