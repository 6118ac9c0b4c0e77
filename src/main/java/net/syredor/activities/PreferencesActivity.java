/*
 * Shows the app's preference hierarchy from R.xml.preferences and keeps each entry's summary line
 * in step with the live values in Settings2, Engine, SwitchBank and TankBank. It also copies edits
 * back into those static objects as the user makes them. onCreate builds eight AlertDialogs and
 * registers one SharedPreferences change listener that dispatches on the changed key. It then
 * loads the XML, fills three file lists from storage directories and runs each update…Summaries
 * method once before attaching click listeners. Those click listeners set the …Opened flags, which
 * decide whether a later change shows the exit, GPS, track or waypoint dialog or restarts the
 * activity. onDestroy reloads every Settings2 group from storage, blanks the two load keys and
 * unregisters the listener, while onResume, onStop, Back and home toggle
 * Settings2.preferencesActive and the foreground notification.
 */
package net.syredor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import net.syredor.adapters.Notifications;
import net.syredor.adapters.Reminder;
import net.syredor.adapters.SwitchSettings;
import net.syredor.adapters.UnitConverter;
import net.syredor.chart.Engine;
import net.syredor.chart.NavigationLog;
import net.syredor.chart.Settings2;
import net.syredor.chart.SmsData;
import net.syredor.chart.SwitchBank;
import net.syredor.chart.TankBank;
import net.syredor.chart.TrackOverlay;
import net.syredor.chart.Waypoint;

/**
 * This class controls all the persistent configuration settings for the app
 *
 * This screen edits the app preferences and pushes each change into Settings2, Engine and
 * UnitConverter as it happens. Deprecation warnings are suppressed because it is built on
 * PreferenceActivity.
 *
 * This screen shows each setting's current value as that entry's summary. Each update method looks
 * entries up by key and skips any the loaded preference hierarchy doesn't contain, so one method
 * can run whichever screen is showing.
 *
 * PreferenceActivity and its findPreference lookups are deprecated platform APIs, so deprecation
 * warnings are silenced for the whole class.
 *
 * Settings screen for the tank alarms. Each of the eight tanks (array index 0 to 7) has its own
 * keys: "tankN_screen", "tankN_instance", "tankN_name", "tankN_type", "tankN_threshold",
 * "tankN_interval" and "tankN_alarm_ringtone". The N in each key must match the TankBank.tanks
 * index it is paired with.
 */
@SuppressWarnings({ "deprecation" })
public class PreferencesActivity extends PreferenceActivity {

	/**
	 * If this listener is registered, it must stay a field. SharedPreferences holds its listeners
	 * weakly, so one referenced only by a local could be garbage-collected and stop firing.
	 * SharedPreferences holds its change listeners only weakly. This field keeps the listener
	 * reachable; a local variable could be collected and callbacks would silently stop.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener changeListener;
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

	private final String className = "net.syredor.activities.PreferencesActivity";
	
	// File name last chosen in the waypoint_load list. The change listener writes it and the
	// waypoint load dialog's Yes button reads it, so the dialog imports whatever name the most
	// recent waypoint_load change stored, including the single space onCreate and onDestroy write.
	String loadedWaypointName;
	
	// File name last chosen in the track_load list. The change listener writes it and the load
	// track dialog's Yes button passes it to TrackOverlay.loadTrack at click time, not at the
	// moment the dialog was built.
	String loadedTrackName;
		
	// Starts true and is set true again in each onResume. Back and the home button clear it, so
	// onStop only calls updateForegroundNotification with true when the screen stops without
	// either of those having been used first.
	private boolean initialized = true;
	
	// One builder field reused for each dialog in onCreate. Every dialog is created from it before
	// the field is replaced by a new builder, so after onCreate it holds only the builder of the
	// last dialog, and the dialogs themselves live in final locals.
	AlertDialog.Builder dialogBuilder;
	
	Boolean stateChanged;
	Boolean stateSaved;
	Boolean stateRestored;
	Boolean stateLoaded;
	Boolean stateApplied;
	Boolean stateFlag;
	
	// Boxed Booleans, so they must be assigned before the listener unboxes them; onCreate sets all
	// six to false. Each one is set true only by the click listener of its subscreen or list, and
	// the change listener reads it to decide whether a later change shows a dialog or restarts the
	// screen.
	Boolean unitPreferencesOpened, languageSelectionOpened, nmeaPreferencesOpened, trackLoadOpened, waypointLoadOpened, connectionOpened;
		
	// Obtain the title of one ringtone from its URI
	private String ringtoneTitle(String auxFresh1) {
		// The stored string is parsed as a URI and looked up through RingtoneManager in this
		// activity's context. Every ringtone summary on the screen goes through here, whether the
		// URI comes from Settings2, SwitchBank channels or TankBank tanks.
		Uri auxUri1 = Uri.parse(auxFresh1);
		Ringtone auxRingtone1 = RingtoneManager.getRingtone(this, auxUri1);
		String auxTitle1 = "";
		// The null check covers a URI with no matching ringtone. In that case the summary becomes
		// the empty string instead of a title, and no exception is raised here.
		if (auxRingtone1 != null)
			auxTitle1 = auxRingtone1.getTitle(this);
		return auxTitle1;
	}
	
	// Uncheck alarm related preferences depending on the alarm flags
	private void disableAlarmPreferences() {
		// Uncheck alarm, logging and forwarding preferences unless alarmsMuted is set
		if (!Settings2.alarmsMuted) {
			((CheckBoxPreference) findPreference("anchor_alarm")).setChecked(false );
			((CheckBoxPreference) findPreference("depth_alarm")).setChecked(false );
			((CheckBoxPreference) findPreference("ais_alarm")).setChecked(false );
			((CheckBoxPreference) findPreference("lost_data_alarm")).setChecked(false );
			((CheckBoxPreference) findPreference("switch_alarms")).setChecked(false );
			((CheckBoxPreference) findPreference("tank_alarms")).setChecked(false );
			((CheckBoxPreference) findPreference("messages_ok")).setChecked(false );
			((CheckBoxPreference) findPreference("navigation_log_connection")).setChecked(false );
			((CheckBoxPreference) findPreference("seawiforwarding")).setChecked(false );
		}
		// Uncheck the messages OK preference when alarms are disabled
		if (!Settings2.smsAvailable) {
			((CheckBoxPreference) findPreference("messages_ok")).setChecked(false);
		}
	}
	
	// Each unit list gets the label that matches the integer code held in Settings2, not the text
	// stored in the preference, so the code must be updated in Settings2 before this runs. A code
	// outside the listed cases leaves that list's summary as it was. For example, depthUnits 2
	// shows depth_units_feet, while a code of 4 changes nothing. Keys missing from the loaded
	// hierarchy make findPreference return null and are skipped.
	private void updateUnitSummaries() {
		// Depth units
		ListPreference list = (ListPreference) findPreference("depth_units");
		if (list != null) {
			// Depth has two codes, 1 and 2. The change listener sets Settings2.depthUnits from the
			// stored list value before it calls this method.
			switch (Settings2.depthUnits) {
			case 1:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.depth_units_meters));
				break;
			case 2:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.depth_units_feet));
				break;
			}
		}		
		// Distance units	
		list = (ListPreference) findPreference("distance_units");
		if (list != null) {
			// Distance also has two codes. Its value is parsed by the distance_units branch of the
			// listener before this runs.
			switch (Settings2.distanceUnits) {
			case 1:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.distance_units_nautical_miles));
				break;
			case 2:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.distance_units_km));
				break;
			}
		}		
		// Speed units
		list = (ListPreference) findPreference("speed_units");
		if (list != null) {
			// Speed has two codes and no stored values that depend on it, so the speed_units
			// branch only updates the code and these summaries.
			switch (Settings2.speedUnits) {
			case 1:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.speed_units_knots));
				break;
			case 2:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.speed_units_km_h));
				break;
			}
		}		
		// Wind speed units
		list = (ListPreference) findPreference("wind_speed_units");
		if (list != null) {
			// Wind speed has a third code, 3, which selects wind_speed_units_m_s; depth, distance,
			// speed and temperature stop at 2.
			switch (Settings2.windSpeedUnits) {
			case 1:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.wind_speed_units_knots));
				break;
			case 2:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.wind_speed_units_km_h));
				break;
			case 3:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.wind_speed_units_m_s));
				break;
			}
		}		
		// Capacity units
		list = (ListPreference) findPreference("capacity_units");
		if (list != null) {
			// Capacity has three codes, liters, gallons and imperial gallons, by their string
			// resources; nothing else on this screen is rewritten when it changes.
			switch (Settings2.capacityUnits) {
			case 1:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.capacity_units_liters));
				break;
			case 2:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.capacity_units_gallons));
				break;
			case 3:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.capacity_units_imperial_gallons));
				break;
			}
		}		
		// Temperature units
		list = (ListPreference) findPreference("temperature_units");
		if (list != null) {
			// Temperature has two codes. When it changes, the listener rewrites the stored engine
			// water temperature limits in the new unit as well as calling this method.
			switch (Settings2.temperatureUnits) {
			case 1:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.temperature_units_c));
				break;
			case 2:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.temperature_units_f));
				break;
			}
		}		
		// Pressure units
		list = (ListPreference) findPreference("pressure_units");
		if (list != null) {
			// Pressure has three codes. Its change also rewrites the stored oil pressure limits
			// before the activity is possibly restarted.
			switch (Settings2.pressureUnits) {
			case 1:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.pressure_units_psi));
				break;
			case 2:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.pressure_units_kpa));
				break;
			case 3:
				list.setSummary(getApplicationContext().getResources().getString(
						R.string.pressure_units_bar));
				break;
			}
		}		
	}
	
	// Unlike the unit summaries, these read the stored texts directly from SharedPreferences
	// rather than from Settings2, so they reflect what is saved even if Settings2 has not been
	// reloaded yet.
	private void updateTrackSummaries() {
		// Track interval
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The fallback "11" applies only when the key has never been written; through the switch
		// below it selects trac_interval_0_01_nm.
		String auxInterval = prefs.getString("track_interval", "11");

		ListPreference list = (ListPreference) findPreference("track_interval");
		if (list != null) {
			// A value that does not parse as an integer leaves auxIntervalInt at 0. No case
			// matches 0, so the summary is simply left unchanged.
			int auxIntervalInt = 0;
			try {
				auxIntervalInt = Integer.parseInt(auxInterval);
			} catch (Exception ex) {
			}
			// Codes 1 to 17 each pick exactly one string resource. For example, a stored "3" shows
			// trac_interval_10_seconds, and "17" shows trac_interval_10_00_nm.
			switch (auxIntervalInt) {
			case 1:
				list.setSummary(R.string.trac_interval_1_second);
				break;
			case 2:
				list.setSummary(R.string.trac_interval_5_seconds);
				break;
			case 3:
				list.setSummary(R.string.trac_interval_10_seconds);
				break;
			case 4:
				list.setSummary(R.string.trac_interval_30_seconds);
				break;
			case 5:
				list.setSummary(R.string.trac_interval_1_minute);
				break;
			case 6:
				list.setSummary(R.string.trac_interval_5_minutes);
				break;
			case 7:
				list.setSummary(R.string.trac_interval_10_minutes);
				break;
			case 8:
				list.setSummary(R.string.trac_interval_30_minutes);
				break;
			case 9:
				list.setSummary(R.string.trac_interval_0_001_nm);
				break;
			case 10:
				list.setSummary(R.string.trac_interval_0_005_nm);
				break;
			case 11:
				list.setSummary(R.string.trac_interval_0_01_nm);
				break;
			case 12:
				list.setSummary(R.string.trac_interval_0_05_nm);
				break;
			case 13:
				list.setSummary(R.string.trac_interval_0_10_nm);
				break;
			case 14:
				list.setSummary(R.string.trac_interval_0_50_nm);
				break;
			case 15:
				list.setSummary(R.string.trac_interval_1_00_nm);
				break;
			case 16:
				list.setSummary(R.string.trac_interval_5_00_nm);
				break;
			case 17:
				list.setSummary(R.string.trac_interval_10_00_nm);
				break;
			}
		}
		
		// Maximum track points viewed		
		String auxPointCount = prefs.getString("track_max_point_viewed", "1000");
		EditTextPreference aux = (EditTextPreference) findPreference("track_max_point_viewed");
		if (aux != null) {
			aux.setSummary(auxPointCount);
		}
	}
	
	// Compares the stored code with seven fixed values, and any other code leaves the summary
	// untouched. "def" is the value onCreate and onResume treat as keep the current locale; any
	// other code there is turned into a Locale.
	private void updateLanguageSummary() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String auxLang = prefs.getString("language_selection", "def");
		ListPreference list = (ListPreference) findPreference("language_selection");
		if (list != null) {
			if (auxLang.equals("def"))
				list.setSummary(R.string.defaultlang);
			else if (auxLang.equals("ca"))
				list.setSummary(R.string.catalan);
			else if (auxLang.equals("de"))
				list.setSummary(R.string.german);
			else if (auxLang.equals("en"))
				list.setSummary(R.string.english);
			else if (auxLang.equals("es"))
				list.setSummary(R.string.spanish);
			else if (auxLang.equals("fr"))
				list.setSummary(R.string.french);
			else if (auxLang.equals("pt"))
				list.setSummary(R.string.portuguese);
		}
	}
	
	// The device code falls back to "dmk" when the key has never been written. "none", "dmk" and
	// "actisense" each pick a string, and any other value leaves the summary as it was.
	private void updateNmeaDeviceSummary() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String auxLang = prefs.getString("nmea0183_2000_device", "dmk");
		ListPreference list = (ListPreference) findPreference("nmea0183_2000_device");
		if (list != null) {
			if (auxLang.equals("none"))
				list.setSummary(R.string.nmea0183generic);
			else if (auxLang.equals("dmk"))
				list.setSummary(R.string.nmea2000dmk);
			else if (auxLang.equals("actisense"))
				list.setSummary(R.string.nmea2000actisense);
		}
	}
	
	// Falls back to 10 when the stored text is not an integer. For example, "abc" is shown as "10"
	// followed by the seconds label, while the stored text itself is not corrected here.
	private void updateCogSogSummary() {
		String auxSeconds = getApplicationContext().getResources().getString(
				R.string.second_label);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String auxSetting = prefs.getString("use_mean_cogsog_seconds", "10");
		Integer auxMean = 10;
		try {
			auxMean = Integer.parseInt(auxSetting);
		} catch (Exception ex) {
		}
		EditTextPreference aux2 = (EditTextPreference) findPreference("use_mean_cogsog_seconds");
		if (aux2 != null) {
			aux2.setSummary(auxMean.toString() + " " + auxSeconds);
		}
	}
	
	// The …Converted fields hold the value the listener produced with depthFromDisplay,
	// windSpeedFromDisplay or distanceFromDisplay. Here convertDepth, convertWindSpeed and
	// convertRange turn them back for display in the current units. The pattern "#,##0.0" keeps
	// one decimal place and groups thousands, so 1234.56 is shown as "1,234.6" under an English
	// locale. Ringtone entries show titles resolved by ringtoneTitle.
	private void updateAlarmSummaries() {
		String auxMinutes = getApplicationContext().getResources().getString(
				R.string.minute_label);
		String auxDigits = "#,##0.0";
		DecimalFormat df = new DecimalFormat(auxDigits);
		// Anchor alarm distance
		EditTextPreference aux2 = (EditTextPreference) findPreference("anchor_alarm_distance");
		if (aux2 != null) {
			// The anchor distance uses the depth converter and the depth unit label, like the two
			// depth alarms below, so changing depth_units changes how all three are shown.
			aux2.setSummary(df
					.format(UnitConverter.convertDepth(Double.valueOf(Settings2.anchorAlarmDistanceConverted.doubleValue()))) + " " + UnitConverter.getDepthUnitLabel());
		}
		// Anchor alarm ringtone
		RingtonePreference auxRp = (RingtonePreference) findPreference("anchor_alarm_ringtone");
		if (auxRp != null) {
			auxRp.setSummary(ringtoneTitle(Settings2.anchorAlarmRingtone));
		}
		// Shallow depth alarm distance
		aux2 = (EditTextPreference) findPreference("shallow_depth_alarm_distance");
		if (aux2 != null) {
			// The shallow and deep limits are read from their Converted fields, which the listener
			// updates on every edit. The summary therefore shows the edited value rounded to one
			// decimal rather than the raw text.
			aux2.setSummary(df
					.format(UnitConverter.convertDepth(Double.valueOf(Settings2.shallowDepthAlarmDistanceConverted.doubleValue()))) + " " + UnitConverter.getDepthUnitLabel());
		}
		// Shallow depth alarm ringtone
		auxRp = (RingtonePreference) findPreference("shallow_depth_alarm_ringtone");
		if (auxRp != null) {
			auxRp.setSummary(ringtoneTitle(Settings2.shallowDepthAlarmRingtone));
		}
		// Deep depth alarm distance
		aux2 = (EditTextPreference) findPreference("deep_depth_alarm_distance");
		if (aux2 != null) {
			aux2.setSummary(df
					.format(UnitConverter.convertDepth(Double.valueOf(Settings2.deepDepthAlarmDistanceConverted.doubleValue()))) + " " + UnitConverter.getDepthUnitLabel());
		}
		// Deep depth alarm ringtone
		auxRp = (RingtonePreference) findPreference("deep_depth_alarm_ringtone");
		if (auxRp != null) {
			auxRp.setSummary(ringtoneTitle(Settings2.deepDepthAlarmRingtone));
		}
		// Max wind alarm speed
		aux2 = (EditTextPreference) findPreference("max_wind_alarm_speed");
		if (aux2 != null) {
			// The wind speeds are passed to convertWindSpeed without the Float to Double step the
			// depth values need, and they are labelled with the wind speed unit.
			aux2.setSummary(df
					.format(UnitConverter.convertWindSpeed(Settings2.maxWindAlarmSpeedConverted)) + " " + UnitConverter.getWindSpeedUnitLabel());
		}
		// Max wind alarm ringtone
		auxRp = (RingtonePreference) findPreference("max_wind_alarm_ringtone");
		if (auxRp != null) {
			auxRp.setSummary(ringtoneTitle(Settings2.maxWindAlarmRingtone));
		}
		// Min wind alarm speed
		aux2 = (EditTextPreference) findPreference("min_wind_alarm_speed");
		if (aux2 != null) {
			aux2.setSummary(df
					.format(UnitConverter.convertWindSpeed(Settings2.minWindAlarmSpeedConverted)) + " " + UnitConverter.getWindSpeedUnitLabel());
		}
		// Min wind alarm ringtone
		auxRp = (RingtonePreference) findPreference("min_wind_alarm_ringtone");
		if (auxRp != null) {
			auxRp.setSummary(ringtoneTitle(Settings2.minWindAlarmRingtone));
		}
		// AIS dangerous target distance
		aux2 = (EditTextPreference) findPreference("dangerous_target_ais_alarm_distance");
		if (aux2 != null) {
			// The AIS target distances use the range converter and range unit label, which follow
			// distance_units rather than depth_units.
			aux2.setSummary(df
					.format(UnitConverter.convertRange(Double.valueOf(Settings2.dangerousTargetAisAlarmDistanceConverted.doubleValue()))) + " " + UnitConverter.getRangeUnitLabel());
		}
		// AIS dangerous target ringtone
		auxRp = (RingtonePreference) findPreference("dangerous_target_ais_alarm_ringtone");
		if (auxRp != null) {
			auxRp.setSummary(ringtoneTitle(Settings2.dangerousTargetAisAlarmRingtone));
		}
		// AIS dangerous target distance in CPA alarm
		aux2 = (EditTextPreference) findPreference("dangerous_target_ais_cpa_alarm_distance");
		if (aux2 != null) {
			aux2.setSummary(df
					.format(UnitConverter.convertRange(Double.valueOf(Settings2.dangerousTargetAisCpaAlarmDistanceConverted.doubleValue()))) + " " + UnitConverter.getRangeUnitLabel());
		}
		// AIS dangerous target time in CPA alarm
		aux2 = (EditTextPreference) findPreference("dangerous_target_ais_cpa_alarm_time");
		if (aux2 != null) {
			// The CPA time is printed with toString and the minute label, with no decimal format.
			// For example, the default 30 shows as "30" followed by that label.
			aux2.setSummary(Settings2.dangerousTargetAisCpaAlarmTime.toString() + " " + auxMinutes);
		}
		// AIS dangerous target ringtone in CPA alarm
		auxRp = (RingtonePreference) findPreference("dangerous_target_ais_cpa_alarm_ringtone");
		if (auxRp != null) {
			auxRp.setSummary(ringtoneTitle(Settings2.dangerousTargetAisCpaAlarmRingtone));
		}
		// AIS lost target ringtone
		auxRp = (RingtonePreference) findPreference("lost_target_ais_alarm_ringtone");
		// Lost-target, SAR and lost-data alarms have only a ringtone entry and no distance, so
		// only their titles are refreshed.
		if (auxRp != null) {
			auxRp.setSummary(ringtoneTitle(Settings2.lostTargetAisAlarmRingtone));
		}
		// AIS sar (search and rescue) message ringtone
		auxRp = (RingtonePreference) findPreference("sar_msg_ais_alarm_ringtone");
		if (auxRp != null) {
			auxRp.setSummary(ringtoneTitle(Settings2.sarMsgAisAlarmRingtone));
		}
		// Lost data ringtone
		auxRp = (RingtonePreference) findPreference("lost_data_alarm_ringtone");
		if (auxRp != null) {
			auxRp.setSummary(ringtoneTitle(Settings2.lostDataAlarmRingtone));
		}		
	}

	// Each size is stored as text, parsed as a Float and truncated to an int for display, so
	// "14.7" shows as "14" followed by the pixel label. The Settings2 default, converted with
	// toString, is used only when the key is absent. Sizes are read straight from storage, so this
	// method needs no reload step before it runs.
	private void updateTextSizeSummaries() {
		Resources resources = getApplicationContext().getResources();
		String pixelLabel = resources.getString(R.string.pixel_label);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The Float.valueOf and intValue chain drops the fraction rather than rounding it, so
		// "9.9" is shown as 9.
		String sailViewLabelTextSize_string = String.valueOf(Float.valueOf(preferences.getString("sailview_labeltextsize", Settings2.sailLabelTextSizeDefault.toString())).intValue());
		EditTextPreference sailViewLabelTextSize = (EditTextPreference)findPreference("sailview_labeltextsize");
		if (sailViewLabelTextSize != null) {
			sailViewLabelTextSize.setSummary(sailViewLabelTextSize_string + " " + pixelLabel);
		}

		String sailViewDataTextSize_string = String.valueOf(Float.valueOf(preferences.getString("sailview_datatextsize", Settings2.sailDataTextSizeDefault.toString())).intValue());
		EditTextPreference sailViewDataTextSize = (EditTextPreference)findPreference("sailview_datatextsize");
		if (sailViewDataTextSize != null) {
			sailViewDataTextSize.setSummary(sailViewDataTextSize_string + " " + pixelLabel);
		}

		String sailViewUnitTextSize_string = String.valueOf(Float.valueOf(preferences.getString("sailview_unittextsize", Settings2.sailUnitTextSizeDefault.toString())).intValue());
		EditTextPreference sailViewUnitTextSize = (EditTextPreference)findPreference("sailview_unittextsize");
		if (sailViewUnitTextSize != null) {
			sailViewUnitTextSize.setSummary(sailViewUnitTextSize_string + " " + pixelLabel);
		}

		String statisticsLabelTextSize_string = String.valueOf(Float.valueOf(preferences.getString("statistics_labeltextsize", Settings2.statisticsLabelTextSizeDefault.toString())).intValue());
		EditTextPreference statisticsLabelTextSize = (EditTextPreference)findPreference("statistics_labeltextsize");
		if (statisticsLabelTextSize != null) {
			statisticsLabelTextSize.setSummary(statisticsLabelTextSize_string + " " + pixelLabel);
		}

		String statisticsDataTextSize_string = String.valueOf(Float.valueOf(preferences.getString("statistics_datatextsize", Settings2.statisticsDataTextSizeDefault.toString())).intValue());
		EditTextPreference statisticsDataTextSize = (EditTextPreference)findPreference("statistics_datatextsize");
		if (statisticsDataTextSize != null) {
			statisticsDataTextSize.setSummary(statisticsDataTextSize_string + " " + pixelLabel);
		}

		String aisViewLabelTextSize_string = String.valueOf(Float.valueOf(preferences.getString("aisview_labeltextsize", Settings2.aisLabelTextSizeDefault.toString())).intValue());
		EditTextPreference aisViewLabelTextSize = (EditTextPreference)findPreference("aisview_labeltextsize");
		if (aisViewLabelTextSize != null) {
			aisViewLabelTextSize.setSummary(aisViewLabelTextSize_string + " " + pixelLabel);
		}

		String aisViewDataTextSize_string = String.valueOf(Float.valueOf(preferences.getString("aisview_datatextsize", Settings2.aisDataTextSizeDefault.toString())).intValue());
		EditTextPreference aisViewDataTextSize = (EditTextPreference)findPreference("aisview_datatextsize");
		if (aisViewDataTextSize != null) {
			aisViewDataTextSize.setSummary(aisViewDataTextSize_string + " " + pixelLabel);
		}
		
		String aisViewUnitTextSize_string = String.valueOf(Float.valueOf(preferences.getString("aisview_unittextsize", Settings2.aisUnitTextSizeDefault.toString())).intValue());
		EditTextPreference aisViewUnitTextSize = (EditTextPreference)findPreference("aisview_unittextsize");
		if (aisViewUnitTextSize != null) {
			aisViewUnitTextSize.setSummary(aisViewUnitTextSize_string + " " + pixelLabel);
		}

		String aisViewGaugeDataTextSize_string = String.valueOf(Float.valueOf(preferences.getString("aisview_gaugedatatextsize", Settings2.aisGaugeDataTextSizeDefault.toString())).intValue());
		EditTextPreference aisViewGaugeDataTextSize = (EditTextPreference)findPreference("aisview_gaugedatatextsize");
		if (aisViewGaugeDataTextSize != null) {
			aisViewGaugeDataTextSize.setSummary(aisViewGaugeDataTextSize_string + " " + pixelLabel);
		}

		String bigAnchorViewLabelTextSize_string = String.valueOf(Float.valueOf(preferences.getString("biganchorview_labeltextsize", Settings2.bigAnchorLabelTextSizeDefault.toString())).intValue());
		EditTextPreference bigAnchorViewLabelTextSize = (EditTextPreference)findPreference("biganchorview_labeltextsize");
		if (bigAnchorViewLabelTextSize != null) {
			bigAnchorViewLabelTextSize.setSummary(bigAnchorViewLabelTextSize_string + " " + pixelLabel);
		}

		String bigAnchorViewDataTextSize_string = String.valueOf(Float.valueOf(preferences.getString("biganchorview_datatextsize", Settings2.bigAnchorDataTextSizeDefault.toString())).intValue());
		EditTextPreference bigAnchorViewDataTextSize = (EditTextPreference)findPreference("biganchorview_datatextsize");
		if (bigAnchorViewDataTextSize != null) {
			bigAnchorViewDataTextSize.setSummary(bigAnchorViewDataTextSize_string + " " + pixelLabel);
		}

		String bigAnchorViewUnitTextSize_string = String.valueOf(Float.valueOf(preferences.getString("biganchorview_unittextsize", Settings2.bigAnchorUnitTextSizeDefault.toString())).intValue());
		EditTextPreference bigAnchorViewUnitTextSize = (EditTextPreference)findPreference("biganchorview_unittextsize");
		if (bigAnchorViewUnitTextSize != null) {
			bigAnchorViewUnitTextSize.setSummary(bigAnchorViewUnitTextSize_string + " " + pixelLabel);
		}

		String smallAnchorViewLabelTextSize_string = String.valueOf(Float.valueOf(preferences.getString("smallanchorview_labeltextsize", Settings2.smallAnchorLabelTextSizeDefault.toString())).intValue());
		EditTextPreference smallAnchorViewLabelTextSize = (EditTextPreference)findPreference("smallanchorview_labeltextsize");
		if (smallAnchorViewLabelTextSize != null) {
			smallAnchorViewLabelTextSize.setSummary(smallAnchorViewLabelTextSize_string + " " + pixelLabel);
		}

		String smallAnchorViewDataTextSize_string = String.valueOf(Float.valueOf(preferences.getString("smallanchorview_datatextsize", Settings2.smallAnchorDataTextSizeDefault.toString())).intValue());
		EditTextPreference smallAnchorViewDataTextSize = (EditTextPreference)findPreference("smallanchorview_datatextsize");
		if (smallAnchorViewDataTextSize != null) {
			smallAnchorViewDataTextSize.setSummary(smallAnchorViewDataTextSize_string + " " + pixelLabel);
		}

		String smallAnchorViewUnitTextSize_string = String.valueOf(Float.valueOf(preferences.getString("smallanchorview_unittextsize", Settings2.smallAnchorUnitTextSizeDefault.toString())).intValue());
		EditTextPreference smallAnchorViewUnitTextSize = (EditTextPreference)findPreference("smallanchorview_unittextsize");
		if (smallAnchorViewUnitTextSize != null) {
			smallAnchorViewUnitTextSize.setSummary(smallAnchorViewUnitTextSize_string + " " + pixelLabel);
		}

		String bigAISItemViewLabelTextSize_string = String.valueOf(Float.valueOf(preferences.getString("bigaisitemview_labeltextsize", Settings2.bigAisItemLabelTextSizeDefault.toString())).intValue());
		EditTextPreference bigAISItemViewLabelTextSize = (EditTextPreference)findPreference("bigaisitemview_labeltextsize");
		if (bigAISItemViewLabelTextSize != null) {
			bigAISItemViewLabelTextSize.setSummary(bigAISItemViewLabelTextSize_string + " " + pixelLabel);
		}

		String bigAISItemViewDataTextSize_string = String.valueOf(Float.valueOf(preferences.getString("bigaisitemview_datatextsize", Settings2.bigAisItemDataTextSizeDefault.toString())).intValue());
		EditTextPreference bigAISItemViewDataTextSize = (EditTextPreference)findPreference("bigaisitemview_datatextsize");
		if (bigAISItemViewDataTextSize != null) {
			bigAISItemViewDataTextSize.setSummary(bigAISItemViewDataTextSize_string + " " + pixelLabel);
		}

		String bigAISItemViewUnitTextSize_string = String.valueOf(Float.valueOf(preferences.getString("bigaisitemview_unittextsize", Settings2.bigAisItemUnitTextSizeDefault.toString())).intValue());
		EditTextPreference bigAISItemViewUnitTextSize = (EditTextPreference)findPreference("bigaisitemview_unittextsize");
		if (bigAISItemViewUnitTextSize != null) {
			bigAISItemViewUnitTextSize.setSummary(bigAISItemViewUnitTextSize_string + " " + pixelLabel);
		}

		String smallAISItemViewLabelTextSize_string = String.valueOf(Float.valueOf(preferences.getString("smallaisitemview_labeltextsize", Settings2.smallAisItemLabelTextSizeDefault.toString())).intValue());
		EditTextPreference smallAISItemViewLabelTextSize = (EditTextPreference)findPreference("smallaisitemview_labeltextsize");
		if (smallAISItemViewLabelTextSize != null) {
			smallAISItemViewLabelTextSize.setSummary(smallAISItemViewLabelTextSize_string + " " + pixelLabel);
		}

		String smallAISItemViewDataTextSize_string = String.valueOf(Float.valueOf(preferences.getString("smallaisitemview_datatextsize", Settings2.smallAisItemDataTextSizeDefault.toString())).intValue());
		EditTextPreference smallAISItemViewDataTextSize = (EditTextPreference)findPreference("smallaisitemview_datatextsize");
		if (smallAISItemViewDataTextSize != null) {
			smallAISItemViewDataTextSize.setSummary(smallAISItemViewDataTextSize_string + " " + pixelLabel);
		}

		String smallAISItemViewUnitTextSize_string = String.valueOf(Float.valueOf(preferences.getString("smallaisitemview_unittextsize", Settings2.smallAisItemUnitTextSizeDefault.toString())).intValue());
		EditTextPreference smallAISItemViewUnitTextSize = (EditTextPreference)findPreference("smallaisitemview_unittextsize");
		if (smallAISItemViewUnitTextSize != null) {
			smallAISItemViewUnitTextSize.setSummary(smallAISItemViewUnitTextSize_string + " " + pixelLabel);
		}
	}

	// The message number and period are read from Settings2, so reloadMessagePreferences must have
	// run first; the listener calls it before coming here.
	private void updateMessageSummaries() {
		Resources resources = getApplicationContext().getResources();
		String minuteLabel = resources.getString(R.string.minute_label);

		EditTextPreference maxMessageNumber = (EditTextPreference)findPreference("max_message_number");
		if (maxMessageNumber != null) {
			// maxMessageNumber is printed with toString, so it must be non-null whenever the
			// max_message_number key is on screen.
			String summary_string = Settings2.maxMessageNumber.toString();
			maxMessageNumber.setSummary(summary_string);
		}

		EditTextPreference messagesNumber = (EditTextPreference)findPreference("messages_number");
		if (messagesNumber != null) {
			// messagesNumber is a String and is shown as stored, without trimming.
			messagesNumber.setSummary(Settings2.messagesNumber);
		}

		EditTextPreference periodicMessagesTime = (EditTextPreference)findPreference("periodic_messages_time");
		if (periodicMessagesTime != null) {
			// The period is shown with the minute label. For example, 15 becomes "15" followed by
			// that label.
			String summary_string = Settings2.periodicMessagesTime.toString() + " " + minuteLabel;
			periodicMessagesTime.setSummary(summary_string);
		}
	}

	// All four values come from Settings2, so they show what reloadConnectionPreferences last
	// loaded, not the raw preference text. The listener reloads before it calls this method.
	private void updateConnectionSummaries() {
		EditTextPreference ipPort = (EditTextPreference)findPreference("ip_port");
		if (ipPort != null) {
			String summary_string = Settings2.defaultPort.toString();
			ipPort.setSummary(summary_string);
		}

		EditTextPreference multicastAddress = (EditTextPreference)findPreference("multicast_address");
		if (multicastAddress != null) {
			multicastAddress.setSummary(Settings2.multicastAddress);
		}

		EditTextPreference TCPServerAddress = (EditTextPreference)findPreference("tcp_server_address");
		if (TCPServerAddress != null) {
			TCPServerAddress.setSummary(Settings2.gatewayAddress);
		}

		// The simulation list's entries are filled in onCreate from Settings2.simLogDir, and its
		// summary is the bare file name held in Settings2.
		ListPreference simulationFilename = (ListPreference)findPreference("simulation_filename");
		if (simulationFilename != null) {
			simulationFilename.setSummary(Settings2.simulationFilename);
		}
	}

	/**
	 * The forwarding port summary shows Settings2.forwardingPort, not Settings2.defaultPort, which
	 * the ip_port entry uses.
	 */
	private void updateForwardingSummaries() {
		EditTextPreference seawiforwardingPort = (EditTextPreference)findPreference("seawiforwarding_port");
		if (seawiforwardingPort != null) {
			String summary_string = Settings2.forwardingPort.toString();
			seawiforwardingPort.setSummary(summary_string);
		}

		// The forwarding address summary reads Settings2.hostAddress after the listener has
		// reloaded the connection preferences.
		EditTextPreference seawiforwardingAddress = (EditTextPreference)findPreference("seawiforwarding_address");
		if (seawiforwardingAddress != null) {
			seawiforwardingAddress.setSummary(Settings2.hostAddress);
		}
	}

