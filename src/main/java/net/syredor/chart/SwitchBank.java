package net.syredor.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ListView;

import java.util.Calendar;

import net.syredor.adapters.SwitchListAdapter;
import net.syredor.adapters.SwitchEntry;
import net.syredor.adapters.SwitchSettings;
import net.syredor.activities.R;

@SuppressWarnings("FieldMayBeFinal")
public class SwitchBank {
    public static final int COLOR_RED_ALARM = Color.rgb(255, 0, 0);
    public static final int COLOR_RED_ALERT = Color.rgb(255, 0, 0);
    public static final int COLOR_GREEN = Color.rgb(0, 255, 0);
    public static final int COLOR_YELLOW = Color.rgb(233, 246, 64);
    public static final int COLOR_GREY = Color.rgb(84, 84, 84);
    public static final int COLOR_GREY_DARK = Color.rgb(84, 84, 84);
    public static final int DEFAULT_COLOR = Settings2.colorPaleRed;

    private static boolean enabled = true;                             // True when the switch list may be refreshed
    private static ListView listView;                                       // List view for switch bank data
    private static SwitchEntry[] switchRefs;                                // Entries for enabled channels of active banks
    private static SparseArray<SwitchEntry> switchRefMap;       // Entries keyed by list position
    private static Integer TIMEOUT_MS = 60 * 1000;                          // Time in ms after which an unheard bank is marked unreported
    private static Integer DEFAULT_DELAY_MS = Settings2.lostTimeout;
    public static SwitchBank[] banks;                                // List of switch banks
    public static SwitchListAdapter adapter;                          // Adapter for switch data list view

    private Boolean active;                               // True when the bank is in use
    private String name;                                    // Bank name
    private Integer status;
    private Integer channelCount;
    private SwitchSettings[] channels;                      // Settings for each channel
    public Boolean auto;                               // Bank global autorepeat
    public Integer delay;                                   // Number of minutes applied for autorepeat
    public Long startTime;                               // Time of the last alarm, 0 when cleared
    public Boolean alarmNotified;                         // True once the alarm has been raised
    public Boolean pending;
    public Boolean latched;
    private Long lastTime;                               // Time the bank was last heard
    private Boolean reported;                         // This switch data has been reported
    public Boolean override;                             // True while the bank alarm condition holds
    public String ringtoneUri;                               // Alarm ringtone URI

    /**
     * Creates an inactive bank named after its index, with one SwitchSettings per channel.
     * startTime 0 means the first auto-repeat check counts the delay as already expired.
     */
    public SwitchBank(Integer index, Integer channelCount) {
        this.active = false;
        this.name = "Switch Bank " + index.toString();
        this.status = 0;
        this.channelCount = 8;
        this.channels = new SwitchSettings[channelCount];
        for (int i = 0; i < channelCount; i++) {
            this.channels[i] = new SwitchSettings(i);
        }
        this.lastTime = (long) 0;
        this.reported = false;
        this.pending = false;
        this.auto = true;
        this.delay = 30;
        this.startTime = (long) 0;
        this.alarmNotified = false;
        this.override = false;
        this.latched = false;
        this.ringtoneUri = "DEFAULT_RINGTONE_URI";
    }

    /**
     * Leaves channels, lastTime, reported, startTime, alarmNotified and override null. On such an
     * instance getChannel and the timeout and alarm checks would throw when they unbox or index.
     * copyFrom reads only the fields set here.
     */
    public SwitchBank(Boolean active, String label, Integer status,
                      Boolean pending, Boolean auto, Integer autoRepeatDelay, Boolean latched,
                      String ringtone) {
        this.active = active;
        this.name = label;
        this.status = status;
        this.pending = pending;
        this.auto = auto;
        this.delay = autoRepeatDelay;
        this.latched =latched;
        this.ringtoneUri = ringtone;
    }

    public Boolean getActive() { return this.active; }
    public SwitchSettings getChannel(Integer index) { return this.channels[index]; }
    public void setReported(Boolean value) { this.reported = value; }
    /**
     * updateChannel reads state together with vibrate: it repeats on state 1 without
     * vibrate, or state 0 with vibrate.
     */
    public void setChannelState(Integer index, Integer value) { this.channels[index].state = value; }
    /**
     * Copies configuration only. This bank's channels, lastTime, reported, startTime, alarmNotified and
     * override keep their values.
     */
    public void copyFrom(SwitchBank source) {
        this.active = source.active;
        this.status = source.status;
        this.name = source.name;
        this.pending = source.pending;
        this.auto = source.auto;
        this.delay = source.delay;
        this.latched = source.latched;
        this.ringtoneUri = source.ringtoneUri;
    }
    /**
     * Copies configuration only. state, repeat, snoozed and startTime of the target channel
     * are left as they were.
     */
    public void copyChannel(Integer index, SwitchSettings source) {
        this.channels[index].enabled = source.enabled;
        this.channels[index].vibrate = source.vibrate;
        this.channels[index].label = source.label;
        this.channels[index].silent = source.silent;
        this.channels[index].notify = source.notify;
        this.channels[index].repeatIntervalMinutes = source.repeatIntervalMinutes;
        this.channels[index].locked = source.locked;
        this.channels[index].ringtoneUri = source.ringtoneUri;
    }
    public void setLastTime(Long value) { this.lastTime = value; }

