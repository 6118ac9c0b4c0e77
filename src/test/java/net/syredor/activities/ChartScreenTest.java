/*
 * Tests the chart screen under Robolectric. Each test first calls open(), which grants
 * permissions, adds an account, turns on the anchor alarm preference, sets Settings2.alarmsMuted,
 * starts the data service, sets up AisNmeaActivity, feeds an own-ship RMC sentence and one AIS
 * sentence through NmeaDecoder, centres and zooms the map, then runs the main looper. The tests
 * check the drawn chart and the AIS list, the dialog a tap on the target opens, and the anchor
 * alarm notification after drift. close() then destroys the screen before the service and clears
 * the muted flag.
 */
package net.syredor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.syredor.chart.AisData;
import net.syredor.chart.ChartOsmData;
import net.syredor.chart.NmeaDecoder;
import net.syredor.chart.Settings2;
import net.syredor.chartitem.AisItemDialog;
import net.syredor.services.SailDataUpdaterServiceNmea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The chart screen with the own ship, an AIS target, its dialog and the anchor watch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartScreenTest {
	// Own ship 870 m south of the AIS target (MMSI 477553000 at 47.582833 N, 122.345832 W).
	private static final String OWN = "$GPRMC,120000,A,4734.5000,N,12220.7500,W,0.5,045.0,161226,,,A";
	private static final String TARGET = "!AIVDM,1,1,,A,177KQJ5000G?tO`K>RA1wUbN0TKH,0";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Assigned only in open() and torn down in close(), so every test must call open() before
	 * anything can fail.
	 */
	private ServiceController<SailDataUpdaterServiceNmea> service;
	private ActivityController<AisNmeaActivity> screen;

	/** One sentence with its checksum, handed to the decoder as IpNmeaReader hands a received line. */
	private static void feed(String body) {
		// The NMEA checksum is the XOR of every character after the leading '$' or '!', which is
		// why the loop starts at 1; for "$AB" it is 0x41 ^ 0x42 = 0x03, sent as "*03".
		int sum = 0;
		for (int i = 1; i < body.length(); i++) {
			sum ^= body.charAt(i);
		}
		// %02X always gives two upper-case hex digits, and the line ends in CR LF like a received
		// line.
		byte[] line = String.format("%s*%02X\r\n", body, sum).getBytes();
		NmeaDecoder.decodeFrame(line, line.length);
	}

	/** Lets the service's and the screen's threads run for ms, handling what they post. */
	private static void run(long ms) throws InterruptedException {
		// The real-time sleep lets background threads work, and each idle() then runs what they
		// posted to the main looper; 1500 ms gives about 15 rounds.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The data service as the host starts it, the chart screen, the own ship and one target, the map between them. */
	private AisNmeaActivity open() throws InterruptedException {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.SEND_SMS);
		shadowOf(AccountManager.get(app)).addAccount(new Account("skipper@example.org", "com.google"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("anchor_alarm", true).commit();
		Settings2.alarmsMuted = true;
		// The service is created and started before the screen is set up, as in open()'s
		// description.
		service = Robolectric.buildService(SailDataUpdaterServiceNmea.class).create().startCommand(0, 1);
		screen = Robolectric.buildActivity(AisNmeaActivity.class).setup();
		feed(OWN);
		feed(TARGET);
		// The fed position 4734.5000 N, 12220.7500 W is 47.575, -122.345833, and the target is at
		// 47.582833, so a centre of 47.579 at zoom 14 sits between the two.
		ChartOsmData.setCenterPosition(47.579, -122.3458, false);
		ChartOsmData.mapView.setZoomLevel((byte) 14);
		run(1500);
		return screen.get();
	}

	@After
	public void close() {
		screen.pause().stop().destroy();
		service.destroy();
		Settings2.alarmsMuted = false;
	}

	@Test
	public void ownShipAndTargetShowOnTheChartAndInTheAisList() throws Exception {
		AisNmeaActivity a = open();
		View chart = a.findViewById(R.id.chartframe);
		// Draws the chart frame into a bitmap of its own size to run its drawing; createBitmap
		// throws if the frame still has zero width or height.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));

		assertTrue(ChartOsmData.isInMap(47.575, -122.345833));
		assertNotNull(((ImageView) chart.findViewById(0)).getDrawable());
		Integer[] target = ChartOsmData.geoToPixel(47.582833, -122.345832);
		// The slot that findTarget returns also serves as the id of the target's ImageView in the
		// chart frame.
		int slot = AisData.findTarget(target[0], target[1], 2);
		assertTrue(slot > 0);
		assertNotNull(((ImageView) chart.findViewById(slot)).getDrawable());

		shadowOf(a).clickMenuItem(4);
		ListView list = (ListView) a.findViewById(R.id.ais_list_view);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, chart.getVisibility());
		ListAdapter rows = list.getAdapter();
		// Only one target has been fed, so the list has exactly one row.
		assertEquals(1, rows.getCount());
		assertEquals("477553000", ((TextView) rows.getView(0, null, list).findViewById(R.id.AisTextViewMmsi)).getText().toString());
	}

	@Test
	public void tapOnTargetOpensItsDialog() throws Exception {
		open();
		// A later report of the same ship gives its speed and course as not available (1023, 3600).
		feed("!AIVDM,1,1,,A,177KQJ50?wG?tO`K>RA>45bN0TKH,0");
		Integer[] target = ChartOsmData.geoToPixel(47.582833, -122.345832);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the target's pixel 50 ms apart form a short tap on the map.
		ChartOsmData.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, target[0], target[1], 0));
		ChartOsmData.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, target[0], target[1], 0));
		run(1500);

		AisItemDialog dialog = (AisItemDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("477553000", ((TextView) dialog.findViewById(R.id.mmsi)).getText().toString());
		assertEquals("0.0", ((TextView) dialog.findViewById(R.id.sog)).getText().toString());
		assertEquals("51°", ((TextView) dialog.findViewById(R.id.cog)).getText().toString());
		dialog.dismiss();
	}

	@Test
	public void driftBeyondTheAnchorDistanceRaisesTheAnchorAlarm() throws Exception {
		AisNmeaActivity a = open();
		// Drops the anchor at the own-ship position fed in open().
		a.findViewById(R.id.dropanchorbutton).performClick();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 240 m north of the anchor, beyond its 15 m.
		for (int i = 0; i < 40 && shadowOf(notifications).getNotification(13) == null; i++) {
			feed("$GPRMC,120100,A,4734.6300,N,12220.7500,W,0.5,000.0,161226,,,A");
			run(500);
		}

		Notification alarm = shadowOf(notifications).getNotification(13);
		assertNotNull(alarm);
		// Only the start of the text is compared with the resource string.
		assertTrue(alarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
			.startsWith(app.getString(R.string.anchor_alarm_notification_info)));
	}
}
