/*
 * Builds, compresses and posts one analytics report, then records what the server acknowledged.
 * send makes a fresh instance per call under a class lock; doSend checks the internet permission
 * and network, prepareData assembles JSON with app key, version, channel, time zone, an optional
 * device profile and stored events, marking in sendFlags what it included. post sends it over
 * HTTPS, and handleResponse uses those flags to decide which stored state counts as sent.
 */
package com.talmetec.agent.core.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据通过该类上送服务器
 * 
 */
final class DataReporter
{
	private ReportPreferences preferences;
	/**
	 * Bits for what the current request carries: 0x1 profile, 0x2 stored events, 0x4 the one-time
	 * sent-data event; cleared before each prepare and after each response.
	 */
	private int sendFlags;
	// prepareData失败（而非无数据可发）时置位
	private boolean prepareFailed;
	// 当前运行环境：  
	private Context context;

	/**
	 * 构造方法： 
	 * 初始化配置参数 
	 **/
	public DataReporter()
	{
		this.sendFlags = 0;
		this.preferences = new ReportPreferences();
		synchronized (AgentState.class)
		{
			// 共享公共资源 
			this.context = AgentState.context;
		}
	}

	/**
	 * 向服务器传输数据
	 */
	private String post(String data, boolean isSync)
	{
		StringBuilder buffer = new StringBuilder();
		HttpsURLConnection con = null;
		try
		{
			byte[] bytes = data.getBytes();
			URL url = new URL("https://collector.mobile.cnzz.com");
			con = (HttpsURLConnection) url.openConnection();
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			con.setRequestProperty("Content-Length",
					String.valueOf(bytes.length));
			// Synchronous sends get 1 s connect and 2 s read timeouts; others get 5 s and 10 s.
			if (isSync)
			{
				con.setReadTimeout(2000);
				con.setConnectTimeout(1000);
			} else
			{
				con.setReadTimeout(10000);
				con.setConnectTimeout(5000);
			}
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.connect();
			OutputStream out = con.getOutputStream();
			out.write(bytes);
			out.flush();
			out.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream()), 512 * 1000);
			String line = "";
			while ((line = in.readLine()) != null)
				buffer.append(line);
			in.close();
		} catch (MalformedURLException e)
		{
			return null;
		} catch (IOException e)
		{
			e.getMessage();
		} catch (Exception e)
		{
		} finally
		{
			// 断开连接，出错时也释放其流与套接字
			if (con != null)
				con.disconnect();
		}
		// I/O and other errors fall through with whatever was read, and an empty buffer becomes
		// null, so a failure before any body arrives reads as no response.
		if (buffer.length() == 0)
			return null;
		return buffer.toString();
	}

	/**
	 * 解析服务器返回的数据
	 * @param result - 从服务器返回的JSON数据
	 */
	private boolean handleResponse(String result)
	{
		if (sendFlags == 0)
		{
			Log.d("CNZZ", "Send Data Status Error!");
			return false;
		}
		try
		{
			JSONObject jsonObj = new JSONObject(result);
			// A reply without an integer UID throws JSONException and returns false, so nothing is
			// marked sent.
			int uid = jsonObj.getInt("UID");
			int error = -1;
			if (jsonObj.has("ERROR"))
			{
				error = jsonObj.getInt("ERROR");
				Log.d("CNZZ", "ERROR!" + error);
			}
			preferences.setUid(uid);
			if ((sendFlags & 0x1) != 0)
			{
				preferences.markProfileSent();
				preferences.resetDeviceChange();
				preferences.resetVersionChange();
			}
			// Stored events are cleared only when ERROR is neither 1 nor 2; a missing ERROR stays
			// -1 and clears them, while ERROR 1 keeps them for the next send.
			if (((sendFlags & 0x2) != 0) && error != 1 && error != 2)
			{
				EventStore.clearEvents();
				preferences.markEventsSent();
			}
			preferences.save();
			synchronized (AgentState.class)
			{
				// sendEventReported is set before recording so later responses don't record the
				// event again.
				if (AgentState.reportSendEvent)
					if (!AgentState.sendEventReported)
					{
						AgentState.sendEventReported = true;
						EventRecorder.record(context, EventType.SENT_DATA, "SendDataEvent", 0L);
					}
			}
		} catch (JSONException e)
		{
			Log.d("CNZZ", "Fail to parse respond!");
			return false;
		} finally
		{
			sendFlags = 0;
		}
		return true;
	}
	
	/**
	 * The static lock lets one report run at a time across threads; any exception, constructor
	 * included, yields false.
	 */
	public synchronized static boolean send(boolean isSync)
	{
		try
		{
			return new DataReporter().doSend(isSync);
		} catch (Exception e)
		{
		}
		return false;
	}

	private boolean doSend(boolean isSync)
	{
		if (AgentState.context.getPackageManager().checkPermission(
				"android.permission.INTERNET", AgentState.context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
		{
			Log.d("CNZZ", "Don't have internet permission!");
			return false;
		}
		if (DeviceInfo.getNetworkType(context) == null)
			return false;
		try
		{
			sendFlags = 0;
			String data = prepareData(isSync);
			// null means either nothing to send, which counts as success, or a build failure,
			// which returns false.
			if (data == null)
				return !prepareFailed;
			data = "Msg=" + data;
			String result = post(data, isSync);
			if (result != null)
				return handleResponse(result);
			return false;
		} catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * 配置上传数据
	 */
	private String prepareData(boolean isSync)
	{
		try
		{
			int uid = preferences.getUid();
			JSONObject jsonReq = new JSONObject();
			// UID
			jsonReq.put("UID", uid);
			//  SDKVER(硬编码) 
			jsonReq.put("SDKVER", "1.0.0");
			// AppKey
			String appKey = DeviceInfo.getAppKey();
			if (appKey == null)
			{
				Log.d("CNZZ", "Error: Fail to get app key!");
				return null;
			}
			jsonReq.put("APPKEY", appKey);
			// APPVER
			jsonReq.put("APPVER", DeviceInfo.getAppVersion());
			// CHANNELID
			String channelId = DeviceInfo.getChannelId();
			if (channelId == null)
			{
				Log.d("CNZZ", "Error: Fail to get channel id , set default id:cnzz " );	
				channelId = "cnzz";
			}
			jsonReq.put("CHANNELID", channelId);
			//  TIMEZONE（取不到时默认为8）  
			Integer timeZone = DeviceInfo.getTimeZone(context);
			if (timeZone==null)
			{
				timeZone=8;
			}
			jsonReq.put("TIMEZONE", timeZone);
				
			// 上传手机相关信息（需要读手机状态授权）
			boolean needSendProfile = true;
			// With no UID yet the profile is always included when DeviceInfo returns one; with a
			// UID it is withheld when phone-state permission is denied or no non-empty identifier
			// is found.
			if (uid > 0)
			{
				boolean hasIdentity;
				if (context.getPackageManager().checkPermission(
						"android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_DENIED)
				{
					Log.e("CNZZ", "Don't have permission to read phone state!");
					hasIdentity = false;
				} else
				{
					TelephonyManager telephony = (TelephonyManager) context.getSystemService("phone");
					boolean hasDeviceId = telephony.getDeviceId() != null
							&& telephony.getDeviceId().length() != 0;
					boolean hasSubscriberId = telephony.getSubscriberId() != null
							&& telephony.getSubscriberId().length() != 0;
					boolean hasLine1Number = telephony.getLine1Number() != null
							&& telephony.getLine1Number().length() != 0;
					boolean hasDeviceIdentifier = DeviceInfo.getDeviceIdentifier(context) != null
							&& DeviceInfo.getDeviceIdentifier(context).length() != 0;
					hasIdentity = hasDeviceId || hasSubscriberId || hasLine1Number || hasDeviceIdentifier;
				}
				//没有读手机状态权限或没有任何设备标识则不上传
				if (!hasIdentity)
				{
					needSendProfile = false;
				} 
			}
			// 设备相关信息（已有UID时仅在到期或状态变更时发送Profile）
			if (needSendProfile)
			{
				if (uid > 0)
				{
					boolean canSend = false;
					// With a UID, the profile goes out only once its due time has passed or the
					// device or app version changed.
					if (preferences.getNextProfileTime() < System.currentTimeMillis())
					{
						canSend = true;
					} else if (preferences.hasDeviceChanged())
					{
						canSend = true;
					} else if (preferences.hasVersionChanged())
					{
						canSend = true;
					}
					if (!canSend)
						needSendProfile = false;
				}
			}
			if (needSendProfile)
			{
				String profile = DeviceInfo.getProfile(context);
				if (profile != null)
				{
					jsonReq.put("Profile", profile);
					sendFlags |= 0x1;
				}
			}
			// 取日志数据
			if (isSync || preferences.getNextEventTime() < System.currentTimeMillis())
			{
				JSONArray eventsJson = EventStore.getEvents();
				// skipCurrentEvent leaves the current event out of this one send and is then
				// reset; with no stored events the current event goes alone and 0x2 stays unset,
				// so the store isn't cleared.
				if (eventsJson != null)
				{
					if (!AgentState.skipCurrentEvent)
						eventsJson.put(EventStore.currentEvent);
					else
						AgentState.skipCurrentEvent = false;
					jsonReq.put("Events", eventsJson);
					sendFlags |= 0x2;
				} else
				{
					eventsJson = new JSONArray();
					eventsJson.put(EventStore.currentEvent);
					jsonReq.put("Events", eventsJson);
				}
			}

			synchronized (AgentState.class)
			{
				// Nothing flagged and no pending sent-data event means nothing to send; a pending
				// one adds 0x4 so the request still goes out.
				if (sendFlags == 0 && (!AgentState.reportSendEvent || AgentState.sendEventReported))
				{
					return null;
				}
				if (AgentState.reportSendEvent)
				{
					if (!AgentState.sendEventReported)
					{
						sendFlags |= 0x4;
					}
				}
				// The JSON is deflate-compressed, Base64-encoded without line breaks and
				// URL-encoded to fit the form body.
				byte[] jsonBytes = jsonReq.toString().getBytes();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(
						byteArrayOutputStream);
				deflaterOutputStream.write(jsonBytes);
				deflaterOutputStream.finish();
				byteArrayOutputStream.close();
				byte[] compressed = byteArrayOutputStream.toByteArray();
				deflaterOutputStream.close();
				return URLEncoder.encode(Base64.encodeToString(
						compressed, Base64.NO_WRAP), "UTF-8");
			}
		} catch (Exception e)
		{
			// Marks a build failure, which doSend turns into false instead of the success returned
			// for an empty report.
			prepareFailed = true;
		}

		return null;
	}
}
