/*
 * Keeps a static table of tanks and turns their level and volume readings into alarm decisions,
 * fuel totals and a list for the screen. initTanks creates the table and update sets each tank's
 * configuration. updateTank returns true when the main alarm logic should sound, and it alerts
 * only on tanks flagged heard. checkTimeouts clears that flag once a tank's last-heard stamp grows
 * stale. updateTotals sums type 0 tanks into Engine. refreshList rebuilds the ListView adapter
 * from the active tanks. The static loops read indices 0 to 7 of the table.
 */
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

import net.syredor.adapters.TankListAdapter;
import net.syredor.activities.R;

@SuppressWarnings("FieldMayBeFinal")
public class TankBank {
    public static final int COLOR_ORANGE_LIGHT = Color.rgb(255, 204, 153);
    public static final int COLOR_CYAN = Color.rgb(0, 255, 255);
    public static final int COLOR_BLUE = Color.rgb(94, 103, 189);
    public static final int COLOR_RED = Color.rgb(255, 0, 0);
    public static final int COLOR_PURPLE = Color.rgb(178, 102, 255);
    public static final int COLOR_ORANGE = Color.rgb(204, 102, 0);
    public static final int COLOR_GREY = Color.rgb(84, 84, 84);
    public static final int COLOR_RED_ALERT = Color.rgb(255, 0, 0);
    public static final int COLOR_RED_WARN = Color.rgb(255, 0, 0);
    public static final int COLOR_GREEN = Color.rgb(0, 255, 0);
    public static final int COLOR_YELLOW = Color.rgb(233, 246, 64);
    public static final int COLOR_GREY_LIGHT = Color.rgb(84, 84, 84);
    public static final int COLOR_GREY_DARK = Color.rgb(84, 84, 84);
    public static final int DEFAULT_COLOR = Settings2.colorPaleRed;

    private static boolean enabled = true;                             // True when the tank list may be refreshed
    private static ListView listView;                                  // List view for tank data
    /**
     * Rebuilt on each refresh by buildActiveIndices and read only while activeIndexMap is built
     * from it.
     */
    private static Integer[] activeIndices;                            // Indices of active tanks
    private static SparseArray<Integer> activeIndexMap;                // Active tank indices keyed by list position
    /**
     * Compared with startTime, the last-heard stamp, not with lastTime.
     */
    private static Integer TIMEOUT_MS = 60 * 1000;                     // Time in ms after which an unheard tank times out
    private static Integer DEFAULT_DELAY_MS = Settings2.lostTimeout;
    public static TankBank[] tanks;                                    // List of TankBank banks
    public static TankListAdapter adapter;                             // Adapter for TankBank data list view

    private Boolean active;
    private Boolean sensorOk;
    private String name;
    private Integer tankCategory;
    private Integer type;
    private Boolean hasLevel;
    /**
     * When true, an alarm repeats each time repeatIntervalMinutes runs out while the condition
     * holds. When false, it sounds once until notified is cleared.
     */
    private Boolean primed;
    /**
     * Compared directly with level, which updateTank accepts only within 0..100, so it works on
     * the same percentage scale.
     */
    private Integer highThreshold;
    private Integer repeatIntervalMinutes;
    /**
     * Time of the last alert, set by markStart and zeroed by clearStart. updateTank measures the
     * repeat interval from it.
     */
    private Long lastTime;
    private String ringtoneUri;
    private Boolean notified;
    /**
     * Volume and level of -1 mean no reading. The constructor and checkTimeouts set them, and a
     * level of -1 fails the 0..100 checks in updateTank and updateTotals.
     */
    private Float volume;
    private Float level;
    private Long startTime;                // Time the tank was last heard
    private Boolean heard;


    /**
     * A new tank is active but has hasLevel false and type -1, so updateTank only resets it until
     * update supplies real settings.
     */
    public TankBank() {
        this.active = true;
        this.name = "Tank name";
        this.tankCategory = 0;
        this.type = -1;
        this.hasLevel = false;
        this.sensorOk = false;
        this.ringtoneUri = "DEFAULT_RINGTONE_URI";

        this.highThreshold = 20;
        this.primed = true;
        this.repeatIntervalMinutes = 30;
        this.lastTime = (long) 0;
        this.notified = false;
        this.volume = (float) -1;
        this.level = (float) -1;
        this.startTime = (long) 0;
        this.heard = false;
    }

