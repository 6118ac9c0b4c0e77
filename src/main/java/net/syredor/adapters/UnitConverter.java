/*
 * Converts values between the units the program stores them in and the units the user picked, and
 * supplies the matching unit labels and settings-dialog texts. Each public method reads one static
 * unit code from Settings2 and switches on it. Code 1 keeps the stored unit, and codes 2 and 3
 * pick an alternative. Label getters read strings through the static context, which must be
 * assigned before any of them runs. Read methods pull raw readings from NavigationData and convert
 * them for display, the FromDisplay methods undo a conversion so user input goes back to the
 * stored unit, and loadUnits rewrites preference dialog messages to match the current units.
 */
package net.syredor.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import net.syredor.activities.R;
import net.syredor.chart.NavigationData;
import net.syredor.chart.Settings2;

public class UnitConverter {
	/**
	 * Shared by every label getter; if it is still null when one of them runs, the getResources
	 * call throws NullPointerException.
	 */
	public static Context context;

	/**
	 * One nautical mile is 1.852 km, so this also turns knots into km/h; 10 gives 18.52. The Float
	 * is unboxed, so a null argument throws NullPointerException, and the float-times-double
	 * product is boxed as a Double.
	 */
	private static Double nmToKm(Float nmValue) {
		
		return nmValue * 1.852;
	}
	/**
	 * Inverse of nmToKm: 18.52 divided by 1.852 gives 10.
	 */
	private static Double kmToNm(Float kmValue) {
		
		return kmValue / 1.852;
	}
	
	/**
	 * Multiplies by metres per nautical mile, then divides by 3600 seconds per hour, turning knots
	 * into metres per second; with nauticalMileMeters at 1852, 10 knots gives 18520 / 3600, about
	 * 5.14.
	 */
	private static Double perHourToPerSecond(Float nmPerHourValue) {

		return (nmPerHourValue * Settings2.nauticalMileMeters)/ 3600.0;
	}
	
	/**
	 * Inverse of perHourToPerSecond; with nauticalMileMeters at 1852, 5.14 m/s gives 5.14 * 3600 /
	 * 1852, about 10 knots.
	 */
	public static Double toPerHour(Float nmPerSecondValue) {
		return (nmPerSecondValue * 3600.0) / Settings2.nauticalMileMeters;
	}	

	/**
	 * 20 °C gives 20 * 1.8 + 32 = 68 °F.
	 */
	private static Double celsiusToFahrenheit(Float cValue) {

		return (cValue * 1.8) + 32.0;
	}
	
	private static Double fahrenheitToCelsius(Float fValue) {

		// The constant is 5/9, so 68 °F gives (68 - 32) * 5/9 = 20 °C, undoing
		// celsiusToFahrenheit.
		return (fValue - 32.0f) * 0.5555555555555556;
	}	
	
	private static Double metresToFeet(Float metres) {
		
		// 10 m gives 32.8083 ft; feetToMetres divides by the same factor, so the pair round-trips
		// up to float rounding.
		return metres * 3.28083;
	}
	
	private static Double feetToMetres(Float feet) {
		
		return feet / 3.28083;
	}
	
	private static Double psiToKpa(Float psi) {
		
		// 30 psi gives about 206.84 kPa.
		return psi * 6.89475729;
	}
	
	private static Double psiToBar(Float psi) {
		
		// The factor is the kPa factor divided by 100, since 1 bar is 100 kPa; 30 psi gives about
		// 2.068 bar.
		return psi * 0.0689475729;
	}
	
	private static Double kpaToPsi(Float kpa) {
		
		// Divides by the same factor psiToKpa multiplies by, so 206.84 kPa returns about 30 psi.
		return kpa / 6.89475729;
	}
	
	private static Double barToPsi(Float bar) {
		
		// 2.068 bar divided by 0.0689475729 returns about 30 psi.
		return bar / 0.0689475729;
	}
	
