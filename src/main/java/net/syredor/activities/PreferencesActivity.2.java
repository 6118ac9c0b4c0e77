package net.syredor.activities;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import java.text.DecimalFormat;

import net.syredor.adapters.UnitConverter;
import net.syredor.chart.Settings2;
import net.syredor.chart.Engine;

/**
 * This screen shows each setting's current value as that entry's summary. Each update method looks
 * entries up by key and skips any the loaded preference hierarchy doesn't contain, so one method
 * can run whichever screen is showing.
 */
public class PreferencesActivity extends PreferenceActivity {
	private final String className;

	private boolean initialized;
	String loadedTrackName;
	String loadedWaypointName;
	Boolean stateFlag;

	/**
	 * Text-size summaries are read back from the stored SharedPreferences strings, not from
	 * in-memory fields, so they show what was saved. Each value is parsed as a float and truncated
	 * toward zero: a stored "18.7" shows as "18" followed by the pixel label. A stored string that
	 * doesn't parse makes Float.valueOf throw NumberFormatException, and the remaining summaries
	 * in this method are not set.
	 */
	private void updateTextSizeSummaries() {
		Resources resources = getApplicationContext().getResources();
		String pixelLabel = resources.getString(R.string.pixel_label);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// When the key has never been saved, the string form of the named Settings2 field is the
		// default. That field must be non-null and its text must be accepted by Float.valueOf.
		String sailViewLabelTextSize_string = String.valueOf(Float.valueOf(preferences.getString("sailview_labeltextsize", Settings2.heading.toString())).intValue());
		// A null result passes the cast, but an entry declared under this key with a type other
		// than EditTextPreference throws ClassCastException here.
		EditTextPreference sailViewLabelTextSize = (EditTextPreference)findPreference("sailview_labeltextsize");
		// findPreference returns null when the key isn't in the current hierarchy. The stored
		// value is parsed above before this check, so a bad stored string throws even when its
		// entry isn't shown.
		if (sailViewLabelTextSize != null) {
			sailViewLabelTextSize.setSummary(sailViewLabelTextSize_string + " " + pixelLabel);
		}

		String sailViewDataTextSize_string = String.valueOf(Float.valueOf(preferences.getString("sailview_datatextsize", Settings2.pitch.toString())).intValue());
		EditTextPreference sailViewDataTextSize = (EditTextPreference)findPreference("sailview_datatextsize");
		if (sailViewDataTextSize != null) {
			sailViewDataTextSize.setSummary(sailViewDataTextSize_string + " " + pixelLabel);
		}

		String sailViewUnitTextSize_string = String.valueOf(Float.valueOf(preferences.getString("sailview_unittextsize", Settings2.bodyTextSize.toString())).intValue());
		EditTextPreference sailViewUnitTextSize = (EditTextPreference)findPreference("sailview_unittextsize");
		if (sailViewUnitTextSize != null) {
			sailViewUnitTextSize.setSummary(sailViewUnitTextSize_string + " " + pixelLabel);
		}

		String statisticsLabelTextSize_string = String.valueOf(Float.valueOf(preferences.getString("statistics_labeltextsize", Settings2.depth.toString())).intValue());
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

		String smallAISItemViewLabelTextSize_string = String.valueOf(Float.valueOf(preferences.getString("smallaisitemview_labeltextsize", Settings2.airTemperature.toString())).intValue());
		EditTextPreference smallAISItemViewLabelTextSize = (EditTextPreference)findPreference("smallaisitemview_labeltextsize");
		if (smallAISItemViewLabelTextSize != null) {
			smallAISItemViewLabelTextSize.setSummary(smallAISItemViewLabelTextSize_string + " " + pixelLabel);
		}

		String smallAISItemViewDataTextSize_string = String.valueOf(Float.valueOf(preferences.getString("smallaisitemview_datatextsize", Settings2.barometricPressure.toString())).intValue());
		EditTextPreference smallAISItemViewDataTextSize = (EditTextPreference)findPreference("smallaisitemview_datatextsize");
		if (smallAISItemViewDataTextSize != null) {
			smallAISItemViewDataTextSize.setSummary(smallAISItemViewDataTextSize_string + " " + pixelLabel);
		}

		String smallAISItemViewUnitTextSize_string = String.valueOf(Float.valueOf(preferences.getString("smallaisitemview_unittextsize", Settings2.rudderAngle.toString())).intValue());
		EditTextPreference smallAISItemViewUnitTextSize = (EditTextPreference)findPreference("smallaisitemview_unittextsize");
		if (smallAISItemViewUnitTextSize != null) {
			smallAISItemViewUnitTextSize.setSummary(smallAISItemViewUnitTextSize_string + " " + pixelLabel);
		}
	}

