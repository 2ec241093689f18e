/*
 * Background thread that puts the device id and the five UserProfile fields, each URL-encoded,
 * into the query string of one POST to the settings endpoint and only logs whether it succeeded.
 */
package com.ixrevia;

import android.net.Uri;

import com.ixrevia.util.AppUtils;
import com.ixrevia.util.HttpRequester;
import com.ixrevia.util.Logger;

class SettingUploader extends Thread {
	/**
	 * Must be assigned before start(), as App.uploadSettings does.
	 */
	public UserProfile settings;
	
	@Override
	public void run() {
		String deviceId = AppUtils.getDeviceId();
		String url = "http://app.ixrevia.com/v3/setting.asp?app=andriod&appid=" + deviceId;
		url += "&name=" + Uri.encode(settings.name);
		url += "&school=" + Uri.encode(settings.school);      
		url += "&mobile=" + Uri.encode(settings.mobile);
		url += "&province=" + Uri.encode(settings.province);
		url += "&city=" + Uri.encode(settings.city);
		
		HttpRequester request = new HttpRequester(url, "POST");
		boolean retStatus = request.execute(null, null, null);
		
		Logger.debug("App", "request result " + retStatus);
	}
}