    public String getName() {
        return this.name;
    }

    public void setAlarmNotified(Boolean value) { this.alarmNotified = value; }
    public Integer getStatus() {return this.status; }
    public void setOverride(Boolean value) { this.override = value; }

    public SwitchSettings[] getChannels() { return this.channels; }
    public Long getLastTime() { return this.lastTime; }
    public Boolean getReported() { return this.reported; }
    public Boolean getPending() { return this.pending; }
    public Boolean getAuto() { return this.auto; }
    public Boolean getLatched() { return this.latched; }
    public Integer getDelay() { return this.delay; }
    public Long getStartTime() { return this.startTime; }
    public Boolean getAlarmNotified() { return this.alarmNotified; }
    public String getRingtoneUri() { return this.ringtoneUri; }
    /**
     * Uses wall-clock milliseconds, the same clock the delay checks compare against, so changing
     * the device time shifts when a repeat falls due.
     */
    public void markStart() {
        this.startTime = Calendar.getInstance().getTimeInMillis();
    }
    /**
     * Zero marks "cleared". Zero plus any delay is already in the past, so the next auto check
     * fires at once.
     */
    public void clearStart() { this.startTime = (long) 0; }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Replaces the whole array, which discards the previous banks and their state. Each new bank's
     * name comes from its index.
     */
    public static void initBanks(Integer bankCount, Integer channelCount) {
        // Create each switch bank with the given number of channels

        SwitchBank.banks = new SwitchBank[bankCount];
        for (int i = 0; i < bankCount; i++) {
            SwitchBank.banks[i] = new SwitchBank(i, channelCount);
        }
    }

    public static void checkTimeouts() {
        // Mark any active bank that hasn't been heard for some time as unreported.

        Calendar currentTime = Calendar.getInstance();

        // The bound is fixed at 4, so banks must hold at least 4 entries. A bank never heard
        // (lastTime 0) is marked unreported on the first check once it is active.
        for (int index = 0; index < 4; index++) {
            if (banks[index].getActive()) {
                // The test is strict, so a bank heard exactly 60 000 ms ago still counts as
                // reported.
                if (currentTime.getTimeInMillis() > banks[index].getLastTime() + TIMEOUT_MS) {
                    banks[index].setReported(false);
                }
            }
        }
    }


    /**
     * Returns true only when the caller should sound this channel's alarm now. Every path that
     * doesn't alarm, other than a pending repeat, clears repeat, snooze and startTime and cancels
     * the channel's two notifications.
     */
    public static Boolean updateChannel(int bankIndex, int channelIndex, Context context) {
        SwitchSettings channelRef = banks[bankIndex].getChannel(channelIndex);
        Boolean doAlert = false;

        if (banks[bankIndex].getActive() && banks[bankIndex].getReported() && channelRef.enabled && channelRef.silent) {
            // && binds tighter than ||, so this reads (!vibrate && state == 1) || (vibrate &&
            // state == 0).
            if (!channelRef.vibrate && (channelRef.state == 1) || channelRef.vibrate && (channelRef.state == 0)) {
                channelRef.repeat = true;
                // repeatIntervalMinutes is scaled by 60 * 1000, so a value of 5 gives 300 000 ms after
                // the last alert.
                Boolean delayExpired = (channelRef.startTime + channelRef.repeatIntervalMinutes * 60 * 1000) < Calendar.getInstance().getTimeInMillis();

                // If invoking the alarm repeat is applicable, tell main alarm logic to alarm.

                if (Settings2.switchAlarms && ((!channelRef.notify && !channelRef.snoozed) || (channelRef.notify && delayExpired))) {
                    channelRef.snoozed = true;
                    // Restarts the repeat interval from this alert.
                    channelRef.startTime = Calendar.getInstance().getTimeInMillis();
                    doAlert = true;
                } else if (!Settings2.switchAlarms) {
                    channelRef.snoozed = false;
                    channelRef.startTime = (long) 0;

                    // Notification ids are bankIndex * 28 + channelIndex plus 600 or 400. For
                    // example, bank 1 channel 2 gives 30, so 630 and 430.
                    int switchCancelIndex = bankIndex * 28 + channelIndex;
                    net.syredor.adapters.Notifications.cancelNotification(context, switchCancelIndex + 600);
                    net.syredor.adapters.Notifications.cancelNotification(context, switchCancelIndex + 400);
                }
            } else {
                channelRef.repeat = false;
                channelRef.snoozed = false;
                channelRef.startTime = (long) 0;

                int switchCancelIndex = bankIndex * 28 + channelIndex;
                net.syredor.adapters.Notifications.cancelNotification(context, switchCancelIndex + 600);
                net.syredor.adapters.Notifications.cancelNotification(context, switchCancelIndex + 400);
            }
        } else {
            channelRef.repeat = false;
            channelRef.snoozed = false;
            channelRef.startTime = (long) 0;

            int switchCancelIndex = bankIndex * 28 + channelIndex;
            net.syredor.adapters.Notifications.cancelNotification(context, switchCancelIndex + 600);
            net.syredor.adapters.Notifications.cancelNotification(context, switchCancelIndex + 400);
        }

        return doAlert;
    }

