/*
 * Checks how the static fields of Settings2 are filled from the default shared preferences, first
 * by the NMEA data service's create and then by loadSettings called directly with alarmsMuted off
 * and then on. Each test writes its preferences with commit before acting, so the values are
 * stored before they are read. The last test also checks that creating and destroying the service
 * leaves a 300-entry buddy file with every entry in place.
 */
package net.syredor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.syredor.services.SailDataUpdaterServiceNmea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void serviceStartLoadsSavedPreferences() {
		// commit writes at once, unlike apply, so the service's create below reads these values.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("simulation_connection", true)
				.putString("ip_port", "2000").putString("depth_units", "2").putString("track_max_point_viewed", "9000").commit();

		// Only create runs, with no start command, so the assertions rely on create alone loading
		// the settings.
		ServiceController<SailDataUpdaterServiceNmea> service = Robolectric.buildService(SailDataUpdaterServiceNmea.class).create();

		assertEquals(Boolean.TRUE, Settings2.simulationMode);
		assertEquals(4, Settings2.connectionType);
		assertEquals(Integer.valueOf(2000), Settings2.defaultPort);
		assertEquals(Integer.valueOf(2), Settings2.depthUnits);
		// The stored 9000 is expected back as 5000.
		assertEquals(5000, Settings2.trackMaxPoints);
		// No preference for these bank sizes is written here; they are checked as they stand after
		// create.
		assertEquals(2, Engine.engines.length);
		assertEquals(4, SwitchBank.banks.length);
		assertEquals(8, TankBank.tanks.length);
		service.destroy();
	}

	@Test
	public void premiumSwitchesStayOffWithoutTheLicence() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("anchor_alarm", true)
				.putBoolean("messages_ok", true).commit();
		new LockedValueStore();

		// With the flag false the stored true values of both switches are expected to read back
		// false.
		Settings2.alarmsMuted = false;
		Settings2.loadSettings(app);
		assertFalse(Settings2.anchorAlarm);
		assertFalse(Settings2.messagesOk);

		Settings2.alarmsMuted = true;
		Settings2.loadSettings(app);
		assertTrue(Settings2.anchorAlarm);
		assertTrue(Settings2.messagesOk);
		// The field is static, so it is restored for later tests.
		Settings2.alarmsMuted = false;
	}

	@Test
	public void serviceStartLoadsALongBuddyListAndLeavesItsFileWhole() throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<buddies>\n");
		// Entries carry MMSI 227000000 to 227000299 and names Boat 0 to Boat 299.
		for (int i = 0; i < 300; i++) {
			xml.append("\t<newaistarget>\n\t\t<mmsi>").append(227000000 + i).append("</mmsi>\n\t\t<name>Boat ").append(i).append("</name>\n\t</newaistarget>\n");
		}
		File file = new File(Environment.getExternalStorageDirectory(), "syredor/buddies.xml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.append("</buddies>\n").toString().getBytes(StandardCharsets.UTF_8));
		Robolectric.buildService(SailDataUpdaterServiceNmea.class).create().destroy();
		// Splitting on <mmsi> gives one piece more than there are tags, so 300 here means that
		// every entry survived.
		assertEquals(300, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("<mmsi>").length - 1);
	}
}
