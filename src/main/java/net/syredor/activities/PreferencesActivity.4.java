package net.syredor.activities;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import net.syredor.chart.TankStore;

/**
 * Settings screen for the tank alarms. Each of the eight tanks (array index 0 to 7) has its own
 * keys: "tankN_screen", "tankN_instance", "tankN_name", "tankN_type", "tankN_threshold",
 * "tankN_interval" and "tankN_alarm_ringtone". The N in each key must match the TankStore.tanks
 * index it is paired with.
 */
public class PreferencesActivity extends PreferenceActivity {
	/**
	 * If this listener is registered, it must stay a field. SharedPreferences holds its listeners
	 * weakly, so one referenced only by a local could be garbage-collected and stop firing.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener changeListener;
	
	/**
	 * findPreference on PreferenceActivity is deprecated, hence the suppression. This method
	 * rewrites the summary line of every tank preference. The type is read from the shared
	 * preferences, while name, instance, threshold, interval and ringtone are read from
	 * TankStore.tanks. Keys missing from the current hierarchy make findPreference return null and
	 * are skipped. The tanks array is only read for a preference that was found.
	 */
	@SuppressWarnings("deprecation")
	private void updateTankSummaries() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The sub-screen entry and the name field both show the tank name, trimmed so leading or
		// trailing spaces do not shift the summary.
		Preference pt = (Preference)findPreference("tank0_screen");
		if (pt != null)
			pt.setSummary(TankStore.tanks[0].getName().trim());
		
		// The cast throws if this key is bound to something other than an EditTextPreference. A
		// null result casts without error.
		pt = (EditTextPreference)findPreference("tank0_instance");
		if (pt != null)
			pt.setSummary(TankStore.tanks[0].getInstance().toString());
		
		pt = (EditTextPreference)findPreference("tank0_name");
		if (pt != null)
			pt.setSummary(TankStore.tanks[0].getName().toString().trim());
		
