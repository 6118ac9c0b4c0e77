package net.syredor.activities;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import net.syredor.adapters.SwitchSettings;
import net.syredor.chart.SwitchBank;

/**
 * This class controls all the persistent configuration settings for the app
 */

public class PreferencesActivity extends PreferenceActivity {
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    /** Refresh the summary strings from the current switch bank settings, to reflect any changes made */
    private void updateSummaries() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Every summary is read from SwitchBank.banks, not from SharedPreferences. A value just
        // saved under a key shows here only after the matching bank has taken it up.
        // findPreference returns null when the key is not in the hierarchy loaded into this
        // activity, so each lookup is null-checked. This lets the method run against whichever
        // screen is showing.
        Preference prefsSwitchbank1Preferences = findPreference("switchbank1_preferences");
        if (prefsSwitchbank1Preferences != null) {
            // The bank name is read here for the bank's screen entry and again below for the name
            // field. Both are trimmed, so the two summaries always show the same text: "  Deck "
            // shows as "Deck". trim() returns a new string, so the name held by the bank is not
            // changed. getName() must be non-null when this key is present.
            prefsSwitchbank1Preferences.setSummary(SwitchBank.banks[0].getName().trim());
        }
        // The cast runs before the null check, so this key must name an EditTextPreference
        // wherever the preference is defined. If it names another type, the cast throws
        // ClassCastException, even though a missing key is tolerated. The same rule holds for
        // every EditTextPreference and RingtonePreference cast below.
        EditTextPreference firstswitchbankInstance = (EditTextPreference)findPreference("firstswitchbank_instance");
        if (firstswitchbankInstance != null) {
            // The instance entry's summary is getStatus().toString(). When this key is present,
            // getStatus() must not return null, or toString() throws NullPointerException.
            firstswitchbankInstance.setSummary(SwitchBank.banks[0].getStatus().toString());
        }
        EditTextPreference firstswitchbankName = (EditTextPreference)findPreference("firstswitchbank_name");
        if (firstswitchbankName != null) {
            // An empty or all-space name leaves both this summary and the screen entry above
            // blank.
            firstswitchbankName.setSummary(SwitchBank.banks[0].getName().trim());
        }
        EditTextPreference firstswitchbankLostdataInterval = (EditTextPreference)findPreference("firstswitchbank_lostdata_interval");
        if (firstswitchbankLostdataInterval != null) {
            // toString() is called on getDelay(), so it returns an object and must be non-null
            // when the key is present. The summary is the value, a space, then the minute_label
            // string: a delay of 5 shows as "5 " followed by that label. The label is fetched from
            // resources on every call, so it follows the current configuration's language.
            firstswitchbankLostdataInterval.setSummary(SwitchBank.banks[0].getDelay().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbankLostdataAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_lostdata_alarm_ringtone");
        if (firstswitchbankLostdataAlarmRingtone != null) {
            // ringtoneTitle receives the URI held on banks[0], not the value stored under this
            // key. The summary therefore matches the saved choice only once the bank has been
            // updated from it.
            firstswitchbankLostdataAlarmRingtone.setSummary(ringtoneTitle(SwitchBank.banks[0].ringtoneUri));
        }

        // Bank 1, Switch 1
        SwitchSettings firstBankSwitch0 = SwitchBank.banks[0].getChannel(0);
        // getChannel(0) on the line above runs whether or not any preference for this switch is
        // found. So banks[0] must hand back a usable SwitchSettings for this index, or the method
        // throws before any null check is reached. Key digits count from zero and the section
        // comments count from one: channel 0 is "Switch 1" and uses keys containing _0_.
        EditTextPreference firstswitchbank0SwitchName = (EditTextPreference) findPreference("firstswitchbank_0_switch_name");
        if (firstswitchbank0SwitchName != null) {
            // label is trimmed the same way as the bank name. An all-space label gives an empty
            // summary, and a null label throws only if this key is present.
            firstswitchbank0SwitchName.setSummary(firstBankSwitch0.label.trim());
        }
        EditTextPreference firstswitchbank0SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_0_switch_interval");
        if (firstswitchbank0SwitchInterval != null) {
            // durationSeconds is printed as stored, followed by the same minute_label used for the
            // bank delay. A stored 30 shows as "30 " plus that label. Like the delay, it must be
            // non-null when this key is present.
            firstswitchbank0SwitchInterval.setSummary(firstBankSwitch0.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank0SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_0_switch_alarm_ringtone");
        if (firstswitchbank0SwitchAlarmRingtone != null) {
            // Each switch has its own ringtoneUri, separate from the bank's lost-data ringtone
            // above, so the two summaries can differ.
            firstswitchbank0SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch0.ringtoneUri));
        }

        // Bank 1, Switch 2
        SwitchSettings firstBankSwitch1 = SwitchBank.banks[0].getChannel(1);
        EditTextPreference firstswitchbank1SwitchName = (EditTextPreference) findPreference("firstswitchbank_1_switch_name");
        if (firstswitchbank1SwitchName != null) {
            firstswitchbank1SwitchName.setSummary(firstBankSwitch1.label.trim());
        }
        EditTextPreference firstswitchbank1SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_1_switch_interval");
        if (firstswitchbank1SwitchInterval != null) {
            firstswitchbank1SwitchInterval.setSummary(firstBankSwitch1.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank1SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_1_switch_alarm_ringtone");
        if (firstswitchbank1SwitchAlarmRingtone != null) {
            firstswitchbank1SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch1.ringtoneUri));
        }

        // Bank 1, Switch 3
        SwitchSettings firstBankSwitch2 = SwitchBank.banks[0].getChannel(2);
        EditTextPreference firstswitchbank2SwitchName = (EditTextPreference) findPreference("firstswitchbank_2_switch_name");
        if (firstswitchbank2SwitchName != null) {
            firstswitchbank2SwitchName.setSummary(firstBankSwitch2.label.trim());
        }
        EditTextPreference firstswitchbank2SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_2_switch_interval");
        if (firstswitchbank2SwitchInterval != null) {
            firstswitchbank2SwitchInterval.setSummary(firstBankSwitch2.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank2SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_2_switch_alarm_ringtone");
        if (firstswitchbank2SwitchAlarmRingtone != null) {
            firstswitchbank2SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch2.ringtoneUri));
        }

        // Bank 1, Switch 4
        SwitchSettings firstBankSwitch3 = SwitchBank.banks[0].getChannel(3);
        EditTextPreference firstswitchbank3SwitchName = (EditTextPreference) findPreference("firstswitchbank_3_switch_name");
        if (firstswitchbank3SwitchName != null) {
            firstswitchbank3SwitchName.setSummary(firstBankSwitch3.label.trim());
        }
        EditTextPreference firstswitchbank3SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_3_switch_interval");
        if (firstswitchbank3SwitchInterval != null) {
            firstswitchbank3SwitchInterval.setSummary(firstBankSwitch3.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank3SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_3_switch_alarm_ringtone");
        if (firstswitchbank3SwitchAlarmRingtone != null) {
            firstswitchbank3SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch3.ringtoneUri));
        }

        // Bank 1, Switch 5
        SwitchSettings firstBankSwitch4 = SwitchBank.banks[0].getChannel(4);
        EditTextPreference firstswitchbank4SwitchName = (EditTextPreference) findPreference("firstswitchbank_4_switch_name");
        if (firstswitchbank4SwitchName != null) {
            firstswitchbank4SwitchName.setSummary(firstBankSwitch4.label.trim());
        }
        EditTextPreference firstswitchbank4SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_4_switch_interval");
        if (firstswitchbank4SwitchInterval != null) {
            firstswitchbank4SwitchInterval.setSummary(firstBankSwitch4.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank4SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_4_switch_alarm_ringtone");
        if (firstswitchbank4SwitchAlarmRingtone != null) {
            firstswitchbank4SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch4.ringtoneUri));
        }

        // Bank 1, Switch 6
        SwitchSettings firstBankSwitch5 = SwitchBank.banks[0].getChannel(5);
        EditTextPreference firstswitchbank5SwitchName = (EditTextPreference) findPreference("firstswitchbank_5_switch_name");
        if (firstswitchbank5SwitchName != null) {
            firstswitchbank5SwitchName.setSummary(firstBankSwitch5.label.trim());
        }
        EditTextPreference firstswitchbank5SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_5_switch_interval");
        if (firstswitchbank5SwitchInterval != null) {
            firstswitchbank5SwitchInterval.setSummary(firstBankSwitch5.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank5SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_5_switch_alarm_ringtone");
        if (firstswitchbank5SwitchAlarmRingtone != null) {
            firstswitchbank5SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch5.ringtoneUri));
        }

        // Bank 1, Switch 7
        SwitchSettings firstBankSwitch6 = SwitchBank.banks[0].getChannel(6);
        EditTextPreference firstswitchbank6SwitchName = (EditTextPreference) findPreference("firstswitchbank_6_switch_name");
        if (firstswitchbank6SwitchName != null) {
            firstswitchbank6SwitchName.setSummary(firstBankSwitch6.label.trim());
        }
        EditTextPreference firstswitchbank6SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_6_switch_interval");
        if (firstswitchbank6SwitchInterval != null) {
            firstswitchbank6SwitchInterval.setSummary(firstBankSwitch6.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank6SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_6_switch_alarm_ringtone");
        if (firstswitchbank6SwitchAlarmRingtone != null) {
            firstswitchbank6SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch6.ringtoneUri));
        }

        // Bank 1, Switch 8
        SwitchSettings firstBankSwitch7 = SwitchBank.banks[0].getChannel(7);
        // Index 7 is the highest channel read from any bank, so each of the four banks must supply
        // channels 0 through 7.
        EditTextPreference firstswitchbank7SwitchName = (EditTextPreference) findPreference("firstswitchbank_7_switch_name");
        if (firstswitchbank7SwitchName != null) {
            firstswitchbank7SwitchName.setSummary(firstBankSwitch7.label.trim());
        }
        EditTextPreference firstswitchbank7SwitchInterval = (EditTextPreference) findPreference("firstswitchbank_7_switch_interval");
        if (firstswitchbank7SwitchInterval != null) {
            firstswitchbank7SwitchInterval.setSummary(firstBankSwitch7.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference firstswitchbank7SwitchAlarmRingtone = (RingtonePreference) findPreference("firstswitchbank_7_switch_alarm_ringtone");
        if (firstswitchbank7SwitchAlarmRingtone != null) {
            firstswitchbank7SwitchAlarmRingtone.setSummary(ringtoneTitle(firstBankSwitch7.ringtoneUri));
        }

        // BANK 2
        Preference prefsSwitchbank2Preferences = findPreference("switchbank2_preferences");
        // Nothing in this method catches exceptions. A failure anywhere in bank 1, such as a null
        // name or a missing channel, leaves every later summary unchanged, including all of bank
        // 2. This block repeats bank 1's layout with prefix second and banks[1]. Keys are matched
        // as literal strings, so a key renamed or added for one bank needs the same change in all
        // four blocks and wherever the preference is defined.
        if (prefsSwitchbank2Preferences != null) {
            prefsSwitchbank2Preferences.setSummary(SwitchBank.banks[1].getName().trim());
        }
        EditTextPreference secondswitchbankInstance = (EditTextPreference)findPreference("secondswitchbank_instance");
        if (secondswitchbankInstance != null) {
            secondswitchbankInstance.setSummary(SwitchBank.banks[1].getStatus().toString());
        }
        EditTextPreference secondswitchbankName = (EditTextPreference)findPreference("secondswitchbank_name");
        if (secondswitchbankName != null) {
            secondswitchbankName.setSummary(SwitchBank.banks[1].getName().trim());
        }
        EditTextPreference secondswitchbankLostdataInterval = (EditTextPreference)findPreference("secondswitchbank_lostdata_interval");
        if (secondswitchbankLostdataInterval != null) {
            secondswitchbankLostdataInterval.setSummary(SwitchBank.banks[1].getDelay().toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbankLostdataAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_lostdata_alarm_ringtone");
        if (secondswitchbankLostdataAlarmRingtone != null) {
            secondswitchbankLostdataAlarmRingtone.setSummary(ringtoneTitle(SwitchBank.banks[1].ringtoneUri));
        }

        // Bank 2, Switch 1
        SwitchSettings secondBankSwitch0 = SwitchBank.banks[1].getChannel(0);
        EditTextPreference secondswitchbank0SwitchName = (EditTextPreference) findPreference("secondswitchbank_0_switch_name");
        if (secondswitchbank0SwitchName != null) {
            secondswitchbank0SwitchName.setSummary(secondBankSwitch0.label.trim());
        }
        EditTextPreference secondswitchbank0SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_0_switch_interval");
        if (secondswitchbank0SwitchInterval != null) {
            secondswitchbank0SwitchInterval.setSummary(secondBankSwitch0.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank0SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_0_switch_alarm_ringtone");
        if (secondswitchbank0SwitchAlarmRingtone != null) {
            secondswitchbank0SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch0.ringtoneUri));
        }

        // Bank 2, Switch 2
        SwitchSettings secondBankSwitch1 = SwitchBank.banks[1].getChannel(1);
        EditTextPreference secondswitchbank1SwitchName = (EditTextPreference) findPreference("secondswitchbank_1_switch_name");
        if (secondswitchbank1SwitchName != null) {
            secondswitchbank1SwitchName.setSummary(secondBankSwitch1.label.trim());
        }
        EditTextPreference secondswitchbank1SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_1_switch_interval");
        if (secondswitchbank1SwitchInterval != null) {
            secondswitchbank1SwitchInterval.setSummary(secondBankSwitch1.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            secondswitchbank2SwitchInterval.setSummary(secondBankSwitch2.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank2SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_2_switch_alarm_ringtone");
        if (secondswitchbank2SwitchAlarmRingtone != null) {
            secondswitchbank2SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch2.ringtoneUri));
        }

        // Bank 2, Switch 4
        SwitchSettings secondBankSwitch3 = SwitchBank.banks[1].getChannel(3);
        EditTextPreference secondswitchbank3SwitchName = (EditTextPreference) findPreference("secondswitchbank_3_switch_name");
        if (secondswitchbank3SwitchName != null) {
            secondswitchbank3SwitchName.setSummary(secondBankSwitch3.label.trim());
        }
        EditTextPreference secondswitchbank3SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_3_switch_interval");
        if (secondswitchbank3SwitchInterval != null) {
            secondswitchbank3SwitchInterval.setSummary(secondBankSwitch3.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            secondswitchbank4SwitchInterval.setSummary(secondBankSwitch4.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank4SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_4_switch_alarm_ringtone");
        if (secondswitchbank4SwitchAlarmRingtone != null) {
            secondswitchbank4SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch4.ringtoneUri));
        }

        // Bank 2, Switch 6
        SwitchSettings secondBankSwitch5 = SwitchBank.banks[1].getChannel(5);
        EditTextPreference secondswitchbank5SwitchName = (EditTextPreference) findPreference("secondswitchbank_5_switch_name");
        if (secondswitchbank5SwitchName != null) {
            secondswitchbank5SwitchName.setSummary(secondBankSwitch5.label.trim());
        }
        EditTextPreference secondswitchbank5SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_5_switch_interval");
        if (secondswitchbank5SwitchInterval != null) {
            secondswitchbank5SwitchInterval.setSummary(secondBankSwitch5.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            secondswitchbank6SwitchInterval.setSummary(secondBankSwitch6.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank6SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_6_switch_alarm_ringtone");
        if (secondswitchbank6SwitchAlarmRingtone != null) {
            secondswitchbank6SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch6.ringtoneUri));
        }

        // Bank 2, Switch 8
        SwitchSettings secondBankSwitch7 = SwitchBank.banks[1].getChannel(7);
        EditTextPreference secondswitchbank7SwitchName = (EditTextPreference) findPreference("secondswitchbank_7_switch_name");
        if (secondswitchbank7SwitchName != null) {
            secondswitchbank7SwitchName.setSummary(secondBankSwitch7.label.trim());
        }
        EditTextPreference secondswitchbank7SwitchInterval = (EditTextPreference) findPreference("secondswitchbank_7_switch_interval");
        if (secondswitchbank7SwitchInterval != null) {
            secondswitchbank7SwitchInterval.setSummary(secondBankSwitch7.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference secondswitchbank7SwitchAlarmRingtone = (RingtonePreference) findPreference("secondswitchbank_7_switch_alarm_ringtone");
        if (secondswitchbank7SwitchAlarmRingtone != null) {
            secondswitchbank7SwitchAlarmRingtone.setSummary(ringtoneTitle(secondBankSwitch7.ringtoneUri));
        }

        // BANK 3
        Preference prefsSwitchbank3Preferences = findPreference("switchbank3_preferences");
        if (prefsSwitchbank3Preferences != null) {
            prefsSwitchbank3Preferences.setSummary(SwitchBank.banks[2].getName().trim());
        }
        EditTextPreference thirdswitchbankInstance = (EditTextPreference)findPreference("thirdswitchbank_instance");
        if (thirdswitchbankInstance != null) {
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
        EditTextPreference thirdswitchbank0SwitchName = (EditTextPreference) findPreference("thirdswitchbank_0_switch_name");
        if (thirdswitchbank0SwitchName != null) {
            thirdswitchbank0SwitchName.setSummary(thirdBankSwitch0.label.trim());
        }
        EditTextPreference thirdswitchbank0SwitchInterval = (EditTextPreference) findPreference("thirdswitchbank_0_switch_interval");
        if (thirdswitchbank0SwitchInterval != null) {
            thirdswitchbank0SwitchInterval.setSummary(thirdBankSwitch0.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            thirdswitchbank1SwitchInterval.setSummary(thirdBankSwitch1.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            thirdswitchbank2SwitchInterval.setSummary(thirdBankSwitch2.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbank2SwitchAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_2_switch_alarm_ringtone");
        if (thirdswitchbank2SwitchAlarmRingtone != null) {
            thirdswitchbank2SwitchAlarmRingtone.setSummary(ringtoneTitle(thirdBankSwitch2.ringtoneUri));
        }

        // Bank 3, Switch 4
        SwitchSettings thirdBankSwitch3 = SwitchBank.banks[2].getChannel(3);
        EditTextPreference thirdswitchbank3SwitchName = (EditTextPreference) findPreference("thirdswitchbank_3_switch_name");
        if (thirdswitchbank3SwitchName != null) {
            thirdswitchbank3SwitchName.setSummary(thirdBankSwitch3.label.trim());
        }
        EditTextPreference thirdswitchbank3SwitchInterval = (EditTextPreference) findPreference("thirdswitchbank_3_switch_interval");
        if (thirdswitchbank3SwitchInterval != null) {
            thirdswitchbank3SwitchInterval.setSummary(thirdBankSwitch3.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            thirdswitchbank4SwitchInterval.setSummary(thirdBankSwitch4.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            thirdswitchbank5SwitchInterval.setSummary(thirdBankSwitch5.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            thirdswitchbank6SwitchInterval.setSummary(thirdBankSwitch6.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbank6SwitchAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_6_switch_alarm_ringtone");
        if (thirdswitchbank6SwitchAlarmRingtone != null) {
            thirdswitchbank6SwitchAlarmRingtone.setSummary(ringtoneTitle(thirdBankSwitch6.ringtoneUri));
        }

        // Bank 3, Switch 8
        SwitchSettings thirdBankSwitch7 = SwitchBank.banks[2].getChannel(7);
        EditTextPreference thirdswitchbank7SwitchName = (EditTextPreference) findPreference("thirdswitchbank_7_switch_name");
        if (thirdswitchbank7SwitchName != null) {
            thirdswitchbank7SwitchName.setSummary(thirdBankSwitch7.label.trim());
        }
        EditTextPreference thirdswitchbank7SwitchInterval = (EditTextPreference) findPreference("thirdswitchbank_7_switch_interval");
        if (thirdswitchbank7SwitchInterval != null) {
            thirdswitchbank7SwitchInterval.setSummary(thirdBankSwitch7.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference thirdswitchbank7SwitchAlarmRingtone = (RingtonePreference) findPreference("thirdswitchbank_7_switch_alarm_ringtone");
        if (thirdswitchbank7SwitchAlarmRingtone != null) {
            thirdswitchbank7SwitchAlarmRingtone.setSummary(ringtoneTitle(thirdBankSwitch7.ringtoneUri));
        }

        // BANK 4
        Preference prefsSwitchbank4Preferences = findPreference("switchbank4_preferences");
        // banks[3] is the highest bank index read, so SwitchBank.banks must hold at least four
        // non-null entries. With fewer, this block throws ArrayIndexOutOfBoundsException after
        // banks 1 to 3 have already been updated.
        if (prefsSwitchbank4Preferences != null) {
            prefsSwitchbank4Preferences.setSummary(SwitchBank.banks[3].getName().trim());
        }
        EditTextPreference fourthswitchbankInstance = (EditTextPreference)findPreference("fourthswitchbank_instance");
        if (fourthswitchbankInstance != null) {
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
        EditTextPreference fourthswitchbank0SwitchName = (EditTextPreference) findPreference("fourthswitchbank_0_switch_name");
        if (fourthswitchbank0SwitchName != null) {
            fourthswitchbank0SwitchName.setSummary(fourthBankSwitch0.label.trim());
        }
        EditTextPreference fourthswitchbank0SwitchInterval = (EditTextPreference) findPreference("fourthswitchbank_0_switch_interval");
        if (fourthswitchbank0SwitchInterval != null) {
            fourthswitchbank0SwitchInterval.setSummary(fourthBankSwitch0.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            fourthswitchbank1SwitchInterval.setSummary(fourthBankSwitch1.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            fourthswitchbank2SwitchInterval.setSummary(fourthBankSwitch2.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbank2SwitchAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_2_switch_alarm_ringtone");
        if (fourthswitchbank2SwitchAlarmRingtone != null) {
            fourthswitchbank2SwitchAlarmRingtone.setSummary(ringtoneTitle(fourthBankSwitch2.ringtoneUri));
        }

        // Bank 4, Switch 4
        SwitchSettings fourthBankSwitch3 = SwitchBank.banks[3].getChannel(3);
        EditTextPreference fourthswitchbank3SwitchName = (EditTextPreference) findPreference("fourthswitchbank_3_switch_name");
        if (fourthswitchbank3SwitchName != null) {
            fourthswitchbank3SwitchName.setSummary(fourthBankSwitch3.label.trim());
        }
        EditTextPreference fourthswitchbank3SwitchInterval = (EditTextPreference) findPreference("fourthswitchbank_3_switch_interval");
        if (fourthswitchbank3SwitchInterval != null) {
            fourthswitchbank3SwitchInterval.setSummary(fourthBankSwitch3.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            fourthswitchbank4SwitchInterval.setSummary(fourthBankSwitch4.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            fourthswitchbank5SwitchInterval.setSummary(fourthBankSwitch5.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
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
            fourthswitchbank6SwitchInterval.setSummary(fourthBankSwitch6.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbank6SwitchAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_6_switch_alarm_ringtone");
        if (fourthswitchbank6SwitchAlarmRingtone != null) {
            fourthswitchbank6SwitchAlarmRingtone.setSummary(ringtoneTitle(fourthBankSwitch6.ringtoneUri));
        }

        // Bank 4, Switch 8
        SwitchSettings fourthBankSwitch7 = SwitchBank.banks[3].getChannel(7);
        EditTextPreference fourthswitchbank7SwitchName = (EditTextPreference) findPreference("fourthswitchbank_7_switch_name");
        if (fourthswitchbank7SwitchName != null) {
            fourthswitchbank7SwitchName.setSummary(fourthBankSwitch7.label.trim());
        }
        EditTextPreference fourthswitchbank7SwitchInterval = (EditTextPreference) findPreference("fourthswitchbank_7_switch_interval");
        if (fourthswitchbank7SwitchInterval != null) {
            fourthswitchbank7SwitchInterval.setSummary(fourthBankSwitch7.durationSeconds.toString() + " " + getApplicationContext().getResources().getString(R.string.minute_label));
        }
        RingtonePreference fourthswitchbank7SwitchAlarmRingtone = (RingtonePreference) findPreference("fourthswitchbank_7_switch_alarm_ringtone");
        if (fourthswitchbank7SwitchAlarmRingtone != null) {
            fourthswitchbank7SwitchAlarmRingtone.setSummary(ringtoneTitle(fourthBankSwitch7.ringtoneUri));
        }
    }



}
