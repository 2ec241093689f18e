/*
 * Background thread that asks the update server whether the local question data is out of date,
 * sending the device id with the data type and version from the question database config. It reads
 * the boolean "updata" field of the JSON reply and broadcasts it, with the manual flag, under
 * action check_status. App.checkingUpdate stays true for the whole run and is cleared at the end.
 */
package com.ixrevia;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrevia.db.AppConfig;
import com.ixrevia.db.QuestionDbHelper;
import com.ixrevia.util.AppUtils;
import com.ixrevia.util.HttpRequester;
import com.ixrevia.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateChecker extends Thread {
	public boolean manual;
	
	public UpdateChecker(boolean manual) {
		this.manual = manual;
	}
	
	@Override
	public void run() {
		App.checkingUpdate = true;
		
		QuestionDbHelper questionDb = new QuestionDbHelper(App.appContext);
		AppConfig appConfig = questionDb.loadConfig();
		String deviceId = AppUtils.getDeviceId();
		String url = "http://app.ixrevia.com/v3/notify.asp?app=andriod&appid=" + deviceId + "&datatype=" + appConfig.dataType + "&version=" + appConfig.version;
		HttpRequester request = new HttpRequester(url, "POST");
		boolean retStatus = request.execute(null, null, null);
		Logger.debug("App", "check update result " + retStatus);
		boolean needUpdate = false;
		String response = request.getResponseBody();
		// A missing body or unparsable JSON leaves needUpdate false, so a failed check is reported
		// as no update.
		if (response != null) {
			try {
				JSONObject jsonRes = new JSONObject(response);
				needUpdate = jsonRes.getBoolean("updata");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (needUpdate)
			Logger.debug("App", "need to update database");	
		Logger.debug("App", "need to download new zip package");	
		Intent intent = new Intent("check_status");
		intent.putExtra("check_status", needUpdate);
		intent.putExtra("manual", manual);
		LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
		
		App.checkingUpdate = false;
	}
}
