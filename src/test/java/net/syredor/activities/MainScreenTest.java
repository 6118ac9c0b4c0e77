/*
 * Robolectric tests that drive the main monitor screen together with its data service and its
 * network reader, feeding NMEA sentences over loopback UDP and reading the result off the views,
 * dialogs, notifications and Settings2 statics. start() must run first in each test: it reserves a
 * free port, stores it as the reader's port, grants permissions, adds an account, builds the
 * activity and then the two services from the intents the activity started. Background threads run
 * in real time, so tick() sleeps and then drains the main looper before anything is read. Dialogs
 * are reached as the latest shown one, and answered through their buttons. The @After method tears
 * down all three components and resets the Settings2 statics that tests change.
 */
package net.syredor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;

import net.syredor.chart.LockedValueStore;
import net.syredor.chart.Settings2;
import net.syredor.chart.Waypoint;
import net.syredor.chartitem.StatisticsDialog;
import net.syredor.services.IpNmeaReader;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Robolectric's application, shared by every helper for preferences, permissions, strings and
	 * system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<NmeaMonitorActivity> screen;
	private ServiceController<SailDataUpdaterServiceNmea> service;
	private ServiceController<IpNmeaReader> reader;
	private Intent serviceIntent;
	private int port;

	/** Starts the app as a phone does: permissions, a Google account, the activity, then the services it asked for. */
	private NmeaMonitorActivity start() throws Exception {
		// Binding to port 0 makes the system pick a free port; the socket is closed at once so
		// that the reader can bind that same number.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		// commit() writes at once, so the port is stored before the activity and its services read
		// the preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ip_port", Integer.toString(port)).commit();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.SEND_SMS);
		shadowOf(AccountManager.get(app)).addAccount(new Account("skipper@example.org", "com.google"));
		screen = Robolectric.buildActivity(NmeaMonitorActivity.class).setup();
		// Started-service intents are taken in the order the activity started them: the first
		// builds the data service, the next one the reader.
		serviceIntent = shadowOf(app).getNextStartedService();
		// startCommand(0, 1) delivers the intent with no flags and start id 1, as the system would
		// on a first start.
		service = Robolectric.buildService(SailDataUpdaterServiceNmea.class, serviceIntent).create().startCommand(0, 1);
		reader = Robolectric.buildService(IpNmeaReader.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Two seconds of real time let the reader bind its port and the service loop run once
		// before the test acts.
		tick(2000);
		return screen.get();
	}

	/**
	 * The sleep gives the reader and service threads real time to work; idle() then runs what they
	 * posted to the main thread.
	 */
	private static void tick(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only a down event is sent, at (0, 0); the icons tested here open their dialog on it, and
	 * idle() lets that dialog be shown.
	 */
	private static void press(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Casts the newest dialog, so it throws ClassCastException when that dialog is not an
	 * AlertDialog.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/**
	 * After the click, idle() runs the work the button's handler posted, so the effects can be
	 * asserted straight away.
	 */
	private static void answer(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	/**
	 * Each call sends all the given sentences as one ASCII datagram to the loopback address on the
	 * port start() chose.
	 */
	private void sendUdp(String sentences) throws Exception {
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] b = sentences.getBytes("US-ASCII");
			socket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
		}
	}

	@After
	public void stop() throws InterruptedException {
		if (screen != null) {
			// The activity goes down first, through the lifecycle order pause, stop, destroy.
			screen.pause().stop().destroy();
		}
		if (reader != null) {
			reader.destroy();
			// Its thread ends before the next test, so it no longer touches the shared settings.
			((Thread) ReflectionHelpers.getField(reader.get(), "thread")).join(4000);
		}
		if (service != null) {
			service.destroy();
		}
		// Settings2 keeps static flags that would otherwise carry into the next test; these are
		// set back to the values the tests start from.
		Settings2.alarmsMuted = Settings2.navigationLogConnection = Settings2.internalGps = false;
		Settings2.aisAlarm = Settings2.dangerousTargetAisAlarm = Settings2.dangerousTargetAisCpaAlarm = Settings2.dangerousTargetAisGeneralAlarm = false;
		Settings2.messagesOk = Settings2.useMeanCogSog = false;
		// SMS stays available and the disclaimer pending, as on a fresh start.
		Settings2.smsAvailable = Settings2.disclaimerPending = true;
	}

	/** Each word of a text fits its cell's width and the whole text its height, so nothing is cut off. */
	private static void assertWhole(View v) {
		// Only visible text views with some text are checked; any view group is walked by the loop
		// below, whatever its own type.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
			TextView t = (TextView) v;
			// A view with an id is named by its resource entry name; one without, such as dialog
			// text, is named by its text.
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : t.getText().toString();
			for (String word : t.getText().toString().split(" ")) {
				// A single word wider than the content width, that is the width less total left
				// and right padding, would be broken or cut, so each space-separated word must
				// fit.
				assertTrue(name + ": " + word, t.getPaint().measureText(word) <= t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight());
			}
			// The laid-out text must also fit within the content height, or its last lines would
			// be clipped.
			assertTrue(name, t.getLayout().getHeight() <= t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom());
		}
		// The instanceof test sits in the loop condition, so plain views end the recursion without
		// a cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			assertWhole(((ViewGroup) v).getChildAt(i));
		}
	}

	/**
	 * Native graphics mode gives real text measurement and layout, so the widths and heights
	 * compared above mean something.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyValueShowsWholeAtTheDefaultTextSizes() throws Exception {
		start();
		// 4822.500,N 12220.750,W is 48°22.500' N, 122°20.750' W, which the screen shows as "W
		// 122°20.750'".
		sendUdp("$GPRMC,120000,A,4822.500,N,12220.750,W,12.5,359.0,161226,1.0,E*57\r\n");
		tick(1500);
		// Checking the longitude first proves the fix reached the screen before the layout is
		// measured.
		assertEquals("W 122°20.750'", text(R.id.lon));
		// Advancing the main looper 100 ms runs delayed posts, such as further layout passes,
		// before the sizes are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewGroup monitor = (ViewGroup) screen.get().findViewById(R.id.monitor);
		assertWhole(monitor);
		// The rows, the counts at the bottom among them, stay within the screen below the action bar.
		assertTrue(monitor.getChildAt(monitor.getChildCount() - 1).getBottom() <= monitor.getHeight());
	}

	@Test
	public void receivedSentencesAreCountedOnScreenAndTheLongPressResetsThem() throws Exception {
		start();
		// The depth sentence ends in *00, while the XOR of "SDDPT,12.0,0.5" is 61: it counts as
		// received and as one checksum error, giving 2 received and 1 error.
		sendUdp("$GPRMC,120000,A,4123.000,N,00212.000,E,5.2,45.0,161226,1.0,E*47\r\n");
		sendUdp("$SDDPT,12.0,0.5*00\r\n");
		tick(1500);
		assertEquals("2", text(R.id.receivedsentences));
		assertEquals("1", text(R.id.CRCerrors));

		// The statistics dialog reads the same counters and must show the same 2.
		StatisticsDialog statistics = new StatisticsDialog(screen.get(), R.style.customnotitledialogtheme);
		statistics.show();
		tick(500);
		assertEquals("2", ((TextView) statistics.findViewById(R.id.receivedsentences)).getText().toString());
		statistics.dismiss();

		// A down, 600 ms of real waiting and an up make a long press on row4; it opens the reset
		// confirmation.
		View row4 = screen.get().findViewById(R.id.row4);
		row4.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(600);
		row4.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(app.getString(R.string.monitor_alert_dialog_message), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Counter 0 of LockedValueStore is zero right after the confirmation; the screen shows it
		// after the next refresh.
		assertEquals(0L, LockedValueStore.getValue(0));
		tick(500);
		assertEquals("0", text(R.id.receivedsentences));
	}

	@Test
	public void meanCourseOverGroundIsAveragedAsADirection() throws Exception {
		// The preference is stored before start() so that the service reads it when it is created.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_mean_cogsog", true).commit();
		start();
		// Courses 358° and 4° averaged as directions give 1°, while their plain mean would be
		// 181°.
		sendUdp("$GPRMC,120000,A,4123.000,N,00212.000,E,5.0,358.0,161226,1.0,E*7A\r\n");
		sendUdp("$GPRMC,120001,A,4123.000,N,00212.000,E,5.0,4.0,161226,1.0,E*71\r\n");
		tick(1500);
		assertEquals("1°", text(R.id.cog));
	}

	@Test
	public void wifiIconReconnectsTheNetworkSource() throws Exception {
		NmeaMonitorActivity a = start();
		press(a.findViewById(R.id.wifiicon));
		assertEquals(app.getString(R.string.wifi_alert_dialog_on_message), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Confirming only raises readerRestart; the three seconds below let the reader restart and
		// listen again.
		assertTrue(Settings2.readerRestart);
		tick(3000);
		// This depth sentence carries the right checksum, 61, so a count of 1 shows the restarted
		// reader receives on the same port.
		sendUdp("$SDDPT,12.0,0.5*61\r\n");
		tick(1000);
		assertEquals("1", text(R.id.receivedsentences));
	}

	@Test
	public void simIconStartsAndStopsTheReplay() throws Exception {
		NmeaMonitorActivity a = start();
		press(a.findViewById(R.id.simicon));
		assertEquals(app.getString(R.string.simulation_alert_dialog_on_message), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Settings2.simulationMode);
		tick(3000);
		// Three seconds of replay must have raised counter 0 above zero.
		assertTrue((Long) LockedValueStore.getValue(0) > 0);

		press(a.findViewById(R.id.simicon));
		assertEquals(app.getString(R.string.simulation_alert_dialog_off_message), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(Settings2.simulationMode);
		// Turning the replay off also puts connectionType back to 0.
		assertEquals(0, Settings2.connectionType);
	}

	@Test
	public void gpsIconTurnsThePhoneGpsOnAndItsFixReachesTheScreen() throws Exception {
		NmeaMonitorActivity a = start();
		press(a.findViewById(R.id.gpsicon));
		// The dialog for turning the phone's GPS on is the one keyed as "off", since the GPS
		// starts off.
		assertEquals(app.getString(R.string.gps_alert_dialog_off_message), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Settings2.internalGps);
		fix(41.5, 2.25);
		tick(1000);
		// 41.5° is 41°30.000' and 2.25° is 002°15.000'; only the end is compared, as the
		// hemisphere comes first in the text.
		assertTrue(text(R.id.lat).endsWith("41°30.000'"));
		assertTrue(text(R.id.lon).endsWith("002°15.000'"));

		press(a.findViewById(R.id.gpsicon));
		assertEquals(app.getString(R.string.gps_alert_dialog_on_message), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(Settings2.internalGps);
	}

	/**
	 * The fix carries the current time and goes through the shadow LocationManager; idle()
	 * delivers it to the listeners on the main thread.
	 */
	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void premiumIconsWithoutTheLicenceOnlyShowThePremiumMessage() throws Exception {
		NmeaMonitorActivity a = start();
		// Each of the four icons must answer only with the premium message, so none of the flags
		// below turns on.
		for (int icon : new int[] { R.id.recicon, R.id.smsicon, R.id.anchoralarmicon, R.id.dangerousaisalarmicon }) {
			press(a.findViewById(icon));
			assertEquals(app.getString(R.string.chartitempremiumbutton), message());
			answer(AlertDialog.BUTTON_POSITIVE);
		}
		assertFalse(Settings2.navigationLogConnection);
		assertFalse(Settings2.messagesOk);
		assertFalse(Settings2.anchorAlarm);
		assertFalse(Settings2.dangerousTargetAisAlarm || Settings2.dangerousTargetAisCpaAlarm);
	}

	@Test
	public void premiumIconsWithTheLicenceOpenTheirOwnDialogs() throws Exception {
		NmeaMonitorActivity a = start();
		// alarmsMuted is set after start() and before any icon is pressed; every licensed case in
		// these tests sets it this way.
		Settings2.alarmsMuted = true;
		press(a.findViewById(R.id.recicon));
		assertEquals(app.getString(R.string.navigation_log_alert_on_message), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Settings2.navigationLogConnection);
		// Turning the navigation log on creates its file at once, before any sentence arrives.
		assertTrue(new File(Settings2.navigationLogPath).exists());

		press(a.findViewById(R.id.dangerousaisalarmicon));
		assertEquals(app.getString(R.string.dangerous_ais_alarm_alert_dialog_on_message), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Settings2.dangerousTargetAisAlarm && Settings2.aisAlarm);

		press(a.findViewById(R.id.smsicon));
		assertEquals(app.getString(R.string.smsnophonenumber_alert_dialog_message), message());
		// The SMS icon, with no phone number set, only warns; the negative button closes the
		// warning.
		answer(AlertDialog.BUTTON_NEGATIVE);
		AlertDialog before = dialog();
		press(a.findViewById(R.id.anchoralarmicon));
		// The anchor icon opens no new dialog, so the latest dialog is still the one from before.
		assertTrue(before == dialog());
	}

	@Test
	public void mobMenuStoresAWaypointAtTheCurrentPosition() throws Exception {
		NmeaMonitorActivity a = start();
		shadowOf(a).clickMenuItem(R.id.mob);
		// With no fix yet, the man-overboard item only says that there is no position.
		assertEquals(app.getString(R.string.no_position_available_mob_wp_alert_dialog_message), message());
		answer(AlertDialog.BUTTON_POSITIVE);

		// With the internal GPS on and a fix delivered, the menu item asks for confirmation and
		// then stores exactly one waypoint, named mobname, at 41.5°, 2.25°.
		Settings2.internalGps = true;
		fix(41.5, 2.25);
		shadowOf(a).clickMenuItem(R.id.mob);
		assertEquals(app.getString(R.string.verify_crete_mob_wp_alert_dialog_message), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		List<Waypoint> all = Settings2.dataStore.getAllWaypoints();
		assertEquals(1, all.size());
		assertEquals(app.getString(R.string.mobname), all.get(0).getName());
		assertEquals(41.5, all.get(0).getLatitude(), 1e-9);
		assertEquals(2.25, all.get(0).getLongitude(), 1e-9);
	}

	@Test
	public void helpOpensThePdfThroughTheFileProviderOrSaysNoViewer() throws Exception {
		NmeaMonitorActivity a = start();
		shadowOf(a).clickMenuItem(R.id.help);
		// With no app able to view a PDF, the help item only shows a toast.
		assertEquals(app.getString(R.string.no_pdf_app_found), ShadowToast.getTextOfLatestToast());

		// A viewer activity with an ACTION_VIEW filter for application/pdf is registered, so the
		// second click finds a handler.
		ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType("application/pdf");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		shadowOf(a).clickMenuItem(R.id.help);
		Intent view = shadowOf(a).getNextStartedActivity();
		// The URI is the file provider's content URI for the help file under
		// external/syredor/help, named after Settings2.helpPdfPath.
		assertEquals("content://net.syredor.activities.provider/external/syredor/help/" + new File(Settings2.helpPdfPath).getName(), view.getDataString());
		// The provider must serve the real file: its first four bytes are the PDF signature
		// "%PDF".
		assertEquals("%PDF", new String(readFour(app.getContentResolver().openInputStream(view.getData())), "US-ASCII"));
	}

	/**
	 * Fills a four-byte buffer with one read call and closes the stream.
	 */
	private static byte[] readFour(java.io.InputStream in) throws Exception {
		byte[] b = new byte[4];
		in.read(b);
		in.close();
		return b;
	}

	@Test
	public void changelogShowsTheFullLog() throws Exception {
		NmeaMonitorActivity a = start();
		shadowOf(a).clickMenuItem(R.id.changelog);
		assertEquals(app.getString(R.string.releasenotes_full_title), shadowOf(dialog()).getTitle().toString());
		// The full log is every release note of the array, joined by blank lines.
		assertEquals(android.text.TextUtils.join("\n\n", app.getResources().getStringArray(R.array.releasenotes)), message());
	}

	@Test
	public void chartOpensTheChartScreenAndTracksDoesNothing() throws Exception {
		NmeaMonitorActivity a = start();
		shadowOf(a).clickMenuItem(R.id.tracks);
		// The tracks item starts no activity; the chart item starts AisNmeaActivity for a result.
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(a).clickMenuItem(R.id.chart);
		assertEquals(AisNmeaActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void backAndExitAskFirstThenStopTheServiceAndClearTheNotifications() throws Exception {
		NmeaMonitorActivity a = start();
		// With messages on, the pause and resume that follow post the ongoing notification 900.
		Settings2.messagesOk = true;
		screen.pause().resume();
		assertNotNull(posted(900));
		// The back key goes as a down and an up, as on a device, and only asks to exit; the
		// neutral answer keeps the screen running.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.exit_alert_dialog_message), message());
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(a.isFinishing());

		shadowOf(a).clickMenuItem(R.id.exit);
		// Confirming exit finishes the activity, stops the data service started by start() and
		// removes notification 900.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertEquals(serviceIntent, shadowOf(app).getNextStoppedService());
		assertNull(posted(900));
	}

	/**
	 * Returns null when no notification with this id is showing.
	 */
	private Notification posted(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void theNotificationOpensTheMainScreenAndIsPostedWhenTheScreenIsLeftButNotForTheChart() throws Exception {
		NmeaMonitorActivity a = start();
		// Notification 1000 is up after start(); its content intent opens the main screen again.
		assertEquals(app.getString(R.string.foreground_notification_title), posted(1000).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(NmeaMonitorActivity.class.getName(), shadowOf(posted(1000).contentIntent).getSavedIntent().getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		shadowOf(a).clickMenuItem(R.id.chart);
		// Leaving the screen for the chart posts no notification; leaving it any other way posts
		// 1000 again.
		screen.pause().stop();
		assertNull(posted(1000));
		screen.restart().start().resume();
		nm.cancelAll();
		screen.pause().stop();
		assertEquals(NmeaMonitorActivity.class.getName(), shadowOf(posted(1000).contentIntent).getSavedIntent().getComponent().getClassName());
		// The screen is resumed again so that the @After pause, stop and destroy follow a valid
		// lifecycle.
		screen.restart().start().resume();
	}

	private String disclaimerText() {
		// The disclaimer text is the first child of the dialog's own view.
		return ((TextView) ((android.view.ViewGroup) shadowOf(dialog()).getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void disclaimerWithSmsTextIsAcceptedOnce() throws Exception {
		start();
		// With SMS available the long disclaimer shows; accepting it clears disclaimerPending and
		// keeps the app open.
		assertEquals(app.getString(R.string.disclaimer_text), disclaimerText());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(Settings2.disclaimerPending);
		assertFalse(screen.get().isFinishing());
	}

	@Test
	public void disclaimerWithoutSmsTextQuitEndsTheApp() throws Exception {
		Settings2.smsAvailable = false;
		NmeaMonitorActivity a = start();
		// Without SMS the shorter text shows; the negative button quits, finishing the screen and
		// stopping the data service.
		assertEquals(app.getString(R.string.disclaimernosms_text), disclaimerText());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertEquals(serviceIntent, shadowOf(app).getNextStoppedService());
	}
}
