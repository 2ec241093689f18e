/*
 * Sends real connectivity broadcasts under Robolectric and reads NetworkMonitor's private static
 * networkType by reflection, checking that wifi gives 1, mobile 0, and no active network -1.
 */
package com.ixrevia.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrevia.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
	private static int typeAfterBroadcast(NetworkInfo active) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets what getActiveNetworkInfo returns on the shadowed ConnectivityManager; null stands
		// for no network.
		shadowOf(cm).setActiveNetworkInfo(active);
		App.appContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper, so it must be idled before the field is
		// read, or the old value would be seen.
		ShadowLooper.idleMainLooper();
		// The field is private, so reflection is needed, and renaming it breaks this test.
		Field type = NetworkMonitor.class.getDeclaredField("networkType");
		type.setAccessible(true);
		return type.getInt(null);
	}

	private static NetworkInfo connected(int type) {
		// Arguments are the detailed state, the network type, subtype 0, available, and state
		// CONNECTED.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	@Test
	public void typeFollowsConnectivityBroadcasts() throws Exception {
		assertEquals(1, typeAfterBroadcast(connected(ConnectivityManager.TYPE_WIFI)));
		assertEquals(0, typeAfterBroadcast(connected(ConnectivityManager.TYPE_MOBILE)));
		assertEquals(-1, typeAfterBroadcast(null));
	}
}