	/**
	 * All-float arithmetic, so the result stays a Float; 100 litres gives about 26.42 US gallons.
	 */
	private static Float litersToGallons(Float liters) {
		
		return liters / 3.7854118f;
	}
	
	private static Float litersToImperialGallons(Float liters) {
		
		// 100 litres divided by 4.546092 gives about 22.00 imperial gallons.
		return liters / 4.546092f;
	}

	public static String getDepthUnitLabel() {
		
		String m = context.getResources().getString(R.string.m_unit_label);
		String f = context.getResources().getString(R.string.feet_unit_label);
						
		// Code 1 gives metres and code 2 gives feet; any other code drops out of the switch and
		// also returns metres.
		switch (Settings2.depthUnits) {
		case 1:
			return m;
		case 2:
			return f;
		}
		
		return m;
	}
	
	public static String getSpeedUnitLabel() {
		
		String kt = context.getResources().getString(R.string.kt_unit_label);
		String kmh = context.getResources().getString(R.string.kmh_unit_label);
						
		// Speed labels have only two choices, knots and km/h; any code other than 2 ends in knots.
		switch (Settings2.speedUnits) {
		case 1:
			return kt;
		case 2:
			return kmh;
		}
		
		return kt;		
	}
	
	public static String getWindSpeedUnitLabel() {
		
		String kt = context.getResources().getString(R.string.kt_unit_label);
		String kmh = context.getResources().getString(R.string.kmh_unit_label);
		String ms = context.getResources().getString(R.string.ms_unit_label);
						
		// Code 3 selects metres per second; codes outside 1 to 3 fall back to knots, as code 1
		// does.
		switch (Settings2.windSpeedUnits) {
		case 1:
			return kt;
		case 2:
			return kmh;
		case 3:
			return ms;
		}
		
		return kt;		
	}	
	
	public static String getRangeUnitLabel() {
		
		String nm = context.getResources().getString(R.string.nm_unit_label);
		String km = context.getResources().getString(R.string.km_unit_label);
						
		// Code 1 gives nautical miles and code 2 gives kilometres, with nautical miles as the
		// fallback.
		switch (Settings2.distanceUnits) {
		case 1:
			return nm;
		case 2:
			return km;
		}
		
		return nm;		
	}
	
	public static String getVolumeUnitLabel() {
		
		String l = context.getResources().getString(R.string.liter_unit_label);
		String g = context.getResources().getString(R.string.gallon_unit_label);
		String ig = context.getResources().getString(R.string.imperial_gallon_unit_label);
						
		// Uses the same capacity code as getFuelRateUnitLabel, so the volume and fuel-rate labels
		// always switch together.
		switch (Settings2.capacityUnits) {
		case 1:
			return l;
		case 2:
			return g;
		case 3:
			return ig;
		}
		
		return l;		
	}
	
	public static String getFuelRateUnitLabel() {
		
		String l = context.getResources().getString(R.string.liter_hour_unit_label);
		String g = context.getResources().getString(R.string.gallon_hour_unit_label);
		String ig = context.getResources().getString(R.string.imperial_gallon_hour_unit_label);
						
		// Per-hour form of the volume labels, chosen with the same 1 = litres, 2 = gallons, 3 =
		// imperial gallons mapping.
		switch (Settings2.capacityUnits) {
		case 1:
			return l;
		case 2:
			return g;
		case 3:
			return ig;
		}
		
		return l;		
	}
	