	// Engine 1 and engine 2 are Engine.engines[0] and [1]. getValue(1) is cast to String and
	// getValue(3), (5), (7), (9) and (11) to Integer, so those slots must hold those types or the
	// cast throws ClassCastException. Temperature and pressure limits go through UnitConverter and
	// show one decimal with the unit label. Rpm and fuel bands print with toString, and alternator
	// gauge limits use the decimal format while alternator bands use toString.
	private void updateEngineSummaries() {
		DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String summary_string;

		EditTextPreference elapsedTimeBetweenEngines = (EditTextPreference)findPreference("elapsed_time_between_engines");
		if (elapsedTimeBetweenEngines != null) {
			summary_string = Engine.elapsedTimeBetweenEngines.toString() + " " + getApplicationContext().getResources().getString(R.string.second_label);
			elapsedTimeBetweenEngines.setSummary(summary_string);
		}

		// The subscreen entry shows the same trimmed name as engine1_name, so renaming an engine
		// also relabels its subscreen.
		Preference engine1Preferences = findPreference("engine1_preferences");
		if (engine1Preferences != null) {
			engine1Preferences.setSummary(((String)Engine.engines[0].getValue(1)).trim());
		}

		EditTextPreference engine1Name = (EditTextPreference)findPreference("engine1_name");
		if (engine1Name != null) {
			summary_string = ((String)Engine.engines[0].getValue(1)).trim();
			engine1Name.setSummary(summary_string);
		}

		// Slot 3 of the engine's values feeds the rpm instance. The instance slots used below are
		// odd numbers from 3 to 11.
		EditTextPreference engine1RPMInstance = (EditTextPreference)findPreference("engine1_rpm_instance");
		if (engine1RPMInstance != null) {
			summary_string = ((Integer)Engine.engines[0].getValue(3)).toString();
			engine1RPMInstance.setSummary(summary_string);
		}

		// Water temperature reads slot 7, while oil pressure, the next entry, reads slot 5. The
		// slot numbers follow getValue's layout, not the order of the keys.
		EditTextPreference engine1WaterTemperatureInstance = (EditTextPreference)findPreference("engine1_watertemperature_instance");
		if (engine1WaterTemperatureInstance != null) {
			summary_string = ((Integer)Engine.engines[0].getValue(7)).toString();
			engine1WaterTemperatureInstance.setSummary(summary_string);
		}

		EditTextPreference engine1OilPressureInstance = (EditTextPreference)findPreference("engine1_oilpressure_instance");
		if (engine1OilPressureInstance != null) {
			summary_string = ((Integer)Engine.engines[0].getValue(5)).toString();			
			engine1OilPressureInstance.setSummary(summary_string);
		}
		
		// Slot 9 is the alternator instance and slot 11 the fuel rate instance. Engine 2 below
		// repeats the same slots on engines[1].
		EditTextPreference engine1AlternatorInstance = (EditTextPreference)findPreference("engine1_alternator_instance");
		if (engine1AlternatorInstance != null) {
			summary_string = ((Integer)Engine.engines[0].getValue(9)).toString();
			engine1AlternatorInstance.setSummary(summary_string);
		}
		
		EditTextPreference engine1FuelRateInstance = (EditTextPreference)findPreference("engine1_fuelrate_instance");
		if (engine1FuelRateInstance != null) {
			summary_string = ((Integer)Engine.engines[0].getValue(11)).toString();
			engine1FuelRateInstance.setSummary(summary_string);
		}

		// Engine 2 mirrors engine 1 with engines[1]. Both arrays must have at least two entries
		// whenever any engine2 key is on screen.
		Preference engine2Preferences = findPreference("engine2_preferences");
		if (engine2Preferences != null) {
			engine2Preferences.setSummary(((String)Engine.engines[1].getValue(1)).trim());
		}

		EditTextPreference engine2Name = (EditTextPreference)findPreference("engine2_name");
		if (engine2Name != null) {
			summary_string = ((String)Engine.engines[1].getValue(1)).trim();
			engine2Name.setSummary(summary_string);
		}

		EditTextPreference engine2RPMInstance = (EditTextPreference)findPreference("engine2_rpm_instance");
		if (engine2RPMInstance != null) {
			summary_string = ((Integer)Engine.engines[1].getValue(3)).toString();			
			engine2RPMInstance.setSummary(summary_string);
		}

		EditTextPreference engine2WaterTemperatureInstance = (EditTextPreference)findPreference("engine2_watertemperature_instance");
		if (engine2WaterTemperatureInstance != null) {
			summary_string = ((Integer)Engine.engines[1].getValue(7)).toString();			
			engine2WaterTemperatureInstance.setSummary(summary_string);
		}

		EditTextPreference engine2OilPressureInstance = (EditTextPreference)findPreference("engine2_oilpressure_instance");
		if (engine2OilPressureInstance != null) {
			summary_string = ((Integer)Engine.engines[1].getValue(5)).toString();			
			engine2OilPressureInstance.setSummary(summary_string);
		}
		
		EditTextPreference engine2AlternatorInstance = (EditTextPreference)findPreference("engine2_alternator_instance");
		if (engine2AlternatorInstance != null) {
			summary_string = ((Integer)Engine.engines[1].getValue(9)).toString();
			engine2AlternatorInstance.setSummary(summary_string);
		}
		
		EditTextPreference engine2FuelRateInstance = (EditTextPreference)findPreference("engine2_fuelrate_instance");
		if (engine2FuelRateInstance != null) {
			summary_string = ((Integer)Engine.engines[1].getValue(11)).toString();
			engine2FuelRateInstance.setSummary(summary_string);
		}

		// Rpm limits are whole numbers parsed with Integer.parseInt in the listener, so they print
		// without decimals or units.
		EditTextPreference rpmGaugeMinValue = (EditTextPreference)findPreference("rpm_gauge_min_value");
		if (rpmGaugeMinValue != null) {
			summary_string = Engine.rpmMin.toString();
			rpmGaugeMinValue.setSummary(summary_string);
		}

		EditTextPreference rpmGaugeMaxValue = (EditTextPreference)findPreference("rpm_gauge_max_value");
		if (rpmGaugeMaxValue != null) {
			summary_string = Engine.rpmMax.toString();
			rpmGaugeMaxValue.setSummary(summary_string);
		}

		// Band 1 is shown under the green keys and bands 2 and 3 under red1 and red2; the same
		// band numbering is used in the listener.
		EditTextPreference rpmGreenScaleLow = (EditTextPreference)findPreference("rpm_green_scale_low");
		if (rpmGreenScaleLow != null) {
			summary_string = Engine.rpmBand1Min.toString();
			rpmGreenScaleLow.setSummary(summary_string);
		}

		EditTextPreference rpmGreenScaleHigh = (EditTextPreference)findPreference("rpm_green_scale_high");
		if (rpmGreenScaleHigh != null) {
			summary_string = Engine.rpmBand1Max.toString();
			rpmGreenScaleHigh.setSummary(summary_string);
		}

		EditTextPreference rpmRed1ScaleLow = (EditTextPreference)findPreference("rpm_red1_scale_low");
		if (rpmRed1ScaleLow != null) {
			summary_string = Engine.rpmBand2Min.toString();
			rpmRed1ScaleLow.setSummary(summary_string);
		}

		EditTextPreference rpmRed1ScaleHigh = (EditTextPreference)findPreference("rpm_red1_scale_high");
		if (rpmRed1ScaleHigh != null) {
			summary_string = Engine.rpmBand2Max.toString();
			rpmRed1ScaleHigh.setSummary(summary_string);
		}

		EditTextPreference rpmRed2ScaleLow = (EditTextPreference)findPreference("rpm_red2_scale_low");
		if (rpmRed2ScaleLow != null) {
			summary_string = Engine.rpmBand3Min.toString();
			rpmRed2ScaleLow.setSummary(summary_string);
		}

		EditTextPreference rpmRed2ScaleHigh = (EditTextPreference)findPreference("rpm_red2_scale_high");
		if (rpmRed2ScaleHigh != null) {
			summary_string = Engine.rpmBand3Max.toString();
			rpmRed2ScaleHigh.setSummary(summary_string);
		}

		// Each water temperature limit is held in Engine in the form produced by
		// temperatureFromDisplay and is converted back here for display. For example, after
		// temperature_units changes, convertTemperature uses the new code without any edit to the
		// limits.
		EditTextPreference watertempGaugeMinValue = (EditTextPreference)findPreference("watertemp_gauge_min_value");
		if (watertempGaugeMinValue != null) {
			summary_string = decimalFormat.format(UnitConverter.convertTemperature(Engine.watertempMin)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempGaugeMinValue.setSummary(summary_string);
		}

		EditTextPreference watertempGaugeMaxValue = (EditTextPreference)findPreference("watertemp_gauge_max_value");
		if (watertempGaugeMaxValue != null) {
			summary_string = decimalFormat.format(UnitConverter.convertTemperature(Engine.watertempMax)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempGaugeMaxValue.setSummary(summary_string);
		}

		EditTextPreference watertempGreenScaleLow = (EditTextPreference)findPreference("watertemp_green_scale_low");
		if (watertempGreenScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertTemperature(Engine.watertempBand1Min)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempGreenScaleLow.setSummary(summary_string);
		}

		EditTextPreference watertempGreenScaleHigh = (EditTextPreference)findPreference("watertemp_green_scale_high");
		if (watertempGreenScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertTemperature(Engine.watertempBand1Max)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempGreenScaleHigh.setSummary(summary_string);
		}

		// The blue scale is band 0. It is the only gauge here with four bands, 0 to 3.
		EditTextPreference watertempBlueScaleLow = (EditTextPreference)findPreference("watertemp_blue_scale_low");
		if (watertempBlueScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertTemperature(Engine.watertempBand0Min)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempBlueScaleLow.setSummary(summary_string);
		}

		EditTextPreference watertempBlueScaleHigh = (EditTextPreference)findPreference("watertemp_blue_scale_high");
		if (watertempBlueScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertTemperature(Engine.watertempBand0Max)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempBlueScaleHigh.setSummary(summary_string);
		}

		EditTextPreference watertempRed1ScaleLow = (EditTextPreference)findPreference("watertemp_red1_scale_low");
		if (watertempRed1ScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertTemperature(Engine.watertempBand2Min)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempRed1ScaleLow.setSummary(summary_string);
		}

		EditTextPreference watertempRed1ScaleHigh = (EditTextPreference)findPreference("watertemp_red1_scale_high");
		if (watertempRed1ScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertTemperature(Engine.watertempBand2Max)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempRed1ScaleHigh.setSummary(summary_string);
		}

		EditTextPreference watertempRed2ScaleLow = (EditTextPreference)findPreference("watertemp_red2_scale_low");
		if (watertempRed2ScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertTemperature(Engine.watertempBand3Min)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempRed2ScaleLow.setSummary(summary_string);
		}

		EditTextPreference watertempRed2ScaleHigh = (EditTextPreference)findPreference("watertemp_red2_scale_high");
		if (watertempRed2ScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertTemperature(Engine.watertempBand3Max)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempRed2ScaleHigh.setSummary(summary_string);
		}

		// Oil pressure limits use convertPressure and the pressure label, so they follow
		// pressure_units in the same way temperature limits follow temperature_units.
		EditTextPreference oilpressureGaugeMinValue = (EditTextPreference)findPreference("oilpressure_gauge_min_value");
		if (oilpressureGaugeMinValue != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilPressureMin)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureGaugeMinValue.setSummary(summary_string);
		}

		EditTextPreference oilpressureGaugeMaxValue = (EditTextPreference)findPreference("oilpressure_gauge_max_value");
		if (oilpressureGaugeMaxValue != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilPressureMax)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureGaugeMaxValue.setSummary(summary_string);
		}

		EditTextPreference oilpressureGreenScaleLow = (EditTextPreference)findPreference("oilpressure_green_scale_low");
		if (oilpressureGreenScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilBand1Min)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureGreenScaleLow.setSummary(summary_string);
		}

