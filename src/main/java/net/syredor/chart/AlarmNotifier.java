package net.syredor.chart;

import android.app.Service;
import android.net.Uri;
import android.widget.Toast;

import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Calendar;

import net.syredor.activities.R;
import net.syredor.adapters.Notifications;
import net.syredor.adapters.SwitchSettings;

/**
 * Alarm state lives in static fields, so every instance shares one service and one log writer. A
 * new instance replaces both for all callers.
 */
public class AlarmNotifier {

    static Service service;
    static FileWriter logWriter;

    /**
     * Must run before any notifyAlarm call, because resources, the notification and the toast all
     * go through the static service.
     */
    public AlarmNotifier(Service service) {
        this.service = service;
        openAlarmLog();
    }

    /**
     * Opens in append mode so earlier alarm entries are kept. The path is plain concatenation, so
     * cacheDir must end with a separator. On failure it returns null and the static writer keeps
     * its previous value.
     */
    public static FileWriter openAlarmLog() {
        try {
            FileWriter previousWriter = logWriter;
            logWriter = new FileWriter(Settings2.cacheDir + Settings2.alarmLogFileName, true);
            if (previousWriter != null)
                previousWriter.close();
            return logWriter;

        } catch (Exception ex) {
            logError("AlarmData.createAlarmLogFile Exception creating alarm log file: " + ex);
        }
        return null;
    }

    /**
     * Ratchets the anchor alarm radius. A reading beyond the radius triggers and widens it by 1.5.
     * Staying inside the previous radius for a full interval narrows it again, never below
     * anchorAlarmDistanceConverted. Example with a minimum of 10 m, radius 30 and last 20: a 35 m
     * reading triggers, giving radius 45 and last 30. A full interval inside 30 m then gives 30
     * and 20, next 20 and 13.3, then 13.3 and 10 after clamping. distance is unboxed, so it must
     * not be null.
     */
    public static Boolean checkAnchorAlarm(Double distance) {
        Boolean alarmTriggered = false;

        Calendar calendar = Calendar.getInstance();
        Long now = calendar.getTimeInMillis();

         // Shrinking stops once the radius is down at the minimum.
         if (Settings2.anchorAlarmDistanceM > Settings2.anchorAlarmDistanceConverted) {
            // Any reading at or beyond lastAnchorAlarmDistanceM clears the timer, so the interval
            // only counts while every reading stays inside.
            if (distance < Settings2.lastAnchorAlarmDistanceM) {
                // distance is less than the MostRecentAnchorAlarmDistance so see if there is a timer running
                if (Settings2.anchorAlarmTimerRunning) {
                    Long timeInterval = now - Settings2.anchorAlarmTimeMs;
                    // The wait is anchorShrinkIntervalSec times 1000 milliseconds.
                    if (timeInterval >= Settings2.anchorShrinkIntervalSec * 1000L) {
                        // timer has expired so move the alarm distance down to the LastAnchorAlarmDistance and
                        // reduce the LastAnchorAlarmDistance by a factor 1.5
                        Long currentTime = Calendar.getInstance().getTimeInMillis();
                        Settings2.anchorAlarmDistanceM = Settings2.lastAnchorAlarmDistanceM;
                        Settings2.lastAnchorAlarmDistanceM = Settings2.anchorAlarmDistanceM/1.5f;
                        // check that we haven't reduced the alarm distance below the minimum
                        if (Settings2.lastAnchorAlarmDistanceM < Settings2.anchorAlarmDistanceConverted)
                            Settings2.lastAnchorAlarmDistanceM = Settings2.anchorAlarmDistanceConverted;
                        if (Settings2.anchorAlarmDistanceM < Settings2.anchorAlarmDistanceConverted)
                            Settings2.anchorAlarmDistanceM = Settings2.anchorAlarmDistanceConverted;
                        // make sure that the anchor timer is no longer running
                        Settings2.anchorAlarmTimerRunning = false;
                        logDebug("AlarmData.AnchorAlarmTrigger - (Down) NewAnchorAlarmDistanceM: " + Settings2.anchorAlarmDistanceM);
                        logDebug("AlarmData.AnchorAlarmTrigger - (Down) LastAnchorAlarmDistanceM: " + Settings2.lastAnchorAlarmDistanceM);
                    }
                } else {
                    // haven't started the timer yet, so start it up now
                    Settings2.anchorAlarmTimerRunning = true;
                    // The timer is also cleared after each step down, so this starts the wait for
                    // the next step.
                    Settings2.anchorAlarmTimeMs = Calendar.getInstance().getTimeInMillis();
                }
            } else {
                // make sure the timer is not running
                Settings2.anchorAlarmTimerRunning = false;
            }
        }

        // If the distance is greater than the range, we trigger the alarm again, keep the current distance as
        // the last one and add 50% to the alarm distance
        if (distance > Settings2.anchorAlarmDistanceM) {
            // stop any active AnchorAlarmTimer
            Settings2.anchorAlarmTimerRunning = false;
            // recalculate NewAnchorAlarmDistanceM and LastAnchorAlarmDistanceM
            Float newAnchorAlarmRadiusM = Settings2.anchorAlarmDistanceM *1.5f;
            // The old radius becomes the threshold for shrinking, so falling back inside it starts
            // the way down.
            Settings2.lastAnchorAlarmDistanceM = Settings2.anchorAlarmDistanceM;
            Settings2.anchorAlarmDistanceM = newAnchorAlarmRadiusM;

            // This runs after the shrink step on the same call. Every call beyond the current
            // radius returns true, and since each trigger widens the radius, steady drift must
            // cover more distance to trigger again.
            alarmTriggered = true;
            logDebug("AlarmData.AnchorAlarmTrigger - Alarm triggered (UP) NewAnchorAlarmDistanceM: " + Settings2.anchorAlarmDistanceM);
            logDebug("AlarmData.AnchorAlarmTrigger - Alarm triggered (UP) LastAnchorAlarmDistanceM: " + Settings2.lastAnchorAlarmDistanceM);
        }
        return alarmTriggered;
    }

