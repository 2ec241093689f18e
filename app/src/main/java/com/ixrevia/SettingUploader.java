package com.ixrevia;

import com.ixrevia.util.AppUtils;
import com.ixrevia.util.HttpRequester;
import com.ixrevia.util.Logger;

class SettingUploader extends Thread {
	public UserProfile settings;
	
	@Override
	public void run() {
		String deviceId2 = AppUtils.getDeviceId2();
		String url = "http://app.ixrevia.com/v3/setting.asp?app=andriod&appid=" + deviceId2;
		url += "&name=" + settings.name;
		url += "&school=" + settings.school;      
		url += "&mobile=" + settings.mobile;
		url += "&province=" + settings.province;
		url += "&city=" + settings.city;
		
		HttpRequester request = new HttpRequester(url, "POST");
		boolean retStatus = request.execute(null, null, null);
		
		Logger.debug("App", "request result " + retStatus);
	}
}