	public static String getTemperatureUnitLabel() {
		
		String c = context.getResources().getString(R.string.celsius_unit_label);
		String f = context.getResources().getString(R.string.fahrenheit_unit_label);
						
		switch (Settings2.temperatureUnits) {
		case 1:
			return c;
		case 2:
			return f;
		}
		
		return c;		
	}
	
	
	public static String getRangeFuelUnitLabel() {
		
		String nml = context.getResources().getString(R.string.nm_liter_unit_label);
		String nmg = context.getResources().getString(R.string.nm_gallon_unit_label);
		String nmig = context.getResources().getString(R.string.nm_imperial_gallon_unit_label);	
		String kml = context.getResources().getString(R.string.km_liter_unit_label);
		String kmg = context.getResources().getString(R.string.km_gallon_unit_label);
		String kmig = context.getResources().getString(R.string.km_imperial_gallon_unit_label);				
						
		// The outer switch picks the distance unit and the inner one the capacity unit. Distance 2
		// with capacity 3 gives the km per imperial gallon label. An unknown capacity code falls
		// back to the per-litre label of that distance unit, and an unknown distance code gives
		// the nautical mile per litre label.
		switch (Settings2.distanceUnits) {
		case 1:

			switch (Settings2.capacityUnits) {
			case 1:
				return nml;
			case 2:
				return nmg;
			case 3:
				return nmig;
			}
			
			return nml;
		case 2:
			
			switch (Settings2.capacityUnits) {
			case 1:
				return kml;
			case 2:
				return kmg;
			case 3:
				return kmig;
			}
			
			return kml;
		}
		
		return nml;		
	}		
	
	public static String getPressureUnitLabel() {
		
		String psi = context.getResources().getString(R.string.psi_unit_label);
		String kpa = context.getResources().getString(R.string.kpa_unit_label);
		String bar = context.getResources().getString(R.string.bar_unit_label);
						
		// Code 1 gives psi, 2 kPa and 3 bar, with psi as the fallback.
		switch (Settings2.pressureUnits) {
		case 1:
			return psi;
		case 2:
			return kpa;
		case 3:
			return bar;
		}
		
		return psi;		
	}	
	
	
	
	public static Float getTemperatureValue() {
		
		// The reading under key 2 is treated as Celsius, since only code 2 passes it through
		// celsiusToFahrenheit. The Float cast throws ClassCastException if the stored object is
		// another type, and a null reading is returned as null by code 1 but throws when
		// converted.
		switch (Settings2.temperatureUnits) {
		
		case 1:
			return (Float) NavigationData.getValue(2);
		case 2:
			return celsiusToFahrenheit((Float) NavigationData.getValue(2)).floatValue();
		}
		
		return (Float) NavigationData.getValue(2);
	}
	
	/**
	 * Same mapping as getTemperatureValue but for a Celsius value the caller supplies; 20 under
	 * code 2 gives 68.
	 */
	public static Float convertTemperature(Float cValue) {
		
		switch (Settings2.temperatureUnits) {
		
		case 1:
			return cValue;
		case 2:
			return celsiusToFahrenheit(cValue).floatValue();
		}
		
		return cValue;		
				
	}
	
	/**
	 * Reverse of convertTemperature for input typed in the display unit, so convertTemperature
	 * followed by this returns the original Celsius value up to float rounding.
	 */
	public static Float temperatureFromDisplay(Float fValue) {
		
		switch (Settings2.temperatureUnits) {
		
		case 1:
			return fValue;
		case 2:
			return fahrenheitToCelsius(fValue).floatValue();
		}
		
		return fValue;				
	}	
	
	/**
	 * Takes a primitive float, so there is no null case, and the result is autoboxed. The input is
	 * treated as litres: code 2 gives US gallons and code 3 imperial gallons.
	 */
	public static Float convertVolume(float value) {
		
		switch (Settings2.capacityUnits) {
		case 1:
			return value;
		case 2:
			return litersToGallons(value);
		case 3:
			return litersToImperialGallons(value);			
		}
		return value;
	}
	
	public static Float convertSpeed(Float nmValue) {
		
		// The input is in knots: code 2 gives km/h, code 3 gives metres per second, and other
		// codes return it unchanged.
		switch (Settings2.speedUnits) {
		case 1:
			return nmValue;
		case 2:
			return nmToKm(nmValue).floatValue();
		case 3:
			return perHourToPerSecond(nmValue).floatValue();			
		}
		return nmValue;
	}
	