    public Boolean getActive() { return this.active; }
    public void setSensorOk(Boolean value) { this.sensorOk = value; }
    /**
     * updateTank uses repeatInterval as the repeat interval in minutes.
     */
    public void update(Boolean active, String label, Integer category, Integer type, Boolean hasLevel,
                       Boolean primed, Integer repeatInterval, Integer highThreshold, String ringtone) {
        this.active = active;
        this.tankCategory = category;
        this.name = label;
        this.type = type;
        this.hasLevel = hasLevel;
        this.primed = primed;
        this.repeatIntervalMinutes = repeatInterval;
        this.highThreshold = highThreshold;
        this.ringtoneUri = ringtone;
    }
    public void setVolumeAndLevel(Float v, Float l) {
        this.volume = v;
        this.level = l;
    }
    /**
     * checkTimeouts marks the tank unheard once this stamp is more than TIMEOUT_MS behind the
     * clock.
     */
    public void setStartTime(Long value) { this.startTime = value; }

    public String getName() {
        return this.name;
    }

    /**
     * updateTank's once-only bookkeeping lives in notified, and heard is the flag that
     * checkTimeouts clears.
     */
    public void setNotified(Boolean value) { this.notified = value; }
    public void setHeard(Boolean value) { this.heard = value; }

    public Integer getCategory() { return this.tankCategory; }
    public Integer getType() { return this.type; }
    public Boolean getHasLevel() { return this.hasLevel; }
    public Boolean getSensorOk() { return this.sensorOk; }
    public Boolean getPrimed() { return this.primed; }
    public Integer getRepeatIntervalMinutes() { return this.repeatIntervalMinutes; }
    public Long getLastTime() { return this.lastTime; }
    public Boolean getNotified() { return this.notified; }
    public String getRingtoneUri() { return this.ringtoneUri; }
    public Float getLevel() { return this.level; }
    public Float getVolume() { return this.volume; }
    public Long getStartTime() { return this.startTime; }
    public Boolean getHeard() { return this.heard; }
    public Integer getHighThreshold() { return this.highThreshold; }

    /**
     * markStart and clearStart act on lastTime, the last-alert time, and leave startTime, the
     * last-heard time, alone.
     */
    public void markStart() { this.lastTime = Calendar.getInstance().getTimeInMillis(); }
    public void clearStart() { this.lastTime = (long) 0; }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Replaces the whole table with fresh defaults, so all settings and readings are lost. The
     * fixed loops elsewhere need tankCount to be at least 8.
     */
    public static void initTanks(Integer tankCount) {
        // Generate a tank data item for each of the required channels

        TankBank.tanks = new TankBank[tankCount];
        for (int i = 0; i < tankCount; i++) {
            TankBank.tanks[i] = new TankBank();
        }
    }

    /**
     * Counts the volume of each active type 0 tank as capacity, and level percent times volume as
     * contents. It then passes the contents and their share of capacity to Engine. For example,
     * 200 at 50% and 100 at 20% give contents 120 of capacity 300, so 120 and 40.0.
     */
    public static void updateTotals() {
        // Calculate total fuel tanks
        Float value = 0.0f;
        Float waterValue = 0.0f;
        for (int i = 0; i < 8; i++) {
            TankBank tank = TankBank.tanks[i];
            if (tank.getActive() && tank.getType() == 0) {
                value += tank.getVolume();
                // A level outside 0..100, such as the -1 of an unheard tank, adds nothing to the
                // contents.
                if ((tank.getLevel() <= 100.0) && (tank.getLevel() >= 0.0)) {
                    waterValue += (tank.getLevel() * (float) 0.01) * tank.getVolume();
                }
            }
        }

        // With no active type 0 tank the capacity is 0, and float 0/0 yields NaN for the
        // percentage.
        Engine.setTotalFuel(waterValue, (waterValue / value) * 100.0f);
    }

