/*
 * Tests the report agent against a local HTTPS Collector, which decodes each posted report and
 * answers with a UID. A paused Homepage sends a session event together with the device profile.
 * The UID the collector assigns is stored in the agent_report preferences and reused on later
 * reports, and sent events leave EventStore. While the collector is down, events stay stored, and
 * with no active network nothing is posted.
 */
package com.talmetec.agent.core.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.ixrevia.App;
import com.ixrevia.ui.Homepage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stub.Collector;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	private Collector collector;

	@Before
	public void start() throws Exception {
		collector = Collector.start();
	}

	@After
	public void stop() {
		collector.stop();
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 s), and returns whatever reports have arrived,
	 * which may be fewer than count, so callers assert the size themselves.
	 */
	private List<JSONObject> awaitReports(int count) throws InterruptedException {
		for (int i = 0; i < 200 && collector.reports().size() < count; i++) {
			Thread.sleep(50);
		}
		return collector.reports();
	}

	/**
	 * A result of 0 means no UID is stored yet, matching the UID 0 that the first report carries.
	 */
	private static int storedUid() {
		return App.appContext.getSharedPreferences("agent_report", Context.MODE_PRIVATE).getInt("uid", 0);
	}

	@Test
	public void pausedHomepageSendsItsSessionAndProfile() throws Exception {
		ActivityController<Homepage> home = Robolectric.buildActivity(Homepage.class).setup();
		// Pausing Homepage ends its session and sends it.
		home.pause();
		List<JSONObject> reports = awaitReports(1);
		assertEquals(1, reports.size());
		JSONObject report = reports.get(0);
		// The first report carries UID 0, and a new Collector answers 1001, since the first UID it
		// assigns is 1 plus 1000.
		assertEquals(0, report.getInt("UID"));
		assertEquals("cnzz.YOUR_APP_KEY", report.getString("APPKEY"));
		assertEquals("android", report.getString("CHANNELID"));
		assertEquals("1.0", report.getString("APPVER"));
		assertNotNull(new JSONObject(report.getString("Profile")).getString("model"));
		JSONObject session = report.getJSONArray("Events").getJSONObject(0);
		assertEquals("SESSION", session.getString("type"));
		assertEquals(Homepage.class.getName(), session.getString("name"));

		// The UID is stored only after the answer has been handled, so the test polls for it.
		for (int i = 0; i < 100 && storedUid() == 0; i++) {
			Thread.sleep(50);
		}
		int uid = storedUid();
		assertTrue(uid > 0);
		// the answer was handled: the sent session is gone (a sent-data event may be new)
		JSONArray left = EventStore.getEvents();
		for (int i = 0; left != null && i < left.length(); i++) {
			assertEquals("SENT_DATA", left.getJSONObject(i).getString("type"));
		}

		// a device that withholds phone identifiers throws while the data is built: not a success
		TelephonyManager phone = (TelephonyManager) App.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setReadPhoneStatePermission(false);
		assertFalse(DataReporter.send(true));
		// Restoring the permission lets the next send succeed.
		shadowOf(phone).setReadPhoneStatePermission(true);

		assertTrue(DataReporter.send(true));
		// The second report carries the stored UID, so Collector echoes it back instead of
		// assigning a new one.
		assertEquals(uid, awaitReports(2).get(1).getInt("UID"));
	}

	@Test
	public void eventsStayWhenCollectorIsDownAndNothingGoesWithoutNetwork() throws Exception {
		AgentState.start(App.appContext, "key", "channel");
		// Starts the agent directly and records one SESSION event named kept.
		EventRecorder.record(App.appContext, EventType.SESSION, "kept", 1L);
		collector.stop();
		// With the collector stopped, the send fails and the event remains first in the store.
		assertFalse(DataReporter.send(true));
		assertEquals("kept", EventStore.getEvents().getJSONObject(0).getString("name"));

		collector = Collector.start();
		ConnectivityManager cm = (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The collector is up again but no network is active, so send fails before posting
		// anything: the network type is null and the collector receives no report.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(DataReporter.send(true));
		assertNull(DeviceInfo.getNetworkType(App.appContext));
		assertEquals(0, collector.reports().size());
	}
}