    private static void logDebug(String msg) {
    }

    private static void logError(String msg) {
    }

    public static void notifyAlarm(Integer alarmType, String alarmText) {
        // Passes null bank and channel, so use it only for types that need neither.
        notifyAlarm(alarmType, alarmText, null, null);
    }

    // Shows the notification for an alarm; tank and switch alarms also take the bank and channel
    public static void notifyAlarm(Integer alarmType, String alarmText, Integer switchBankId, Integer switchChannelId) {
        // The base id is the alarm type. Tank and switch types add offsets so each bank and
        // channel gets its own notification instead of replacing another. Example: switch on for
        // bank 2, channel 3 gives 400 + 28*2 + 3 = 459, and an empty tank on bank 2 gives 102.
        int notificationId = alarmType;

        // Ensure that the notification instance id is unique across the alarms
        switch (alarmType) {
            case 100: // empty tank
            case 200: // full tank
            case 800: // lost switch data
                // switchBankId is unboxed here, so these types must not come through notifyAlarm,
                // which passes null.
                notificationId += switchBankId;
            break;

            case 400: // switch on
            case 600: // switch off
                // A bank holds 28 channels, so ids stay distinct per bank and channel.
                notificationId += (28 * switchBankId + switchChannelId);
            break;
        }

        // Sound to be used as alarm notification can be changed in settings, get the user selected sound
        Uri alarmSound = android.provider.Settings.System.DEFAULT_RINGTONE_URI;
        int iconId = 0;
        String message;

        // Each type picks its own ringtone setting, message and icon. Types 5 to 8 share the
        // lost-data ones.
        switch (alarmType) {
            case 5: // lost data
                alarmSound = Uri.parse(Settings2.lostDataAlarmRingtone);
                message = service.getResources().getString(R.string.lost_data_alarm_notification_message);
                iconId = R.drawable.datalostalarm;
                break;

            case 6: // lost data
                alarmSound = Uri.parse(Settings2.lostDataAlarmRingtone);
                message = service.getResources().getString(R.string.lost_data_alarm_notification_message);
                iconId = R.drawable.datalostalarm;
                break;

            case 7: // lost data
                alarmSound = Uri.parse(Settings2.lostDataAlarmRingtone);
                message = service.getResources().getString(R.string.lost_data_alarm_notification_message);
                iconId = R.drawable.datalostalarm;
                break;

            case 8: // lost data
                alarmSound = Uri.parse(Settings2.lostDataAlarmRingtone);
                message = service.getResources().getString(R.string.lost_data_alarm_notification_message);
                iconId = R.drawable.datalostalarm;
                break;

            case 1: // lost AIS target
                alarmSound = Uri.parse(Settings2.lostTargetAisAlarmRingtone);
                message = service.getResources().getString(R.string.lost_target_alarm_notification_message);
                iconId = R.drawable.lostaisalarm;
                break;

            case 2: // dangerous AIS target
                alarmSound = Uri.parse(Settings2.dangerousTargetAisAlarmRingtone);
                message = service.getResources().getString(R.string.dangerous_target_alarm_notification_message);
                iconId = R.drawable.dangerousaisalarm;
                break;

            case 3: // dangerous AIS target CPA
                alarmSound = Uri.parse(Settings2.dangerousTargetAisCpaAlarmRingtone);
                message = service.getResources().getString(R.string.dangerous_target_cpa_alarm_notification_message);
                iconId = R.drawable.dangerousaisalarm;
                break;

            case 13: // anchor
                alarmSound = Uri.parse(Settings2.anchorAlarmRingtone);
                message = service.getResources().getString(R.string.anchor_alarm_notification_message);
                iconId = R.drawable.anchoralarm;
                break;

            case 9: // shallow water
                alarmSound = Uri.parse(Settings2.shallowDepthAlarmRingtone);
                message = service.getResources().getString(R.string.shallow_water_alarm_notification_message);
                iconId = R.drawable.shallowwateralarm;
                break;

            case 10: // deep water
                alarmSound = Uri.parse(Settings2.deepDepthAlarmRingtone);
                message = service.getResources().getString(R.string.deep_water_alarm_notification_message);
                iconId = R.drawable.deepwateralarm;
                break;

            case 11: // max wind speed
                alarmSound = Uri.parse(Settings2.maxWindAlarmRingtone);
                message = service.getResources().getString(R.string.max_wind_speed_alarm_notification_message);
                iconId = R.drawable.maxwindspeedalarm;
                break;

            case 12: // min wind speed
                alarmSound = Uri.parse(Settings2.minWindAlarmRingtone);
                message = service.getResources().getString(R.string.min_wind_speed_alarm_notification_message);
                iconId = R.drawable.minwindspeedalarm;
                break;

            case 4: // SAR message from AIS
                alarmSound = Uri.parse(Settings2.sarMsgAisAlarmRingtone);
                message = service.getResources().getString(R.string.sar_msg_ais_alarm_notification_message);
                iconId = R.drawable.sarmsgalarm;
                break;

            case 100: // empty tank
                // Indexes the static tank array directly, so switchBankId must be a valid index.
                TankBank tankBank = TankBank.tanks[switchBankId];
                alarmSound = Uri.parse(tankBank.getRingtoneUri());
                message = service.getResources().getString(R.string.empty_tank_alarm_notification_info);
                iconId = R.drawable.emptytankalarm;
                break;

            case 200: // full tank
                tankBank = TankBank.tanks[switchBankId];
                alarmSound = Uri.parse(tankBank.getRingtoneUri());
                message = service.getResources().getString(R.string.full_tank_alarm_notification_info);
                iconId = R.drawable.fulltankalarm;
                break;

            // Sets no sound, so the default ringtone set above stays.
            case 300: // lost tank
                message = "";
                iconId = R.drawable.losttankalarm;
                break;

            case 800: // lost switch data
                SwitchBank switchBank = SwitchBank.banks[switchBankId];
                alarmSound = Uri.parse(switchBank.getRingtoneUri());
                message = service.getResources().getString(R.string.switch_lostdata_alarm_notification_info);
                iconId = R.drawable.lostswitchalarm;
                break;

            case 600: // switch off
                switchBank = SwitchBank.banks[switchBankId];
                SwitchSettings sw = switchBank.getChannel(switchChannelId);
                alarmSound = Uri.parse(sw.ringtoneUri);
                message = service.getResources().getString(R.string.switch_off_alarm_notification_info);
                iconId = R.drawable.switchoffalarm;
                break;

            case 400: // switch on
                switchBank = SwitchBank.banks[switchBankId];
                sw = switchBank.getChannel(switchChannelId);
                alarmSound = Uri.parse(sw.ringtoneUri);
                message = service.getResources().getString(R.string.switch_on_alarm_notification_info);
                iconId = R.drawable.switchonalarm;
                break;

            // Unknown types still show a notification, with an empty message and icon 0.
            default:
                message = "";
                iconId = 0;
                break;
        }
        // A sound that was never chosen is stored as "DEFAULT_RINGTONE_URI".
        if (alarmSound.toString().equals("DEFAULT_RINGTONE_URI"))
            alarmSound = android.provider.Settings.System.DEFAULT_RINGTONE_URI;
        // Every type goes out in the same order: notification, toast, then log entry.
        Long when = System.currentTimeMillis();
        Notifications.showMessageNotification(service.getApplicationContext(), notificationId, iconId, when, alarmText, message, alarmSound);
        Toast.makeText(service.getApplicationContext(), alarmText, Toast.LENGTH_SHORT).show();
        writeAlarmLog(alarmText);
    }