	/**
	 * These summaries come from Settings2 fields rather than stored preferences, so a new value
	 * only appears once those fields have been updated.
	 */
	private void updateMessageSummaries() {
		Resources resources = getApplicationContext().getResources();
		String minuteLabel = resources.getString(R.string.minute_label);

		EditTextPreference maxMessageNumber = (EditTextPreference)findPreference("max_message_number");
		if (maxMessageNumber != null) {
			// toString() requires the field to be non-null.
			String summary_string = Settings2.maxMessageNumber.toString();
			maxMessageNumber.setSummary(summary_string);
		}

		EditTextPreference messagesNumber = (EditTextPreference)findPreference("messages_number");
		if (messagesNumber != null) {
			// Passed to setSummary as it is, so this field already has to be text.
			messagesNumber.setSummary(Settings2.messagesNumber);
		}

		EditTextPreference periodicMessagesTime = (EditTextPreference)findPreference("periodic_messages_time");
		if (periodicMessagesTime != null) {
			// A value of 5 shows as "5" followed by the minute label.
			String summary_string = Settings2.periodicMessagesTime.toString() + " " + minuteLabel;
			periodicMessagesTime.setSummary(summary_string);
		}
	}

	/**
	 * The port and addresses are shown from Settings2 fields. The address fields are passed as
	 * text with no formatting.
	 */
	private void updateNetworkSummaries() {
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

		// This key is declared as a ListPreference, unlike the others here, and the cast has to
		// match.
		ListPreference simulationFilename = (ListPreference)findPreference("simulation_filename");
		if (simulationFilename != null) {
			simulationFilename.setSummary(Settings2.simulationFilename);
		}
	}

	/**
	 * The forwarding port summary shows Settings2.defaultTcpPort, not Settings2.defaultPort, which
	 * the ip_port entry uses.
	 */
	private void updateForwardingSummaries() {
		EditTextPreference seawiforwardingPort = (EditTextPreference)findPreference("seawiforwarding_port");
		if (seawiforwardingPort != null) {
			String summary_string = Settings2.defaultTcpPort.toString();
			seawiforwardingPort.setSummary(summary_string);
		}

		EditTextPreference seawiforwardingAddress = (EditTextPreference)findPreference("seawiforwarding_address");
		if (seawiforwardingAddress != null) {
			seawiforwardingAddress.setSummary(Settings2.hostAddress);
		}
	}