    /**
     * Types 0, 1, 3 and 4 alarm below highThreshold, and types 2 and 5 alarm above it. The tank
     * must be flagged as heard (getHeard) and have a level within 0..100. Other types return
     * false and change nothing.
     */
    public static Boolean updateTank(int index, Context context) {
        Boolean doAlert = false;

        // Get the tank for this position
        TankBank tank = TankBank.tanks[index];

        if (tank.getActive() && tank.getHasLevel()) {
            switch (tank.getType()) {
                case 0:  // Fuel
                case 1:
                case 3:
                case 4:
                    // The comparison is strict: with highThreshold 20, a level of 19.5 can alert
                    // but 20 cannot. The -1 set by checkTimeouts fails the range test.
                    if (tank.getActive() && tank.getHeard() && (tank.getLevel() <= 100.0) && (tank.getLevel() >= 0.0) && (tank.getLevel() < tank.getHighThreshold())) {
                        tank.setSensorOk(true);
                        // repeatIntervalMinutes counts minutes: the default 30 gives 1 800 000 ms. With
                        // lastTime 0 the first check is already expired.
                        Boolean delayExpired = (tank.getLastTime() + (tank.getRepeatIntervalMinutes() * 60 * 1000)) < Calendar.getInstance().getTimeInMillis();

                        // If invoking the alarm repeat is applicable, tell main alarm logic to alarm.

                        if (Settings2.tankAlarms && ((!tank.getPrimed() && !tank.getNotified()) || (tank.getPrimed() && delayExpired))) {
                            // Reached for the first alert of an unprimed tank, or when a primed
                            // tank's interval has run out. notified then blocks further unprimed
                            // alerts, and markStart restarts the interval.
                            tank.setNotified(true);
                            tank.markStart();
                            doAlert = true;
                        } else if (!Settings2.tankAlarms) {
                            // With tank alarms switched off globally, the tank is reset as if the
                            // condition had cleared. With alarms on but not yet due, nothing
                            // changes and false is returned.
                            tank.setNotified(false);
                            tank.clearStart();
                            // Each tank owns two notification ids, index + 100 and index + 200, so
                            // tank 3 uses 103 and 203.
                            net.syredor.adapters.Notifications.cancelNotification(context, index + 100);
                            net.syredor.adapters.Notifications.cancelNotification(context, index + 200);
                        }
                    } else {
                        // Once the condition no longer holds, notified false and lastTime 0 make
                        // the next breach alert at once.
                        tank.setSensorOk(false);
                        tank.setNotified(false);
                        tank.clearStart();
                        net.syredor.adapters.Notifications.cancelNotification(context, index + 100);
                        net.syredor.adapters.Notifications.cancelNotification(context, index + 200);
                    }
                    break;

                case 2:
                case 5:
                    // The same strict test in the other direction: with highThreshold 80, a level
                    // of 80 stays quiet and 80.5 can alert.
                    if (tank.getActive() && tank.getHeard() && (tank.getLevel() <= 100.0) && (tank.getLevel() >= 0.0) && (tank.getLevel() > tank.getHighThreshold())) {
                        tank.setSensorOk(true);
                        Boolean delayExpired = (tank.getLastTime() + (tank.getRepeatIntervalMinutes() * 60 * 1000)) < Calendar.getInstance().getTimeInMillis();

                        // If invoking the alarm repeat is applicable, tell main alarm logic to alarm.

                        if (Settings2.tankAlarms && ((!tank.getPrimed() && !tank.getNotified()) || (tank.getPrimed() && delayExpired))) {
                            tank.markStart();
                            tank.setNotified(true);
                            doAlert = true;
                        } else if (!Settings2.tankAlarms) {
                            tank.setNotified(false);
                            tank.clearStart();
                            net.syredor.adapters.Notifications.cancelNotification(context, index + 100);
                            net.syredor.adapters.Notifications.cancelNotification(context, index + 200);
                        }
                    } else {
                        tank.setSensorOk(false);
                        tank.setNotified(false);
                        tank.clearStart();
                        net.syredor.adapters.Notifications.cancelNotification(context, index + 100);
                        net.syredor.adapters.Notifications.cancelNotification(context, index + 200);
                    }
                    break;
            }
        } else {
            // An inactive tank or one without a level reading is reset on every call, so switching
            // a tank off clears any standing alert and both its notifications.
            tank.setSensorOk(false);
            tank.setNotified(false);
            tank.clearStart();
            net.syredor.adapters.Notifications.cancelNotification(context, index + 100);
            net.syredor.adapters.Notifications.cancelNotification(context, index + 200);
        }
        return doAlert;
    }

