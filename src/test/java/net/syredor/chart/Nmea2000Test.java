package net.syredor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import net.syredor.activities.AisNmeaActivity;
import net.syredor.activities.PreferencesActivity;
import net.syredor.activities.R;
import net.syredor.services.SailDataUpdaterServiceNmea;
import net.syredor.views.SeaWiGauge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * NMEA 2000 frames, as the reader hands them to NmeaDecoder.decodeFrame in the format the NMEA
 * device preference selects, reach the engine panel, the tank list and the switch list of the
 * chart screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Nmea2000Test {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<SailDataUpdaterServiceNmea> service;
	private ActivityController<AisNmeaActivity> chart;

	/** A row of a DMK block: the PGN packed as decodeHeaderWord reads it, then one CAN frame from byte 5. */
	private static byte[] row(int pgn, int... can) {
		byte[] row = new byte[13];
		row[0] = (byte) (pgn >> 13);
		row[1] = (byte) (((pgn >> 8) & 0x03) | (((pgn >> 10) & 0x07) << 5));
		row[2] = (byte) pgn;
		for (int i = 0; i < can.length; i++) {
			row[5 + i] = (byte) can[i];
		}
		return row;
	}

	/** Feeds one DMK block, the default device's format: '~' and six rows, repeating the given ones. */
	private static void feed(byte[]... rows) {
		byte[] block = new byte[79];
		block[0] = '~';
		for (int i = 0; i < 6; i++) {
			System.arraycopy(rows[i % rows.length], 0, block, 1 + 13 * i, 13);
		}
		NmeaDecoder.decodeFrame(block, block.length);
	}

	/** A fast packet in DMK rows: frames of sequence 1, the first starting with the payload's length. */
	private static byte[][] fastPacket(int pgn, int... payload) {
		byte[][] frames = new byte[(payload.length + 7) / 7][];
		for (int f = 0; f < frames.length; f++) {
			int[] can = new int[8];
			can[0] = 0x10 | f;
			for (int i = 1; i < 8; i++) {
				int k = (f == 0) ? i - 2 : 7 * f + i - 2;
				can[i] = (k < 0) ? payload.length : (k < payload.length ? payload[k] : 0xFF);
			}
			frames[f] = row(pgn, can);
		}
		return frames;
	}

	private static final byte[] RPM_1500 = row(127488, 0, 0x70, 0x17, 0xFF, 0xFF, 0x7F, 0xFF, 0xFF);
	/** Instance 2, type 0 (fuel), level 12500 * 0.004 = 50 %, capacity 2000 * 0.1 = 200 l. */
	private static final byte[] FUEL_50_OF_200 = row(127505, 0x02, 0xD4, 0x30, 0xD0, 0x07, 0, 0, 0xFF);
	/** Instance 5: channel 0 on, channel 1 off, the others unavailable. */
	private static final byte[] BANK5_ON_OFF = row(127501, 5, 0xF1, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);

	@Before
	public void startService() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tank0_instance", "2").putString("tank0_type", "fuel")
				.putString("tank0_name", "Main fuel").putString("tank0_threshold", "60").putBoolean("tank_alarms", true)
				.putString("firstswitchbank_instance", "5").putString("firstswitchbank_0_switch_name", "Bilge pump")
				.putBoolean("switch_alarms", true).commit();
		// Tank and switch alarms are premium features.
		Settings2.alarmsMuted = true;
		service = Robolectric.buildService(SailDataUpdaterServiceNmea.class).create();
	}

	@After
	public void stop() {
		if (chart != null) {
			chart.pause().stop().destroy();
		}
		service.destroy();
		Settings2.alarmsMuted = false;
		Settings2.nmea2000DeviceIndex = 1;
		Settings2.pgnSkipped[6] = false;
	}

	/** Opens the chart screen and shows its panel or list number item from the menu, as the user does. */
	private View show(int item, int id) {
		chart = Robolectric.buildActivity(AisNmeaActivity.class).setup();
		shadowOf(chart.get()).clickMenuItem(item);
		return chart.get().findViewById(id);
	}

	/** The screen's ticker runs every 200 ms, and the lists are built on their own threads. */
	private static void settle() throws InterruptedException {
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Bitmap image(View parent, int id) {
		return ((BitmapDrawable) ((ImageView) parent.findViewById(id)).getDrawable()).getBitmap();
	}

	private static View listRow(View list, int position) {
		return ((ListView) list).getAdapter().getView(position, null, (ListView) list);
	}

	private static float gauge(View panel, int id) throws Exception {
		Field value = SeaWiGauge.class.getDeclaredField("value");
		value.setAccessible(true);
		return value.getFloat(panel.findViewById(id));
	}

	@Test
	public void engineFramesShowOnTheEnginePanel() throws Exception {
		// Engine dynamics of instance 0 is a fast packet of 26 bytes in four frames of sequence 1,
		// the first starting with the length: oil 3448 hPa (50 psi), coolant 353.15 K, 13.8 V, 12.5 l/h.
		byte[][] frames = fastPacket(127489, 0, 0x78, 0x0D, 0xFF, 0xFF, 0xF3, 0x89, 0x64, 0x05, 0x7D, 0, 0, 0, 0, 0, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0, 0);
		View panel = show(3, R.id.enginepanel);
		feed(RPM_1500, FUEL_50_OF_200, frames[0], frames[1], frames[2], RPM_1500);
		feed(frames[3]);
		settle();
		assertEquals("1,500", text(panel, R.id.rpmvalue));
		assertEquals(1500f, gauge(panel, R.id.rpm), 0f);
		assertEquals("80.0 °C", text(panel, R.id.watertempvalue));
		assertEquals("50 psi", text(panel, R.id.oilpressurevalue));
		assertEquals("13.8 V", text(panel, R.id.alternatorvalue));
		assertEquals("12.5", text(panel, R.id.fuelrate));
		// The fuel tanks hold 100 l in all, half their capacity.
		assertEquals("100.0 l", text(panel, R.id.totalfuelvalue));
		assertEquals(50f, gauge(panel, R.id.totalfuel), 0.01f);
	}

	@Test
	public void engineTripFieldThatIsNotAvailableIsSkipped() {
		// Trip parameters of instance 0: 16 l used, average rate not available (FF FF), economy 10.0
		// and instantaneous economy 5.0.
		feed(fastPacket(127497, 0, 0x10, 0, 0xFF, 0xFF, 0x64, 0, 0x32, 0));
		assertEquals(10f, (Float) Engine.engines[0].getValue(16), 0.001f);
		assertEquals(65535f, (Float) Engine.engines[0].getValue(14), 0f);
	}

	@Test
	public void waterTemperatureThatIsNotAvailableKeepsTheLastReading() {
		// Outside environment with water at 293.15 K, then 130310 and 130311 with the water temperature not available
		feed(row(130310, 0, 0x83, 0x72, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF));
		feed(row(130310, 0, 0xFF, 0xFF, 0x83, 0x72, 0xFF, 0xFF, 0xFF), row(130311, 0, 0, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF));
		assertEquals(20f, (Float) NavigationData.getValue(2), 0.01f);
	}

	@Test
	public void fluidLevelShowsInTheTankList() throws Exception {
		View list = show(8, R.id.tanks_list_view);
		feed(FUEL_50_OF_200);
		settle();
		View row = listRow(list, 0);
		assertEquals("Main fuel", text(row, R.id.TankTextViewName));
		assertEquals("50.0 %", text(row, R.id.TankTextViewPercent));
		assertEquals("100", text(row, R.id.TankTextViewContents1));
		assertEquals(" / 200", text(row, R.id.TankTextViewContents2));
		assertSame(Settings2.tankLevel3Bitmap, image(row, R.id.TankImage));
	}

	@Test
	public void switchBankStatusShowsInTheSwitchList() throws Exception {
		View list = show(7, R.id.switches_list_view);
		feed(BANK5_ON_OFF);
		settle();
		// The bank's eight channels are listed once its instance is set.
		assertEquals(8, ((ListView) list).getAdapter().getCount());
		View on = listRow(list, 0);
		View off = listRow(list, 1);
		assertEquals("Bilge pump", text(on, R.id.SwitchTextViewName));
		assertSame(Settings2.switchOnBitmap, image(on, R.id.SwitchImage));
		assertEquals("Switch 1", text(off, R.id.SwitchTextViewName));
		assertSame(Settings2.switchOffBitmap, image(off, R.id.SwitchImage));
	}

	@Test
	public void switchBankPreferencesShowTheirNamesAndSettings() {
		PreferenceActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// A changed preference goes into the bank at once, and its summary follows.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("firstswitchbank_name", "House")
				.putString("firstswitchbank_lostdata_interval", "10").commit();
		assertEquals("House", SwitchBank.banks[0].getName());
		assertEquals("House", prefs.findPreference("firstswitchbank_name").getSummary().toString());
		assertEquals("5", prefs.findPreference("firstswitchbank_instance").getSummary().toString());
		assertEquals("10 min", prefs.findPreference("firstswitchbank_lostdata_interval").getSummary().toString());
		assertEquals("Bilge pump", prefs.findPreference("firstswitchbank_0_switch_name").getSummary().toString());
		assertEquals("30 min", prefs.findPreference("firstswitchbank_0_switch_interval").getSummary().toString());
	}

	@Test
	public void lowTankSwitchedOnChannelAndSilentBankRaiseTheirAlarmState() throws Exception {
		// A second bank is set up in the preferences, but never heard.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("secondswitchbank_instance", "6").commit();
		Settings2.reloadSwitchBankPreferences(app);
		feed(FUEL_50_OF_200, BANK5_ON_OFF);
		// The service's alarm pass starts 5 s after the service and then runs every 250 ms.
		for (int i = 0; i < 80 && !(TankBank.tanks[0].getSensorOk() && SwitchBank.banks[0].getChannel(0).snoozed && SwitchBank.banks[1].override); i++) {
			Thread.sleep(100);
		}
		// 50 % is below the fuel tank's threshold of 60 %; a channel alarms when it is on.
		assertTrue(TankBank.tanks[0].getSensorOk());
		assertTrue(SwitchBank.banks[0].getChannel(0).snoozed);
		assertFalse(SwitchBank.banks[0].getChannel(1).snoozed);
		assertTrue(SwitchBank.banks[1].override);
		assertFalse(SwitchBank.banks[0].override);
		View list = show(8, R.id.tanks_list_view);
		settle();
		assertSame(Settings2.tankAlarmOnBitmap, image(listRow(list, 0), R.id.TankAlarmImage));
	}

	@Test
	public void aisClassATargetTurningToPortKeepsTheSignOfItsRateOfTurn() {
		// MMSI 227000002 at 41.4 N 2.2 E, course and heading 180, 5 kn, rate of turn -160 (60 FF).
		feed(fastPacket(129038, 1, 0xC2, 0xBE, 0x87, 0x0D, 0x80, 0xB1, 0x4F, 0x01, 0x80, 0x23, 0xAD, 0x18, 0, 0xB8, 0x7A, 0x01, 0x01,
				0, 0, 0, 0xB8, 0x7A, 0x60, 0xFF, 0, 0xFF));
		assertTrue(AisData.copyTarget(AisData.findIndex(227000002)).rateOfTurn < 0);
	}

	@Test
	public void aisSafetyBroadcastOfSevenFramesIsDecodedOnce() {
		long decoded = (Long) LockedValueStore.getValue(1);
		byte[][] frames = new byte[7][];
		for (int i = 0; i < 7; i++) {
			frames[i] = row(129802, 0x20 | i, i == 0 ? 42 : 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20);
		}
		feed(frames[0], frames[1], frames[2], frames[3], frames[4], frames[5]);
		feed(frames[6]);
		assertEquals(decoded + 1, (long) (Long) LockedValueStore.getValue(1));
	}

	@Test
	public void unknownPgnIsCountedNotDecoded() {
		long received = (Long) LockedValueStore.getValue(0);
		long decoded = (Long) LockedValueStore.getValue(1);
		feed(row(130312, 0, 1, 2, 0xC4, 0x72, 0xFF, 0xFF, 0xFF));
		assertEquals(received + 6, (long) (Long) LockedValueStore.getValue(0));
		assertEquals(decoded, (long) (Long) LockedValueStore.getValue(1));
	}

	/** An Actisense message framed by DLE STX and DLE ETX, with DLE doubled and the checksum last. */
	private static byte[] actisense(int pgn, int... can) {
		int[] msg = new int[14 + can.length];
		msg[0] = 0x93;
		msg[1] = 11 + can.length;
		msg[2] = 6;
		msg[3] = pgn & 0xFF;
		msg[4] = (pgn >> 8) & 0xFF;
		msg[5] = pgn >> 16;
		msg[6] = 0xFF;
		msg[12] = can.length;
		System.arraycopy(can, 0, msg, 13, can.length);
		int sum = 0;
		for (int i = 0; i < msg.length - 1; i++) {
			sum += msg[i];
		}
		msg[msg.length - 1] = (256 - sum % 256) % 256;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x10);
		out.write(0x02);
		for (int b : msg) {
			out.write(b);
			if (b == 0x10) {
				out.write(b);
			}
		}
		out.write(0x10);
		out.write(0x03);
		return out.toByteArray();
	}

	@Test
	public void actisenseDeviceReadsFramedMessagesAndCountsBadChecksums() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("nmea0183_2000_device", "actisense").commit();
		Settings2.reloadNmeaPreferences(app);
		// Instance 2, fuel, 25 %, 200 l.
		byte[] frame = actisense(127505, 0x02, 0x6A, 0x18, 0xD0, 0x07, 0, 0, 0xFF);
		NmeaDecoder.decodeFrame(frame, frame.length);
		assertEquals(25f, TankBank.tanks[0].getLevel(), 0.01f);
		assertEquals(200f, TankBank.tanks[0].getVolume(), 0.01f);

		long crcErrors = (Long) LockedValueStore.getValue(2);
		frame[frame.length - 3]++;
		NmeaDecoder.decodeFrame(frame, frame.length);
		assertEquals(crcErrors + 1, (long) (Long) LockedValueStore.getValue(2));
	}
}