	/**
	 * Narrows the Double to float before nmToKm, so a km/h result carries only float precision.
	 * Codes other than 2 return the input unchanged.
	 */
	public static Double convertSpeedToDisplay(Double floatValue) {
				
		switch (Settings2.speedUnits) {
		case 1:
			return floatValue;
		case 2:
			return nmToKm(floatValue.floatValue());			
		}
		return floatValue;
	}	
	
	public static Double convertWindSpeed(Double nmValue) {

		// Switches on the wind-speed code, not the boat-speed code, so wind and speed units are
		// chosen separately. The value is narrowed to float before conversion.
		switch (Settings2.windSpeedUnits) {
		case 1:
			return nmValue;
		case 2:
			return nmToKm(nmValue.floatValue());
		case 3:
			return perHourToPerSecond(nmValue.floatValue());			
		}
		return nmValue;
	}	

	// Converts a wind speed in the selected unit back to knots
	public static Double windSpeedFromDisplay(Double windValue) {

		// Under code 2, 18.52 km/h gives 10 knots. Under code 3 the value is read as metres per
		// second and goes through toPerHour, so with nauticalMileMeters at 1852, 5.14 gives about
		// 10.
		switch (Settings2.windSpeedUnits) {
		case 1:
			return windValue;
		case 2:
			return kmToNm(windValue.floatValue());
		case 3:
			return toPerHour(windValue.floatValue());
		}
		return windValue;
	}

	public static Double convertDepth(Double metreValue) {

		// Code 2 turns metres into feet; every other code returns metres unchanged.
		switch (Settings2.depthUnits) {
		case 1:
			return metreValue;
		case 2:
			return metresToFeet(metreValue.floatValue());			
		}
		return metreValue;
	}	
	
	public static Double depthFromDisplay(Double feetValue) {

		// Code 2 turns feet typed by the user back into metres; other codes treat the input as
		// metres already.
		switch (Settings2.depthUnits) {
		case 1:
			return feetValue;
		case 2:
			return feetToMetres(feetValue.floatValue());			
		}
		return feetValue;
	}	
	
	public static Double convertRange(Double metreValue) {

		// The input is in metres. With nauticalMileMeters at 1852, 3704 m gives 2 under code 1 and
		// 3.704 under code 2. Any other code returns raw metres, which is not the same as the code
		// 1 result.
		switch (Settings2.distanceUnits) {
		case 1:
			return metreValue / Settings2.nauticalMileMeters;
		case 2:
			return metreValue / 1000.0;			
		}
		return metreValue;
	}
		
	public static Double distanceFromDisplay(Double rangeValue) {

		// Multiplies by the factor convertRange divides by, so 2 under code 1 gives 3704 m when
		// nauticalMileMeters is 1852.
		switch (Settings2.distanceUnits) {
		case 1:
			return rangeValue * Settings2.nauticalMileMeters;
		case 2:
			return rangeValue * 1000.0;			
		}
		return rangeValue;
	}

	public static Float convertPressure(Float psiValue) {

		// Psi is the stored pressure unit; code 2 gives kPa and code 3 bar.
		switch (Settings2.pressureUnits) {
		case 1:
			return psiValue;
		case 2:
			return psiToKpa(psiValue).floatValue();
		case 3:
			return psiToBar(psiValue).floatValue();	
		}
		return psiValue;
	}
	
	public static Float pressureFromDisplay(Float displayValue) {

		// Undoes convertPressure, so 206.84 typed under code 2 returns about 30 psi.
		switch (Settings2.pressureUnits) {
		case 1:
			return displayValue;
		case 2:
			return kpaToPsi(displayValue).floatValue();
		case 3:
			return barToPsi(displayValue).floatValue();	
		}
		return displayValue;
	}	
	
