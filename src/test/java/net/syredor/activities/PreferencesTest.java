/*
 * Robolectric tests of the preferences screen, reached the way the app reaches it: open() starts
 * the main screen and the data service, taps the preferences menu item, checks the request code of
 * the activity it started and builds the preferences activity from that intent. Each test then
 * changes a preference through its own object and checks what lands in the Settings2 statics, in
 * dialogs, in the activity result and in the started activities. No reader service is built here.
 * The @After method destroys the main screen and the service and sets the changed Settings2
 * statics back.
 */
package net.syredor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import net.syredor.chart.Engine;
import net.syredor.chart.Settings2;
import net.syredor.services.SailDataUpdaterServiceNmea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<NmeaMonitorActivity> main;
	private ServiceController<SailDataUpdaterServiceNmea> service;
	private ActivityController<PreferencesActivity> screen;
	private Intent serviceIntent;
	private ShadowActivity.IntentForResult started;

	/** Starts the app as a phone does, then opens the preferences from the main screen's menu. */
	private PreferencesActivity open() throws InterruptedException {
		// The same permissions and account as the main screen tests, so the main screen starts
		// without asking for them.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.SEND_SMS);
		shadowOf(AccountManager.get(app)).addAccount(new Account("skipper@example.org", "com.google"));
		main = Robolectric.buildActivity(NmeaMonitorActivity.class).setup();
		serviceIntent = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(SailDataUpdaterServiceNmea.class, serviceIntent).create().startCommand(0, 1);
		// One second of real time lets the service run before the menu is used; idle() then
		// delivers what it posted.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main.get()).clickMenuItem(R.id.preferences);
		started = shadowOf(main.get()).getNextStartedActivityForResult();
		// The preferences are opened for a result with request code 1111; 2222 is the result code
		// that tells the main screen to restart.
		assertEquals(1111, started.requestCode);
		screen = Robolectric.buildActivity(PreferencesActivity.class, started.intent).setup();
		return screen.get();
	}

	/**
	 * Calls the preference's click listener directly, which throws NullPointerException when it
	 * has none.
	 */
	private static void open(Preference screenItem) {
		screenItem.getOnPreferenceClickListener().onPreferenceClick(screenItem);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@After
	public void stop() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		// These statics outlive the test, so each goes back to the value the other tests start
		// from; the default port returns to 10110.
		Settings2.alarmsMuted = false;
		Settings2.anchorAlarm = Settings2.readerRestart = Settings2.internalGps = false;
		Settings2.defaultPort = 10110;
		Settings2.depthUnits = 1;
		Settings2.pressureUnits = 1;
		Settings2.anchorAlarmDistance = null;
	}

	@Test
	public void aNewPortReachesTheSettingsAndTheMainScreenRestartsTheService() throws Exception {
		PreferencesActivity p = open();
		EditTextPreference port = (EditTextPreference) p.findPreference("ip_port");
		// The port's summary starts as the default port from Settings2.
		assertEquals(Settings2.defaultPort.toString(), port.getSummary().toString());
		// The connection sub-screen is opened first, as a user would before editing the port.
		open(p.findPreference("connection_preferences"));
		// Setting the text fires the change handling: Settings2.defaultPort becomes 10120, the
		// summary follows and a restart dialog shows.
		port.setText("10120");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10120, Settings2.defaultPort.intValue());
		assertEquals("10120", port.getSummary().toString());
		assertEquals(app.getString(R.string.preferences_dialog_message), shadowOf(dialog()).getMessage().toString());
		// Confirming sets result 2222 and finishes the preferences screen.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2222, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());

		// Handing 2222 back to the main screen makes it stop the data service and finish.
		shadowOf(main.get()).receiveResult(started.intent, 2222, null);
		assertEquals(serviceIntent, shadowOf(app).getNextStoppedService());
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void theFirstOpeningOpensNoDialogAndLeavesTheInternalGpsOff() throws Exception {
		PreferencesActivity p = open();
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog whose base context is this preferences screen may be showing after the first
		// opening.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing() && ((ContextWrapper) shown.getContext()).getBaseContext() == p);
		}
		assertFalse(Settings2.internalGps);
	}

	@Test
	public void depthInFeetConvertsTheAnchorRadiusAndReopensTheScreen() throws Exception {
		PreferencesActivity p = open();
		ListPreference depth = (ListPreference) p.findPreference("depth_units");
		assertEquals(app.getString(R.string.depth_units_meters), depth.getSummary().toString());
		open(p.findPreference("unit_preferences"));
		// Value "2" selects feet: the anchor radius, 15 in the stored unit, becomes 15 / 0.3048,
		// about 49.21, while its converted value stays 15.
		depth.setValue("2");
		assertEquals(2, Settings2.depthUnits.intValue());
		assertEquals(app.getString(R.string.depth_units_feet), depth.getSummary().toString());
		assertEquals(15 / 0.3048, Settings2.anchorAlarmDistance, 0.01);
		assertEquals(15, Settings2.anchorAlarmDistanceConverted, 0.01);
		// Changing the unit finishes the screen and starts it again.
		assertTrue(p.isFinishing());
		assertEquals(PreferencesActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alternatorGaugeLimitsStayInVoltsWithPressureInBar() throws Exception {
		PreferencesActivity p = open();
		// Pressure in bar is set directly in Settings2; the alternator limit of 10.5 must stay
		// 10.5, not be converted.
		Settings2.pressureUnits = 3;
		((EditTextPreference) p.findPreference("altpotential_gauge_min_value")).setText("10.5");
		assertEquals(10.5f, Engine.alternatorMin, 0.001f);
	}

	@Test
	public void anchorAlarmStaysOffWithoutTheLicence() throws Exception {
		PreferencesActivity p = open();
		CheckBoxPreference anchor = (CheckBoxPreference) p.findPreference("anchor_alarm");
		// Without the licence the check is undone at once and the premium message shows; the flag
		// is still off after the screen is destroyed.
		anchor.setChecked(true);
		assertFalse(anchor.isChecked());
		assertEquals(app.getString(R.string.chartitempremiumbutton), shadowOf(dialog()).getMessage().toString());
		screen.pause().stop().destroy();
		assertFalse(Settings2.anchorAlarm);
	}

	@Test
	public void anchorAlarmTurnsOnWithTheLicence() throws Exception {
		PreferencesActivity p = open();
		// With alarmsMuted set, the check holds, and Settings2.anchorAlarm is on after the screen
		// is destroyed.
		Settings2.alarmsMuted = true;
		CheckBoxPreference anchor = (CheckBoxPreference) p.findPreference("anchor_alarm");
		anchor.setChecked(true);
		assertTrue(anchor.isChecked());
		screen.pause().stop().destroy();
		assertTrue(Settings2.anchorAlarm);
	}
}
