/*
 * Tracks whether the device's active network is mobile, Wi-Fi or absent, and keeps the result in
 * the static networkType field. register adds the static receiver for connectivity-change
 * broadcasts on App.appContext and computes the type once. updateNetworkType recomputes it by
 * asking ConnectivityManager for the active network through the two public checks. Every method
 * reads App.appContext, so it must be set before any call.
 */
package com.ixrevia.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrevia.App;
import com.ixrevia.util.Logger;

public class NetworkMonitor {
	private static String TAG = "YNetworkMonitor";
	private static BroadcastReceiver receiver = new NetworkChangeReceiver();
	// network type:
	// -1: no network
	// 0: mobile connected
	// 1: wifi connected
	private static int networkType = -1;

	public static void register() {
		IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        App.appContext.registerReceiver(receiver, filter);
        // Sets the field at once rather than waiting for the first broadcast.
        updateNetworkType();
	}
	
	public static void updateNetworkType() {
		if (!hasActiveNetwork()) networkType = -1;
        // Mobile is checked before Wi-Fi; any other connected type, or an active network that is
        // not yet connected, falls to -1. The values 0 and 1 match the platform's TYPE_MOBILE and
        // TYPE_WIFI constants.
        if (isMobileConnected()) networkType = ConnectivityManager.TYPE_MOBILE;
        else if (isWifiConnected()) networkType = ConnectivityManager.TYPE_WIFI;
        else networkType = -1;
	}
	
	public static boolean isMobileConnected() {
		boolean rtn = false;
        ConnectivityManager cm = (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
            	int type = ni.getType();
            	boolean isConnected = ni.isConnected();
            	Logger.debug(TAG, "network type " + type + " connected " + isConnected);
            	// Both conditions are needed, so an active mobile network that is still connecting
            	// returns false.
            	rtn = isConnected && type == ConnectivityManager.TYPE_MOBILE;
            }
        }
        return rtn;
	}
	
	public static boolean isWifiConnected() {
        boolean rtn = false;
        ConnectivityManager cm = (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
            	int type = ni.getType();
            	boolean isConnected = ni.isConnected();
            	Logger.debug(TAG, "network type " + type + " connected " + isConnected);
            	rtn = isConnected && type == ConnectivityManager.TYPE_WIFI;
            }
        }
        return rtn;
    }
	
	private static boolean hasActiveNetwork() {
		boolean rtn = false;
        ConnectivityManager cm = (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // True for any active network, whether or not it is connected.
            rtn = ni != null;
        }
		return rtn;		
	}
}