	/**
	 * Needs the activity's preferences already loaded, because findPreference returns null for a
	 * key it cannot find and the following setDialogMessage call would then throw
	 * NullPointerException. Each block looks up one EditTextPreference by key and sets its dialog
	 * message to the text for the current unit code.
	 */
	public static void loadUnits(PreferenceActivity activity) {
				
		EditTextPreference shallowDepthAlarmDistance = (EditTextPreference)activity.
				findPreference("shallow_depth_alarm_distance");	
		EditTextPreference deepDepthAlarmDistance = (EditTextPreference)activity.
				findPreference("deep_depth_alarm_distance");
		EditTextPreference anchorAlarmDistance = (EditTextPreference)activity.
				findPreference("anchor_alarm_distance");
		
		//Depth dialog messages
		switch(Settings2.depthUnits) {

		case 1:
			


			shallowDepthAlarmDistance.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.shallow_depth_alarm_distance_message_m));

			deepDepthAlarmDistance.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.deep_depth_alarm_distance_message_m));
			
			anchorAlarmDistance.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.anchor_alarm_distance_message_m));			
			break;
			
		case 2:
			
			shallowDepthAlarmDistance.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.shallow_depth_alarm_distance_message_f));

			deepDepthAlarmDistance.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.deep_depth_alarm_distance_message_f));
			
			anchorAlarmDistance.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.anchor_alarm_distance_message_f));			
			break;	
		}
		
		//Range dialog messages
		
		EditTextPreference ltdThreatAlarmDistance = (EditTextPreference)activity.
				findPreference("dangerous_target_ais_alarm_distance");
		
		// Only codes 1 and 2 set this AIS alarm distance message; any other code leaves it
		// untouched.
		switch(Settings2.distanceUnits) {

		case 1:
			

			ltdThreatAlarmDistance.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.dangerous_target_ais_alarm_distance_message_nm));
			break;
			
		case 2:
			
			ltdThreatAlarmDistance.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.dangerous_target_ais_alarm_distance_message_km));
			break;	
		}
		
		
		EditTextPreference ltdThreatAlarmCPADistance = (EditTextPreference)activity.
				findPreference("dangerous_target_ais_cpa_alarm_distance");
		
		// The CPA distance message follows the same distance code as the alarm distance above it.
		switch(Settings2.distanceUnits) {

		case 1:
			
			ltdThreatAlarmCPADistance.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.dangerous_target_ais_cpa_alarm_distance_message_nm));
			break;
			
		case 2:
			
			ltdThreatAlarmCPADistance.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.dangerous_target_ais_cpa_alarm_distance_message_km));
			break;	
		}
		
		//Wind speed dialog messages
		
		EditTextPreference windUnitPreference = (EditTextPreference)activity.
				findPreference("max_wind_alarm_speed");
		
		// The knots text is loaded first and kept for code 1 or any code without a case; only
		// codes 2 and 3 overwrite it.
		String windMessage = activity.getApplicationContext().getResources().
				getString(R.string.max_wind_alarm_speed_message_kt);
		
		switch(Settings2.windSpeedUnits) {

		case 2:
			
			windMessage = activity.getApplicationContext().getResources().
					getString(R.string.max_wind_alarm_speed_message_kmh);			
			break;
		case 3:
			
			windMessage = activity.getApplicationContext().getResources().
					getString(R.string.max_wind_alarm_speed_message_ms);			
			break;	
		}
		
		windUnitPreference.setDialogMessage(windMessage);
		
		// The same variable is reused for the minimum wind alarm preference, following the same
		// default-then-override pattern.
		windUnitPreference = (EditTextPreference)activity.
				findPreference("min_wind_alarm_speed");
		
		windMessage = activity.getApplicationContext().getResources().
				getString(R.string.min_wind_alarm_speed_message_kt);
		
		switch(Settings2.windSpeedUnits) {
		
		case 2:
			
			windMessage = activity.getApplicationContext().getResources().
					getString(R.string.min_wind_alarm_speed_message_kmh);			
			break;
		case 3:
			
			windMessage = activity.getApplicationContext().getResources().
					getString(R.string.min_wind_alarm_speed_message_ms);			
			break;	
		}
		
		windUnitPreference.setDialogMessage(windMessage);
				
		//Water temp dialog messages
		
		EditTextPreference waterTempGaugeMinValue = (EditTextPreference)activity.
				findPreference("watertemp_gauge_min_value");
		
		// The default branch stands first, but Java still matches case 2 first for code 2, so
		// every other code gets the Celsius text. All eight water-temperature fields below follow
		// this rule.
		switch(Settings2.temperatureUnits) {
		
		default:
			
			waterTempGaugeMinValue.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_gauge_min_value_c));			
			break;
		case 2:
			
			waterTempGaugeMinValue.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_gauge_min_value_f));			
			break;	
		}
		
		EditTextPreference waterTempGaugeMaxValue = (EditTextPreference)activity.
				findPreference("watertemp_gauge_max_value");
		
		switch(Settings2.temperatureUnits) {
		
		default:
			
			waterTempGaugeMaxValue.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_gauge_max_value_c));			
			break;
		case 2:
			
			waterTempGaugeMaxValue.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_gauge_max_value_f));			
			break;	
		}		
		
		EditTextPreference waterTempGaugeScalePreference = (EditTextPreference)activity.
				findPreference("watertemp_green_scale_low");
		
		switch(Settings2.temperatureUnits) {
		
		default:
			
			waterTempGaugeScalePreference.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_green_scale_low_message_c));			
			break;
		case 2:
			
			waterTempGaugeScalePreference.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_green_scale_low_message_f));			
			break;	
		}

		EditTextPreference waterTempGaugeScalePreference2 = (EditTextPreference)activity.
				findPreference("watertemp_green_scale_high");
		
		switch(Settings2.temperatureUnits) {
		
		default:
			
			waterTempGaugeScalePreference2.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_green_scale_high_message_c));			
			break;
		case 2:
			
			waterTempGaugeScalePreference2.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_green_scale_high_message_f));			
			break;	
		}		
		
		EditTextPreference waterTempGaugeScalePreference3 = (EditTextPreference)activity.
				findPreference("watertemp_blue_scale_low");
		
		switch(Settings2.temperatureUnits) {
		
		default:
			
			waterTempGaugeScalePreference3.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_blue_scale_low_message_c));			
			break;
		case 2:
			
			waterTempGaugeScalePreference3.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_blue_scale_low_message_f));			
			break;	
		}

		EditTextPreference waterTempGaugeScalePreference4 = (EditTextPreference)activity.
				findPreference("watertemp_blue_scale_high");
		
		switch(Settings2.temperatureUnits) {
		
		default:
			
			waterTempGaugeScalePreference4.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_blue_scale_high_message_c));			
			break;
		case 2:
			
			waterTempGaugeScalePreference4.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_blue_scale_high_message_f));			
			break;	
		}
		
		EditTextPreference waterTempGaugeScalePreference5 = (EditTextPreference)activity.
				findPreference("watertemp_red1_scale_low");
		
		switch(Settings2.temperatureUnits) {
		
		default:
			
			waterTempGaugeScalePreference5.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_red1_scale_low_message_c));			
			break;
		case 2:
			
			waterTempGaugeScalePreference5.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_red1_scale_low_message_f));			
			break;	
		}

		EditTextPreference waterTempGaugeScalePreference6 = (EditTextPreference)activity.
				findPreference("watertemp_red1_scale_high");
		
		switch(Settings2.temperatureUnits) {
		
		default:
			
			waterTempGaugeScalePreference6.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_red1_scale_high_message_c));			
			break;
		case 2:
			
			waterTempGaugeScalePreference6.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_red1_scale_high_message_f));			
			break;	
		}
		
		EditTextPreference waterTempGaugeScalePreference7 = (EditTextPreference)activity.
				findPreference("watertemp_red2_scale_low");
		
		switch(Settings2.temperatureUnits) {
		
		default:
			
			waterTempGaugeScalePreference7.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_red2_scale_low_message_c));			
			break;
		case 2:
			
			waterTempGaugeScalePreference7.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_red2_scale_low_message_f));			
			break;	
		}

		EditTextPreference waterTempGaugeScalePreference8 = (EditTextPreference)activity.
				findPreference("watertemp_red2_scale_high");
		
		switch(Settings2.temperatureUnits) {
		
		default:
			
			waterTempGaugeScalePreference8.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_red2_scale_high_message_c));			
			break;
		case 2:
			
			waterTempGaugeScalePreference8.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.watertemp_red2_scale_high_message_f));			
			break;	
		}
		
		//Oil pressure messages

		EditTextPreference oilPressureGaugeMinValue = (EditTextPreference)activity.
				findPreference("oilpressure_gauge_min_value");
		
		// The default branch gives psi text for code 1 and unknown codes; 2 gives kPa and 3 gives
		// bar. The same mapping repeats for every oil pressure field below.
		switch(Settings2.pressureUnits) {
		
		default:
			
			oilPressureGaugeMinValue.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_gauge_min_value_psi));			
			break;
		case 2:
			
			oilPressureGaugeMinValue.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_gauge_min_value_kpa));			
			break;	
		case 3:
			
			oilPressureGaugeMinValue.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_gauge_min_value_bar));			
			break;			
		}
		
		EditTextPreference oilPressureGaugeMaxValue = (EditTextPreference)activity.
				findPreference("oilpressure_gauge_max_value");
		
		switch(Settings2.pressureUnits) {
		
		default:
			
			oilPressureGaugeMaxValue.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_gauge_max_value_psi));			
			break;
		case 2:
			
			oilPressureGaugeMaxValue.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_gauge_max_value_kpa));			
			break;	
		case 3:
			
			oilPressureGaugeMaxValue.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_gauge_max_value_bar));			
			break;			
		}		
		
		EditTextPreference oilPressureGaugeScalePreference = (EditTextPreference)activity.
				findPreference("oilpressure_green_scale_low");
		
		switch(Settings2.pressureUnits) {
		
		default:
			
			oilPressureGaugeScalePreference.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_green_scale_low_message_psi));			
			break;
		case 2:
			
			oilPressureGaugeScalePreference.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_green_scale_low_message_kpa));			
			break;	
		case 3:
			
			oilPressureGaugeScalePreference.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_green_scale_low_message_bar));			
			break;			
		}	
		
		EditTextPreference oilPressureGaugeScalePreference2 = (EditTextPreference)activity.
				findPreference("oilpressure_green_scale_high");
		
		switch(Settings2.pressureUnits) {
		
		default:
			
			oilPressureGaugeScalePreference2.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_green_scale_high_message_psi));			
			break;
		case 2:
			
			oilPressureGaugeScalePreference2.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_green_scale_high_message_kpa));			
			break;	
		case 3:
			
			oilPressureGaugeScalePreference2.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_green_scale_high_message_bar));			
			break;			
		}	
		
		EditTextPreference oilPressureGaugeScalePreference3 = (EditTextPreference)activity.
				findPreference("oilpressure_red1_scale_low");
		
		switch(Settings2.pressureUnits) {
		
		default:
			
			oilPressureGaugeScalePreference3.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red1_scale_low_message_psi));			
			break;
		case 2:
			
			oilPressureGaugeScalePreference3.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red1_scale_low_message_kpa));			
			break;	
		case 3:
			
			oilPressureGaugeScalePreference3.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red1_scale_low_message_bar));			
			break;			
		}
		
		EditTextPreference oilPressureGaugeScalePreference4 = (EditTextPreference)activity.
				findPreference("oilpressure_red1_scale_high");
		
		switch(Settings2.pressureUnits) {
		
		default:
			
			oilPressureGaugeScalePreference4.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red1_scale_high_message_psi));			
			break;
		case 2:
			
			oilPressureGaugeScalePreference4.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red1_scale_high_message_kpa));			
			break;	
		case 3:
			
			oilPressureGaugeScalePreference4.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red1_scale_high_message_bar));			
			break;			
		}
		
		EditTextPreference oilPressureGaugeScalePreference5 = (EditTextPreference)activity.
				findPreference("oilpressure_red2_scale_low");
		
		switch(Settings2.pressureUnits) {
		
		default:
			
			oilPressureGaugeScalePreference5.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red2_scale_low_message_psi));			
			break;
		case 2:
			
			oilPressureGaugeScalePreference5.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red2_scale_low_message_kpa));			
			break;	
		case 3:
			
			oilPressureGaugeScalePreference5.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red2_scale_low_message_bar));			
			break;			
		}
		
		EditTextPreference oilPressureGaugeScalePreference6 = (EditTextPreference)activity.
				findPreference("oilpressure_red2_scale_high");
		
		switch(Settings2.pressureUnits) {
		
		default:
			
			oilPressureGaugeScalePreference6.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red2_scale_high_message_psi));			
			break;
		case 2:
			
			oilPressureGaugeScalePreference6.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red2_scale_high_message_kpa));			
			break;	
		case 3:
			
			oilPressureGaugeScalePreference6.setDialogMessage(activity.getApplicationContext().getResources().
					getString(R.string.oilpressure_red2_scale_high_message_bar));			
			break;			
		}		
						
	}

	
	/**
	 * Reads the reading under the given key as metres and converts it by the depth code. The Float
	 * cast throws ClassCastException if the stored object is another type.
	 */
	public static Float getDepthValue(int depthKey) {
				
		switch (Settings2.depthUnits) {
		
		case 1:
			return (Float) NavigationData.getValue(depthKey);
		case 2:
			return metresToFeet((Float) NavigationData.getValue(depthKey)).floatValue();
		}
		
		return (Float) NavigationData.getValue(depthKey);
				
	}
	
	public static Float getConvertedWaterSpeed() {
				
		// The reading under key 3 is treated as knots; only code 2 converts it, to km/h, and every
		// other code returns it raw.
		switch (Settings2.speedUnits) {
		
		case 1:
			return (Float) NavigationData.getValue(3);
		case 2:
			return nmToKm((Float) NavigationData.getValue(3)).floatValue();
		}
		
		return (Float) NavigationData.getValue(3);
		
	}	
	
	/**
	 * The value under windPanel key 6 must be a Float in knots, or the cast throws
	 * ClassCastException.
	 */
	public static Float getWindSpeedValue() {
		
		// The wind reading is fetched again in each branch; code 2 gives km/h and code 3 metres
		// per second.
		switch (Settings2.windSpeedUnits) {
		
		case 1:
			return (Float) NavigationData.windPanel.getValue(NavigationData.windPanel.keyLastRotationA);
		case 2:
			return nmToKm((Float) NavigationData.windPanel.getValue(NavigationData.windPanel.keyLastRotationA)).floatValue();
		case 3:
			return perHourToPerSecond((Float) NavigationData.windPanel.getValue(NavigationData.windPanel.keyLastRotationA)).floatValue();
		}
		
		return (Float) NavigationData.windPanel.getValue(NavigationData.windPanel.keyLastRotationA);
	}	
	
	/**
	 * Reads a Double from windPanel under the caller's key and converts it using the wind-speed
	 * code. It narrows to float before the km/h or m/s conversion.
	 */
	public static Double getSpeedValue(int key) {
		
		switch (Settings2.windSpeedUnits) {
		
		case 1:
			return (Double) NavigationData.windPanel.getValue(key);
		case 2:
			return nmToKm(((Double) NavigationData.windPanel.getValue(key)).floatValue());
		case 3:
			return perHourToPerSecond(((Double) NavigationData.windPanel.getValue(key)).floatValue());
		}
		
		return (Double) NavigationData.windPanel.getValue(key);
	}

}