    /**
     * Raises the bank alarm when the bank is active, has timed out (unreported) and is pending.
     * override mirrors that condition on every call.
     */
    public static Boolean updateBank(int bankIndex, Context context) {
        Boolean doAlert = false;

        if (banks[bankIndex].getActive() && !banks[bankIndex].getReported() && banks[bankIndex].getPending()) {
            banks[bankIndex].setOverride(true);
            // delay counts minutes: the default 30 gives 1 800 000 ms. The product is int
            // arithmetic, so delay must stay below 35 792 minutes.
            Boolean delayExpired = (banks[bankIndex].getStartTime() + (banks[bankIndex].getDelay() * 60 * 1000)) < Calendar.getInstance().getTimeInMillis();

            // If invoking the alarm repeat is applicable, tell main alarm logic to alarm.

            if (Settings2.switchAlarms && ((!banks[bankIndex].getAuto() && !banks[bankIndex].getAlarmNotified()) || (banks[bankIndex].getAuto() && delayExpired))) {
                banks[bankIndex].setAlarmNotified(true);
                banks[bankIndex].markStart();
                doAlert = true;
            } else if (!Settings2.switchAlarms) {
                banks[bankIndex].setAlarmNotified(false);
                banks[bankIndex].clearStart();
                // The bank notification id is bankIndex + 800.
                net.syredor.adapters.Notifications.cancelNotification(context, bankIndex + 800);
            }
        } else {
            banks[bankIndex].setOverride(false);
            banks[bankIndex].setAlarmNotified(false);
            banks[bankIndex].clearStart();
            net.syredor.adapters.Notifications.cancelNotification(context, bankIndex + 800);
        }
        return doAlert;
    }

    /**
     * The Handler field is created on the thread that calls refreshList, so that thread must have
     * a Looper, normally the UI thread, for handleMessage to run there and touch the ListView.
     */
    public static void refreshList(final Activity fragment) {
        // Use a new thread to build the entries which are
        // added to the Adapter which is bound to the ListView
        if (Settings2.listRefreshEnabled && SwitchBank.isEnabled()) {
            Thread thread = new Thread(new Runnable() {

                // Queue up update event to run on UI.
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            SwitchBank.listView.setAdapter(adapter);
                            int focusRow = 0;
                            // A negative noSelection means no row is selected, and the list then
                            // focuses row 0.
                            if (net.syredor.adapters.SwitchListAdapter.noSelection >= 0) {
                                focusRow = net.syredor.adapters.SwitchListAdapter.noSelection;
                            }
                            SwitchBank.listView.setSelection(focusRow);
                        }
                    }
                };

                @Override
                public void run() {
                    // Any exception is only logged at debug level, so a failed refresh leaves the
                    // list showing what it had.
                    try {
                        listView = (ListView) fragment.findViewById(R.id.switches_list_view);

                        // Collect the entries to list
                        buildSwitchRefs();

                        adapter = new SwitchListAdapter(fragment, switchRefMap);

                        // Ask the UI thread to attach the adapter.
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);

                    } catch (Exception refreshListException) {
                        Log.d("net.syredor.data.Nmea2000SwitchData.refreshSwitchList$sun", "Exception: " + refreshListException);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Counts first, then fills, so the array is exactly as long as the number of enabled channels,
     * in bank-then-channel order. The bounds require banks to hold 4 entries and each active bank
     * to hold at least 28 channels.
     */
    private static void buildSwitchRefs() {
        // Build a list of active switch entries.
        // An entry is listed if its bank is active and the channel is enabled.

        int arraySize = 0;
        for (int bankIndex = 0; bankIndex < 4; bankIndex++) {
            SwitchBank switchBank = banks[bankIndex];
            if (switchBank.getActive()) {
                for (int channelIndex = 0; channelIndex < 28; channelIndex++) {
                    SwitchSettings channel = switchBank.channels[channelIndex];
                    if (channel.enabled) arraySize++;
                }
            }
        }

        switchRefs = new SwitchEntry[arraySize];
        int entryCount = 0;
        for (int bankIndex = 0; bankIndex < 4; bankIndex++) {
            SwitchBank switchBank = banks[bankIndex];
            if (switchBank.getActive()) {
                for (int channelIndex = 0; channelIndex < 28; channelIndex++) {
                    SwitchSettings channel = switchBank.channels[channelIndex];
                    if (channel.enabled) {
                        switchRefs[entryCount] = new SwitchEntry(bankIndex, channelIndex);
                        entryCount++;
                    }
                }
            }
        }
        // Keys are consecutive list positions, so adapter row i maps to the i-th enabled channel.
        // With nothing enabled the map is empty.
        switchRefMap = new SparseArray<>();
        for (int i = 0; i < entryCount; i++) {
            SwitchEntry switchEntryNr = new SwitchEntry(switchRefs[i]);
            switchRefMap.append(i, switchEntryNr);
        }
    }
}