	/**
	 * Engine and gauge summaries read Engine's static fields. The engines array must hold at least
	 * two entries, since engines[0] and engines[1] are both read whenever their entries exist.
	 */
	private void updateEngineAndGaugeSummaries() {
		// One decimal place with digit grouping, using the default locale's symbols. In an English
		// locale 1234.56 formats as "1,234.6" and 7 as "7.0".
		DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String summary_string;

		EditTextPreference elapsedTimeBetweenEngines = (EditTextPreference)findPreference("elapsed_time_between_engines");
		if (elapsedTimeBetweenEngines != null) {
			// A value of 30 shows as "30" followed by the seconds label.
			summary_string = Engine.elapsedTimeBetweenEngines.toString() + " " + getApplicationContext().getResources().getString(R.string.second_label);
			elapsedTimeBetweenEngines.setSummary(summary_string);
		}

		// This is a plain Preference lookup with no cast. The entry shows the same trimmed name as
		// engine1_name.
		Preference engine1Preferences = findPreference("engine1_preferences");
		if (engine1Preferences != null) {
			// getValue(1) is read as a String here, and a value of any other type throws
			// ClassCastException. Trimming drops leading and trailing spaces from the name.
			engine1Preferences.setSummary(((String)Engine.engines[0].getValue(1)).trim());
		}

		EditTextPreference engine1Name = (EditTextPreference)findPreference("engine1_name");
		if (engine1Name != null) {
			summary_string = ((String)Engine.engines[0].getValue(1)).trim();
			engine1Name.setSummary(summary_string);
		}

		EditTextPreference engine1RPMInstance = (EditTextPreference)findPreference("engine1_rpm_instance");
		if (engine1RPMInstance != null) {
			// The instance entries read getValue indexes as Integer with this mapping: rpm 3, oil
			// pressure 5, water temperature 7, alternator 9, fuel rate 11. Engine 2 below uses the
			// same indexes.
			summary_string = ((Integer)Engine.engines[0].getValue(3)).toString();
			engine1RPMInstance.setSummary(summary_string);
		}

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

		// Same layout as engine 1, read from engines[1].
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

		// RPM limits are shown with toString only, with no unit label and no decimal formatting.
		EditTextPreference rpmGaugeMinValue = (EditTextPreference)findPreference("rpm_gauge_min_value");
		if (rpmGaugeMinValue != null) {
			summary_string = Engine.rpmGaugeMinValue.toString();
			rpmGaugeMinValue.setSummary(summary_string);
		}

		EditTextPreference rpmGaugeMaxValue = (EditTextPreference)findPreference("rpm_gauge_max_value");
		if (rpmGaugeMaxValue != null) {
			summary_string = Engine.rpmGaugeMaxValue.toString();
			rpmGaugeMaxValue.setSummary(summary_string);
		}

		EditTextPreference rpmGreenScaleLow = (EditTextPreference)findPreference("rpm_green_scale_low");
		if (rpmGreenScaleLow != null) {
			summary_string = Engine.rpmGreenScaleLow.toString();
			rpmGreenScaleLow.setSummary(summary_string);
		}

		EditTextPreference rpmGreenScaleHigh = (EditTextPreference)findPreference("rpm_green_scale_high");
		if (rpmGreenScaleHigh != null) {
			summary_string = Engine.rpmGreenScaleHigh.toString();
			rpmGreenScaleHigh.setSummary(summary_string);
		}

		EditTextPreference rpmRed1ScaleLow = (EditTextPreference)findPreference("rpm_red1_scale_low");
		if (rpmRed1ScaleLow != null) {
			summary_string = Engine.rpmRed1ScaleLow.toString();
			rpmRed1ScaleLow.setSummary(summary_string);
		}

		EditTextPreference rpmRed1ScaleHigh = (EditTextPreference)findPreference("rpm_red1_scale_high");
		if (rpmRed1ScaleHigh != null) {
			summary_string = Engine.rpmRed1ScaleHigh.toString();
			rpmRed1ScaleHigh.setSummary(summary_string);
		}

		EditTextPreference rpmRed2ScaleLow = (EditTextPreference)findPreference("rpm_red2_scale_low");
		if (rpmRed2ScaleLow != null) {
			summary_string = Engine.rpmRed2ScaleLow.toString();
			rpmRed2ScaleLow.setSummary(summary_string);
		}

		EditTextPreference rpmRed2ScaleHigh = (EditTextPreference)findPreference("rpm_red2_scale_high");
		if (rpmRed2ScaleHigh != null) {
			summary_string = Engine.rpmRed2ScaleHigh.toString();
			rpmRed2ScaleHigh.setSummary(summary_string);
		}

		// Temperature limits go through UnitConverter before formatting. The unit label comes from
		// the same class, so the number and its label stay paired. decimalFormat then rounds the
		// result to one decimal place.
		EditTextPreference watertempGaugeMinValue = (EditTextPreference)findPreference("watertemp_gauge_min_value");
		if (watertempGaugeMinValue != null) {
			summary_string = decimalFormat.format(UnitConverter.convertCelsiusToFahrenheit(Engine.watertempGaugeMinValue)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempGaugeMinValue.setSummary(summary_string);
		}

		EditTextPreference watertempGaugeMaxValue = (EditTextPreference)findPreference("watertemp_gauge_max_value");
		if (watertempGaugeMaxValue != null) {
			summary_string = decimalFormat.format(UnitConverter.convertCelsiusToFahrenheit(Engine.watertempGaugeMaxValue)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempGaugeMaxValue.setSummary(summary_string);
		}

		EditTextPreference watertempGreenScaleLow = (EditTextPreference)findPreference("watertemp_green_scale_low");
		if (watertempGreenScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertCelsiusToFahrenheit(Engine.watertempGreenScaleLow)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempGreenScaleLow.setSummary(summary_string);
		}

		EditTextPreference watertempGreenScaleHigh = (EditTextPreference)findPreference("watertemp_green_scale_high");
		if (watertempGreenScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertCelsiusToFahrenheit(Engine.watertempGreenScaleHigh)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempGreenScaleHigh.setSummary(summary_string);
		}

		EditTextPreference watertempBlueScaleLow = (EditTextPreference)findPreference("watertemp_blue_scale_low");
		if (watertempBlueScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertCelsiusToFahrenheit(Engine.watertempBlueScaleLow)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempBlueScaleLow.setSummary(summary_string);
		}

		EditTextPreference watertempBlueScaleHigh = (EditTextPreference)findPreference("watertemp_blue_scale_high");
		if (watertempBlueScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertCelsiusToFahrenheit(Engine.watertempBlueScaleHigh)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempBlueScaleHigh.setSummary(summary_string);
		}

		EditTextPreference watertempRed1ScaleLow = (EditTextPreference)findPreference("watertemp_red1_scale_low");
		if (watertempRed1ScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertCelsiusToFahrenheit(Engine.watertempRed1ScaleLow)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempRed1ScaleLow.setSummary(summary_string);
		}

		EditTextPreference watertempRed1ScaleHigh = (EditTextPreference)findPreference("watertemp_red1_scale_high");
		if (watertempRed1ScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertCelsiusToFahrenheit(Engine.watertempRed1ScaleHigh)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempRed1ScaleHigh.setSummary(summary_string);
		}

		EditTextPreference watertempRed2ScaleLow = (EditTextPreference)findPreference("watertemp_red2_scale_low");
		if (watertempRed2ScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertCelsiusToFahrenheit(Engine.watertempRed2ScaleLow)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempRed2ScaleLow.setSummary(summary_string);
		}

		EditTextPreference watertempRed2ScaleHigh = (EditTextPreference)findPreference("watertemp_red2_scale_high");
		if (watertempRed2ScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertCelsiusToFahrenheit(Engine.watertempRed2ScaleHigh)) + " " + UnitConverter.getTemperatureUnitLabel();
			watertempRed2ScaleHigh.setSummary(summary_string);
		}

		// Pressure limits follow the same pattern as temperature, using convertPressure and
		// getPressureUnitLabel, then one-decimal formatting.
		EditTextPreference oilpressureGaugeMinValue = (EditTextPreference)findPreference("oilpressure_gauge_min_value");
		if (oilpressureGaugeMinValue != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilpressureGaugeMinValue)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureGaugeMinValue.setSummary(summary_string);
		}

		EditTextPreference oilpressureGaugeMaxValue = (EditTextPreference)findPreference("oilpressure_gauge_max_value");
		if (oilpressureGaugeMaxValue != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilpressureGaugeMaxValue)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureGaugeMaxValue.setSummary(summary_string);
		}

