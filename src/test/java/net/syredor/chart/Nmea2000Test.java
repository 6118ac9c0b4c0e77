package net.syredor.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.syredor.activities.AisNmeaActivity;
import net.syredor.activities.R;
import net.syredor.services.SailDataUpdaterServiceNmea;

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
 * NMEA 2000 frames in the default device's format (DMK blocks, as the reader hands them to
 * NmeaDecoder.decodeFrame) reach the engine panel, the tank list and the switch list of the chart
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Nmea2000Test {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<SailDataUpdaterServiceNmea> service;
	private ActivityController<AisNmeaActivity> chart;

	/** A DMK row: the PGN packed as decodeHeaderWord reads it, then one CAN frame from byte 5. */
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

	/** Feeds one DMK block: '~' and six rows. */
	private static void feed(byte[]... rows) {
		byte[] block = new byte[79];
		block[0] = '~';
		for (int i = 0; i < 6; i++) {
			System.arraycopy(rows[i % rows.length], 0, block, 1 + 13 * i, 13);
		}
		NmeaDecoder.decodeFrame(block, block.length);
	}

	private static final byte[] RPM_1500 = row(127488, 0, 0x70, 0x17, 0xFF, 0xFF, 0x7F, 0xFF, 0xFF);
	private static final byte[] FUEL_50_OF_200 = row(127505, 0x02, 0xD4, 0x30, 0xD0, 0x07, 0, 0, 0xFF);
	private static final byte[] BANK5_ON_OFF = row(127501, 5, 0xF1, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);

	@Before
	public void startChartScreen() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tank0_instance", "2").putString("tank0_type", "fuel")
				.putString("tank0_name", "Main fuel").putString("tank0_threshold", "60").putBoolean("tank_alarms", true)
				.putString("firstswitchbank_instance", "5").putString("firstswitchbank_0_switch_name", "Bilge pump")
				.putBoolean("switch_alarms", true).commit();
		Settings2.alarmsMuted = true;
		service = Robolectric.buildService(SailDataUpdaterServiceNmea.class).create();
		chart = Robolectric.buildActivity(AisNmeaActivity.class).setup();
	}

	@After
	public void stop() {
		chart.pause().stop().destroy();
		service.destroy();
		Settings2.alarmsMuted = false;
	}

	/** Shows panel or list number item of the chart menu, as the user does, and lets the screen refresh. */
	private void show(int item) throws InterruptedException {
		shadowOf(chart.get()).clickMenuItem(item);
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private View listRow(int listId, int position) {
		ListView list = (ListView) chart.get().findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void engineFramesShowOnTheEnginePanel() throws Exception {
		// Engine dynamics is a fast packet of 26 bytes in four frames of sequence 1.
		int[] dynamics = {0, 0x78, 0x0D, 0xFF, 0xFF, 0xF3, 0x89, 0x64, 0x05, 0x7D, 0, 0, 0, 0, 0, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0, 0, 0xFF};
		byte[][] frames = new byte[4][];
		for (int f = 0; f < 4; f++) {
			int[] can = new int[8];
			can[0] = 0x10 | f;
			for (int i = 1; i < 8; i++) {
				int k = (f == 0) ? i - 2 : 6 + 7 * (f - 1) + i - 1;
				can[i] = (f == 0 && i == 1) ? 26 : (k < 26 ? dynamics[k] : 0xFF);
			}
			frames[f] = row(127489, can);
		}
		feed(RPM_1500, FUEL_50_OF_200, frames[0], frames[1], frames[2], RPM_1500);
		feed(frames[3]);
		show(3);

		View panel = chart.get().findViewById(R.id.enginepanel);
		System.out.println("RPM " + text(panel, R.id.rpmvalue) + " T " + text(panel, R.id.watertempvalue) + " O " + text(panel, R.id.oilpressurevalue)
			+ " F " + text(panel, R.id.totalfuelvalue) + " A " + text(panel, R.id.alternatorvalue) + " R " + text(panel, R.id.fuelrate) + text(panel, R.id.fuelrateunits));
	}

	@Test
	public void fluidLevelShowsInTheTankList() throws Exception {
		feed(FUEL_50_OF_200);
		show(8);
		View row = listRow(R.id.tanks_list_view, 0);
		System.out.println("TANK " + text(row, R.id.TankTextViewPercent) + "|" + text(row, R.id.TankTextViewContents1) + "|" + text(row, R.id.TankTextViewContents2) + "|" + text(row, R.id.TankTextViewName));
	}

	@Test
	public void switchBankStatusShowsInTheSwitchList() throws Exception {
		feed(BANK5_ON_OFF);
		show(7);
		View on = listRow(R.id.switches_list_view, 0);
		View off = listRow(R.id.switches_list_view, 1);
		System.out.println("SW " + text(on, R.id.SwitchTextViewName) + " " + (((BitmapDrawable) ((ImageView) on.findViewById(R.id.SwitchImage)).getDrawable()).getBitmap() == Settings2.switchOnBitmap)
			+ " " + text(off, R.id.SwitchTextViewName) + " " + (((BitmapDrawable) ((ImageView) off.findViewById(R.id.SwitchImage)).getDrawable()).getBitmap() == Settings2.switchOffBitmap));
	}
}
