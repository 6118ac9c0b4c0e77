/*
 * Runs the data service's loop against sentences handed straight to NmeaDecoder.decodeFrame on the
 * test thread, then polls for what the loop produces while it runs in real time. start() stores
 * the preferences and registers a stub SMS service before building the service, so the order of
 * those steps matters. nmea(), ais() and position() build valid input: nmea() adds the checksum,
 * ais() packs bit fields into a six-bit payload. feedUntil() keeps feeding and sleeping until a
 * notification id appears or goes, bounded by a fixed number of rounds. The @After method destroys
 * the service and resets the two statics the tests set.
 */
package net.syredor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;

import com.android.internal.telephony.ISms;

import net.syredor.activities.AisNmeaActivity;
import net.syredor.activities.PreferencesActivity;
import net.syredor.activities.R;
import net.syredor.services.SailDataUpdaterServiceNmea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The data service's alarm loop on NMEA input fed the way the reader feeds the decoder:
 * notifications with their ringtones, toasts, the alarm log, SMS messages, the NMEA log and UDP
 * forwarding.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	/**
	 * The number every SMS assertion compares the destination with.
	 */
	private static final String NUMBER = "+15550100";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<SailDataUpdaterServiceNmea> service;

	@After
	public void stop() {
		if (service != null) service.destroy();
		Settings2.alarmsMuted = false;
		// Both statics outlive the test, so the next test starts with alarms unmuted and debug
		// off.
		Settings2.debugFlag = false;
	}

	/** The sentence with the checksum the decoder checks. */
	static String nmea(String s) {
		// The XOR runs over every character after the leading '$' or '!'; "$SDDPT,12.0,0.5" gives
		// 0x61, so "*61" and CRLF are appended.
		int sum = 0;
		for (int i = 1; i < s.length(); i++) sum ^= s.charAt(i);
		return s + String.format("*%02X\r\n", sum);
	}

	/** Feeds each sentence as one read of the reader. */
	static void feed(String... sentences) {
		for (String s : sentences) {
			// Each sentence is one buffer of its full length, just as one read of the reader would
			// pass it.
			byte[] b = nmea(s).getBytes();
			NmeaDecoder.decodeFrame(b, b.length);
		}
	}

	/** An AIS sentence whose payload packs the (value, bit count) pairs in six-bit characters. */
	static String ais(long... fields) {
		// Each pair is (value, width): the low width bits of the value go in, most significant
		// first, so a negative value lands as its two's complement in that width.
		StringBuilder bits = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			for (int b = (int) fields[i + 1] - 1; b >= 0; b--) bits.append((fields[i] >> b) & 1);
		while (bits.length() % 6 != 0) bits.append('0');
		StringBuilder payload = new StringBuilder();
		for (int i = 0; i < bits.length(); i += 6) {
			int v = Integer.parseInt(bits.substring(i, i + 6), 2);
			// Six-bit values below 40 map to '0'+v and the rest to v+56: 1 gives '1', 39 gives 'W'
			// and 40 gives '`'.
			payload.append((char) (v < 40 ? v + 48 : v + 56));
		}
		return "!AIVDM,1,1,,A," + payload + ",0";
	}

	/** A position report: MMSI, speed in knots, position in degrees and course. */
	static String position(long mmsi, double sog, double lat, double lon, double cog) {
		// Position and speed go in the scaled integers the message holds: 41.4° times 600000 is
		// 24840000, and 25 knots is 250 tenths.
		return ais(1, 6, 0, 2, mmsi, 30, 0, 4, 128, 8, Math.round(sog * 10), 10, 0, 1, Math.round(lon * 600000), 28,
				Math.round(lat * 600000), 27, Math.round(cog * 10), 12, 511, 9, 0, 31);
	}

	/** Saves the preferences (Boolean or String values) and starts the data service as the host does. */
	private void start(Object... prefs) {
		// Arguments alternate key and value; a Boolean is stored as a boolean, any other value is
		// cast to String.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (int i = 0; i < prefs.length; i += 2) {
			if (prefs[i + 1] instanceof Boolean) editor.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
			else editor.putString((String) prefs[i], (String) prefs[i + 1]);
		}
		// commit() writes at once, so the service created below reads these values.
		editor.commit();
		// lastSms() is null from here on until the service sends a message.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// The phone's SMS service
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public int getPreferredSmsSubscription() {
				return 1;
			}

			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		// The service is built without an intent, then created and started with start id 1.
		service = Robolectric.buildService(SailDataUpdaterServiceNmea.class).create().startCommand(0, 1);
	}

	private Notification posted(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Keeps feeding the sentences while the service's loop runs, until notification id is up (or gone). */
	private Notification feedUntil(boolean up, int id, String... sentences) throws InterruptedException {
		// Up to 300 rounds of about 100 ms, roughly 30 s; the loop ends as soon as the presence of
		// the id equals up.
		for (int i = 0; i < 300 && (posted(id) != null) != up; i++) {
			feed(sentences);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Returns the notification, or null when waiting for it to go, or on timeout.
		return posted(id);
	}

	private ShadowSmsManager.TextMultipartParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	/**
	 * Reads the whole file into a string in the platform charset.
	 */
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void depthAndWindAlarmsRingToastLogAndClear() throws Exception {
		String tone = "content://media/internal/audio/media/7";
		// Set before start() so the service starts licensed.
		Settings2.alarmsMuted = true;
		start("depth_alarm", true, "wind_alarm", true, "shallow_depth_alarm_ringtone", tone, "messages_ok", true);
		String shallow = "$SDDBT,3.3,f,1.0,M,0.5,F", deep = "$SDDBT,32.8,f,10.0,M,5.5,F";

		// Depth of 1.0 m with wind at 15 knots raises notification 9, which carries the
		// shallow-water ringtone.
		assertEquals(tone, feedUntil(true, 9, shallow, "$WIMWV,045,R,15.0,N,A").sound.toString());
		// The toast and the alarm log line are the shallow-water text followed by the depth, "1.0
		// m".
		String text = app.getString(R.string.shallow_water_alarm_notification_info) + "1.0 m";
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertTrue(read(Settings2.cacheDir + Settings2.alarmLogFileName).contains(" - " + text + "\n"));
		// Wind at 5 knots with the same depth raises notification 12.
		assertNotNull(feedUntil(true, 12, shallow, "$WIMWV,045,R,5.0,N,A"));
		// Messages are on but no number is set: the alarms send nothing.
		assertNull(lastSms());

		String strong = "$WIMWV,045,R,30.0,N,A";
		// Deep water and a 30-knot wind clear 9 and 12 and raise 10 and 11.
		assertNull(feedUntil(false, 9, deep, strong));
		assertNull(feedUntil(false, 12, deep, strong));
		assertNotNull(feedUntil(true, 10, deep, strong));
		assertNotNull(feedUntil(true, 11, deep, strong));
	}

	@Test
	public void alarmsRingOnAPhoneWithoutWifi() throws Exception {
		// The phone reports no Wi-Fi network; the depth alarm must ring all the same.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Settings2.alarmsMuted = true;
		start("depth_alarm", true);
		assertNotNull(feedUntil(true, 9, "$SDDBT,3.3,f,1.0,M,0.5,F"));
	}

	@Test
	public void lostDataAlarmsSendTheirSmsAndItsResultIsLogged() throws Exception {
		Settings2.alarmsMuted = true;
		start("lost_data_alarm", true, "messages_ok", true, "messages_number", NUMBER);
		// Depth, heading, position and wind flow for about 6 s, so none of the lost-data
		// notifications may show yet.
		for (int i = 0; i < 60; i++) {
			feed("$SDDBT,32.8,f,10.0,M,5.5,F", "$HCHDG,98.3,0.0,E,12.6,W", "$GPRMC,120000,A,4123.000,N,00212.000,E,5.0,0.0,161226,1.0,E", "$WIMWV,045,R,15.0,N,A");
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(posted(5));
		// With no sentences fed, feedUntil() only waits: once the data stops, notifications 5 to 8
		// come up in turn.
		for (int id = 5; id <= 8; id++) assertNotNull(feedUntil(true, id));

		ShadowSmsManager.TextMultipartParams sms = lastSms();
		assertEquals(NUMBER, sms.getDestinationAddress());
		assertTrue(String.join("", sms.getParts()).contains(app.getString(R.string.lost_data_alarm_notification_message)));
		// Firing the sent and delivered PendingIntents with RESULT_OK and idling the looper makes
		// the service write both results to the SMS log.
		sms.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
		sms.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		String log = read(Settings2.backupDir + Settings2.smsLogFileName);
		assertTrue(log.contains(" - " + app.getString(R.string.sms_sent_result_ok) + "\n"));
		assertTrue(log.contains(" - " + app.getString(R.string.sms_delivery_result_ok) + "\n"));
	}

	@Test
	public void anchorAlarmRingsWhenTheBoatDrifts() throws Exception {
		Settings2.alarmsMuted = true;
		start("anchor_alarm", true, "anchor_alarm_ringtone", "content://media/internal/audio/media/9");
		ActivityController<AisNmeaActivity> chart = Robolectric.buildActivity(AisNmeaActivity.class).setup();
		// The fix at 41°23.000' N is delivered before the anchor button, so the anchor is dropped
		// there.
		feed("$GPRMC,120000,A,4123.000,N,00212.000,E,0.0,0.0,161226,1.0,E");
		chart.get().findViewById(R.id.dropanchorbutton).performClick();
		// 41°23.060' is 0.060' further north, about 0.06 nautical miles or 111 m, enough to raise
		// notification 13.
		Notification drift = feedUntil(true, 13, "$GPRMC,120000,A,4123.060,N,00212.000,E,0.0,0.0,161226,1.0,E");
		assertEquals("content://media/internal/audio/media/9", drift.sound.toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.anchor_alarm_notification_info)));
		chart.pause().stop().destroy();
	}

	@Test
	public void aisTargetsRaiseDangerousCpaSarAndLostAlarms() throws Exception {
		Settings2.alarmsMuted = true;
		start("ais_alarm", true);
		String own = "$GPRMC,120000,A,4123.000,N,00212.000,E,5.0,0.0,161226,1.0,E";
		// The ship is 41.4 − 41.3833 = 0.0167° north of the own boat at 2.2° E, about 1 nautical
		// mile, heading 180° towards it at 25 knots.
		String ship = position(227000001, 25, 41.4, 2.2, 180);
		String text = "PERSON IN WATER";
		// A safety broadcast from a SAR MMSI: its text in six-bit characters
		long[] sar = Arrays.copyOf(new long[] {14, 6, 0, 2, 970000001, 30, 0, 2}, 8 + 2 * text.length());
		// Letters map to their code less 64, so 'P' gives 16, and a space gives 32, each in six
		// bits; Arrays.copyOf sized the array for these pairs.
		for (int i = 0; i < text.length(); i++) {
			sar[8 + 2 * i] = text.charAt(i) == ' ' ? 32 : text.charAt(i) - 64;
			sar[9 + 2 * i] = 6;
		}
		// Own position, the ship and the safety broadcast together raise notification 2; 3 and 4
		// follow with less input.
		assertNotNull(feedUntil(true, 2, own, ship, ais(sar)));
		assertNotNull(feedUntil(true, 3, own, ship));
		assertNotNull(feedUntil(true, 4, own));
		// The broadcast's text is written to the SAR log.
		assertTrue(read(Settings2.configDir + Settings2.sarLogFileName).contains(text));
		// A ship at 25 knots is lost when silent for 20 s.
		assertTrue(feedUntil(true, 1, own).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("227000001"));
	}

	@Test
	public void tankAndSwitchAlarmsRing() throws Exception {
		Settings2.alarmsMuted = true;
		start("tank_alarms", true, "switch_alarms", true, "tank0_instance", "0", "tank0_type", "fuel", "tank0_alarm_ringtone", "content://t",
				"tank1_instance", "1", "tank1_type", "blackwater", "firstswitchbank_instance", "5", "firstswitchbank_0_switch_alarm_ringtone", "content://s",
				"secondswitchbank_instance", "6", "thirdswitchbank_instance", "7", "thirdswitchbank_0_switch_name", "Deck light");
		// Nothing in the app sets a channel to alarm when it goes off: here channel 1 does.
		SwitchBank.banks[0].getChannel(1).vibrate = true;
		// Fuel at 10 %, black water at 90 %, banks 5 and 7 with channel 0 on and channel 1 off
		String[] frames = {"$PCDIN,01F211,0,0,00C409D0070000FF", "$PCDIN,01F211,0,0,51E457D0070000FF", "$PCDIN,01F20D,0,0,05F1FFFFFFFFFFFF",
				"$PCDIN,01F20D,0,0,07F1FFFFFFFFFFFF"};
		assertEquals("content://t", feedUntil(true, 100, frames).sound.toString());
		assertNotNull(feedUntil(true, 201, frames));
		assertEquals("content://s", feedUntil(true, 400, frames).sound.toString());
		assertNotNull(feedUntil(true, 601, frames));
		assertNotNull(feedUntil(true, 801, frames));
		// The third bank's channel 0 has its own notification, which the first bank's channels leave up.
		assertNotNull(feedUntil(true, 456, frames));
		// One more second of the loop runs before the text is read, so the third bank's
		// notification must still name its channel then.
		Thread.sleep(1000);
		assertTrue(posted(456).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Deck light"));
	}

	@Test
	public void periodicStatusAndPackedReportAreSent() throws Exception {
		Settings2.alarmsMuted = true;
		// A period of "0" makes the periodic message due at once; without data it says that no
		// values are available.
		start("messages_ok", true, "messages_number", NUMBER, "periodic_messages", true, "periodic_messages_time", "0");
		feedUntilSms();
		assertTrue(String.join("", lastSms().getParts()).contains(app.getString(R.string.periodic_sms_not_available)));

		// With debugFlag on, the next message is the packed report: 102 characters, logged
		// followed by "-1".
		Settings2.debugFlag = true;
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		String report = String.join("", feedUntilSms().getParts());
		assertEquals(102, report.length());
		assertTrue(read(Settings2.backupDir + Settings2.smsLogFileName).contains(" - " + report + "-1\n"));
	}

	/**
	 * Only waits, up to 100 rounds of about 100 ms, for a message; it feeds nothing.
	 */
	private ShadowSmsManager.TextMultipartParams feedUntilSms() throws InterruptedException {
		for (int i = 0; i < 100 && lastSms() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return lastSms();
	}

	@Test
	public void testMessageFromThePreferencesGoesOutWithMessagesOff() throws Exception {
		Settings2.alarmsMuted = true;
		// Messages stay off; the number alone is enough for the test message sent from the
		// preferences.
		start("messages_number", NUMBER);
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		Preference test = prefs.findPreference("send_test_message");
		test.getOnPreferenceClickListener().onPreferenceClick(test);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NUMBER, lastSms().getDestinationAddress());
		assertTrue(String.join("", lastSms().getParts()).startsWith(app.getString(R.string.test_sms_message)));
	}

	@Test
	public void nmeaLogRecordsAndForwardingSendsTheInput() throws Exception {
		// The receiver listens on a free loopback port and gives up after 3 s.
		DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		receiver.setSoTimeout(3000);
		Settings2.alarmsMuted = true;
		start("seawiforwarding", true, "seawiforwarding_address", "127.0.0.1", "seawiforwarding_port", "" + receiver.getLocalPort());
		// With the preferences screen up, storing navigation_log_connection makes it ask for
		// confirmation, answered below.
		Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("navigation_log_connection", true).commit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The checksummed sentence with its CRLF is both forwarded unchanged and written to the
		// log as it is.
		String depth = nmea("$SDDBT,32.8,f,10.0,M,5.5,F");
		feed("$SDDBT,32.8,f,10.0,M,5.5,F");
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		receiver.receive(packet);
		receiver.close();
		assertEquals(depth, new String(packet.getData(), 0, packet.getLength()));
		assertEquals(depth, read(Settings2.navigationLogPath));

		// At the next start the log, still on, records into a new file.
		service.destroy();
		// The old log file is removed; start() with no arguments keeps the stored preferences, so
		// logging and forwarding are still on.
		new File(Settings2.navigationLogPath).delete();
		start();
		feed("$SDDBT,32.8,f,10.0,M,5.5,F");
		assertEquals(depth, read(Settings2.navigationLogPath));
	}

	@Test
	public void withoutTheLicenceAlarmsMessagesLogAndForwardingStayOff() throws Exception {
		// A 300 ms timeout is enough here, since no datagram is expected.
		DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		receiver.setSoTimeout(300);
		start("depth_alarm", true, "lost_data_alarm", true, "messages_ok", true, "messages_number", NUMBER, "navigation_log_connection", true,
				"seawiforwarding", true, "seawiforwarding_address", "127.0.0.1", "seawiforwarding_port", "" + receiver.getLocalPort());
		// Every licensed test sets alarmsMuted before start(); here it is left false and stays
		// false.
		assertFalse(Settings2.alarmsMuted);
		// About 6.5 s of shallow depth, longer than the lost-data case needs, yet neither
		// notification 9 nor 6 may show.
		for (int i = 0; i < 65; i++) {
			feed("$SDDBT,3.3,f,1.0,M,0.5,F");
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(posted(9));
		assertNull(posted(6));
		assertNull(lastSms());
		// The log setting stored as true is turned off by the service.
		assertFalse(Settings2.navigationLogConnection);
		// A timeout is the expected outcome; any datagram received means input was forwarded.
		try {
			receiver.receive(new DatagramPacket(new byte[1024], 1024));
			throw new AssertionError("forwarded without the licence");
		} catch (SocketTimeoutException expected) {
		} finally {
			receiver.close();
		}
	}
}