		EditTextPreference oilpressureGreenScaleLow = (EditTextPreference)findPreference("oilpressure_green_scale_low");
		if (oilpressureGreenScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilpressureGreenScaleLow)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureGreenScaleLow.setSummary(summary_string);
		}

		EditTextPreference oilpressureGreenScaleHigh = (EditTextPreference)findPreference("oilpressure_green_scale_high");
		if (oilpressureGreenScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilpressureGreenScaleHigh)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureGreenScaleHigh.setSummary(summary_string);
		}

		EditTextPreference oilpressureRed1ScaleLow = (EditTextPreference)findPreference("oilpressure_red1_scale_low");
		if (oilpressureRed1ScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilpressureRed1ScaleLow)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureRed1ScaleLow.setSummary(summary_string);
		}

		EditTextPreference oilpressureRed1ScaleHigh = (EditTextPreference)findPreference("oilpressure_red1_scale_high");
		if (oilpressureRed1ScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilpressureRed1ScaleHigh)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureRed1ScaleHigh.setSummary(summary_string);
		}

		EditTextPreference oilpressureRed2ScaleLow = (EditTextPreference)findPreference("oilpressure_red2_scale_low");
		if (oilpressureRed2ScaleLow != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilpressureRed2ScaleLow)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureRed2ScaleLow.setSummary(summary_string);
		}

		EditTextPreference oilpressureRed2ScaleHigh = (EditTextPreference)findPreference("oilpressure_red2_scale_high");
		if (oilpressureRed2ScaleHigh != null) {
			summary_string = decimalFormat.format(UnitConverter.convertPressure(Engine.oilpressureRed2ScaleHigh)) + " " + UnitConverter.getPressureUnitLabel();
			oilpressureRed2ScaleHigh.setSummary(summary_string);
		}

		// Fuel scale bounds are shown with toString and a percent sign, with no conversion or
		// rounding. A bound of 25 shows as "25 %".
		EditTextPreference totalfuelGreenScaleLow = (EditTextPreference)findPreference("totalfuel_green_scale_low");
		if (totalfuelGreenScaleLow != null) {
			summary_string = Engine.totalfuelGreenScaleLow.toString() + " %";
			totalfuelGreenScaleLow.setSummary(summary_string);
		}

		EditTextPreference totalfuelGreenScaleHigh = (EditTextPreference)findPreference("totalfuel_green_scale_high");
		if (totalfuelGreenScaleHigh != null) {
			summary_string = Engine.totalfuelGreenScaleHigh.toString()  + " %";
			totalfuelGreenScaleHigh.setSummary(summary_string);
		}

		EditTextPreference totalfuelRed1ScaleLow = (EditTextPreference)findPreference("totalfuel_red1_scale_low");
		if (totalfuelRed1ScaleLow != null) {
			summary_string = Engine.totalfuelRed1ScaleLow.toString()  + " %";
			totalfuelRed1ScaleLow.setSummary(summary_string);
		}

		EditTextPreference totalfuelRed1ScaleHigh = (EditTextPreference)findPreference("totalfuel_red1_scale_high");
		if (totalfuelRed1ScaleHigh != null) {
			summary_string = Engine.totalfuelRed1ScaleHigh.toString()  + " %";
			totalfuelRed1ScaleHigh.setSummary(summary_string);
		}

		EditTextPreference totalfuelRed2ScaleLow = (EditTextPreference)findPreference("totalfuel_red2_scale_low");
		if (totalfuelRed2ScaleLow != null) {
			summary_string = Engine.totalfuelRed2ScaleLow.toString()  + " %";
			totalfuelRed2ScaleLow.setSummary(summary_string);
		}

		EditTextPreference totalfuelRed2ScaleHigh = (EditTextPreference)findPreference("totalfuel_red2_scale_high");
		if (totalfuelRed2ScaleHigh != null) {
			summary_string = Engine.totalfuelRed2ScaleHigh.toString()  + " %";
			totalfuelRed2ScaleHigh.setSummary(summary_string);
		}
		
		// Only the alternator gauge minimum and maximum go through decimalFormat. The scale bounds
		// below use toString. A maximum of 13.25 shows as "13.2 V", while a scale bound of 13.25
		// held as a Float or Double shows as "13.25 V".
		EditTextPreference altpotentialGaugeMinValue = (EditTextPreference)findPreference("altpotential_gauge_min_value");
		if (altpotentialGaugeMinValue != null) {
			summary_string = decimalFormat.format(Engine.altpotentialGaugeMinValue) + " V";
			altpotentialGaugeMinValue.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialGaugeMaxValue = (EditTextPreference)findPreference("altpotential_gauge_max_value");
		if (altpotentialGaugeMaxValue != null) {
			summary_string = decimalFormat.format(Engine.altpotentialGaugeMaxValue) + " V";
			altpotentialGaugeMaxValue.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialGreenScaleLow = (EditTextPreference)findPreference("altpotential_green_scale_low");
		if (altpotentialGreenScaleLow != null) {
			summary_string = Engine.altpotentialGreenScaleLow.toString() + " V";
			altpotentialGreenScaleLow.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialGreenScaleHigh = (EditTextPreference)findPreference("altpotential_green_scale_high");
		if (altpotentialGreenScaleHigh != null) {
			summary_string = Engine.altpotentialGreenScaleHigh.toString()  + " V";
			altpotentialGreenScaleHigh.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialRed1ScaleLow = (EditTextPreference)findPreference("altpotential_red1_scale_low");
		if (altpotentialRed1ScaleLow != null) {
			summary_string = Engine.altpotentialRed1ScaleLow.toString()  + " V";
			altpotentialRed1ScaleLow.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialRed1ScaleHigh = (EditTextPreference)findPreference("altpotential_red1_scale_high");
		if (altpotentialRed1ScaleHigh != null) {
			summary_string = Engine.altpotentialRed1ScaleHigh.toString()  + " V";
			altpotentialRed1ScaleHigh.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialRed2ScaleLow = (EditTextPreference)findPreference("altpotential_red2_scale_low");
		if (altpotentialRed2ScaleLow != null) {
			summary_string = Engine.altpotentialRed2ScaleLow.toString()  + " V";
			altpotentialRed2ScaleLow.setSummary(summary_string);
		}
		
		EditTextPreference altpotentialRed2ScaleHigh = (EditTextPreference)findPreference("altpotential_red2_scale_high");
		if (altpotentialRed2ScaleHigh != null) {
			summary_string = Engine.altpotentialRed2ScaleHigh.toString()  + " V";
			altpotentialRed2ScaleHigh.setSummary(summary_string);
		}
	}
}
