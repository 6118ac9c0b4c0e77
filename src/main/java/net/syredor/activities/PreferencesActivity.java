package net.syredor.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import java.text.DecimalFormat;
import net.syredor.adapters.UnitConverter;
import net.syredor.chart.Settings2;

/**
 * PreferenceActivity and its findPreference lookups are deprecated platform APIs, so deprecation
 * warnings are silenced for the whole class.
 */
@SuppressWarnings({ "deprecation" })
public class PreferencesActivity extends PreferenceActivity {

	SharedPreferences.OnSharedPreferenceChangeListener changeListener;

	private final String className = "net.syredor.activities.PreferencesActivity";
	
	Boolean connectionOpened;
	
	String loadedWaypointName;
	
	String loadedTrackName;
		
	private boolean initialized = true;
	
	AlertDialog.Builder dialogBuilder;
	
	Boolean stateChanged;
	Boolean stateSaved;
	Boolean stateRestored;
	Boolean stateLoaded;
	Boolean stateApplied;
		
	// Obtain the title of one ringtone from its URI
	private String ringtoneTitle(String auxFresh1) {
		Uri auxUri1 = Uri.parse(auxFresh1);
		Ringtone auxRingtone1 = RingtoneManager.getRingtone(this, auxUri1);
		// RingtoneManager.getRingtone returns null when the URI cannot be resolved to a playable
		// sound, so the title falls back to an empty summary instead of throwing.
		String auxTitle1 = "";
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
		if (!Settings2.alarmsEnabled) {
			((CheckBoxPreference) findPreference("messages_ok")).setChecked(false);
		}
	}
	
	// Sets the summary of each unit list from the numeric codes held in Settings2. A list missing
	// from the screen is skipped, and a code with no case leaves its summary unchanged.
	private void updateUnitSummaries() {
		// Depth units
		ListPreference list = (ListPreference) findPreference("depth_units");
		if (list != null) {
			// 1 is meters and 2 is feet; wind speed, capacity and pressure below also accept a
			// third code.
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
	
	// Fills in the track interval and point-limit summaries from the default shared preferences
	// rather than from Settings2.
	private void updateTrackSummaries() {
		// Track interval
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// When the key has never been stored, code 11 is assumed, which the switch below shows as
		// the 0.01 nm interval.
		String auxInterval = prefs.getString("track_interval", "11");

		ListPreference list = (ListPreference) findPreference("track_interval");
		if (list != null) {
			// A value that does not parse stays 0, which matches no case, so the summary is left
			// as it was.
			int auxIntervalInt = 0;
			try {
				auxIntervalInt = Integer.parseInt(auxInterval);
			} catch (Exception ex) {
			}
			// Codes 1 to 8 are time intervals and codes 9 to 17 are distance intervals in nautical
			// miles; any other code leaves the summary unchanged.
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
	
	// Shows the name of the stored language code, where "def" means the default language.
	private void updateLanguageSummary() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String auxLang = prefs.getString("language_selection", "def");
		ListPreference list = (ListPreference) findPreference("language_selection");
		if (list != null) {
			// Only these codes get a summary; any other stored code leaves the existing summary
			// unchanged.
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
	
	private void updateNmeaSummary() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// When the key has never been stored, "dmk" is assumed. Unknown values leave the summary
		// unchanged.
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
	
	// Shows the averaging window for COG and SOG as a whole number of seconds.
	private void updateCogSogSummary() {
		String auxSeconds = getApplicationContext().getResources().getString(
				R.string.second_label);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String auxSetting = prefs.getString("use_mean_cogsog_seconds", "10");
		// If parsing fails, 10 is shown instead of the raw text. The parsed value is shown, so a
		// stored "010" appears as "10" followed by the seconds label.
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
	
	// Shows each alarm threshold converted to the current display unit, next to that unit's label,
	// and each alarm sound by its title. Values come from Settings2, so these summaries reflect
	// whatever Settings2 holds at the moment of the call.
	private void updateAlarmSummaries() {
		String auxMinutes = getApplicationContext().getResources().getString(
				R.string.minute_label);
		// One fixed decimal with grouping in the default locale, so 1234.56 shows as "1,234.6" in
		// an English locale and 0.04 shows as "0.0".
		String auxDigits = "#,##0.0";
		DecimalFormat df = new DecimalFormat(auxDigits);
		// Anchor alarm distance
		EditTextPreference aux2 = (EditTextPreference) findPreference("anchor_alarm_distance");
		if (aux2 != null) {
			// The anchor distance is converted and labelled with the depth unit, in the same way
			// as the depth thresholds below.
			aux2.setSummary(df
					.format(UnitConverter.convertDepth(Double.valueOf(Settings2.anchorAlarmDistanceConverted.doubleValue()))) + " " + UnitConverter.getDepthUnitLabel());
		}
		// Anchor alarm ringtone
		RingtonePreference auxRp = (RingtonePreference) findPreference("anchor_alarm_ringtone");
		if (auxRp != null) {
			// Each ringtone summary shows an empty title when the stored sound cannot be resolved.
			auxRp.setSummary(ringtoneTitle(Settings2.anchorAlarmRingtone));
		}
		// Shallow depth alarm distance
		aux2 = (EditTextPreference) findPreference("shallow_depth_alarm_distance");
		if (aux2 != null) {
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
		// Both AIS distances use the range conversion and label, not the depth ones.
		if (aux2 != null) {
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
			// The CPA time is shown unformatted, with the minutes label, and is not unit
			// converted.
			aux2.setSummary(Settings2.dangerousTargetAisCpaAlarmTime.toString() + " " + auxMinutes);
		}
		// AIS dangerous target ringtone in CPA alarm
		auxRp = (RingtonePreference) findPreference("dangerous_target_ais_cpa_alarm_ringtone");
		if (auxRp != null) {
			auxRp.setSummary(ringtoneTitle(Settings2.dangerousTargetAisCpaAlarmRingtone));
		}
		// AIS lost target ringtone
		auxRp = (RingtonePreference) findPreference("lost_target_ais_alarm_ringtone");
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
}