    /**
     * Each entry is a dashed separator line, then yyyyMMdd-HH:mm:ss.SSS, " - " and the text. Month
     * gets +1 because Calendar months start at 0.
     */
    public static void writeAlarmLog(String alarmText) {

        DecimalFormat df2 = new DecimalFormat("00");
        DecimalFormat df3 = new DecimalFormat("000");
        DecimalFormat df4 = new DecimalFormat("0000");
        Calendar aCalendar = Calendar.getInstance();
        Integer nYear = aCalendar.get(Calendar.YEAR);
        Integer nMonth = aCalendar.get(Calendar.MONTH) + 1;
        Integer nDay = aCalendar.get(Calendar.DAY_OF_MONTH);
        Integer nHour = aCalendar.get(Calendar.HOUR_OF_DAY);
        Integer nMinute = aCalendar.get(Calendar.MINUTE);
        Integer nSecond = aCalendar.get(Calendar.SECOND);
        Integer nMilli = aCalendar.get(Calendar.MILLISECOND);
        String strLogTime = df4.format(nYear) + df2.format(nMonth) + df2.format(nDay) + "-" +
                df2.format(nHour) + ":" + df2.format(nMinute) + ":" + df2.format(nSecond) + "." + df3.format(nMilli);

        // Nothing is written when alarmLog is off, though the timestamp is still built first.
        if (!Settings2.alarmLog)
            return;
        strLogTime += " - " + alarmText + "\n";
        try {
            logWriter.write("----------------------------\n");
            logWriter.write(strLogTime);
            // Flushing each entry puts it on disk even if the writer is never closed.
            logWriter.flush();
        } catch (Exception ex) {
            logError("AlarmData.writeAlarmLogFile Exception writing alarm log file: " + ex);
        }
    }

}