		// Reset for every tank so the previous tank's symbol and dialog text never carry over. If
		// the type list is absent, or the stored type matches none of the six values, both stay a
		// single space. The threshold summary then reads like "  20 %" with no symbol, and the
		// type list keeps its old summary.
		String summary=" ";
		String symbol=" ";
		// A tank with no stored type is treated as fuel.
		String value = sharedPref.getString("tank0_type", "fuel");
		ListPreference lp = (ListPreference) findPreference("tank0_type");
    	if (lp != null) {
    		// Fuel, water, livewell and oil are watched for falling below the threshold: "<" and
    		// the minimum message. Greywater and blackwater are watched for rising above it: ">"
    		// and the maximum message. A new type needs a branch here in all eight tank blocks.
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
		
    	// The symbol comes from the type step above, so this must run after it. Threshold 20 on a
    	// fuel tank shows "< 20 %". Threshold 80 on a blackwater tank shows "> 80 %". The dialog
    	// message tells the user which direction the threshold applies to.
    	EditTextPreference ep = (EditTextPreference)findPreference("tank0_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankStore.tanks[0].getThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		// Interval 5 shows "5 " followed by the localized minute label.
		ep = (EditTextPreference)findPreference("tank0_interval");
		if (ep != null)
			ep.setSummary(TankStore.tanks[0].getInterval().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

    	// The stored ringtone goes through ringtoneTitle before it is shown.
    	RingtonePreference rp = (RingtonePreference)findPreference("tank0_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankStore.tanks[0].getAlarmRingtone()) );

    	
    	// Tank 1 follows the same steps as tank 0. Keys use the "tank1_" prefix and the array
    	// index is 1; change both together.
    	pt = (Preference)findPreference("tank1_screen");
		if (pt != null)
			pt.setSummary(TankStore.tanks[1].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank1_instance");
		if (pt != null)
			pt.setSummary(TankStore.tanks[1].getInstance().toString());
		
		pt = (EditTextPreference)findPreference("tank1_name");
		if (pt != null)
			pt.setSummary(TankStore.tanks[1].getName().toString().trim());
		
		// Cleared again so tank 0's symbol and message cannot appear on tank 1.
		summary=" ";
		symbol=" ";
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
		
    	ep = (EditTextPreference)findPreference("tank1_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankStore.tanks[1].getThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		ep = (EditTextPreference)findPreference("tank1_interval");
		if (ep != null)
			ep.setSummary(TankStore.tanks[1].getInterval().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank1_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankStore.tanks[1].getAlarmRingtone()) );
		
	
    	// Tank 2: same steps, "tank2_" keys with array index 2.
    	pt = (Preference)findPreference("tank2_screen");
		if (pt != null)
			pt.setSummary(TankStore.tanks[2].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank2_instance");
		if (pt != null)
			pt.setSummary(TankStore.tanks[2].getInstance().toString());
		
		pt = (EditTextPreference)findPreference("tank2_name");
		if (pt != null)
			pt.setSummary(TankStore.tanks[2].getName().toString().trim());
		
		// Cleared so tank 1's values do not carry into tank 2.
		summary=" ";
		symbol=" ";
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
		
    	ep = (EditTextPreference)findPreference("tank2_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankStore.tanks[2].getThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		ep = (EditTextPreference)findPreference("tank2_interval");
		if (ep != null)
			ep.setSummary(TankStore.tanks[2].getInterval().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank2_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankStore.tanks[2].getAlarmRingtone()) );
    	
		
    	// Tank 3: same steps, "tank3_" keys with array index 3.
    	pt = (Preference)findPreference("tank3_screen");
		if (pt != null)
			pt.setSummary(TankStore.tanks[3].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank3_instance");
		if (pt != null)
			pt.setSummary(TankStore.tanks[3].getInstance().toString());
		
		pt = (EditTextPreference)findPreference("tank3_name");
		if (pt != null)
			pt.setSummary(TankStore.tanks[3].getName().toString().trim());
		
		// Cleared so tank 2's values do not carry into tank 3.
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
		
    	ep = (EditTextPreference)findPreference("tank3_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankStore.tanks[3].getThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		ep = (EditTextPreference)findPreference("tank3_interval");
		if (ep != null)
			ep.setSummary(TankStore.tanks[3].getInterval().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank3_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankStore.tanks[3].getAlarmRingtone()) );
    	
		
    	// Tank 4: same steps, "tank4_" keys with array index 4.
    	pt = (Preference)findPreference("tank4_screen");
		if (pt != null)
			pt.setSummary(TankStore.tanks[4].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank4_instance");
		if (pt != null)
			pt.setSummary(TankStore.tanks[4].getInstance().toString());
		
		pt = (EditTextPreference)findPreference("tank4_name");
		if (pt != null)
			pt.setSummary(TankStore.tanks[4].getName().toString().trim());
		
		// Cleared so tank 3's values do not carry into tank 4.
		summary=" ";
		symbol=" ";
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
			ep.setSummary(symbol + " " + TankStore.tanks[4].getThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		ep = (EditTextPreference)findPreference("tank4_interval");
		if (ep != null)
			ep.setSummary(TankStore.tanks[4].getInterval().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank4_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankStore.tanks[4].getAlarmRingtone()) );
    	
		
    	// Tank 5: same steps, "tank5_" keys with array index 5.
    	pt = (Preference)findPreference("tank5_screen");
		if (pt != null)
			pt.setSummary(TankStore.tanks[5].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank5_instance");
		if (pt != null)
			pt.setSummary(TankStore.tanks[5].getInstance().toString());
		
		pt = (EditTextPreference)findPreference("tank5_name");
		if (pt != null)
			pt.setSummary(TankStore.tanks[5].getName().toString().trim());
		
		// Cleared so tank 4's values do not carry into tank 5.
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
		
    	ep = (EditTextPreference)findPreference("tank5_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankStore.tanks[5].getThreshold().toString() + " %");
    		ep.setDialogMessage(summary);			
		}
		
		ep = (EditTextPreference)findPreference("tank5_interval");
		if (ep != null)
			ep.setSummary(TankStore.tanks[5].getInterval().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank5_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankStore.tanks[5].getAlarmRingtone()) );
    	
		
    	// Tank 6: same steps, "tank6_" keys with array index 6.
    	pt = (Preference)findPreference("tank6_screen");
		if (pt != null)
			pt.setSummary(TankStore.tanks[6].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank6_instance");
		if (pt != null)
			pt.setSummary(TankStore.tanks[6].getInstance().toString());
		
		pt = (EditTextPreference)findPreference("tank6_name");
		if (pt != null)
			pt.setSummary(TankStore.tanks[6].getName().toString().trim());
		
		// Cleared so tank 5's values do not carry into tank 6.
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
		
    	ep = (EditTextPreference)findPreference("tank6_threshold");
		if (ep != null) {
			ep.setSummary(symbol + " " + TankStore.tanks[6].getThreshold().toString() + " %");
    		ep.setDialogMessage(summary);			
		}

		ep = (EditTextPreference)findPreference("tank6_interval");
		if (ep != null)
			ep.setSummary(TankStore.tanks[6].getInterval().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank6_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankStore.tanks[6].getAlarmRingtone()) );
    	
		
    	// Tank 7 is the last one refreshed here. A ninth tank needs its own block and a
    	// TankStore.tanks array of at least nine entries.
    	pt = (Preference)findPreference("tank7_screen");
		if (pt != null)
			pt.setSummary(TankStore.tanks[7].getName().trim());
		
		pt = (EditTextPreference)findPreference("tank7_instance");
		if (pt != null)
			pt.setSummary(TankStore.tanks[7].getInstance().toString());
		
		pt = (EditTextPreference)findPreference("tank7_name");
		if (pt != null)
			pt.setSummary(TankStore.tanks[7].getName().toString().trim());
		
		// Cleared so tank 6's values do not carry into tank 7.
		summary=" ";
		symbol=" ";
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
		
    	ep = (EditTextPreference)findPreference("tank7_threshold");
		if (ep !=  null) {
			ep.setSummary(symbol + " " + TankStore.tanks[7].getThreshold().toString() + " %");
    		ep.setDialogMessage(summary);
		}
		
		ep = (EditTextPreference)findPreference("tank7_interval");
		if (ep != null)
			ep.setSummary(TankStore.tanks[7].getInterval().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));

		rp = (RingtonePreference)findPreference("tank7_alarm_ringtone");
		if (rp != null)
			rp.setSummary( ringtoneTitle(TankStore.tanks[7].getAlarmRingtone()) );
	}
}
