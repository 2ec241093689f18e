package com.ixrevia.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes NetworkMonitor's network type on each connectivity broadcast.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The state is recomputed from ConnectivityManager, and the intent's extras are not read.
		NetworkMonitor.updateNetworkType();
	}
}