    public static void checkTimeouts() {
        // Make any active tanks that haven't been heard for some time timeout.

        Calendar currentTime = Calendar.getInstance();

        // Only indices 0 to 7 are checked, and inactive tanks are skipped.
        for (int index = 0; index < 8; index++) {

            // Get the tank
            TankBank tankRef = TankBank.tanks[index];

            // If the tank has not been heard for some time, clear its flag and mark volume and level unavailable.

            if (tankRef.getActive() && (currentTime.getTimeInMillis() > tankRef.getStartTime() + TIMEOUT_MS)) {
                // For example, startTime 1 000 and a clock of 61 001 time the tank out. Clearing
                // heard and the readings makes the next updateTank reset it instead of alerting on
                // stale data.
                tankRef.setHeard(false);
                tankRef.setVolumeAndLevel( (float) -1, (float) -1);
            }
        }
    }

    /**
     * Must be called on a thread with a Looper, such as the UI thread. The Handler below is
     * created while this Runnable is built, so handleMessage runs on the calling thread and not on
     * the worker.
     */
    public static void refreshList(final Activity fragment) {
        // Use a new thread to build the entries which are
        // added to the Adapter which is bound to the ListView
        if (Settings2.listRefreshEnabled && TankBank.isEnabled()) {
            Thread thread = new Thread(new Runnable() {

                // Queue up update event to run on UI.
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only what 0 is sent, and it attaches the adapter on the handler's thread
                        // because views are touched there.
                        if (msg.what == 0) {
                            TankBank.listView.setAdapter(adapter);
                            int focusRow = 0;
                            // A negative noSelection means no remembered row, so the list goes to
                            // the top.
                            if (net.syredor.adapters.TankListAdapter.noSelection >= 0) {
                                focusRow = TankListAdapter.noSelection;
                            }
                            TankBank.listView.setSelection(focusRow);
                        }
                    }
                };

                @Override
                public void run() {
                    try {
                        listView = (ListView) fragment.findViewById(R.id.tanks_list_view);

                        // Collect the entries to list
                        buildActiveIndices();

                        // The adapter gets the freshly built activeIndexMap, which maps list rows
                        // to tank indices.
                        adapter = new TankListAdapter(fragment, activeIndexMap);

                        // Ask the UI thread to attach the adapter.
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);

                    } catch (Exception refreshListException) {
                        // Any failure before the message is sent is only logged, and the list
                        // keeps its previous adapter.
                        Log.d("net.syredor.data.Nmea2000TankData.refreshTankList$sun", "Exception: " + refreshListException);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Counts the active tanks, fills an array with their indices in order, then maps list position
     * to tank index. With tanks 0, 2 and 5 active, rows 0, 1 and 2 map to 0, 2 and 5.
     */
    private static void buildActiveIndices() {
        // Build a list of the indices of active tanks.

        int arraySize = 0;
        for (int index = 0; index < 8; index++) {
            TankBank tank = TankBank.tanks[index];
            if (tank.getActive()) {
                arraySize++;
            }
        }

        activeIndices = new Integer[arraySize];
        int entryCount = 0;
        for (int index = 0; index < 8; index++) {
            TankBank tank = TankBank.tanks[index];
            if (tank.getActive()) {
                activeIndices[entryCount] = index;
                entryCount++;
            }
        }

        activeIndexMap = new SparseArray<>();
        for (int i = 0; i < entryCount; i++) {
            // Keys are appended in rising order, which is the order SparseArray.append handles
            // without a search.
            Integer rowValue = new Integer(activeIndices[i]);
            activeIndexMap.append(i, rowValue);
        }
    }
}