		EditTextPreference oilpressureGreenScaleHigh = (EditTextPreference)findPreference("oilpressure_green_scale_high");
		if (oilpressureGreenScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilBand1Max)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureGreenScaleHigh.setSummary(summary_string);
		}

		EditTextPreference oilpressureRed1ScaleLow = (EditTextPreference)findPreference("oilpressure_red1_scale_low");
		if (oilpressureRed1ScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilBand2Min)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureRed1ScaleLow.setSummary(summary_string);
		}

		EditTextPreference oilpressureRed1ScaleHigh = (EditTextPreference)findPreference("oilpressure_red1_scale_high");
		if (oilpressureRed1ScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilBand2Max)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureRed1ScaleHigh.setSummary(summary_string);
		}

		EditTextPreference oilpressureRed2ScaleLow = (EditTextPreference)findPreference("oilpressure_red2_scale_low");
		if (oilpressureRed2ScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilBand3Min)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureRed2ScaleLow.setSummary(summary_string);
		}

		EditTextPreference oilpressureRed2ScaleHigh = (EditTextPreference)findPreference("oilpressure_red2_scale_high");
		if (oilpressureRed2ScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilBand3Max)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureRed2ScaleHigh.setSummary(summary_string);
		}

		// Fuel bands are percentages and go through no unit conversion. A band of 15.0 is shown as
		// "15.0 %" because the Float prints with toString.
		EditTextPreference totalfuelGreenScaleLow = (EditTextPreference)findPreference("totalfuel_green_scale_low");
		if (totalfuelGreenScaleLow != null) {
			summary_string = Engine.fuelBand1Min.toString() + " %";
			totalfuelGreenScaleLow.setSummary(summary_string);
		}

		EditTextPreference totalfuelGreenScaleHigh = (EditTextPreference)findPreference("totalfuel_green_scale_high");
		if (totalfuelGreenScaleHigh != null) {
			summary_string = Engine.fuelBand1Max.toString()  + " %";
			totalfuelGreenScaleHigh.setSummary(summary_string);
		}

		EditTextPreference totalfuelRed1ScaleLow = (EditTextPreference)findPreference("totalfuel_red1_scale_low");
		if (totalfuelRed1ScaleLow != null) {
			summary_string = Engine.fuelBand2Min.toString()  + " %";
			totalfuelRed1ScaleLow.setSummary(summary_string);
		}

		EditTextPreference totalfuelRed1ScaleHigh = (EditTextPreference)findPreference("totalfuel_red1_scale_high");
		if (totalfuelRed1ScaleHigh != null) {
			summary_string = Engine.fuelBand2Max.toString()  + " %";
			totalfuelRed1ScaleHigh.setSummary(summary_string);
		}

		EditTextPreference totalfuelRed2ScaleLow = (EditTextPreference)findPreference("totalfuel_red2_scale_low");
		if (totalfuelRed2ScaleLow != null) {
			summary_string = Engine.fuelBand3Min.toString()  + " %";
			totalfuelRed2ScaleLow.setSummary(summary_string);
		}

		EditTextPreference totalfuelRed2ScaleHigh = (EditTextPreference)findPreference("totalfuel_red2_scale_high");
		if (totalfuelRed2ScaleHigh != null) {
			summary_string = Engine.fuelBand3Max.toString()  + " %";
			totalfuelRed2ScaleHigh.setSummary(summary_string);
		}
		
		// Alternator gauge limits use the decimal format, so 9.5 shows as "9.5 V". The band values
		// below use Float toString, which prints 14.5 as "14.5 V" too but gives no grouping for
		// large numbers.
		EditTextPreference altpotentialGaugeMinValue = (EditTextPreference)findPreference("altpotential_gauge_min_value");
		if (altpotentialGaugeMinValue != null) {
			summary_string = decimalFormat.format(Engine.alternatorMin) + " V";
			altpotentialGaugeMinValue.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialGaugeMaxValue = (EditTextPreference)findPreference("altpotential_gauge_max_value");
		if (altpotentialGaugeMaxValue != null) {
			summary_string = decimalFormat.format(Engine.alternatorMax) + " V";
			altpotentialGaugeMaxValue.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialGreenScaleLow = (EditTextPreference)findPreference("altpotential_green_scale_low");
		if (altpotentialGreenScaleLow != null) {
			summary_string = Engine.alternatorBand1Min.toString() + " V";
			altpotentialGreenScaleLow.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialGreenScaleHigh = (EditTextPreference)findPreference("altpotential_green_scale_high");
		if (altpotentialGreenScaleHigh != null) {
			summary_string = Engine.alternatorBand1Max.toString()  + " V";
			altpotentialGreenScaleHigh.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialRed1ScaleLow = (EditTextPreference)findPreference("altpotential_red1_scale_low");
		if (altpotentialRed1ScaleLow != null) {
			summary_string = Engine.alternatorBand2Min.toString()  + " V";
			altpotentialRed1ScaleLow.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialRed1ScaleHigh = (EditTextPreference)findPreference("altpotential_red1_scale_high");
		if (altpotentialRed1ScaleHigh != null) {
			summary_string = Engine.alternatorBand2Max.toString()  + " V";
			altpotentialRed1ScaleHigh.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialRed2ScaleLow = (EditTextPreference)findPreference("altpotential_red2_scale_low");
		if (altpotentialRed2ScaleLow != null) {
			summary_string = Engine.alternatorBand3Min.toString()  + " V";
			altpotentialRed2ScaleLow.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialRed2ScaleHigh = (EditTextPreference)findPreference("altpotential_red2_scale_high");
		if (altpotentialRed2ScaleHigh != null) {
			summary_string = Engine.alternatorBand3Max.toString()  + " V";
			altpotentialRed2ScaleHigh.setSummary(summary_string);
		}
	}

    /** Refresh the summary strings from the current switch bank settings, to reflect any changes made */
    private void updateSwitchBankSummaries() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // banks[0] feeds both the subscreen entry and the name entry. The name is trimmed, so
        // padding in a stored name does not show in either summary.
        Preference prefsSwitchbank1Preferences = findPreference("switchbank1_preferences");
        if (prefsSwitchbank1Preferences != null) {
            prefsSwitchbank1Preferences.setSummary(SwitchBank.banks[0].getName().trim());
        }
        EditTextPreference firstswitchbankInstance = (EditTextPreference)findPreference("firstswitchbank_instance");
        if (firstswitchbankInstance != null) {
            // The instance entry shows getStatus() printed with toString, taken from the bank
            // object that reloadSwitchBankPreferences filled.
            firstswitchbankInstance.setSummary(SwitchBank.banks[0].getStatus().toString());
        }
        EditTextPreference firstswitchbankName = (EditTextPreference)findPreference("firstswitchbank_name");
        if (firstswitchbankName != null) {
            firstswitchbankName.setSummary(SwitchBank.banks[0].getName().trim());
        }
        EditTextPreference firstswitchbankLostdataInterval = (EditTextPreference)findPreference("firstswitchbank_lostdata_interval");
        if (firstswitchbankLostdataInterval != null) {
            // The lost-data interval is getDelay() followed by the minute label. For example, a
            // delay of 5 shows as "5" plus that label.
            firstswitchbankLostdataInterval.setSummary(SwitchBank.banks[0].getDelay().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbankLostdataAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_lostdata_alarm_ringtone");
        if (firstswitchbankLostdataAlarmRingtone != null) {
            // The bank's lost-data ringtone is read from its ringtoneUri field and resolved to a
            // title, or to an empty string when no ringtone matches.
            firstswitchbankLostdataAlarmRingtone.setSummary(ringtoneTitle(SwitchBank.banks[0].ringtoneUri));
        }

        // Bank 1, Switch 1
        SwitchSettings firstBankSwitch0 = SwitchBank.banks[0].getChannel(0);
        // The channel object is fetched even when none of its three keys is on the current screen.
        // It is only dereferenced inside the null checks, so an absent key never touches it.
        EditTextPreference firstswitchbank0SwitchName = (EditTextPreference) findPreference("firstswitchbank_0_switch_name");
        if (firstswitchbank0SwitchName != null) {
            firstswitchbank0SwitchName.setSummary(firstBankSwitch0.label.trim());
        }
        EditTextPreference firstswitchbank0SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_0_switch_interval");
        if (firstswitchbank0SwitchInterval != null) {
            // repeatIntervalMinutes is printed as stored, followed by the same minute_label used for the
            // bank delay. A stored 30 shows as "30 " plus that label. Like the delay, it must be
            // non-null when this key is present.
            firstswitchbank0SwitchInterval.setSummary(firstBankSwitch0.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank0SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_0_switch_alarm_ringtone");
        if (firstswitchbank0SwitchAlarmRingtone != null) {
            firstswitchbank0SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch0.ringtoneUri));
        }

        // Bank 1, Switch 2
        SwitchSettings firstBankSwitch1 = SwitchBank.banks[0].getChannel(1);
        // Key digit 1 pairs with getChannel(1), the second switch. The digit in each key must
        // equal the channel index, or a summary would show another switch's data.
        EditTextPreference firstswitchbank1SwitchName = (EditTextPreference) findPreference("firstswitchbank_1_switch_name");
        if (firstswitchbank1SwitchName != null) {
            firstswitchbank1SwitchName.setSummary(firstBankSwitch1.label.trim());
        }
        EditTextPreference firstswitchbank1SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_1_switch_interval");
        if (firstswitchbank1SwitchInterval != null) {
            firstswitchbank1SwitchInterval.setSummary(firstBankSwitch1.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank1SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_1_switch_alarm_ringtone");
        if (firstswitchbank1SwitchAlarmRingtone != null) {
            firstswitchbank1SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch1.ringtoneUri));
        }

        // Bank 1, Switch 3
        SwitchSettings firstBankSwitch2 = SwitchBank.banks[0].getChannel(2);
        // Switch 3 of bank 1 uses getChannel(2) and the "firstswitchbank_2" keys, again with a
        // zero-based digit.
        EditTextPreference firstswitchbank2SwitchName = (EditTextPreference) findPreference("firstswitchbank_2_switch_name");
        if (firstswitchbank2SwitchName != null) {
            firstswitchbank2SwitchName.setSummary(firstBankSwitch2.label.trim());
        }
        EditTextPreference firstswitchbank2SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_2_switch_interval");
        if (firstswitchbank2SwitchInterval != null) {
            firstswitchbank2SwitchInterval.setSummary(firstBankSwitch2.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank2SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_2_switch_alarm_ringtone");
        if (firstswitchbank2SwitchAlarmRingtone != null) {
            firstswitchbank2SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch2.ringtoneUri));
        }

        // Bank 1, Switch 4
        SwitchSettings firstBankSwitch3 = SwitchBank.banks[0].getChannel(3);
        // The label, interval and ringtone of each switch come from the channel's label,
        // repeatIntervalMinutes and ringtoneUri fields, not from the stored preference text.
        EditTextPreference firstswitchbank3SwitchName = (EditTextPreference) findPreference("firstswitchbank_3_switch_name");
        if (firstswitchbank3SwitchName != null) {
            firstswitchbank3SwitchName.setSummary(firstBankSwitch3.label.trim());
        }
        EditTextPreference firstswitchbank3SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_3_switch_interval");
        if (firstswitchbank3SwitchInterval != null) {
            firstswitchbank3SwitchInterval.setSummary(firstBankSwitch3.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank3SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_3_switch_alarm_ringtone");
        if (firstswitchbank3SwitchAlarmRingtone != null) {
            firstswitchbank3SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch3.ringtoneUri));
        }

        // Bank 1, Switch 5
        SwitchSettings firstBankSwitch4 = SwitchBank.banks[0].getChannel(4);
        // Each switch block repeats the same three lookups; adding a switch means adding its keys
        // to this method and to the listener's key list.
        EditTextPreference firstswitchbank4SwitchName = (EditTextPreference) findPreference("firstswitchbank_4_switch_name");
        if (firstswitchbank4SwitchName != null) {
            firstswitchbank4SwitchName.setSummary(firstBankSwitch4.label.trim());
        }
        EditTextPreference firstswitchbank4SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_4_switch_interval");
        if (firstswitchbank4SwitchInterval != null) {
            firstswitchbank4SwitchInterval.setSummary(firstBankSwitch4.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank4SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_4_switch_alarm_ringtone");
        if (firstswitchbank4SwitchAlarmRingtone != null) {
            firstswitchbank4SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch4.ringtoneUri));
        }

        // Bank 1, Switch 6
        SwitchSettings firstBankSwitch5 = SwitchBank.banks[0].getChannel(5);
        // Switch 6 reads getChannel(5). The pattern holds through getChannel(7), so each bank must
        // expose eight channels when its switch keys are on screen.
        EditTextPreference firstswitchbank5SwitchName = (EditTextPreference) findPreference("firstswitchbank_5_switch_name");
        if (firstswitchbank5SwitchName != null) {
            firstswitchbank5SwitchName.setSummary(firstBankSwitch5.label.trim());
        }
        EditTextPreference firstswitchbank5SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_5_switch_interval");
        if (firstswitchbank5SwitchInterval != null) {
            firstswitchbank5SwitchInterval.setSummary(firstBankSwitch5.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank5SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_5_switch_alarm_ringtone");
        if (firstswitchbank5SwitchAlarmRingtone != null) {
            firstswitchbank5SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch5.ringtoneUri));
        }

        // Bank 1, Switch 7
        SwitchSettings firstBankSwitch6 = SwitchBank.banks[0].getChannel(6);
        // getChannel(6) feeds the seventh switch's label, interval and ringtone.
        EditTextPreference firstswitchbank6SwitchName = (EditTextPreference) findPreference("firstswitchbank_6_switch_name");
        if (firstswitchbank6SwitchName != null) {
            firstswitchbank6SwitchName.setSummary(firstBankSwitch6.label.trim());
        }
        EditTextPreference firstswitchbank6SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_6_switch_interval");
        if (firstswitchbank6SwitchInterval != null) {
            firstswitchbank6SwitchInterval.setSummary(firstBankSwitch6.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank6SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_6_switch_alarm_ringtone");
        if (firstswitchbank6SwitchAlarmRingtone != null) {
            firstswitchbank6SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch6.ringtoneUri));
        }

        // Bank 1, Switch 8
        SwitchSettings firstBankSwitch7 = SwitchBank.banks[0].getChannel(7);
        // The eighth and last switch of bank 1 uses index 7, which is the highest channel index
        // read for any bank.
        EditTextPreference firstswitchbank7SwitchName = (EditTextPreference) findPreference("firstswitchbank_7_switch_name");
        if (firstswitchbank7SwitchName != null) {
            firstswitchbank7SwitchName.setSummary(firstBankSwitch7.label.trim());
        }
        EditTextPreference firstswitchbank7SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_7_switch_interval");
        if (firstswitchbank7SwitchInterval != null) {
            firstswitchbank7SwitchInterval.setSummary(firstBankSwitch7.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank7SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_7_switch_alarm_ringtone");
        if (firstswitchbank7SwitchAlarmRingtone != null) {
            firstswitchbank7SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch7.ringtoneUri));
        }

        // BANK 2
        Preference prefsSwitchbank2Preferences = findPreference("switchbank2_preferences");
        // Bank 2 maps to banks[1]. Its field keys use the "secondswitchbank" prefix while its
        // subscreen key uses "switchbank2", so both spellings must match the XML.
        if (prefsSwitchbank2Preferences != null) {
            prefsSwitchbank2Preferences.setSummary(SwitchBank.banks[1].getName().trim());
        }
        EditTextPreference secondswitchbankInstance = (EditTextPreference)findPreference("secondswitchbank_instance");
        if (secondswitchbankInstance != null) {
            // The instance summary for bank 2 is getStatus() of banks[1], printed with toString
            // like bank 1's.
            secondswitchbankInstance.setSummary(SwitchBank.banks[1].getStatus().toString());
        }
        EditTextPreference secondswitchbankName = (EditTextPreference)findPreference("secondswitchbank_name");
        if (secondswitchbankName != null) {
            secondswitchbankName.setSummary(SwitchBank.banks[1].getName().trim());
        }
        EditTextPreference secondswitchbankLostdataInterval = (EditTextPreference)findPreference("secondswitchbank_lostdata_interval");
        if (secondswitchbankLostdataInterval != null) {
            // The bank 2 lost-data interval uses the same minute label as the switch intervals.
            secondswitchbankLostdataInterval.setSummary(SwitchBank.banks[1].getDelay().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbankLostdataAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_lostdata_alarm_ringtone");
        if (secondswitchbankLostdataAlarmRingtone != null) {
            secondswitchbankLostdataAlarmRingtone.setSummary(ringtoneTitle(SwitchBank.banks[1].ringtoneUri));
        }

        // Bank 2, Switch 1
        SwitchSettings secondBankSwitch0 = SwitchBank.banks[1].getChannel(0);
        // The bank 2 switches follow the bank 1 layout, with "secondswitchbank_N" keys paired to
        // getChannel(N) for N from 0 to 7.
        EditTextPreference secondswitchbank0SwitchName = (EditTextPreference) findPreference("secondswitchbank_0_switch_name");
        if (secondswitchbank0SwitchName != null) {
            secondswitchbank0SwitchName.setSummary(secondBankSwitch0.label.trim());
        }
        EditTextPreference secondswitchbank0SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_0_switch_interval");
        if (secondswitchbank0SwitchInterval != null) {
            secondswitchbank0SwitchInterval.setSummary(secondBankSwitch0.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank0SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_0_switch_alarm_ringtone");
        if (secondswitchbank0SwitchAlarmRingtone != null) {
            secondswitchbank0SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch0.ringtoneUri));
        }

        // Bank 2, Switch 2
        SwitchSettings secondBankSwitch1 = SwitchBank.banks[1].getChannel(1);
        // getChannel(1) of banks[1] feeds the second switch of bank 2.
        EditTextPreference secondswitchbank1SwitchName = (EditTextPreference) findPreference("secondswitchbank_1_switch_name");
        if (secondswitchbank1SwitchName != null) {
            secondswitchbank1SwitchName.setSummary(secondBankSwitch1.label.trim());
        }
        EditTextPreference secondswitchbank1SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_1_switch_interval");
        if (secondswitchbank1SwitchInterval != null) {
            secondswitchbank1SwitchInterval.setSummary(secondBankSwitch1.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank1SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_1_switch_alarm_ringtone");
        if (secondswitchbank1SwitchAlarmRingtone != null) {
            secondswitchbank1SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch1.ringtoneUri));
        }

        // Bank 2, Switch 3
        SwitchSettings secondBankSwitch2 = SwitchBank.banks[1].getChannel(2);
        EditTextPreference secondswitchbank2SwitchName = (EditTextPreference) findPreference("secondswitchbank_2_switch_name");
        if (secondswitchbank2SwitchName != null) {
            secondswitchbank2SwitchName.setSummary(secondBankSwitch2.label.trim());
        }
        EditTextPreference secondswitchbank2SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_2_switch_interval");
        if (secondswitchbank2SwitchInterval != null) {
            secondswitchbank2SwitchInterval.setSummary(secondBankSwitch2.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank2SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_2_switch_alarm_ringtone");
        if (secondswitchbank2SwitchAlarmRingtone != null) {
            secondswitchbank2SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch2.ringtoneUri));
        }

        // Bank 2, Switch 4
        SwitchSettings secondBankSwitch3 = SwitchBank.banks[1].getChannel(3);
        // The fourth switch of bank 2 uses index 3 for both the key digit and the channel.
        EditTextPreference secondswitchbank3SwitchName = (EditTextPreference) findPreference("secondswitchbank_3_switch_name");
        if (secondswitchbank3SwitchName != null) {
            secondswitchbank3SwitchName.setSummary(secondBankSwitch3.label.trim());
        }
        EditTextPreference secondswitchbank3SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_3_switch_interval");
        if (secondswitchbank3SwitchInterval != null) {
            secondswitchbank3SwitchInterval.setSummary(secondBankSwitch3.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank3SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_3_switch_alarm_ringtone");
        if (secondswitchbank3SwitchAlarmRingtone != null) {
            secondswitchbank3SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch3.ringtoneUri));
        }

        // Bank 2, Switch 5
        SwitchSettings secondBankSwitch4 = SwitchBank.banks[1].getChannel(4);
        EditTextPreference secondswitchbank4SwitchName = (EditTextPreference) findPreference("secondswitchbank_4_switch_name");
        if (secondswitchbank4SwitchName != null) {
            secondswitchbank4SwitchName.setSummary(secondBankSwitch4.label.trim());
        }
        EditTextPreference secondswitchbank4SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_4_switch_interval");
        if (secondswitchbank4SwitchInterval != null) {
            secondswitchbank4SwitchInterval.setSummary(secondBankSwitch4.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank4SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_4_switch_alarm_ringtone");
        if (secondswitchbank4SwitchAlarmRingtone != null) {
            secondswitchbank4SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch4.ringtoneUri));
        }

        // Bank 2, Switch 6
        SwitchSettings secondBankSwitch5 = SwitchBank.banks[1].getChannel(5);
        // Switch 6 of bank 2 reads getChannel(5) of banks[1].
        EditTextPreference secondswitchbank5SwitchName = (EditTextPreference) findPreference("secondswitchbank_5_switch_name");
        if (secondswitchbank5SwitchName != null) {
            secondswitchbank5SwitchName.setSummary(secondBankSwitch5.label.trim());
        }
        EditTextPreference secondswitchbank5SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_5_switch_interval");
        if (secondswitchbank5SwitchInterval != null) {
            secondswitchbank5SwitchInterval.setSummary(secondBankSwitch5.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank5SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_5_switch_alarm_ringtone");
        if (secondswitchbank5SwitchAlarmRingtone != null) {
            secondswitchbank5SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch5.ringtoneUri));
        }

        // Bank 2, Switch 7
        SwitchSettings secondBankSwitch6 = SwitchBank.banks[1].getChannel(6);
        EditTextPreference secondswitchbank6SwitchName = (EditTextPreference) findPreference("secondswitchbank_6_switch_name");
        if (secondswitchbank6SwitchName != null) {
            secondswitchbank6SwitchName.setSummary(secondBankSwitch6.label.trim());
        }
        EditTextPreference secondswitchbank6SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_6_switch_interval");
        if (secondswitchbank6SwitchInterval != null) {
            secondswitchbank6SwitchInterval.setSummary(secondBankSwitch6.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank6SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_6_switch_alarm_ringtone");
        if (secondswitchbank6SwitchAlarmRingtone != null) {
            secondswitchbank6SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch6.ringtoneUri));
        }

        // Bank 2, Switch 8
        SwitchSettings secondBankSwitch7 = SwitchBank.banks[1].getChannel(7);
        // The last switch of bank 2 uses getChannel(7).
        EditTextPreference secondswitchbank7SwitchName = (EditTextPreference) findPreference("secondswitchbank_7_switch_name");
        if (secondswitchbank7SwitchName != null) {
            secondswitchbank7SwitchName.setSummary(secondBankSwitch7.label.trim());
        }
        EditTextPreference secondswitchbank7SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_7_switch_interval");
        if (secondswitchbank7SwitchInterval != null) {
            secondswitchbank7SwitchInterval.setSummary(secondBankSwitch7.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank7SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_7_switch_alarm_ringtone");
        if (secondswitchbank7SwitchAlarmRingtone != null) {
            secondswitchbank7SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch7.ringtoneUri));
        }

        // BANK 3
        Preference prefsSwitchbank3Preferences = findPreference("switchbank3_preferences");
        // Bank 3 maps to banks[2], with the "thirdswitchbank" field prefix and the "switchbank3"
        // subscreen key.
        if (prefsSwitchbank3Preferences != null) {
            prefsSwitchbank3Preferences.setSummary(SwitchBank.banks[2].getName().trim());
        }
        EditTextPreference thirdswitchbankInstance = (EditTextPreference)findPreference("thirdswitchbank_instance");
        if (thirdswitchbankInstance != null) {
            // getStatus() of banks[2] is shown as the bank 3 instance.
            thirdswitchbankInstance.setSummary(SwitchBank.banks[2].getStatus().toString());
        }
        EditTextPreference thirdswitchbankName = (EditTextPreference)findPreference("thirdswitchbank_name");
        if (thirdswitchbankName != null) {
            thirdswitchbankName.setSummary(SwitchBank.banks[2].getName().trim());
        }
        EditTextPreference thirdswitchbankLostdataInterval = (EditTextPreference)findPreference("thirdswitchbank_lostdata_interval");
        if (thirdswitchbankLostdataInterval != null) {
            thirdswitchbankLostdataInterval.setSummary(SwitchBank.banks[2].getDelay().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbankLostdataAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_lostdata_alarm_ringtone");
        if (thirdswitchbankLostdataAlarmRingtone != null) {
            thirdswitchbankLostdataAlarmRingtone.setSummary(ringtoneTitle(SwitchBank.banks[2].ringtoneUri));
        }

        // Bank 3, Switch 1
        SwitchSettings thirdBankSwitch0 = SwitchBank.banks[2].getChannel(0);
        // The bank 3 switches pair "thirdswitchbank_N" keys with getChannel(N) of banks[2].
        EditTextPreference thirdswitchbank0SwitchName = (EditTextPreference) findPreference("thirdswitchbank_0_switch_name");
        if (thirdswitchbank0SwitchName != null) {
            thirdswitchbank0SwitchName.setSummary(thirdBankSwitch0.label.trim());
        }
        EditTextPreference thirdswitchbank0SwitchInterval = (EditTextPreference) findPreference("thirdswitchbank_0_switch_interval");
        if (thirdswitchbank0SwitchInterval != null) {
            thirdswitchbank0SwitchInterval.setSummary(thirdBankSwitch0.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbank0SwitchAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_0_switch_alarm_ringtone");
        if (thirdswitchbank0SwitchAlarmRingtone != null) {
            thirdswitchbank0SwitchAlarmRingtone.setSummary(ringtoneTitle(thirdBankSwitch0.ringtoneUri));
        }

        // Bank 3, Switch 2
        SwitchSettings thirdBankSwitch1 = SwitchBank.banks[2].getChannel(1);
        EditTextPreference thirdswitchbank1SwitchName = (EditTextPreference) findPreference("thirdswitchbank_1_switch_name");
        if (thirdswitchbank1SwitchName != null) {
            thirdswitchbank1SwitchName.setSummary(thirdBankSwitch1.label.trim());
        }
        EditTextPreference thirdswitchbank1SwitchInterval = (EditTextPreference) findPreference("thirdswitchbank_1_switch_interval");
        if (thirdswitchbank1SwitchInterval != null) {
            thirdswitchbank1SwitchInterval.setSummary(thirdBankSwitch1.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbank1SwitchAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_1_switch_alarm_ringtone");
        if (thirdswitchbank1SwitchAlarmRingtone != null) {
            thirdswitchbank1SwitchAlarmRingtone.setSummary(ringtoneTitle(thirdBankSwitch1.ringtoneUri));
        }

        // Bank 3, Switch 3
        SwitchSettings thirdBankSwitch2 = SwitchBank.banks[2].getChannel(2);
        EditTextPreference thirdswitchbank2SwitchName = (EditTextPreference) findPreference("thirdswitchbank_2_switch_name");
        if (thirdswitchbank2SwitchName != null) {
            thirdswitchbank2SwitchName.setSummary(thirdBankSwitch2.label.trim());
        }
        EditTextPreference thirdswitchbank2SwitchInterval = (EditTextPreference) findPreference("thirdswitchbank_2_switch_interval");
        if (thirdswitchbank2SwitchInterval != null) {
            thirdswitchbank2SwitchInterval.setSummary(thirdBankSwitch2.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbank2SwitchAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_2_switch_alarm_ringtone");
        if (thirdswitchbank2SwitchAlarmRingtone != null) {
            thirdswitchbank2SwitchAlarmRingtone.setSummary(ringtoneTitle(thirdBankSwitch2.ringtoneUri));
        }

        // Bank 3, Switch 4
        SwitchSettings thirdBankSwitch3 = SwitchBank.banks[2].getChannel(3);
        // The fourth switch of bank 3 uses index 3 for both the key and the channel.
        EditTextPreference thirdswitchbank3SwitchName = (EditTextPreference) findPreference("thirdswitchbank_3_switch_name");
        if (thirdswitchbank3SwitchName != null) {
            thirdswitchbank3SwitchName.setSummary(thirdBankSwitch3.label.trim());
        }
        EditTextPreference thirdswitchbank3SwitchInterval = (EditTextPreference) findPreference("thirdswitchbank_3_switch_interval");
        if (thirdswitchbank3SwitchInterval != null) {
            thirdswitchbank3SwitchInterval.setSummary(thirdBankSwitch3.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbank3SwitchAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_3_switch_alarm_ringtone");
        if (thirdswitchbank3SwitchAlarmRingtone != null) {
            thirdswitchbank3SwitchAlarmRingtone.setSummary(ringtoneTitle(thirdBankSwitch3.ringtoneUri));
        }

        // Bank 3, Switch 5
        SwitchSettings thirdBankSwitch4 = SwitchBank.banks[2].getChannel(4);
        EditTextPreference thirdswitchbank4SwitchName = (EditTextPreference) findPreference("thirdswitchbank_4_switch_name");
        if (thirdswitchbank4SwitchName != null) {
            thirdswitchbank4SwitchName.setSummary(thirdBankSwitch4.label.trim());
        }
        EditTextPreference thirdswitchbank4SwitchInterval = (EditTextPreference) findPreference("thirdswitchbank_4_switch_interval");
        if (thirdswitchbank4SwitchInterval != null) {
            thirdswitchbank4SwitchInterval.setSummary(thirdBankSwitch4.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbank4SwitchAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_4_switch_alarm_ringtone");
        if (thirdswitchbank4SwitchAlarmRingtone != null) {
            thirdswitchbank4SwitchAlarmRingtone.setSummary(ringtoneTitle(thirdBankSwitch4.ringtoneUri));
        }

        // Bank 3, Switch 6
        SwitchSettings thirdBankSwitch5 = SwitchBank.banks[2].getChannel(5);
        EditTextPreference thirdswitchbank5SwitchName = (EditTextPreference) findPreference("thirdswitchbank_5_switch_name");
        if (thirdswitchbank5SwitchName != null) {
            thirdswitchbank5SwitchName.setSummary(thirdBankSwitch5.label.trim());
        }
        EditTextPreference thirdswitchbank5SwitchInterval = (EditTextPreference) findPreference("thirdswitchbank_5_switch_interval");
        if (thirdswitchbank5SwitchInterval != null) {
            thirdswitchbank5SwitchInterval.setSummary(thirdBankSwitch5.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbank5SwitchAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_5_switch_alarm_ringtone");
        if (thirdswitchbank5SwitchAlarmRingtone != null) {
            thirdswitchbank5SwitchAlarmRingtone.setSummary(ringtoneTitle(thirdBankSwitch5.ringtoneUri));
        }

        // Bank 3, Switch 7
        SwitchSettings thirdBankSwitch6 = SwitchBank.banks[2].getChannel(6);
        EditTextPreference thirdswitchbank6SwitchName = (EditTextPreference) findPreference("thirdswitchbank_6_switch_name");
        if (thirdswitchbank6SwitchName != null) {
            thirdswitchbank6SwitchName.setSummary(thirdBankSwitch6.label.trim());
        }
        EditTextPreference thirdswitchbank6SwitchInterval = (EditTextPreference) findPreference("thirdswitchbank_6_switch_interval");
        if (thirdswitchbank6SwitchInterval != null) {
            thirdswitchbank6SwitchInterval.setSummary(thirdBankSwitch6.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbank6SwitchAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_6_switch_alarm_ringtone");
        if (thirdswitchbank6SwitchAlarmRingtone != null) {
            thirdswitchbank6SwitchAlarmRingtone.setSummary(ringtoneTitle(thirdBankSwitch6.ringtoneUri));
        }

        // Bank 3, Switch 8
        SwitchSettings thirdBankSwitch7 = SwitchBank.banks[2].getChannel(7);
        // The last switch of bank 3 uses index 7.
        EditTextPreference thirdswitchbank7SwitchName = (EditTextPreference) findPreference("thirdswitchbank_7_switch_name");
        if (thirdswitchbank7SwitchName != null) {
            thirdswitchbank7SwitchName.setSummary(thirdBankSwitch7.label.trim());
        }
        EditTextPreference thirdswitchbank7SwitchInterval = (EditTextPreference) findPreference("thirdswitchbank_7_switch_interval");
        if (thirdswitchbank7SwitchInterval != null) {
            thirdswitchbank7SwitchInterval.setSummary(thirdBankSwitch7.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbank7SwitchAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_7_switch_alarm_ringtone");
        if (thirdswitchbank7SwitchAlarmRingtone != null) {
            thirdswitchbank7SwitchAlarmRingtone.setSummary(ringtoneTitle(thirdBankSwitch7.ringtoneUri));
        }

        // BANK 4
        Preference prefsSwitchbank4Preferences = findPreference("switchbank4_preferences");
        // Bank 4 maps to banks[3], the highest bank index read here, so SwitchBank.banks must hold
        // at least four entries when its keys are shown.
        if (prefsSwitchbank4Preferences != null) {
            prefsSwitchbank4Preferences.setSummary(SwitchBank.banks[3].getName().trim());
        }
        EditTextPreference fourthswitchbankInstance = (EditTextPreference)findPreference("fourthswitchbank_instance");
        if (fourthswitchbankInstance != null) {
            // getStatus() of banks[3] is shown as the bank 4 instance.
            fourthswitchbankInstance.setSummary(SwitchBank.banks[3].getStatus().toString());
        }
        EditTextPreference fourthswitchbankName = (EditTextPreference)findPreference("fourthswitchbank_name");
        if (fourthswitchbankName != null) {
            fourthswitchbankName.setSummary(SwitchBank.banks[3].getName().trim());
        }
        EditTextPreference fourthswitchbankLostdataInterval = (EditTextPreference)findPreference("fourthswitchbank_lostdata_interval");
        if (fourthswitchbankLostdataInterval != null) {
            fourthswitchbankLostdataInterval.setSummary(SwitchBank.banks[3].getDelay().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbankLostdataAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_lostdata_alarm_ringtone");
        if (fourthswitchbankLostdataAlarmRingtone != null) {
            fourthswitchbankLostdataAlarmRingtone.setSummary(ringtoneTitle(SwitchBank.banks[3].ringtoneUri));
        }

        // Bank 4, Switch 1
        SwitchSettings fourthBankSwitch0 = SwitchBank.banks[3].getChannel(0);
        // The bank 4 switches pair "fourthswitchbank_N" keys with getChannel(N) of banks[3].
        EditTextPreference fourthswitchbank0SwitchName = (EditTextPreference) findPreference("fourthswitchbank_0_switch_name");
        if (fourthswitchbank0SwitchName != null) {
            fourthswitchbank0SwitchName.setSummary(fourthBankSwitch0.label.trim());
        }
        EditTextPreference fourthswitchbank0SwitchInterval = (EditTextPreference) findPreference("fourthswitchbank_0_switch_interval");
        if (fourthswitchbank0SwitchInterval != null) {
            fourthswitchbank0SwitchInterval.setSummary(fourthBankSwitch0.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbank0SwitchAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_0_switch_alarm_ringtone");
        if (fourthswitchbank0SwitchAlarmRingtone != null) {
            fourthswitchbank0SwitchAlarmRingtone.setSummary(ringtoneTitle(fourthBankSwitch0.ringtoneUri));
        }

        // Bank 4, Switch 2
        SwitchSettings fourthBankSwitch1 = SwitchBank.banks[3].getChannel(1);
        EditTextPreference fourthswitchbank1SwitchName = (EditTextPreference) findPreference("fourthswitchbank_1_switch_name");
        if (fourthswitchbank1SwitchName != null) {
            fourthswitchbank1SwitchName.setSummary(fourthBankSwitch1.label.trim());
        }
        EditTextPreference fourthswitchbank1SwitchInterval = (EditTextPreference) findPreference("fourthswitchbank_1_switch_interval");
        if (fourthswitchbank1SwitchInterval != null) {
            fourthswitchbank1SwitchInterval.setSummary(fourthBankSwitch1.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbank1SwitchAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_1_switch_alarm_ringtone");
        if (fourthswitchbank1SwitchAlarmRingtone != null) {
            fourthswitchbank1SwitchAlarmRingtone.setSummary(ringtoneTitle(fourthBankSwitch1.ringtoneUri));
        }

        // Bank 4, Switch 3
        SwitchSettings fourthBankSwitch2 = SwitchBank.banks[3].getChannel(2);
        EditTextPreference fourthswitchbank2SwitchName = (EditTextPreference) findPreference("fourthswitchbank_2_switch_name");
        if (fourthswitchbank2SwitchName != null) {
            fourthswitchbank2SwitchName.setSummary(fourthBankSwitch2.label.trim());
        }
        EditTextPreference fourthswitchbank2SwitchInterval = (EditTextPreference) findPreference("fourthswitchbank_2_switch_interval");
        if (fourthswitchbank2SwitchInterval != null) {
            fourthswitchbank2SwitchInterval.setSummary(fourthBankSwitch2.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbank2SwitchAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_2_switch_alarm_ringtone");
        if (fourthswitchbank2SwitchAlarmRingtone != null) {
            fourthswitchbank2SwitchAlarmRingtone.setSummary(ringtoneTitle(fourthBankSwitch2.ringtoneUri));
        }

        // Bank 4, Switch 4
        SwitchSettings fourthBankSwitch3 = SwitchBank.banks[3].getChannel(3);
        // The fourth switch of bank 4 reads getChannel(3).
        EditTextPreference fourthswitchbank3SwitchName = (EditTextPreference) findPreference("fourthswitchbank_3_switch_name");
        if (fourthswitchbank3SwitchName != null) {
            fourthswitchbank3SwitchName.setSummary(fourthBankSwitch3.label.trim());
        }
        EditTextPreference fourthswitchbank3SwitchInterval = (EditTextPreference) findPreference("fourthswitchbank_3_switch_interval");
        if (fourthswitchbank3SwitchInterval != null) {
            fourthswitchbank3SwitchInterval.setSummary(fourthBankSwitch3.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbank3SwitchAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_3_switch_alarm_ringtone");
        if (fourthswitchbank3SwitchAlarmRingtone != null) {
            fourthswitchbank3SwitchAlarmRingtone.setSummary(ringtoneTitle(fourthBankSwitch3.ringtoneUri));
        }

        // Bank 4, Switch 5
        SwitchSettings fourthBankSwitch4 = SwitchBank.banks[3].getChannel(4);
        EditTextPreference fourthswitchbank4SwitchName = (EditTextPreference) findPreference("fourthswitchbank_4_switch_name");
        if (fourthswitchbank4SwitchName != null) {
            fourthswitchbank4SwitchName.setSummary(fourthBankSwitch4.label.trim());
        }
        EditTextPreference fourthswitchbank4SwitchInterval = (EditTextPreference) findPreference("fourthswitchbank_4_switch_interval");
        if (fourthswitchbank4SwitchInterval != null) {
            fourthswitchbank4SwitchInterval.setSummary(fourthBankSwitch4.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbank4SwitchAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_4_switch_alarm_ringtone");
        if (fourthswitchbank4SwitchAlarmRingtone != null) {
            fourthswitchbank4SwitchAlarmRingtone.setSummary(ringtoneTitle(fourthBankSwitch4.ringtoneUri));
        }

        // Bank 4, Switch 6
        SwitchSettings fourthBankSwitch5 = SwitchBank.banks[3].getChannel(5);
        EditTextPreference fourthswitchbank5SwitchName = (EditTextPreference) findPreference("fourthswitchbank_5_switch_name");
        if (fourthswitchbank5SwitchName != null) {
            fourthswitchbank5SwitchName.setSummary(fourthBankSwitch5.label.trim());
        }
        EditTextPreference fourthswitchbank5SwitchInterval = (EditTextPreference) findPreference("fourthswitchbank_5_switch_interval");
        if (fourthswitchbank5SwitchInterval != null) {
            fourthswitchbank5SwitchInterval.setSummary(fourthBankSwitch5.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbank5SwitchAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_5_switch_alarm_ringtone");
        if (fourthswitchbank5SwitchAlarmRingtone != null) {
            fourthswitchbank5SwitchAlarmRingtone.setSummary(ringtoneTitle(fourthBankSwitch5.ringtoneUri));
        }

        // Bank 4, Switch 7
        SwitchSettings fourthBankSwitch6 = SwitchBank.banks[3].getChannel(6);
        EditTextPreference fourthswitchbank6SwitchName = (EditTextPreference) findPreference("fourthswitchbank_6_switch_name");
        if (fourthswitchbank6SwitchName != null) {
            fourthswitchbank6SwitchName.setSummary(fourthBankSwitch6.label.trim());
        }
        EditTextPreference fourthswitchbank6SwitchInterval = (EditTextPreference) findPreference("fourthswitchbank_6_switch_interval");
        if (fourthswitchbank6SwitchInterval != null) {
            fourthswitchbank6SwitchInterval.setSummary(fourthBankSwitch6.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbank6SwitchAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_6_switch_alarm_ringtone");
        if (fourthswitchbank6SwitchAlarmRingtone != null) {
            fourthswitchbank6SwitchAlarmRingtone.setSummary(ringtoneTitle(fourthBankSwitch6.ringtoneUri));
        }

        // Bank 4, Switch 8
        SwitchSettings fourthBankSwitch7 = SwitchBank.banks[3].getChannel(7);
        // This is the last switch of the last bank; no other bank or channel summaries follow.
        EditTextPreference fourthswitchbank7SwitchName = (EditTextPreference) findPreference("fourthswitchbank_7_switch_name");
        if (fourthswitchbank7SwitchName != null) {
            fourthswitchbank7SwitchName.setSummary(fourthBankSwitch7.label.trim());
        }
        EditTextPreference fourthswitchbank7SwitchInterval = (EditTextPreference) findPreference("fourthswitchbank_7_switch_interval");
        if (fourthswitchbank7SwitchInterval != null) {
            fourthswitchbank7SwitchInterval.setSummary(fourthBankSwitch7.repeatIntervalMinutes.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbank7SwitchAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_7_switch_alarm_ringtone");
        if (fourthswitchbank7SwitchAlarmRingtone != null) {
            fourthswitchbank7SwitchAlarmRingtone.setSummary(ringtoneTitle(fourthBankSwitch7.ringtoneUri));
        }
    }
	
	/**
	 * findPreference on PreferenceActivity is deprecated, hence the suppression. This method
	 * rewrites the summary line of every tank preference. The type is read from the shared
	 * preferences, while name, instance, threshold, interval and ringtone are read from
	 * TankBank.tanks. Keys missing from the current hierarchy make findPreference return null and
	 * are skipped. The tanks array is only read for a preference that was found.
	 */
	@SuppressWarnings("deprecation")
	private void updateTankSummaries() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The subscreen entry and the name entry both show the trimmed tank name. The extra
		// toString on the name entry returns the same text for a String.
		Preference pt = (Preference)findPreference("tank0_screen");
		if (pt != null)
			pt.setSummary(TankBank.tanks[0].getName().trim());
		
		// getCategory() printed with toString feeds the instance summary.
		pt = (EditTextPreference)findPreference("tank0_instance");
		if (pt != null)
			pt.setSummary(TankBank.tanks[0].getCategory().toString());
		
		pt = (EditTextPreference)findPreference("tank0_name");
		if (pt != null)
			pt.setSummary(TankBank.tanks[0].getName().toString().trim());
		
		// summary and symbol start as a single space. When the type is unknown, or the type list
		// is not on this screen, a threshold that prints as 40 is shown as "  40 %", with a blank
		// in place of "<" or ">".
		String summary=" ";
		String symbol=" ";
		// The type is read from storage rather than from TankBank, and falls back to "fuel" when
		// the key has never been written.
		String value = sharedPref.getString("tank0_type", "fuel");
		ListPreference lp = (ListPreference) findPreference("tank0_type");
    	// The type list must be on the current screen for the symbol and dialog message to be
    	// chosen. When it is absent, the threshold below is still shown, but with the blank prefix
    	// and an empty-looking dialog message.
    	if (lp != null) {
    		// Fuel, water, livewell and oil take "<" with the minimum threshold message. Greywater
    		// and blackwater take ">" with the maximum message. For example, "oil" with a
    		// threshold printing as 20 is shown as "< 20 %".
    		if (value.equals("fuel")) {
    			summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
    			symbol = "<";
    			lp.setSummary(R.string.fuel_tank);
        	} else if (value.equals("water")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.water_tank);
        	} else if (value.equals("greywater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.greywater_tank);
        	} else if (value.equals("livewell")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.livewell_tank);
        	} else if (value.equals("oil")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.oil_tank);
        	} else if (value.equals("blackwater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.blackwater_tank);
        	}
    	}
		
    	// The threshold shows getHighThreshold() whatever the type; only the symbol and the dialog
    	// text change with it. The message set here is what the edit dialog shows the next time it
    	// opens.
    	EditTextPreference ep = (EditTextPreference)findPreference("tank0_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankBank.tanks[0].getHighThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		// The repeat interval is shown as minutes. For example, 15 is shown as "15" followed by
		// the minute label.
		ep = (EditTextPreference)findPreference("tank0_interval");
		if (ep != null)
			ep.setSummary(TankBank.tanks[0].getRepeatIntervalMinutes().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

    	// The tank's ringtone URI comes from TankBank, not from the tank0_alarm_ringtone text, and
    	// is shown as its title.
    	RingtonePreference rp = (RingtonePreference)findPreference("tank0_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankBank.tanks[0].getRingtoneUri()) );

    	
    	// Tank 1 repeats the tank 0 steps with index 1 and the "tank1_" keys.
    	pt = (Preference)findPreference("tank1_screen");
		if (pt != null)
			pt.setSummary(TankBank.tanks[1].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank1_instance");
		if (pt != null)
			pt.setSummary(TankBank.tanks[1].getCategory().toString());
		
		pt = (EditTextPreference)findPreference("tank1_name");
		if (pt != null)
			pt.setSummary(TankBank.tanks[1].getName().toString().trim());
		
		// summary and symbol are reset before each tank, so one tank's type cannot carry over into
		// the next tank's threshold line.
		summary=" ";
		symbol=" ";
		// Each tank reads its own type key with the same "fuel" fallback.
		value = sharedPref.getString("tank1_type", "fuel");
		lp = (ListPreference) findPreference("tank1_type");
    	if (lp != null) {
    		if (value.equals("fuel")) {
    			summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
    			symbol = "<";
    			lp.setSummary(R.string.fuel_tank);
        	} else if (value.equals("water")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.water_tank);
        	} else if (value.equals("greywater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.greywater_tank);
        	} else if (value.equals("livewell")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.livewell_tank);
        	} else if (value.equals("oil")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.oil_tank);
        	} else if (value.equals("blackwater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.blackwater_tank);
        	}
    	}
		
    	// Tank 1's threshold line uses the symbol just chosen for tank 1's type.
    	ep = (EditTextPreference)findPreference("tank1_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankBank.tanks[1].getHighThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		ep = (EditTextPreference)findPreference("tank1_interval");
		if (ep != null)
			ep.setSummary(TankBank.tanks[1].getRepeatIntervalMinutes().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank1_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankBank.tanks[1].getRingtoneUri()) );
		
	
    	// Tank 2 uses index 2 and the "tank2_" keys.
    	pt = (Preference)findPreference("tank2_screen");
		if (pt != null)
			pt.setSummary(TankBank.tanks[2].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank2_instance");
		if (pt != null)
			pt.setSummary(TankBank.tanks[2].getCategory().toString());
		
		pt = (EditTextPreference)findPreference("tank2_name");
		if (pt != null)
			pt.setSummary(TankBank.tanks[2].getName().toString().trim());
		
		summary=" ";
		symbol=" ";
		// Tank 2's type decides its symbol independently of tanks 0 and 1.
		value = sharedPref.getString("tank2_type", "fuel");
		lp = (ListPreference) findPreference("tank2_type");
    	if (lp != null) {
    		if (value.equals("fuel")) {
    			summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
    			symbol = "<";
    			lp.setSummary(R.string.fuel_tank);
        	} else if (value.equals("water")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.water_tank);
        	} else if (value.equals("greywater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.greywater_tank);
        	} else if (value.equals("livewell")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.livewell_tank);
        	} else if (value.equals("oil")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.oil_tank);
        	} else if (value.equals("blackwater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.blackwater_tank);
        	}
    	}
		
    	// A greywater or blackwater tank 2 shows ">" before its high threshold.
    	ep = (EditTextPreference)findPreference("tank2_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankBank.tanks[2].getHighThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		ep = (EditTextPreference)findPreference("tank2_interval");
		if (ep != null)
			ep.setSummary(TankBank.tanks[2].getRepeatIntervalMinutes().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank2_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankBank.tanks[2].getRingtoneUri()) );
    	
		
    	// Tank 3 uses index 3 and the "tank3_" keys.
    	pt = (Preference)findPreference("tank3_screen");
		if (pt != null)
			pt.setSummary(TankBank.tanks[3].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank3_instance");
		if (pt != null)
			pt.setSummary(TankBank.tanks[3].getCategory().toString());
		
		pt = (EditTextPreference)findPreference("tank3_name");
		if (pt != null)
			pt.setSummary(TankBank.tanks[3].getName().toString().trim());
		
		summary=" ";
		symbol=" ";
		value = sharedPref.getString("tank3_type", "fuel");
		lp = (ListPreference) findPreference("tank3_type");
    	if (lp != null) {
    		if (value.equals("fuel")) {
    			summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
    			symbol = "<";
    			lp.setSummary(R.string.fuel_tank);
        	} else if (value.equals("water")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.water_tank);
        	} else if (value.equals("greywater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.greywater_tank);
        	} else if (value.equals("livewell")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.livewell_tank);
        	} else if (value.equals("oil")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.oil_tank);
        	} else if (value.equals("blackwater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.blackwater_tank);
        	}
    	}
		
    	// Tank 3's threshold line and dialog message follow from its own type branch above.
    	ep = (EditTextPreference)findPreference("tank3_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankBank.tanks[3].getHighThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		ep = (EditTextPreference)findPreference("tank3_interval");
		if (ep != null)
			ep.setSummary(TankBank.tanks[3].getRepeatIntervalMinutes().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank3_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankBank.tanks[3].getRingtoneUri()) );
    	
		
    	// Tank 4 uses index 4 and the "tank4_" keys.
    	pt = (Preference)findPreference("tank4_screen");
		if (pt != null)
			pt.setSummary(TankBank.tanks[4].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank4_instance");
		if (pt != null)
			pt.setSummary(TankBank.tanks[4].getCategory().toString());
		
		pt = (EditTextPreference)findPreference("tank4_name");
		if (pt != null)
			pt.setSummary(TankBank.tanks[4].getName().toString().trim());
		
		summary=" ";
		symbol=" ";
		// Tank 4's type is read with the "fuel" fallback like the others.
		value = sharedPref.getString("tank4_type", "fuel");
		lp = (ListPreference) findPreference("tank4_type");
    	if (lp != null) {
    		if (value.equals("fuel")) {
    			summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
    			symbol = "<";
    			lp.setSummary(R.string.fuel_tank);
        	} else if (value.equals("water")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.water_tank);
        	} else if (value.equals("greywater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.greywater_tank);
        	} else if (value.equals("livewell")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.livewell_tank);
        	} else if (value.equals("oil")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.oil_tank);
        	} else if (value.equals("blackwater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.blackwater_tank);
        	}
    	}
		
    	ep = (EditTextPreference)findPreference("tank4_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankBank.tanks[4].getHighThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		ep = (EditTextPreference)findPreference("tank4_interval");
		if (ep != null)
			ep.setSummary(TankBank.tanks[4].getRepeatIntervalMinutes().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank4_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankBank.tanks[4].getRingtoneUri()) );
    	
		
    	// Tank 5 uses index 5 and the "tank5_" keys.
    	pt = (Preference)findPreference("tank5_screen");
		if (pt != null)
			pt.setSummary(TankBank.tanks[5].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank5_instance");
		if (pt != null)
			pt.setSummary(TankBank.tanks[5].getCategory().toString());
		
		pt = (EditTextPreference)findPreference("tank5_name");
		if (pt != null)
			pt.setSummary(TankBank.tanks[5].getName().toString().trim());
		
		summary=" ";
		symbol=" ";
		value = sharedPref.getString("tank5_type", "fuel");
		lp = (ListPreference) findPreference("tank5_type");
    	if (lp != null) {
    		if (value.equals("fuel")) {
    			summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
    			symbol = "<";
    			lp.setSummary(R.string.fuel_tank);
        	} else if (value.equals("water")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.water_tank);
        	} else if (value.equals("greywater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.greywater_tank);
        	} else if (value.equals("livewell")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.livewell_tank);
        	} else if (value.equals("oil")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.oil_tank);
        	} else if (value.equals("blackwater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.blackwater_tank);
        	}
    	}
		
    	// Tank 5's threshold shows getHighThreshold() with the symbol chosen from its type.
    	ep = (EditTextPreference)findPreference("tank5_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankBank.tanks[5].getHighThreshold().toString() + " %");
    		ep.setDialogMessage(summary);			
		}
		
		ep = (EditTextPreference)findPreference("tank5_interval");
		if (ep != null)
			ep.setSummary(TankBank.tanks[5].getRepeatIntervalMinutes().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank5_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankBank.tanks[5].getRingtoneUri()) );
    	
		
    	// Tank 6 uses index 6 and the "tank6_" keys.
    	pt = (Preference)findPreference("tank6_screen");
		if (pt != null)
			pt.setSummary(TankBank.tanks[6].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank6_instance");
		if (pt != null)
			pt.setSummary(TankBank.tanks[6].getCategory().toString());
		
		pt = (EditTextPreference)findPreference("tank6_name");
		if (pt != null)
			pt.setSummary(TankBank.tanks[6].getName().toString().trim());
		
		summary=" ";
		symbol=" ";
		value = sharedPref.getString("tank6_type", "fuel");
		lp = (ListPreference) findPreference("tank6_type");
    	if (lp != null) {
    		if (value.equals("fuel")) {
    			summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
    			symbol = "<";
    			lp.setSummary(R.string.fuel_tank);
        	} else if (value.equals("water")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.water_tank);
        	} else if (value.equals("greywater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.greywater_tank);
        	} else if (value.equals("livewell")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.livewell_tank);
        	} else if (value.equals("oil")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.oil_tank);
        	} else if (value.equals("blackwater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.blackwater_tank);
        	}
    	}
		
    	// Tank 6's dialog message is the minimum or maximum text chosen above, or a single space
    	// for an unknown type.
    	ep = (EditTextPreference)findPreference("tank6_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankBank.tanks[6].getHighThreshold().toString() + " %");
    		ep.setDialogMessage(summary);			
		}

		ep = (EditTextPreference)findPreference("tank6_interval");
		if (ep != null)
			ep.setSummary(TankBank.tanks[6].getRepeatIntervalMinutes().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank6_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankBank.tanks[6].getRingtoneUri()) );
    	
		
    	// Tank 7 is the last one refreshed here. A ninth tank needs its own block and a
    	// TankBank.tanks array of at least nine entries.
    	pt = (Preference)findPreference("tank7_screen");
		// Tank 7's subscreen shows the trimmed name of TankBank.tanks[7].
		if (pt != null)
			pt.setSummary(TankBank.tanks[7].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank7_instance");
		if (pt != null)
			pt.setSummary(TankBank.tanks[7].getCategory().toString());
		
		pt = (EditTextPreference)findPreference("tank7_name");
		if (pt != null)
			pt.setSummary(TankBank.tanks[7].getName().toString().trim());
		
		summary=" ";
		symbol=" ";
		// Tank 7's type key falls back to "fuel" like the rest.
		value = sharedPref.getString("tank7_type", "fuel");
		lp = (ListPreference) findPreference("tank7_type");
    	if (lp != null) {
    		if (value.equals("fuel")) {
    			summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
    			symbol = "<";
    			lp.setSummary(R.string.fuel_tank);
        	} else if (value.equals("water")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.water_tank);
        	} else if (value.equals("greywater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.greywater_tank);
        	} else if (value.equals("livewell")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.livewell_tank);
        	} else if (value.equals("oil")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_min_threshold_message);
        		symbol = "<";
        		lp.setSummary(R.string.oil_tank);
        	} else if (value.equals("blackwater")) {
        		summary = getApplicationContext().getResources().getString(R.string.tank_max_threshold_message);
        		symbol = ">";
        		lp.setSummary(R.string.blackwater_tank);
        	}
    	}
		
    	// Tank 7's threshold line closes the method, and nothing runs after the ringtone below.
    	ep = (EditTextPreference)findPreference("tank7_threshold");
		if (ep !=  null) {
			ep.setSummary(symbol + " " + TankBank.tanks[7].getHighThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		ep = (EditTextPreference)findPreference("tank7_interval");
		if (ep != null)
			ep.setSummary(TankBank.tanks[7].getRepeatIntervalMinutes().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank7_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankBank.tanks[7].getRingtoneUri()) );
	}

	
	// Steps run in a fixed order: locale, reset of the two load keys, dialogs, listener, XML, file
	// lists, unit loading, summaries, click listeners. The summaries and click listeners need the
	// XML loaded, because findPreference finds nothing before addPreferencesFromResource. The
	// dialogs must exist before the listener, which captures them as final locals.
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            
        // "def" means leave the locale alone. Any other code, for example "fr", builds
        // Locale("fr") and sets it as the JVM default and on the base context's resources.
        String lang = settings.getString("language_selection", "def");
       
        if (!lang.equals("def")) {
        Locale locale = new Locale(lang); 
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    }
        
        SharedPreferences load_settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        load_settings.edit(); 
        // track_load is reset to a single space before the listener is registered, so this write
        // opens no load dialog. commit writes synchronously before the next step.
        SharedPreferences.Editor editor1 = load_settings.edit();
        editor1.putString("track_load", " ");
        editor1.commit();
        
        SharedPreferences load_settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        load_settings.edit(); 
        SharedPreferences.Editor editor4 = load_settings1.edit();
        // waypoint_load gets the same single-space reset, also before the listener exists.
        editor4.putString("waypoint_load", " ");
        editor4.commit();
        
      //Set action bar background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         // getActionBar is only called on Honeycomb and later, where the action bar API exists.
         // The background is the colour held in Settings2.blackColor.
         getActionBar().setBackgroundDrawable(new ColorDrawable(Settings2.blackColor));
        }
      //Init internal flags   
        unitPreferencesOpened = false;
        // These assignments give all six boxed flags a value before the listener or the click
        // listeners read them.
        languageSelectionOpened = false;
        connectionOpened = false;
        nmeaPreferencesOpened = false;
        trackLoadOpened = false;
        waypointLoadOpened = false;
        
      //1. Dialog box to exit dialog 
        dialogBuilder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, Back cannot dismiss it. Yes sets result code 2222
        // and finishes; No only closes the dialog and leaves the screen open.
        dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.preferences_dialog_message))
               .setCancelable(false)
              .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                  public void onClick(final DialogInterface dialog, final int id) {
                    // setResult runs before finish, so the caller receives 2222 as this activity's
                    // result.
                    PreferencesActivity.this.setResult(2222);
                    PreferencesActivity.this.finish();
                   }
               })
               .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                   }
               });
         // Kept as a final local so the anonymous change listener can show it after language,
         // connection or chart limit changes.
         final AlertDialog exitDialog = dialogBuilder.create();
         
      //2. Dialog box to restore default preferences 
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.default_values_dialog_message))
               .setCancelable(false)
              .setPositiveButton(getApplicationContext().getResources().getString(R.string.default_values_dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                      // Defaults are restored through Settings2 before the activity finishes with
                      // the same 2222 result as the exit dialog. onDestroy then reloads every
                      // group from the restored storage.
                      Settings2.restoreDefaults(getApplicationContext());
                      PreferencesActivity.this.setResult(2222);
                      PreferencesActivity.this.finish();
                   }
               })
               .setNegativeButton(getApplicationContext().getResources().getString(R.string.default_values_dialog_no), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                   }
               });
         final AlertDialog defaultValuesDialog = dialogBuilder.create();
         
       //3. Dialog box to modify Android setting to use gps 
         dialogBuilder = new AlertDialog.Builder(this);
         // This dialog has only one button, and that button just closes it. The listener shows it
         // after an internalgps change when no GPS provider is enabled.
         dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.gps_preferences_dialog_message))
                .setCancelable(false)
               .setPositiveButton(getApplicationContext().getResources().getString(R.string.gps_preferences_dialog_yes), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
          // Captured as final for the internalgps branch of the listener.
          final AlertDialog gpsDialog = dialogBuilder.create();     
          
       // 4. Dialog box to verify track load 
          dialogBuilder = new AlertDialog.Builder(this);
          dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.verify_load_track_alert_dialog_message))
                 .setCancelable(false)
                .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                   // Reads loadedTrackName at click time, so it uses the name the listener stored
                   // from the track_load change that opened this dialog.
                   public void onClick(final DialogInterface dialog, final int id) {
                        
                       try {
                              // loadTrack reports success with a result of 0 or more, and failure
                              // with a negative result or an exception.
                              if (TrackOverlay.loadTrack(loadedTrackName) >= 0) {
                                   Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.trackloadedmessage), Toast.LENGTH_SHORT).show();
                              } else {
                                   Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.tracknotloadedmessage), Toast.LENGTH_SHORT).show();
                              }
                       } catch (Exception ex) {
                              Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.tracknotloadedmessage), Toast.LENGTH_SHORT).show();
                       }
                   }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
           // Shown only from the track_load branch, and only after the track list was opened and
           // while the activity is not finishing.
           final AlertDialog loadTrackDialog = dialogBuilder.create();   
           
         // 5. Dialog box to verify wipe track 
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.verify_delete_all_tracks_alert_dialog_message))
                   .setCancelable(false)
                  .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                     public void onClick(final DialogInterface dialog, final int id) {
                          Reminder rem;
										// Walks every track the data store returns and deletes
										// each one. Before each delete it clears any state in
										// Settings2 or TrackOverlay that points at that track.
										for (final Iterator<Reminder> itr = Settings2.dataStore.getAllTracks().iterator(); itr
												.hasNext();) {
											rem = itr.next();

											// References to a track are cleared before the track
											// is deleted: the active route, the
											// displayedTrackId/displayedTrack pair and the loaded
											// track id, where -1 means none. These checks must
											// come before the delete so nothing keeps pointing at
											// a removed id.
											if (Settings2.activeRoute != null && Settings2.activeRoute.getTrack().getId()
													.longValue() == rem.getId().longValue()) {
												// When the active route runs on the deleted track,
												// tracking is switched off, the route is dropped,
												// and saveTrackSettings stores the change.
												Settings2.trackActive = false;
												Settings2.activeRoute = null;
												Settings2.saveTrackSettings(getApplicationContext());
											}
											if (Settings2.displayedTrackId == rem.getId().longValue()) {
												Settings2.displayedTrackId = -1;
												Settings2.displayedTrack = null;
											}
											// getActiveTrackId() is unboxed with longValue, so it
											// must be non-null while this loop runs.
											if (TrackOverlay.getActiveTrackId().longValue() == rem.getId()
													.longValue()) {
												TrackOverlay.setActiveTrackId(Long.valueOf(-1));
											}
											// The delete comes after the three checks, so each
											// check can still compare against the id being
											// removed.
											Settings2.dataStore.deleteTrack(rem.getId());
										}
                        
                         //Notify operation
                         Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.trackdeleteallmessage), Toast.LENGTH_SHORT).show();
                      
                         // The tracks are already deleted when the toast appears; cancel only
                         // closes the dialog.
                         dialog.cancel();
                   }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
           final AlertDialog deleteAllTracksDialog = dialogBuilder.create();
            
       // 6. Dialog box to verify waypoint load 
          dialogBuilder = new AlertDialog.Builder(this);
          dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.verify_load_waypoint_alert_dialog_message))
                 .setCancelable(false)
                .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                       try {
                              // A negative count or an exception both lead to the not-loaded
                              // message, while zero or more counts as loaded.
                              final int i = Waypoint.importWaypoints(loadedWaypointName);
                              
                              if (i >= 0) {
                                   // The count from importWaypoints appears in the message, e.g.
                                   // "(12)" after twelve waypoints.
                                   Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.waypointloadedmessage) + " (" + i + ")", Toast.LENGTH_SHORT).show();
                              } else {
                                   Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.waypointnotloadedmessage), Toast.LENGTH_SHORT).show();
                              }
                       } catch (Exception ex) {
                              Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.waypointnotloadedmessage), Toast.LENGTH_SHORT).show();
                       }
                   }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
           // Shown only from the waypoint_load branch, after the waypoint list was opened.
           final AlertDialog loadWaypointDialog = dialogBuilder.create();   
           
         // 7. Dialog box to save all waypoint list 
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.verify_save_waypoint_list_alert_dialog_message))
                   .setCancelable(false)
                  .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                      
                     public void onClick(final DialogInterface dialog, final int id) {
                          // No result is checked, so the saved message follows whenever
                          // exportWaypoints returns normally.
                          Waypoint.exportWaypoints();
                          
                          Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.waypointlistsavemessage), Toast.LENGTH_SHORT).show();
                      
	                       dialog.cancel();
                   
                     }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
           // Opened by the waypoint_save click listener, with any exception from show ignored.
           final AlertDialog saveWaypointListDialog = dialogBuilder.create(); 
           
         // 8. Dialog box to verify wipe waypoint 
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.verify_delete_all_waypoint_alert_dialog_message))
                   .setCancelable(false)
                  .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                     public void onClick(final DialogInterface dialog, final int id) {
                        
                         //delete all waypoint
                         for (final Iterator<Waypoint> itr = Settings2.dataStore.getAllWaypoints().iterator(); itr.hasNext(); ) {
                              // Each waypoint is deleted by its number rather than by an id, as
                              // the data store call requires.
                              final Waypoint wp = itr.next();
                              Settings2.dataStore.deleteWaypoint(wp.getNumber());
                             
                         }
                         //Notify operation
                         Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.waypointdeleteallmessage), Toast.LENGTH_SHORT).show();
                      
                         dialog.cancel();
                      
                      }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
            // Opened by the waypoint_delete_all click listener.
            final AlertDialog deleteAllWaypointsDialog = dialogBuilder.create();
            
//******Listener to reflect preference changes
	        changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {      
				// Runs for each write that changes a key in the default preferences while it is
				// registered, including writes this listener makes through commit. Those nested
				// calls re-enter here with the rewritten key. Keys that match no branch fall
				// through with no effect.
				public  void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
					Float i1, i2, i3;
					// settings is the same default preferences object the listener is registered
					// on. The branches read values through it rather than through prefs.
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				    // Each alarm checkbox returns early when Settings2.alarmsMuted is set.
				    // Otherwise the checkbox is handed to Settings2.requestFeatureActivation.
				    if (key.equals("anchor_alarm")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference anch_alarmPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("anchor_alarm");
							Settings2.requestFeatureActivation(PreferencesActivity.this, anch_alarmPref); //try to activate anchor alarm
						} else if (key.equals("depth_alarm")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference depth_alarmPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("depth_alarm");	
							Settings2.requestFeatureActivation(PreferencesActivity.this, depth_alarmPref); //try to activate depth alarm
						} else if (key.equals("wind_alarm")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference wind_alarmPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("wind_alarm");	
							Settings2.requestFeatureActivation(PreferencesActivity.this, wind_alarmPref); //try to activate wind alarm
						} else if (key.equals("ais_alarm")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference ais_alarmPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("ais_alarm");	
							Settings2.requestFeatureActivation(PreferencesActivity.this, ais_alarmPref); //try to activate ais alarm
						}  else if (key.equals("lost_data_alarm")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference lost_data_alarmPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("lost_data_alarm");
							Settings2.requestFeatureActivation(PreferencesActivity.this, lost_data_alarmPref); //try to activate lost data message alarm
						} else if (key.equals("switch_alarms")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference switch_alarmsPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("switch_alarms");	
							Settings2.requestFeatureActivation(PreferencesActivity.this, switch_alarmsPref); //try to activate switch lost  alarm			
						} else if (key.equals("tank_alarms")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference tank_alarmsPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("tank_alarms");	
							Settings2.requestFeatureActivation(PreferencesActivity.this, tank_alarmsPref); //try to activate tank alarm	
						} else if (key.equals("messages_ok")) {
							// With alarmsMuted false, the request goes to
							// requestFeatureActivation. Otherwise the state tested is
							// Settings2.messagesOk, not the checkbox just written. When it is off
							// and no number is stored (null or blank), the no-number dialog
							// appears. When it is off with a number, the SMS dialog appears. When
							// it is already on, the flag is cleared and the SMS notification
							// cancelled.
							CheckBoxPreference messages_okPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("messages_ok");
							if (!Settings2.alarmsMuted) {
								Settings2.requestFeatureActivation(PreferencesActivity.this, messages_okPref); //try to enable messages
							} else  if (!Settings2.messagesOk && ((Settings2.messagesNumber == null) || (Settings2.messagesNumber.trim().length() == 0))) {
								SmsData.showNoPhoneNumberDialog(PreferencesActivity.this, messages_okPref);
							} else if (!Settings2.messagesOk) {
								SmsData.showSmsDialog(PreferencesActivity.this, messages_okPref);
							} else {
								//Disable message
								Settings2.messagesOk  = false;		
								 Notifications.cancelSmsNotification(getApplicationContext());  
							}
						} else if (key.equals("use_mean_cogsog_seconds")) {
							// Only the summary changes here; the seconds value is not copied into
							// Settings2 by this listener.
							PreferencesActivity.this.updateCogSogSummary();
						} else if (key.equals("nmea0183_2000_device")) {
							// update nmea state
							PreferencesActivity.this.updateNmeaDeviceSummary();
						} else if (key.equals("language_selection")) {
							        // The summary updates first. The exit dialog appears only
							        // after the user opened the language list, and not while the
							        // activity is finishing.
							        PreferencesActivity.this.updateLanguageSummary();
									if (PreferencesActivity.this.isFinishing()) {
										return;
									}
									if (languageSelectionOpened) {
										try {
											// Any exception from show() is swallowed, so a dialog
											// that cannot be shown is skipped without an error.
											exitDialog.show();
										} catch (final Exception ex) {
										}
									} 
						} else if (key.equals("track_active")) {
							//Delete track display
							 if (settings.getBoolean("track_active", false)) return;
							 // Only switching tracking off does anything: turning it on returns on
							 // the line above, while turning it off clears trackActive and the
							 // active route.
							 Settings2.trackActive = false;
							 Settings2.activeRoute = null;
						} else if (key.equals("track_load")) {
							//Call track verification dialog box
							 if (Settings2.alarmsMuted) {
										// With alarmsMuted set, the chosen name is stored even
										// when no dialog follows, for example for the single space
										// onDestroy writes. The load dialog is offered only after
										// the track list was opened.
										loadedTrackName = settings.getString("track_load", " ");
										if (isFinishing()) {
											return;
										}
										if (trackLoadOpened) {
											try {
												loadTrackDialog.show();
											} catch (final Exception ex) {
											}
										}
							 } else {
							    // With alarmsMuted false, requestFeatureActivation gets a null
							    // preference and the chosen name is not recorded.
							    Settings2.requestFeatureActivation(PreferencesActivity.this, null);
								return;
							 }
						} else if (key.equals("track_interval") || key.equals("track_max_point_viewed")) {
							 
							   //Read track_max_point_viewed
							    settings.edit();
								try {					
									 // Handles both track keys together, and the interval needs no
									 // parsing here because updateTrackSummaries reads it from
									 // storage.
									 Settings2.trackMaxPoints = Integer.parseInt(settings.getString("track_max_point_viewed","1000"));
								} catch (Exception ex) {
									// Text that does not parse, such as "abc", is replaced by the
									// current Settings2.trackMaxPoints. The replacement parses on
									// the next pass.
									final SharedPreferences.Editor editor = settings.edit();
									editor.putString("track_max_point_viewed", Integer.valueOf(Settings2.trackMaxPoints).toString());
									editor.commit();
								}
								
								//Verify correct value 
								if (Settings2.trackMaxPoints > 5000) {
									 // A value above 5000 is capped and written back. For example,
									 // "9000" becomes "5000", and the rewrite re-enters this
									 // branch once more with a value that is now in range.
									 Settings2.trackMaxPoints = 5000;
									 final SharedPreferences.Editor editor = settings.edit();
									 editor.putString("track_max_point_viewed", Integer.valueOf(Settings2.trackMaxPoints).toString());
									 editor.commit(); 
								} else if (Settings2.trackMaxPoints < 1) {
										 // A value below 1, such as "0" or "-3", becomes "1" in
										 // Settings2 and in storage.
										 Settings2.trackMaxPoints = 1;
										 final SharedPreferences.Editor editor = settings.edit();
										 editor.putString("track_max_point_viewed", Integer.valueOf(Settings2.trackMaxPoints).toString());
										 editor.commit();
								}
							    // The summaries run after any clamping, so they show the corrected
							    // text.
							    PreferencesActivity.this.updateTrackSummaries();
						} else if (key.equals("waypoint_load")) {
							//Call waypoint verification dialog box
							loadedWaypointName = settings.getString("waypoint_load", " ");
							// As for tracks, the name is recorded first, and the dialog appears
							// only after the user opened the waypoint list.
							if (isFinishing()) {
								return;
							}
							if (waypointLoadOpened) {
								try {
									loadWaypointDialog.show();
								} catch (final Exception ex) {
								}
							}
						} else if (key.equals("depth_units")) {
							    //Read active depth value
							    Settings2.depthUnits = Integer.parseInt(settings.getString("depth_units", "1"));
							    // Modify depth stored value and save in preferences with current depth unit
							    final SharedPreferences.Editor editor = settings.edit();
							    // Update shallow_depth_alarm_distance distance
								i1 = UnitConverter.convertDepth(Double.valueOf(Settings2.shallowDepthAlarmDistanceConverted.doubleValue())).floatValue();
									//Update deep_depth_alarm_distance distance
								i2 = UnitConverter.convertDepth(Double.valueOf(Settings2.deepDepthAlarmDistanceConverted.doubleValue())).floatValue();
								//Update anchor_alarm_distance distance
								i3 = UnitConverter.convertDepth(Double.valueOf(Settings2.anchorAlarmDistanceConverted.doubleValue())).floatValue();							
								//Store in variable
								Settings2.shallowDepthAlarmDistance = i1;
								// The three stored texts are rewritten as convertDepth of their
								// Converted values under the new depthUnits, while the Converted
								// values stay as they were. Each changed putString re-enters this
								// listener under its own key, and that branch recomputes the
								// Converted field from the new text with depthFromDisplay.
								Settings2.deepDepthAlarmDistance = i2;
								Settings2.anchorAlarmDistance = i3;
								//Store in setting preference
								editor.putString("shallow_depth_alarm_distance", i1.toString());
								editor.putString("deep_depth_alarm_distance", i2.toString());
								editor.putString("anchor_alarm_distance", i3.toString());
									
								// commit runs those nested passes before the summaries below are
								// refreshed.
								editor.commit();
								
								// Change label
								PreferencesActivity.this.updateUnitSummaries();
								PreferencesActivity.this.updateAlarmSummaries();
								// After the unit subscreen has been opened, the activity finishes
								// and starts again with its own intent, so the whole hierarchy is
								// rebuilt with the new labels. That triggers onDestroy's full
								// reload of this instance.
								if (unitPreferencesOpened) {
									final Intent i = getIntent();
									PreferencesActivity.this.finish();
									PreferencesActivity.this.startActivity(i);
								 }	
						} else if (key.equals("distance_units")) {
							//Read active distance value
							Settings2.distanceUnits = Integer.parseInt(settings.getString("distance_units", "1"));
							// Modify distance stored values and save in preferences with current distance unit
						    final SharedPreferences.Editor editor = settings.edit();
						  // Update target ais distance alarm
						    i1 = UnitConverter.convertRange(Double.valueOf(Settings2.dangerousTargetAisAlarmDistanceConverted.doubleValue())).floatValue();
						    // Update target cpa ais distance alarm
						    i2 = UnitConverter.convertRange(Double.valueOf(Settings2.dangerousTargetAisCpaAlarmDistanceConverted.doubleValue())).floatValue();	
						    							
						    //Store variable
						    Settings2.dangerousTargetAisAlarmDistance = i1;
						    // Only the two AIS distances depend on distance_units. Their texts are
						    // rewritten from the Converted values, and those writes re-enter the
						    // listener under the AIS keys.
						    Settings2.dangerousTargetAisCpaAlarmDistance = i2;
						   	
						    //Store preferences
						    editor.putString("dangerous_target_ais_alarm_distance", i1.toString());
						    editor.putString("dangerous_target_ais_cpa_alarm_distance", i2.toString());
													
							// The AIS alarm summaries are refreshed by the nested passes this
							// commit triggers, because each of those passes calls
							// updateAlarmSummaries.
							editor.commit();
							
							 // Change label
							PreferencesActivity.this.updateUnitSummaries();
							if (unitPreferencesOpened) {
								final Intent i = getIntent();
								PreferencesActivity.this.finish();
								PreferencesActivity.this.startActivity(i);
							 }									
				    } else if (key.equals("speed_units")) {
							        // Speed has no dependent stored values, so only the code and
							        // the summaries change before the optional restart.
							        Settings2.speedUnits  = Integer.parseInt(settings.getString("speed_units", "1"));
							        PreferencesActivity.this.updateUnitSummaries();
							        if (unitPreferencesOpened) {
							 	    final Intent i = getIntent();
							 	    PreferencesActivity.this.finish();
							 	    PreferencesActivity.this.startActivity(i);
						        }			
				    } else if (key.equals("wind_speed_units")) {
							    //Read active wind speed
							    Settings2.windSpeedUnits  = Integer.parseInt(settings.getString("wind_speed_units", "1"));
							    //Update max wind speed alarm
							    final SharedPreferences.Editor editor = settings.edit();
							  	// The wind speeds are kept as Double and written back with Double
							  	// toString, unlike the depth values, which pass through Float.
							  	Double d1 = UnitConverter.convertWindSpeed(Settings2.maxWindAlarmSpeedConverted);
							  	Double d2 = UnitConverter.convertWindSpeed(Settings2.minWindAlarmSpeedConverted);
							  	Settings2.maxWindAlarmSpeed = d1;
							  	Settings2.minWindAlarmSpeed = d2;
							  	editor.putString("max_wind_alarm_speed", d1.toString());
							  	editor.putString("min_wind_alarm_speed", d2.toString());		
							    editor.commit();   
							    // Change label
								PreferencesActivity.this.updateUnitSummaries();
								 if (unitPreferencesOpened) {
									 	final Intent i = getIntent();
									 	PreferencesActivity.this.finish();
									 	PreferencesActivity.this.startActivity(i);
							      }	
						 } else if (key.equals("capacity_units")) {
							        // Capacity has no dependent stored values either, so this
							        // branch only updates the code, the summaries and the optional
							        // restart.
							        Settings2.capacityUnits = Integer.parseInt(settings.getString("capacity_units", "1"));
							        PreferencesActivity.this.updateUnitSummaries();
							        if (unitPreferencesOpened) {
							 	    final Intent i = getIntent();
							 	    PreferencesActivity.this.finish();
							 	    PreferencesActivity.this.startActivity(i);
						        }	
						 } else if (key.equals("temperature_units")) {
							  // The summaries run before the engine limits are rewritten. The
							  // rewrites then re-enter the watertemp branch, which reparses all
							  // ten texts with temperatureFromDisplay and updates the gauges.
							  Settings2.temperatureUnits = Integer.parseInt(settings.getString("temperature_units", "1"));
							  PreferencesActivity.this.updateUnitSummaries();
							  final SharedPreferences.Editor editor = settings.edit();
							  //Edit temperature
							  //CoolantTemperatureGauge
							  Engine.watertempGaugeMinDisplay = UnitConverter.convertTemperature(Engine.watertempMin);
							  // The gauge limits shown to the user are recomputed from
							  // Engine.watertempMin and watertempMax under the new temperature
							  // code.
							  Engine.watertempGaugeMaxDisplay = UnitConverter.convertTemperature(Engine.watertempMax);				   
							  editor.putString("watertemp_gauge_min_value", Engine.watertempGaugeMinDisplay.toString());
							  editor.putString("watertemp_gauge_max_value", Engine.watertempGaugeMaxDisplay.toString());
							  // Band 1, the green band, is stored in its Default fields and
							  // written under the green keys.
							  Engine.watertempBand1DefaultMin = UnitConverter.convertTemperature(Engine.watertempBand1Min);
							  Engine.watertempBand1DefaultMax = UnitConverter.convertTemperature(Engine.watertempBand1Max);
							  editor.putString("watertemp_green_scale_low", Engine.watertempBand1DefaultMin.toString());
							  editor.putString("watertemp_green_scale_high", Engine.watertempBand1DefaultMax.toString());
							  // Band 0 is the blue band. It is converted and written the same way
							  // as the others.
							  Engine.watertempBand0DefaultMin = UnitConverter.convertTemperature(Engine.watertempBand0Min);
							  Engine.watertempBand0DefaultMax = UnitConverter.convertTemperature(Engine.watertempBand0Max);
							  editor.putString("watertemp_blue_scale_low", Engine.watertempBand0DefaultMin.toString());
							  editor.putString("watertemp_blue_scale_high", Engine.watertempBand0DefaultMax.toString());
							  Engine.watertempBand2DefaultMin = UnitConverter.convertTemperature(Engine.watertempBand2Min);
							  Engine.watertempBand2DefaultMax = UnitConverter.convertTemperature(Engine.watertempBand2Max);
							  editor.putString("watertemp_red1_scale_low", Engine.watertempBand2DefaultMin.toString());
							  editor.putString("watertemp_red1_scale_high", Engine.watertempBand2DefaultMax.toString());
							  Engine.watertempBand3DefaultMin = UnitConverter.convertTemperature(Engine.watertempBand3Min);
							  Engine.watertempBand3DefaultMax = UnitConverter.convertTemperature(Engine.watertempBand3Max);
							  editor.putString("watertemp_red2_scale_low", Engine.watertempBand3DefaultMin.toString());
							  editor.putString("watertemp_red2_scale_high", Engine.watertempBand3DefaultMax.toString());
							  
							  // One commit stores all ten texts, after which each changed key
							  // fires the listener in turn.
							  editor.commit();
							  
							  if (unitPreferencesOpened) {
							 	    final Intent i = getIntent();
							 	    PreferencesActivity.this.finish();
							 	    PreferencesActivity.this.startActivity(i);
						      }	
						 } else if (key.equals("pressure_units")) {
							    // The pressure branch follows the temperature pattern with eight
							    // keys. The oil pressure branch below reparses them with
							    // pressureFromDisplay.
							    Settings2.pressureUnits = Integer.parseInt(settings.getString("pressure_units", "1"));
							    PreferencesActivity.this.updateUnitSummaries();
							    final SharedPreferences.Editor editor = settings.edit();
							  //Edit pressure
							    //OilPressureGauge
							    Engine.oilPressureGaugeMinDisplay = UnitConverter.convertPressure(Engine.oilPressureMin);
							    // The gauge range is converted from the stored limits held in
							    // Engine, not from the old texts.
							    Engine.oilPressureGaugeMaxDisplay = UnitConverter.convertPressure(Engine.oilPressureMax);
							    editor.putString("oilpressure_gauge_min_value", Engine.oilPressureGaugeMinDisplay.toString());
							    editor.putString("oilpressure_gauge_max_value", Engine.oilPressureGaugeMaxDisplay.toString());
							    Engine.oilBand1DefaultMin = UnitConverter.convertPressure(Engine.oilBand1Min);
							    Engine.oilBand1DefaultMax = UnitConverter.convertPressure(Engine.oilBand1Max);
							    editor.putString("oilpressure_green_scale_low", Engine.oilBand1DefaultMin.toString());
							    editor.putString("oilpressure_green_scale_high", Engine.oilBand1DefaultMax.toString());
							    Engine.oilBand2DefaultMin = UnitConverter.convertPressure(Engine.oilBand2Min);
							    Engine.oilBand2DefaultMax = UnitConverter.convertPressure(Engine.oilBand2Max);
							    editor.putString("oilpressure_red1_scale_low", Engine.oilBand2DefaultMin.toString());
							    editor.putString("oilpressure_red1_scale_high", Engine.oilBand2DefaultMax.toString());
							    Engine.oilBand3DefaultMin = UnitConverter.convertPressure(Engine.oilBand3Min);
							    Engine.oilBand3DefaultMax = UnitConverter.convertPressure(Engine.oilBand3Max);
							    editor.putString("oilpressure_red2_scale_low", Engine.oilBand3DefaultMin.toString());
							    editor.putString("oilpressure_red2_scale_high", Engine.oilBand3DefaultMax.toString());
							    
							    // The commit re-enters the oilpressure branch for each changed key
							    // before the optional restart.
							    editor.commit(); 
							    
							  if (unitPreferencesOpened) {
							 	    final Intent i = getIntent();
							 	    PreferencesActivity.this.finish();
							 	    PreferencesActivity.this.startActivity(i);
						      }	
						 } else if (key.equals("shallow_depth_alarm_distance")) {
							 // The text is parsed as a Float and converted back with
							 // depthFromDisplay. The default "3" applies only when the key is
							 // missing.
							 Settings2.shallowDepthAlarmDistanceConverted = UnitConverter.depthFromDisplay(Float.valueOf(settings.getString("shallow_depth_alarm_distance", "3")).doubleValue()).floatValue();					           
							 PreferencesActivity.this.updateAlarmSummaries();
						 } else if (key.equals("deep_depth_alarm_distance")) {
							 // The deep limit follows the same path, with a default of "5".
							 Settings2.deepDepthAlarmDistanceConverted = UnitConverter.depthFromDisplay(Float.valueOf(settings.getString("deep_depth_alarm_distance", "5")).doubleValue()).floatValue();		
							 PreferencesActivity.this.updateAlarmSummaries();
						 } else if (key.equals("anchor_alarm_distance")) {
							 // The anchor distance goes through the same depth conversion, with a
							 // default of "15".
							 Settings2.anchorAlarmDistanceConverted = UnitConverter.depthFromDisplay(Float.valueOf(settings.getString("anchor_alarm_distance", "15")).doubleValue()).floatValue();
							 //Reset anchor alarm
							 Settings2.anchorAlarmDistanceM = Settings2.anchorAlarmDistanceConverted;  
							 // Both the current and the last anchor alarm distances take the new
							 // value, so the alarm starts again from this distance.
							 Settings2.lastAnchorAlarmDistanceM = Settings2.anchorAlarmDistanceConverted;
							 // The alarm time is reset to now in epoch milliseconds, and the timer
							 // is marked as not running.
							 Settings2.anchorAlarmTimeMs = Calendar.getInstance().getTimeInMillis();
							 Settings2.anchorAlarmTimerRunning = false;
							 PreferencesActivity.this.updateAlarmSummaries();
						 } else if (key.equals("max_wind_alarm_speed")) {
						   	 // Wind speeds are parsed as Double and go through
						   	 // windSpeedFromDisplay, with defaults of "25" for the maximum and
						   	 // "10" for the minimum.
						   	 Settings2.maxWindAlarmSpeedConverted = UnitConverter.windSpeedFromDisplay(Double.parseDouble(settings.getString("max_wind_alarm_speed", "25")));
						   	 PreferencesActivity.this.updateAlarmSummaries();
						  } else if (key.equals("min_wind_alarm_speed")) {
							  Settings2.minWindAlarmSpeedConverted = UnitConverter.windSpeedFromDisplay(Double.parseDouble(settings.getString("min_wind_alarm_speed", "10")));
							  PreferencesActivity.this.updateAlarmSummaries();
						  } else if (key.equals("dangerous_target_ais_alarm_distance")) {
							 // The AIS distance is parsed as Float, widened to Double for
							 // distanceFromDisplay and narrowed back to float.
							 Settings2.dangerousTargetAisAlarmDistanceConverted = UnitConverter.distanceFromDisplay(Double.valueOf(Float.valueOf(settings.getString("dangerous_target_ais_alarm_distance", "5")).doubleValue())).floatValue(); 
							 PreferencesActivity.this.updateAlarmSummaries();
						  } else if (key.equals("dangerous_target_ais_cpa_alarm_distance")) {
							 Settings2.dangerousTargetAisCpaAlarmDistanceConverted = UnitConverter.distanceFromDisplay(Double.valueOf(Float.valueOf(settings.getString("dangerous_target_ais_cpa_alarm_distance", "5")).doubleValue())).floatValue();  
							 PreferencesActivity.this.updateAlarmSummaries();
						  } else if (key.equals("dangerous_target_ais_cpa_alarm_time")) {
							 // The CPA time is a whole number with a default of "30", parsed with
							 // Integer.parseInt.
							 Settings2.dangerousTargetAisCpaAlarmTime = Integer.parseInt(settings.getString("dangerous_target_ais_cpa_alarm_time", "30"));  
							 PreferencesActivity.this.updateAlarmSummaries();
		
						} else if (key.equals("ip_port") || (key.equals("unicast_connection")) || (key.equals("multicast_connection")) || 
								(key.equals("multicast_address"))|| (key.equals("tcp_connection")) || (key.equals("tcp_server_address")) ||
								(key.equals("simulation_connection")) || (key.equals("simulation_filename"))) {
		     //Verify connection type
							
								if ((key.equals("unicast_connection")) || (key.equals("multicast_connection")) || (key.equals("tcp_connection"))) {
									 // Turning on one of unicast, multicast or tcp turns the other
									 // two off, both in storage and on any visible checkbox, so
									 // this path leaves at most one of them on. Turning one off
									 // changes nothing else. The false writes re-enter the
									 // listener, where the getBoolean checks find false and
									 // cascade no further.
									 final SharedPreferences.Editor editor = settings.edit();
									if (key.equals("unicast_connection")) {
										// The true default in each getBoolean matters only if the
										// key has vanished, since the key was just written.
										if (settings.getBoolean("unicast_connection", true)) {
											editor.putBoolean("multicast_connection", false);
											CheckBoxPreference p = (CheckBoxPreference) findPreference("multicast_connection");
									        if (p != null)  p.setChecked(false);
									        editor.putBoolean("tcp_connection", false);
									        p = (CheckBoxPreference) findPreference("tcp_connection");
									        if (p != null)  p.setChecked(false);
										}
									} else if (key.equals("multicast_connection")) {
										if (settings.getBoolean("multicast_connection", true)) {
											editor.putBoolean("unicast_connection", false);
											CheckBoxPreference p = (CheckBoxPreference) findPreference("unicast_connection");
									        if (p != null)  p.setChecked(false);
									        editor.putBoolean("tcp_connection", false);
									        p = (CheckBoxPreference) findPreference("tcp_connection");
									        if (p != null)  p.setChecked(false);
										}
									   } else  if (key.equals("tcp_connection")) {
											if (settings.getBoolean("tcp_connection", true)) {
												editor.putBoolean("unicast_connection", false);
												CheckBoxPreference p = (CheckBoxPreference) findPreference("unicast_connection");
										        if (p != null)  p.setChecked(false);
										        editor.putBoolean("multicast_connection", false);
										        p = (CheckBoxPreference) findPreference("multicast_connection");
										        if (p != null)  p.setChecked(false);
											}
									   }   
									// The commit happens before the reload below, so
									// reloadConnectionPreferences reads the corrected three-way
									// choice.
									editor.commit();
								}
				//Activate connection
								Settings2.reloadConnectionPreferences(PreferencesActivity.this);
								// Any change to these connection keys sets readerRestart after the
								// connection settings are reloaded.
								Settings2.readerRestart = true;								
								
								// The summaries come after the reload, so they show the Settings2
								// values just loaded.
								PreferencesActivity.this.updateConnectionSummaries();
								// Simulation changes return before the exit dialog. Only a new
								// simulation file sets restartSimulation.
								if (key.equals("simulation_filename") || key.equals("simulation_connection")) {
									// restartSimulation is set only for a new file; a
									// simulation_connection change sets readerRestart again.
									if (key.equals("simulation_filename")) {
									     Settings2.restartSimulation = true;   
									} else {
										Settings2.readerRestart = true;																			
									}
									return;
								} 
								
								// The other connection keys offer the exit dialog, but only after
								// the connection subscreen was opened and not while finishing.
								if (isFinishing()) {
									return;
								}
								if (connectionOpened) {
									try {
										exitDialog.show();
									} catch (final Exception ex) {
									}
								}	
							
	    } else if (key.equals("navigation_log_connection")) {
	    	// With alarmsMuted set, checking the box asks NavigationLog to confirm and unchecking
	    	// closes the log file. Otherwise requestFeatureActivation gets the checkbox.
	    	if (Settings2.alarmsMuted) {
					if (settings.getBoolean("navigation_log_connection", false) == true) {
							NavigationLog.showConfirmationDialog(PreferencesActivity.this, PreferencesActivity.this );
					} else {
							NavigationLog.closeLogFile();
					}
	    	} else {
	    	     CheckBoxPreference nav_logPref = (CheckBoxPreference) findPreference("navigation_log_connection");	
				 Settings2.requestFeatureActivation(PreferencesActivity.this, nav_logPref); //try to activate NavigationLog
			}
	    } else if (key.equals("seawiforwarding")) {
	    	// With alarmsMuted set, the forwarding switch only reloads the connection preferences;
	    	// otherwise the checkbox goes to requestFeatureActivation.
	    	if (Settings2.alarmsMuted) {
				Settings2.reloadConnectionPreferences(PreferencesActivity.this);
				return;
			}
	    	CheckBoxPreference forward_connectionPref = (CheckBoxPreference) findPreference("seawiforwarding");	
			Settings2.requestFeatureActivation(PreferencesActivity.this, forward_connectionPref); //try to activate seawi forwarding
	    } else if (key.equals("seawiforwarding_address") || key.equals("seawiforwarding_port")) {
	    		// An address or port edit reloads the connection settings first, so the forwarding
	    		// summaries show the loaded values.
	    		Settings2.reloadConnectionPreferences(PreferencesActivity.this);
	    		PreferencesActivity.this.updateForwardingSummaries(); 
	    } else if (key.equals("internalgps")) {
	    	// Flips the Settings2 flag instead of reading the checkbox, so the two stay in step
	    	// only if every change to this key passes here exactly once.
	    	Settings2.internalGps = (!Settings2.internalGps) ? true: false; //invert value
	    	//Notify to restart
	    	if (Settings2.gpsProviderEnabled || isFinishing()) {
				return;
			}
	    	
			// The GPS dialog appears only when no GPS provider is enabled, the activity is not
			// finishing, and the NMEA subscreen was opened.
			if (nmeaPreferencesOpened) {
				try {
					gpsDialog.show();
				} catch (final Exception ex) {
				}
			}
	    	
	    } else if (key.equals("first_max_chart_limit") || key.equals("first_max_chart") || key.equals("second_max_chart_limit") || key.equals("second_max_chart") || key.equals("third_max_chart_limit") || key.equals("third_max_chart")) {
	    	
			// Any of the six chart limit keys offers the exit dialog, without checking which
			// subscreen was opened.
			if (!(isFinishing())) {
				try {
					exitDialog.show();
				} catch (final Exception ex) {
				}
			}
	    	
	    } else if (key.equals("anchor_alarm_ringtone")) {
	    	// The literal "DEFAULT_RINGTONE_URI" is used only when the key is absent.
	    	// ringtoneTitle then parses it like any other URI, and an empty title results if
	    	// nothing matches.
	    	Settings2.anchorAlarmRingtone = settings.getString("anchor_alarm_ringtone", "DEFAULT_RINGTONE_URI");
	    	PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("deep_depth_alarm_ringtone")) {
		    // Each ringtone branch copies the new URI into its Settings2 field and then redraws
		    // all alarm summaries.
		    Settings2.deepDepthAlarmRingtone = settings.getString("deep_depth_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("shallow_depth_alarm_ringtone")) {
		    Settings2.shallowDepthAlarmRingtone = settings.getString("shallow_depth_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("max_wind_alarm_ringtone")) {
		    Settings2.maxWindAlarmRingtone = settings.getString("max_wind_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("min_wind_alarm_ringtone")) {
		   	Settings2.minWindAlarmRingtone = settings.getString("min_wind_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		   	PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("lost_target_ais_alarm_ringtone")) {
		    // The lost target, dangerous target, CPA, SAR and lost data ringtones follow the same
		    // pattern with their own fields.
		    Settings2.lostTargetAisAlarmRingtone = settings.getString("lost_target_ais_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("dangerous_target_ais_alarm_ringtone")) {
		    Settings2.dangerousTargetAisAlarmRingtone = settings.getString("dangerous_target_ais_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("dangerous_target_ais_cpa_alarm_ringtone")) {
		    Settings2.dangerousTargetAisCpaAlarmRingtone = settings.getString("dangerous_target_ais_cpa_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("sar_msg_ais_alarm_ringtone")) {
	    	Settings2.sarMsgAisAlarmRingtone = settings.getString("sar_msg_ais_alarm_ringtone", "DEFAULT_RINGTONE_URI");
	    	PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("lost_data_alarm_ringtone")) {
		    Settings2.lostDataAlarmRingtone = settings.getString("lost_data_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		} else if (key.equals("elapsed_time_between_engines") || key.equals("engine1_name") || key.equals("engine1_rpm_instance") || key.equals("engine1_watertemperature_instance") 
				    || key.equals("engine1_oilpressure_instance") || key.equals("engine1_alternator_instance") || key.equals("engine1_fuelrate_instance")
			        || key.equals("engine2_name") || key.equals("engine2_rpm_instance") || key.equals("engine2_watertemperature_instance") 
					|| key.equals("engine2_oilpressure_instance") || key.equals("engine2_alternator_instance") || key.equals("engine2_fuelrate_instance")) {
		    
		        //Reload engine settings
			    Settings2.reloadEnginePreferences(PreferencesActivity.this);
			    // Any engine name or instance key reloads all engine settings from storage before
			    // the summaries are redrawn.
			    PreferencesActivity.this.updateEngineSummaries();
		    
		    } else if (key.equals("rpm_gauge_min_value") || key.equals("rpm_gauge_max_value") 
			    || key.equals("rpm_green_scale_low") || key.equals("rpm_green_scale_high")
			    || key.equals("rpm_red1_scale_low") || key.equals("rpm_red1_scale_high")
			    || key.equals("rpm_red2_scale_low") || key.equals("rpm_red2_scale_high")) {
				 // All eight rpm values are reparsed from storage whenever any one of them
				 // changes, so the Engine fields match the stored texts. Defaults apply to missing
				 // keys; on a fresh install that gives a gauge from 0 to 5000 with the green band
				 // from 800 to 3000.
				 Engine.rpmMin = Integer.parseInt(settings.getString("rpm_gauge_min_value", "0"));
				 Engine.rpmMax = Integer.parseInt(settings.getString("rpm_gauge_max_value", "5000"));
				 Engine.rpmBand1Min = Integer.parseInt(settings.getString("rpm_green_scale_low", "800"));
				 Engine.rpmBand1Max = Integer.parseInt(settings.getString("rpm_green_scale_high", "3000"));
				 Engine.rpmBand2Min = Integer.parseInt(settings.getString("rpm_red1_scale_low", "0"));
				 Engine.rpmBand2Max = Integer.parseInt(settings.getString("rpm_red1_scale_high", "800"));
				 Engine.rpmBand3Min = Integer.parseInt(settings.getString("rpm_red2_scale_low", "3500"));
				 Engine.rpmBand3Max = Integer.parseInt(settings.getString("rpm_red2_scale_high", "5000"));
				 
				 // updateGauges runs after every field is set, so it sees a consistent set of
				 // limits.
				 Engine.updateGauges();
				 PreferencesActivity.this.updateEngineSummaries();
			     
		    } else if (key.equals("watertemp_gauge_min_value") || key.equals("watertemp_gauge_max_value")
			    || key.equals("watertemp_green_scale_low") || key.equals("watertemp_green_scale_high")
			    || key.equals("watertemp_blue_scale_low") || key.equals("watertemp_blue_scale_high")
			    || key.equals("watertemp_red1_scale_low") || key.equals("watertemp_red1_scale_high")
			    || key.equals("watertemp_red2_scale_low") || key.equals("watertemp_red2_scale_high")) {
				 // Water temperature texts are parsed as float and turned back with
				 // temperatureFromDisplay. The default band 0 runs from 50 to 55 and band 1 from
				 // 55 to 95.
				 Engine.watertempMin = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_gauge_min_value", "30")));
				 Engine.watertempMax = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_gauge_max_value", "120")));
				 Engine.watertempBand1Min = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_green_scale_low", "55")));
				 Engine.watertempBand1Max = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_green_scale_high", "95")));
				 Engine.watertempBand0Min = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_blue_scale_low", "50")));
				 Engine.watertempBand0Max = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_blue_scale_high", "55")));
				 Engine.watertempBand2Min = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_red1_scale_low", "95")));
				 Engine.watertempBand2Max = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_red1_scale_high", "100")));
				 Engine.watertempBand3Min = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_red2_scale_low", "95")));
				 Engine.watertempBand3Max = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_red2_scale_high", "100")));
				 
				 Engine.updateGauges();
				 PreferencesActivity.this.updateEngineSummaries();
					
		    } else if (key.equals("oilpressure_gauge_min_value") || key.equals("oilpressure_gauge_max_value") 
			    || key.equals("oilpressure_green_scale_low") || key.equals("oilpressure_green_scale_high")
			    || key.equals("oilpressure_red1_scale_low") || key.equals("oilpressure_red1_scale_high")
			    || key.equals("oilpressure_red2_scale_low") || key.equals("oilpressure_red2_scale_high")) {
		    	 // Oil pressure texts go through pressureFromDisplay. With the defaults the gauge
		    	 // runs from 250 to 550, with band 1 from 355 to 450.
		    	 Engine.oilPressureMin = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_gauge_min_value", "250")));
		    	 Engine.oilPressureMax = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_gauge_max_value", "550")));
				 Engine.oilBand1Min = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_green_scale_low", "355")));
				 Engine.oilBand1Max = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_green_scale_high", "450")));
				 Engine.oilBand2Min = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_red1_scale_low", "250")));
				 Engine.oilBand2Max = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_red1_scale_high", "350")));
				 Engine.oilBand3Min = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_red2_scale_low", "450")));
				 Engine.oilBand3Max = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_red2_scale_high", "550")));
				 
				 Engine.updateGauges();
				 PreferencesActivity.this.updateEngineSummaries();
					 
		    } else if (key.equals("totalfuel_green_scale_low") || key.equals("totalfuel_green_scale_high")
			    || key.equals("totalfuel_red1_scale_low") || key.equals("totalfuel_red1_scale_high")
			    || key.equals("totalfuel_red2_scale_low") || key.equals("totalfuel_red2_scale_high")) {
			    		// Fuel bands are plain percentages with no unit conversion. The defaults
			    		// give 15 to 100 for band 1, 0 to 15 for band 2 and 85 to 100 for band 3.
			    		Engine.fuelBand1Min = Float.parseFloat(settings.getString("totalfuel_green_scale_low", "15"));
						Engine.fuelBand1Max = Float.parseFloat(settings.getString("totalfuel_green_scale_high", "100"));
						Engine.fuelBand2Min = Float.parseFloat(settings.getString("totalfuel_red1_scale_low", "0"));
						Engine.fuelBand2Max = Float.parseFloat(settings.getString("totalfuel_red1_scale_high", "15"));
						Engine.fuelBand3Min = Float.parseFloat(settings.getString("totalfuel_red2_scale_low", "85"));
						Engine.fuelBand3Max = Float.parseFloat(settings.getString("totalfuel_red2_scale_high", "100"));
						
						Engine.updateGauges();
						PreferencesActivity.this.updateEngineSummaries();
					 
		    } else  if (key.equals("altpotential_gauge_min_value") || key.equals("altpotential_gauge_max_value") 
			    || key.equals("altpotential_green_scale_low") || key.equals("altpotential_green_scale_high")
			    || key.equals("altpotential_red1_scale_low") || key.equals("altpotential_red1_scale_high")
			    || key.equals("altpotential_red2_scale_low") || key.equals("altpotential_red2_scale_high")) {
		    		// Alternator values are parsed as volts with no conversion. The defaults put
		    		// band 1 between 11.5 and 14.5.
		    		Engine.alternatorMin = Float.parseFloat(settings.getString("altpotential_gauge_min_value", "9.5"));
		    		Engine.alternatorMax = Float.parseFloat(settings.getString("altpotential_gauge_max_value", "11.5"));
		    		Engine.alternatorBand1Min = Float.parseFloat(settings.getString("altpotential_green_scale_low", "11.5"));
		    		Engine.alternatorBand1Max = Float.parseFloat(settings.getString("altpotential_green_scale_high", "14.5"));
		    		Engine.alternatorBand2Min = Float.parseFloat(settings.getString("altpotential_red1_scale_low", "9.5"));
					Engine.alternatorBand2Max = Float.parseFloat(settings.getString("altpotential_red1_scale_high", "11.5"));
		    		Engine.alternatorBand3Min = Float.parseFloat(settings.getString("altpotential_red2_scale_low", "14.5"));
					Engine.alternatorBand3Max = Float.parseFloat(settings.getString("altpotential_red2_scale_high", "16.5"));
					
					// As with the other gauges, updateGauges follows the parsing, and the
					// summaries are redrawn afterwards.
					Engine.updateGauges();
					PreferencesActivity.this.updateEngineSummaries();
					
			} else if (key.equals("firstswitchbank_instance") || key.equals("firstswitchbank_name") || key.equals("firstswitchbank_lostdata_interval") || key.equals("firstswitchbank_lostdata_alarm_ringtone")
						|| key.equals("firstswitchbank_0_switch_name") || key.equals("firstswitchbank_0_switch_interval") || key.equals("firstswitchbank_0_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_1_switch_name") || key.equals("firstswitchbank_1_switch_interval") || key.equals("firstswitchbank_1_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_2_switch_name") || key.equals("firstswitchbank_2_switch_interval") || key.equals("firstswitchbank_2_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_3_switch_name") || key.equals("firstswitchbank_3_switch_interval") || key.equals("firstswitchbank_3_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_4_switch_name") || key.equals("firstswitchbank_4_switch_interval") || key.equals("firstswitchbank_4_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_5_switch_name") || key.equals("firstswitchbank_5_switch_interval") || key.equals("firstswitchbank_5_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_6_switch_name") || key.equals("firstswitchbank_6_switch_interval") || key.equals("firstswitchbank_6_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_7_switch_name") || key.equals("firstswitchbank_7_switch_interval") || key.equals("firstswitchbank_7_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_instance") || key.equals("secondswitchbank_name") || key.equals("secondswitchbank_lostdata_interval") || key.equals("secondswitchbank_lostdata_alarm_ringtone") 
						|| key.equals("secondswitchbank_0_switch_name") || key.equals("secondswitchbank_0_switch_interval") || key.equals("secondswitchbank_0_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_1_switch_name") || key.equals("secondswitchbank_1_switch_interval") || key.equals("secondswitchbank_1_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_2_switch_name") || key.equals("secondswitchbank_2_switch_interval") || key.equals("secondswitchbank_2_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_3_switch_name") || key.equals("secondswitchbank_3_switch_interval") || key.equals("secondswitchbank_3_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_4_switch_name") || key.equals("secondswitchbank_4_switch_interval") || key.equals("secondswitchbank_4_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_5_switch_name") || key.equals("secondswitchbank_5_switch_interval") || key.equals("secondswitchbank_5_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_6_switch_name") || key.equals("secondswitchbank_6_switch_interval") || key.equals("secondswitchbank_6_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_7_switch_name") || key.equals("secondswitchbank_7_switch_interval") || key.equals("secondswitchbank_7_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_instance") || key.equals("thirdswitchbank_name") || key.equals("thirdswitchbank_lostdata_interval") || key.equals("thirdswitchbank_lostdata_alarm_ringtone")
						|| key.equals("thirdswitchbank_0_switch_name") || key.equals("thirdswitchbank_0_switch_interval") || key.equals("thirdswitchbank_0_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_1_switch_name") || key.equals("thirdswitchbank_1_switch_interval") || key.equals("thirdswitchbank_1_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_2_switch_name") || key.equals("thirdswitchbank_2_switch_interval") || key.equals("thirdswitchbank_2_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_3_switch_name") || key.equals("thirdswitchbank_3_switch_interval") || key.equals("thirdswitchbank_3_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_4_switch_name") || key.equals("thirdswitchbank_4_switch_interval") || key.equals("thirdswitchbank_4_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_5_switch_name") || key.equals("thirdswitchbank_5_switch_interval") || key.equals("thirdswitchbank_5_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_6_switch_name") || key.equals("thirdswitchbank_6_switch_interval") || key.equals("thirdswitchbank_6_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_7_switch_name") || key.equals("thirdswitchbank_7_switch_interval") || key.equals("thirdswitchbank_7_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_instance") || key.equals("fourthswitchbank_name") || key.equals("fourthswitchbank_lostdata_interval") || key.equals("fourthswitchbank_lostdata_alarm_ringtone")
						|| key.equals("fourthswitchbank_0_switch_name") || key.equals("fourthswitchbank_0_switch_interval") || key.equals("fourthswitchbank_0_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_1_switch_name") || key.equals("fourthswitchbank_1_switch_interval") || key.equals("fourthswitchbank_1_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_2_switch_name") || key.equals("fourthswitchbank_2_switch_interval") || key.equals("fourthswitchbank_2_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_3_switch_name") || key.equals("fourthswitchbank_3_switch_interval") || key.equals("fourthswitchbank_3_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_4_switch_name") || key.equals("fourthswitchbank_4_switch_interval") || key.equals("fourthswitchbank_4_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_5_switch_name") || key.equals("fourthswitchbank_5_switch_interval") || key.equals("fourthswitchbank_5_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_6_switch_name") || key.equals("fourthswitchbank_6_switch_interval") || key.equals("fourthswitchbank_6_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_7_switch_name") || key.equals("fourthswitchbank_7_switch_interval") || key.equals("fourthswitchbank_7_switch_alarm_ringtone")) {
					//Update switch bank settings
					Settings2.reloadSwitchBankPreferences(PreferencesActivity.this);
					// Any of the switch bank keys reloads all four banks from storage before the
					// summaries read SwitchBank.banks.
					PreferencesActivity.this.updateSwitchBankSummaries();
			} else if (key.equals("tank0_instance") || key.equals("tank0_name") || key.equals("tank0_type") || key.equals("tank0_threshold") || key.equals("tank0_interval") || key.equals("tank0_alarm_ringtone")
						|| key.equals("tank1_instance") || key.equals("tank1_name") || key.equals("tank1_type") || key.equals("tank1_threshold") || key.equals("tank1_interval") || key.equals("tank1_alarm_ringtone")
						|| key.equals("tank2_instance") || key.equals("tank2_name") || key.equals("tank2_type") || key.equals("tank2_threshold") || key.equals("tank2_interval") || key.equals("tank2_alarm_ringtone")
						|| key.equals("tank3_instance") || key.equals("tank3_name") || key.equals("tank3_type") || key.equals("tank3_threshold") || key.equals("tank3_interval") || key.equals("tank3_alarm_ringtone")
						|| key.equals("tank4_instance") || key.equals("tank4_name") || key.equals("tank4_type") || key.equals("tank4_threshold") || key.equals("tank4_interval") || key.equals("tank4_alarm_ringtone")
						|| key.equals("tank5_instance") || key.equals("tank5_name") || key.equals("tank5_type") || key.equals("tank5_threshold") || key.equals("tank5_interval") || key.equals("tank5_alarm_ringtone")
						|| key.equals("tank6_instance") || key.equals("tank6_name") || key.equals("tank6_type") || key.equals("tank6_threshold") || key.equals("tank6_interval") || key.equals("tank6_alarm_ringtone")
						|| key.equals("tank7_instance") || key.equals("tank7_name") || key.equals("tank7_type") || key.equals("tank7_threshold") || key.equals("tank7_interval") || key.equals("tank7_alarm_ringtone")) {
					//Update tank settings
					Settings2.reloadTankPreferences(PreferencesActivity.this);
				    // Any tank key reloads all tanks before the summaries read TankBank.tanks. The
				    // tankN_screen keys are not in the list, because they are subscreens.
				    PreferencesActivity.this.updateTankSummaries();
			} else if (key.equals("sailview_labeltextsize") || key.equals("sailview_datatextsize") || key.equals("sailview_unittextsize") 
						|| key.equals("statistics_labeltextsize") || key.equals("statistics_datatextsize")
				        || key.equals("aisview_labeltextsize") || key.equals("aisview_datatextsize") || key.equals("aisview_unittextsize") || key.equals("aisview_gaugedatatextsize")
						|| key.equals("biganchorview_labeltextsize") || key.equals("biganchorview_datatextsize") || key.equals("biganchorview_unittextsize")
						|| key.equals("smallanchorview_labeltextsize") || key.equals("smallanchorview_datatextsize") || key.equals("smallanchorview_unittextsize")
						|| key.equals("bigaisitemview_labeltextsize") || key.equals("bigaisitemview_datatextsize") || key.equals("bigaisitemview_unittextsize")
						|| key.equals("smallaisitemview_labeltextsize") || key.equals("smallaisitemview_datatextsize") || key.equals("smallaisitemview_unittextsize")) {
					
					// Update text size
					PreferencesActivity.this.updateTextSizeSummaries();
					
			} else if (key.equals("messages_number") || key.equals("periodic_messages_time") || key.equals("message_number_set")|| key.equals("max_message_number")) {
					//Update message configuration
					
				 Settings2.reloadMessagePreferences(PreferencesActivity.this);
				 // Picking a message number set also resets selectedIndex to 0 after the reload.
				 if (key.equals("message_number_set")) Settings2.selectedIndex = 0;
				 PreferencesActivity.this.updateMessageSummaries();
				 // A new period sets restartPeriodicTimer after the summaries are updated.
				 if (key.equals("periodic_messages_time")) Settings2.restartPeriodicTimer = true;
				 
			}

		}
				                 
	   };   
	
	//Load our OnSharedPreferenceChangeListener
	PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(changeListener);
	    
	//Get our preferences from preferences.xml
	addPreferencesFromResource(R.xml.preferences);
	
	//Enable home navigation and set action bar background
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
         getActionBar().setBackgroundDrawable(new ColorDrawable(Settings2.blackColor));
    }
	
    // Entries and values are both bare file names from Settings2.simLogDir, so the stored choice
    // is a name, not a path. When the directory is missing, File.listFiles returns null and the
    // list keeps what the XML defined.
    final ListPreference simfile = (ListPreference) findPreference("simulation_filename");
    if (simfile != null) {
        final File directory = new File(Settings2.simLogDir);
        final File[] files = directory.listFiles();
        //Create values
        if (directory.listFiles() != null) {
        	 // Create the array of Strings
             String[] entries = new String[directory.listFiles().length];
             String[] entryValues = new String[directory.listFiles().length];
             for (int i=0; i < directory.listFiles().length; i++) {
                entries[i] = files[i].getName();
                entryValues[i] = files[i].getName();
             }
             simfile.setEntries(entries);
             simfile.setEntryValues(entryValues);
         }
      }
	
    // The track list is filled the same way from Settings2.tracksDir. A pick stores the file name
    // that loadTrack later receives through loadedTrackName.
    final ListPreference loadfile = (ListPreference) findPreference("track_load");
    if (loadfile != null) {
        final File directory1 = new File(Settings2.tracksDir);
        final File[] files1 = directory1.listFiles();
        //Create values
        if (directory1.listFiles() != null) {
        	 // Create the array of Strings
             String[] entries1 = new String[directory1.listFiles().length];
             String[] entryValues1 = new String[directory1.listFiles().length];
             for (int i1=0; i1 < directory1.listFiles().length; i1++) {
                entries1[i1] = files1[i1].getName();
                entryValues1[i1] = files1[i1].getName();
             }
             loadfile.setEntries(entries1);
             loadfile.setEntryValues(entryValues1);
         }
      }
    
    //Populate waypoint choice
    final ListPreference loadfilewpt = (ListPreference) findPreference("waypoint_load");
    // The waypoint list uses Settings2.waypointsDir, and importWaypoints later receives the chosen
    // name.
    if (loadfilewpt != null) {
        final File directory2 = new File(Settings2.waypointsDir);
        final File[] files = directory2.listFiles();
        //Create values
        if (directory2.listFiles() != null) {
        	 // Create the array of Strings
             String[] entries1 = new String[directory2.listFiles().length];
             String[] entryValues1 = new String[directory2.listFiles().length];
             for (int i=0; i < directory2.listFiles().length; i++) {
                entries1[i] = files[i].getName();
                entryValues1[i] = files[i].getName();
             }
             loadfilewpt.setEntries(entries1);
             loadfilewpt.setEntryValues(entryValues1);
         }
      }
    
    
    
    //Load unit 
    UnitConverter.loadUnits(this);
    
    //Init labels
    disableAlarmPreferences();
    // UnitConverter.loadUnits runs before these, so the alarm and engine summaries convert with
    // the stored units.
    updateUnitSummaries();
    updateLanguageSummary();
    updateNmeaDeviceSummary();
    updateCogSogSummary();
    updateAlarmSummaries();
    updateTextSizeSummaries();
    updateMessageSummaries();
    updateConnectionSummaries();
    updateForwardingSummaries();
    updateTrackSummaries();   
    updateEngineSummaries();
    updateSwitchBankSummaries();
	updateTankSummaries(); 
	
	//Test message listener
	final PreferenceScreen prefMessageScreen = (PreferenceScreen) findPreference("send_test_message");
	// Sends only when messagesNumber is non-null and either messagesOk is set or the number is not
	// blank. For example, a number of "   " with messagesOk false shows the no-number dialog
	// instead. Returning true marks the click as handled.
	prefMessageScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(final Preference preference) {
				//Verify if number is set
				if ((Settings2.messagesNumber != null) && (Settings2.messagesOk  || (Settings2.messagesNumber.trim().length() != 0))) {
				     //Call send procedure
				     SmsData.showSendTestSmsDialog(PreferencesActivity.this);			
				} else {
					     //Provide information
					     SmsData.showNoPhoneNumberDialog(PreferencesActivity.this, null);
			    }
					return true;
				}
	//End inner class
	});	
	
	//SET METHODS FOR UNIT PREFERENCES SUBSCREEN Listener
	   final PreferenceScreen unitpreferencesScreen = (PreferenceScreen) findPreference("unit_preferences");
	   // Returning false lets the default handling open the subscreen. The flag it sets makes
	   // later unit changes restart the activity.
	   unitpreferencesScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	          public boolean onPreferenceClick(final Preference preference) {
	        	       unitPreferencesOpened = true;
	                   return false;
	        }
	//End inner class
	   });
	   
	//SET METHODS FOR CONNECTION PREFERENCES SUBSCREEN Listener
	   final PreferenceScreen connectionpreferencesScreen = (PreferenceScreen) findPreference("connection_preferences");
	   // Opening the connection subscreen enables the exit dialog for later connection changes.
	   connectionpreferencesScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	          public boolean onPreferenceClick(final Preference preference) {
	        	  	   connectionOpened = true;
	                   return false;
	        }
	//End inner class
	   });
	   
	//SET METHODS FOR LANGUAGE SELECTION Listener
	   final ListPreference pexit_bttn = (ListPreference) findPreference("language_selection");
	   // Opening the language list enables the exit dialog for the next language change.
	   pexit_bttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	          public boolean onPreferenceClick(final Preference preference) {
	        	       languageSelectionOpened = true;
	                   return false;
	        }
	//End inner class
	  });
	   
	//SET METHODS FOR NMEA PREFERENCES SUBSCREEN Listener
	   final PreferenceScreen nmeopbttn = (PreferenceScreen) findPreference("nmea_preferences");
	   // Opening the NMEA subscreen allows the GPS dialog after an internalgps change.
	   nmeopbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	          public boolean onPreferenceClick(final Preference preference) {
	        	       nmeaPreferencesOpened = true;
	                   return false;
	        }
	//End inner class
	  });
	   	   
	//SET METHODS FOR LOAD SAVED TRACK Listener
	  final ListPreference pload_tk_bttn = (ListPreference) findPreference("track_load");
	  // Returning false still opens the list. The flag lets the next track_load change show the
	  // load dialog.
	  pload_tk_bttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	          public boolean onPreferenceClick(final Preference preference) {
	        	       trackLoadOpened = true;
	                   return false;
	        }
	//End inner class
	  });
	  
	//INVOKE WAYPOINT LOAD PICKER Listener
		   final ListPreference pwpbttn = (ListPreference) findPreference("waypoint_load");
		   // As for tracks, this flag gates the waypoint load dialog.
		   pwpbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		          public boolean onPreferenceClick(final Preference preference) {
		        	  	   waypointLoadOpened = true;
		                   return false;
		        }
		//End inner class
		   });
	   
	 //SET METHODS FOR SAVE ALL WAYPOINTS Listener
		   final PreferenceScreen swptbttn = (PreferenceScreen) findPreference("waypoint_save");
		   // The save dialog is shown before any export, and Yes performs it.
		   swptbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		          public boolean onPreferenceClick(final Preference preference) {
		        	  	  try {
					    	   saveWaypointListDialog.show();
					       } catch (final Exception ex) {
					       }
		                   return false;
		        }
		//End inner class
		   });
	   
	   
	 //SET METHODS FOR DELETE ALL WAYPOINTS Listener
		   final PreferenceScreen dwptbttn = (PreferenceScreen) findPreference("waypoint_delete_all");
		   // The delete-all dialog asks first, and the waypoints are deleted only on Yes.
		   dwptbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		          public boolean onPreferenceClick(final Preference preference) {
		        	  	  try {
					    	   deleteAllWaypointsDialog.show();
					       } catch (final Exception ex) {
					       }
		                   return false;
		        }
		//End inner class
		   });
		   
		//SET METHODS FOR DELETE ALL TRACKS Listener
		   final PreferenceScreen dtktbttn = (PreferenceScreen) findPreference("track_delete_all");
		   // Delete-all for tracks is gated like the alarm checkboxes: with alarmsMuted false, the
		   // request goes to requestFeatureActivation and no dialog appears.
		   dtktbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				          public boolean onPreferenceClick(final Preference preference) {
				        	  	  
									if (!Settings2.alarmsMuted) {
										Settings2.requestFeatureActivation(PreferencesActivity.this, null);
									} else {
										try {
											deleteAllTracksDialog.show();
										} catch (final Exception ex) {
										}
									}
									return false;
				        }
							//End inner class
						});
		   
		   
		 //SET METHODS FOR RESTORE DEFAULT PREFERENCES Listener
		   final PreferenceScreen defprefbttn = (PreferenceScreen) findPreference("restore_defaults_preferences");
		   // Opening the restore-defaults entry only shows the confirmation dialog; its Yes button
		   // does the restore and finishes.
		   defprefbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		          public boolean onPreferenceClick(final Preference preference) {
		        	  	  try {
		        	  		defaultValuesDialog.show();
					       } catch (final Exception ex) {
					       }
		                   return false;
		        }
		//End inner class
		   });
		
}

	// Every Settings2 group is reloaded from storage, so the in-memory values match what was saved
	// whichever keys the listener handled.
	@Override
		public void onDestroy() {
		    super.onDestroy();	
		    Settings2.reloadGeneralPreferences(this);
		    Settings2.reloadAlarmPreferences(this);
		    Settings2.reloadEnginePreferences(this);
		    Settings2.reloadSwitchBankPreferences(this);
		    Settings2.reloadTankPreferences(this);
		    Settings2.reloadViewPreferences(this);
		    Settings2.reloadConnectionPreferences(this);
		    Settings2.reloadTrackPreferences(this);
		    Settings2.reloadMessagePreferences(this);
		    Settings2.reloadChartPreferences(this);  
		    Settings2.reloadAisPreferences(this);
		    Settings2.reloadNmeaPreferences(this);
		    
			 // RESET Track load preferences
		    SharedPreferences settings0 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            settings0.edit(); 
            SharedPreferences.Editor editor0 = settings0.edit();
            // changeListener is only unregistered at the end of onDestroy, so it
            // still sees this write. That is why the track_load and waypoint_load branches check
            // isFinishing before showing a dialog.
            editor0.putString("track_load", " ");
            editor0.commit();
            
            SharedPreferences settings5 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            settings0.edit(); 
            SharedPreferences.Editor editor5 = settings5.edit();
            // Both load keys are blank again, so the next time this screen opens no earlier file
            // is still selected.
            editor5.putString("waypoint_load", " ");
            editor5.commit();
		    
		    // Settings2.notified is set before the listener is unregistered.
		    Settings2.notified = true;
		    // Unregistering last means the listener sees the two writes above; their branches
		    // return on isFinishing before showing a dialog.
		    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(changeListener);
		   
		}
	
		// Back clears initialized and preferencesActive before the default handling closes the
		// activity, so onStop skips restoring the foreground notification.
		@Override
		public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		  
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		       initialized = false;
		       Settings2.preferencesActive = false;
		    }
		    return super.onKeyDown(keyCode, event);
		}
		
		// Returns true for every item, so no menu item reaches the superclass. Only home acts,
		// ending the screen the same way as Back.
		@Override
		public boolean onOptionsItemSelected(final MenuItem item)
        {
                switch (item.getItemId())
                {
                case android.R.id.home:
                	initialized = false;
	            	Settings2.preferencesActive = false;
                    PreferencesActivity.this.finish();
                }
                return true;
        }
	 
		// The stored language is applied again on each resume, as in onCreate, and "def" keeps the
		// current locale.
		@Override
		public void onResume() {
		    super.onResume();
		
		    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    settings.getString("language_selection", "def");
		    String lang = settings.getString("language_selection", "def");
		    if (!lang.equals("def")) {
		        Locale locale = new Locale(lang);
		        Locale.setDefault(locale);
		        Configuration config = new Configuration();
		        config.locale = locale;
		        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		    }
		
		   // preferencesActive stays true until Back or home clears it.
		   Settings2.preferencesActive = true;
		  
		   initialized = true;
		   
		   // The notification gets false while this screen is in front, and true again from onStop
		   // unless Back or home ran first.
		   Notifications.updateForegroundNotification(getApplicationContext(), Boolean.valueOf(false));
		}
		
		@Override
		public void onStop() {
			super.onStop();

			// initialized is false only after Back or home, so a plain stop, such as switching
			// apps, restores the notification.
			if (initialized) {
				Notifications.updateForegroundNotification(getApplicationContext(), Boolean.valueOf(true));
			}
		}
}
