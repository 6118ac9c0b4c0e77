/*
 * Holds the boat's sensor readings, their timestamps and validity flags in static fields shared by
 * every caller, and turns them into screen text, colours, dialogs and change bitmasks. Writers
 * store values through setValue's numeric index under a one-permit semaphore, and readers use
 * getValue without that lock; expireStaleValues clears validity flags whose timestamp has aged
 * past staleTimeout. bindViews must run before applyColors, refreshTexts and the anchor display
 * methods, because it fills the visibility flags and TextView references they unbox and write.
 * resetTrackers must run before collectChanges, which compares current values against the
 * snapshots resetTrackers creates. The dialog methods build confirmation dialogs that flip or
 * persist Settings2 options, and hold Settings2.writePermit while deciding whether to show a new
 * one.
 */
package net.syredor.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

import net.syredor.adapters.GeoPosition;
import net.syredor.adapters.Measurement;
import net.syredor.adapters.UnitConverter;
import net.syredor.activities.R;

/**
 * Data store and processing for navigation sensor readings.
 * Handles stale/lost state, color coding, dialog display,
 * unit conversion, and GPS anchor state.
 *
 * Uses an index-based getValue/setValue API:
 *   0 - depthReading (Float)       1 - headingReading (Float)
 *   2 - waterTemperature (Float)   3 - waterSpeed (Float)
 *   4 - internalGpsEnabled (Boolean)
 *   5 - wifiAlarmEnabled (Boolean) 6 - windPanel (WindPanel)
 *   7 - navSource (GpsData)        8 - previousDrawnHeading (Float)
 *   9 - drawnHeading (Float)       10 - headingSmoothed (Float)
 *  11 - depthSmoothed (Float)      -1 - staleTimeout (Integer)
 *  -2 - lostTimeout (Integer)      -10 to -26 - timestamps/booleans
 */
public class NavigationData {

    /**
     * Shared wind source read by collectChanges and the anchor methods. It is replaced by each
     * construction and by setValue index 6, so a caller holding an older reference keeps reading
     * the old object.
     */
    public static WindPanel windPanel;
    /**
     * Shared position source read by collectChanges and the anchor methods. It is replaced by each
     * construction and by setValue index 7.
     */
    public static GpsData navSource;

    /**
     * One-permit semaphore that serialises setValue. It stays null until the first NavigationData
     * is constructed, so setValue cannot take the lock before then. getValue never takes it.
     */
    private static Semaphore settingsLock;

    // Raw sensor readings
    private static Float depthReading = 0.0f;
    private static Float headingReading = 0.0f;
    private static Float waterTemperature = 0.0f;
    private static Float waterSpeed = -1.0f;
    private static Float previousDrawnHeading = 0.0f;

    /**
     * Values captured by dropAnchor: depthSmoothed and headingSmoothed copy depthReading and
     * headingReading at that moment. updateAnchorDisplay shows them as the initial anchor values.
     */
    private static Float depthSmoothed = 0.0f;
    private static Float headingSmoothed = 0.0f;
    /**
     * Snapshots compared by collectChanges. They hold 0 until resetTrackers sets them to -1. While
     * the matching validity flag is false, collectChanges overwrites them with a sentinel so that
     * the next valid reading compares unequal and is reported.
     */
    private static float lastWaterSpeed, lastWaterTemperature;
    private static Float drawnHeading = 0.0f;

    /**
     * Same role as the snapshots above, for depth and the heading reading. The invalid sentinels
     * are -1 for depth and 500 for heading.
     */
    private static float lastDepth;
    private static float lastHeadingValue;

    /**
     * Set by dropAnchor when it captures an initial depth or heading, and cleared by
     * clearAnchorDisplay. updateAnchorDisplay writes the initial values only while these are true.
     */
    private static Boolean depthFlagged = false;
    private static Boolean headingFlagged = false;
    private static Boolean internalGpsEnabled = false;
    private static Boolean wifiAlarmEnabled = false;
    /**
     * Filled by bindViews from whether the layout contains each value view. They are null until
     * bindViews runs, so applyColors, refreshTexts and the anchor methods cannot unbox them before
     * binding.
     */
    private static Boolean depthVisible, speedVisible, headingVisible,
                           engineSpeedVisible, engineHeadingVisible,
                           temperatureVisible, anchorDepthVisible,
                           anchorHeadingVisible;
    private static Boolean engineDepthVisible;
    private static Boolean anchorInitialDepthVisible;
    private static Boolean anchorInitialHeadingVisible;
    /**
     * bindViews sets this to false. applyColors case 12 writes the GPS status text only when it is
     * true.
     */
    private static Boolean internalGpsExists;

    // Timeouts (milliseconds)
    private static Integer staleTimeout = Settings2.staleTimeout;
    /**
     * Both timeouts are copied from Settings2 once, when the class is initialised. Later changes
     * in Settings2 reach these fields only through setValue indices -1 and -2. staleTimeout drives
     * expireStaleValues, and lostTimeout drives the stale colour and label in applyColors.
     */
    private static Integer lostTimeout = Settings2.lostTimeout;

    // Timestamps for stale/lost detection
    private static Long depthTimestamp = 0L;
    /**
     * Compared against Calendar's current epoch milliseconds, so callers must store them on the
     * same base. The starting value of 0 means every timeout check passes until a real timestamp
     * is stored.
     */
    private static Long headingTimestamp = 0L;
    private static Long speedTimestamp = 0L;
    private static Long temperatureTimestamp = 0L;
    private static Long gpsTimestamp = 0L;

    // Stale flags
    private static Boolean depthStale = false;
    /**
     * A true flag is what applyColors colours with freshColor and what collectChanges and
     * dropAnchor treat as a usable reading. A false flag gives alertColor and the 0x1000 bit.
     * expireStaleValues sets them to false; only setValue sets them to true.
     */
    private static Boolean headingStale = false;
    private static Boolean speedStale = false;
    private static Boolean engineSpeedStale = false;
    private static Boolean gpsAvailable = false;

    /**
     * Read and written only through getValue and setValue indices -22 to -26; no other method in
     * this class uses them.
     */
    private static Boolean dataStaleA = false;
    private static Boolean dataStaleB = false;
    private static Boolean dataStaleC = false;
    private static Boolean dataStaleD = false;
    private static Boolean dataStaleE = false;

    // UI references
    private static TextView depthText, headingText, speedText,
                            engineDepthText, engineHeadingText,
                            engineSpeedText, temperatureText,
                            internalGpsText;
    /**
     * These references are kept from the last bindViews call in which the matching value view was
     * found. A later bind without that view leaves the old reference in place and only clears the
     * visibility flag.
     */
    private static TextView depthUnitsText, speedUnitsText,
                            engineDepthUnitsText, engineSpeedUnitsText,
                            temperatureUnitsText;
    private static TextView anchorCurrentDepthText, anchorCurrentHeadingText,
                            anchorCurrentDepthUnitsText,
                            anchorInitialDepthText, anchorInitialHeadingText,
                            anchorInitialDepthUnitsText;

    // Labels
    private static String headingLabel;
    /**
     * Placeholder texts written over the number when a reading is lost or an anchor value is
     * cleared. The heading, temperature and depth labels come from bindViews.
     */
    private static String temperatureLabel;
    private static String depthLabel;
    private static String gpsStatusLabel;
    private static String gpsUnavailableLabel;
    private static String gpsAvailableLabel;
    private static String gpsOffLabel;

    // Display colors
    private static int alertColor, staleColor, freshColor;

    // Navigation tracking
    private static Measurement primaryFix;
    /**
     * Snapshots of the three wind readings and the rotation threshold that collectChanges compares
     * against. They stay null until resetTrackers creates them, so collectChanges cannot run
     * before that.
     */
    private static Measurement secondaryFix;
    private static Measurement tertiaryFix;
    /**
     * Snapshot of position, course, speed and time for collectChanges. Like the Measurements, it
     * exists only after resetTrackers.
     */
    private static GeoPosition lastNavFix;

    // Dialogs
    private static AlertDialog gpsDialog;
    /**
     * The last dialog created by each show method. A new one is created only when none exists or
     * the previous one is no longer showing, so repeated requests do not stack dialogs.
     */
    private static AlertDialog simulationDialog;
    private static AlertDialog wifiDialog;
    private static AlertDialog anchorDialog;

    /**
     * Each construction replaces the shared static windPanel and navSource. The lock is created
     * by the first construction and kept afterwards.
     */
    public NavigationData() {
        windPanel = new WindPanel();
        navSource = new GpsData();
        // Keeping an existing lock means a writer that already holds the permit releases the same
        // semaphore that other writers are waiting on.
        if (settingsLock == null)
            settingsLock = new Semaphore(1);
    }

    /**
     * Both logging helpers have empty bodies. Every call to them only builds its message string
     * and has no further effect.
     */
    private static void logMessage(String msg) {
    }

    private static void logMessage2(String msg) {
    }

    /**
     * Returns sensor data value by index.
     */
    public static Object getValue(int index) {
        // Indices follow the table in the class comment. An unknown index returns null, so a
        // caller that casts and unboxes the result, as collectChanges does, throws
        // NullPointerException. The read takes no lock and can interleave with a setValue on
        // another thread.
        switch (index) {
            case 0:  return depthReading;
            case 1:  return headingReading;
            case 2:  return waterTemperature;
            case 3:  return waterSpeed;
            case 4:  return internalGpsEnabled;
            case 5:  return wifiAlarmEnabled;
            case 6:  return windPanel;
            case 7:  return navSource;
            case 8:  return previousDrawnHeading;
            case 9:  return drawnHeading;
            case 10: return headingSmoothed;
            case 11: return depthSmoothed;
            case -1: return staleTimeout;
            case -2: return lostTimeout;
            case -10: return depthTimestamp;
            case -11: return headingTimestamp;
            case -12: return speedTimestamp;
            case -13: return temperatureTimestamp;
            case -14: return gpsTimestamp;
            case -15: return depthStale;
            case -16: return depthFlagged;
            case -17: return headingStale;
            case -18: return headingFlagged;
            case -19: return speedStale;
            case -20: return engineSpeedStale;
            case -21: return gpsAvailable;
            case -22: return dataStaleA;
            case -23: return dataStaleB;
            case -24: return dataStaleC;
            case -25: return dataStaleD;
            case -26: return dataStaleE;
            default:  return null;
        }
    }

    /**
     * Marks sensors as stale or lost based on elapsed time.
     */
    public static void expireStaleValues() {
        // One clock reading serves all five checks. Example: with depthTimestamp 10,000 and
        // staleTimeout 5,000, a time of 15,000 leaves depthStale alone and 15,001 clears it. The
        // temperature timestamp clears engineSpeedStale, and the GPS timestamp clears
        // gpsAvailable.
        Calendar now = Calendar.getInstance();

        if (now.getTimeInMillis() > (depthTimestamp + staleTimeout.intValue()))
            depthStale = false;
        if (now.getTimeInMillis() > (headingTimestamp + staleTimeout.intValue()))
            headingStale = false;
        if (now.getTimeInMillis() > (speedTimestamp + staleTimeout.intValue()))
            speedStale = false;
        if (now.getTimeInMillis() > (temperatureTimestamp + staleTimeout.intValue()))
            engineSpeedStale = false;
        if (now.getTimeInMillis() > (gpsTimestamp + staleTimeout.intValue()))
            gpsAvailable = false;
    }

    /**
     * Sets sensor data value by index with thread-safe locking.
     */
    public static void setValue(int index, Object value) {
        // acquireUninterruptibly keeps waiting for the permit even if the thread is interrupted,
        // so a write is never skipped because of an interrupt.
        try {
            settingsLock.acquireUninterruptibly();
        } catch (Exception e) {
        }
        // The finally releases the permit even when a cast below throws ClassCastException for a
        // value of the wrong type, so one bad call does not block later writers.
        try {

        // Each index must receive the boxed type given in the class table; for example, timestamps
        // need a Long, not an Integer. An unknown index changes nothing. A null value is stored as
        // given and fails later, when a reader unboxes it.
        switch (index) {
            case 0:  depthReading = (Float) value; break;
            case 1:  headingReading = (Float) value; break;
            case 2:  waterTemperature = (Float) value; break;
            case 3:  waterSpeed = (Float) value; break;
            case 4:  internalGpsEnabled = (Boolean) value; break;
            case 5:  wifiAlarmEnabled = (Boolean) value; break;
            // Swapping windPanel or navSource here changes the source that collectChanges and the
            // anchor methods read next. The snapshots still hold values from the old source, so
            // the first comparison is made against those.
            case 6:  windPanel = (WindPanel) value; break;
            case 7:  navSource = (GpsData) value; break;
            case 8:  previousDrawnHeading = (Float) value; break;
            case 9:  drawnHeading = (Float) value; break;
            case 10: headingSmoothed = (Float) value; break;
            case 11: depthSmoothed = (Float) value; break;
            // A new timeout affects the next expireStaleValues or applyColors call. The values
            // held in Settings2 are not updated.
            case -1: staleTimeout = (Integer) value; break;
            case -2: lostTimeout = (Integer) value; break;
            case -10: depthTimestamp = (Long) value; break;
            case -11: headingTimestamp = (Long) value; break;
            case -12: speedTimestamp = (Long) value; break;
            case -13: temperatureTimestamp = (Long) value; break;
            case -14: gpsTimestamp = (Long) value; break;
            case -15: depthStale = (Boolean) value; break;
            case -16: depthFlagged = (Boolean) value; break;
            case -17: headingStale = (Boolean) value; break;
            case -18: headingFlagged = (Boolean) value; break;
            case -19: speedStale = (Boolean) value; break;
            case -20: engineSpeedStale = (Boolean) value; break;
            case -21: gpsAvailable = (Boolean) value; break;
            case -22: dataStaleA = (Boolean) value; break;
            case -23: dataStaleB = (Boolean) value; break;
            case -24: dataStaleC = (Boolean) value; break;
            case -25: dataStaleD = (Boolean) value; break;
            case -26: dataStaleE = (Boolean) value; break;
        }
        } finally {
            settingsLock.release();
        }
    }

    /**
     * Binds UI TextView references from the display activity and
     * determines which labels/panels are visible.
     */
    public static void bindViews(Activity activity) {
        // findViewById returns null for ids absent from the activity's layout. That is how each
        // block below decides whether its panel exists, so different layouts bind different
        // subsets.
        TextView depthRef = (TextView) activity.findViewById(R.id.depth);
        TextView depthUnitsRef = (TextView) activity.findViewById(R.id.depthunits);
        TextView engineDepthRef = (TextView) activity.findViewById(R.id.enginedepth);
        TextView engineDepthUnitsRef = (TextView) activity.findViewById(R.id.enginedepthunits);
        TextView speedRef = (TextView) activity.findViewById(R.id.speed);
        TextView speedUnitsRef = (TextView) activity.findViewById(R.id.speedunits);
        TextView headingRef = (TextView) activity.findViewById(R.id.heading);
        TextView engineSpeedRef = (TextView) activity.findViewById(R.id.enginespeed);
        TextView engineSpeedUnitsRef = (TextView) activity.findViewById(R.id.enginespeedunits);
        TextView engineHeadingRef = (TextView) activity.findViewById(R.id.engineheading);
        TextView temperatureRef = (TextView) activity.findViewById(R.id.temperature);
        TextView temperatureUnitsRef = (TextView) activity.findViewById(R.id.temperatureunits);
        TextView anchorDepthRef = (TextView) activity.findViewById(R.id.anchorcurrentdepth);
        TextView anchorDepthUnitsRef = (TextView) activity.findViewById(R.id.anchorcurrentdepthunits);
        TextView anchorHeadingRef = (TextView) activity.findViewById(R.id.anchorcurrentheading);
        TextView anchorInitialHeadingRef = (TextView) activity.findViewById(R.id.anchorinitialheading);
        TextView anchorInitialDepthRef = (TextView) activity.findViewById(R.id.anchorinitialdepth);
        TextView anchorInitialDepthUnitsRef = (TextView) activity.findViewById(R.id.anchorinitialdepthunits);

        // The local names are crossed with the resources they read, and the assignments below
        // cross them back. As a result, headingLabel holds the heading string and temperatureLabel
        // holds the temperature string.
        String temperatureLabelResource = activity.getResources().getString(R.string.heading);
        String headingLabelResource = activity.getResources().getString(R.string.temperature);
        String depthLabelResource = activity.getResources().getString(R.string.depth);

        // The colour set is captured when views are bound. Toggling simulationMode later does not
        // change alertColor until bindViews runs again.
        alertColor = Settings2.simulationMode ? Settings2.simulationColor : Settings2.colorPaleRed;
        freshColor = Settings2.colorLime;
        staleColor = Settings2.colorOrange;

        headingLabel = temperatureLabelResource;
        temperatureLabel = headingLabelResource;
        depthLabel = depthLabelResource;

        boolean hasDepth;
        // Only the value view is tested; its units view is taken alongside it. When the value view
        // is missing, the earlier static reference is kept and only the visibility flag becomes
        // false. Every block below follows this pattern.
        if (depthRef != null) {
            depthText = depthRef;
            depthUnitsText = depthUnitsRef;
            hasDepth = true;
        } else {
            hasDepth = false;
        }
        depthVisible = Boolean.valueOf(hasDepth);

        boolean hasEngineDepth;
        if (engineDepthRef != null) {
            engineDepthText = engineDepthRef;
            engineDepthUnitsText = engineDepthUnitsRef;
            hasEngineDepth = true;
        } else {
            hasEngineDepth = false;
        }
        engineDepthVisible = Boolean.valueOf(hasEngineDepth);

        boolean hasSpeed;
        if (speedRef != null) {
            speedText = speedRef;
            speedUnitsText = speedUnitsRef;
            hasSpeed = true;
        } else {
            hasSpeed = false;
        }
        speedVisible = Boolean.valueOf(hasSpeed);

        boolean hasEngineSpeed;
        if (engineSpeedRef != null) {
            engineSpeedText = engineSpeedRef;
            engineSpeedUnitsText = engineSpeedUnitsRef;
            hasEngineSpeed = true;
        } else {
            hasEngineSpeed = false;
        }
        engineSpeedVisible = Boolean.valueOf(hasEngineSpeed);

        boolean hasHeading;
        if (headingRef != null) {
            headingText = headingRef;
            hasHeading = true;
        } else {
            hasHeading = false;
        }
        headingVisible = Boolean.valueOf(hasHeading);

        boolean hasEngineHeading;
        if (engineHeadingRef != null) {
            engineHeadingText = engineHeadingRef;
            hasEngineHeading = true;
        } else {
            hasEngineHeading = false;
        }
        engineHeadingVisible = Boolean.valueOf(hasEngineHeading);

        boolean hasTemperature;
        if (temperatureRef != null) {
            temperatureText = temperatureRef;
            temperatureUnitsText = temperatureUnitsRef;
            hasTemperature = true;
        } else {
            hasTemperature = false;
        }
        temperatureVisible = Boolean.valueOf(hasTemperature);

        // This is reset to false on every bind, so afterwards applyColors case 12 takes its
        // logging-only branch.
        internalGpsExists = false;

        boolean hasAnchorDepth;
        if (anchorDepthRef != null) {
            anchorCurrentDepthText = anchorDepthRef;
            anchorCurrentDepthUnitsText = anchorDepthUnitsRef;
            hasAnchorDepth = true;
        } else {
            hasAnchorDepth = false;
        }
        anchorDepthVisible = Boolean.valueOf(hasAnchorDepth);

        boolean hasAnchorHeading;
        if (anchorHeadingRef != null) {
            anchorCurrentHeadingText = anchorHeadingRef;
            hasAnchorHeading = true;
        } else {
            hasAnchorHeading = false;
        }
        anchorHeadingVisible = Boolean.valueOf(hasAnchorHeading);

        boolean hasAnchorInitialDepth;
        if (anchorInitialDepthRef != null) {
            anchorInitialDepthText = anchorInitialDepthRef;
            anchorInitialDepthUnitsText = anchorInitialDepthUnitsRef;
            hasAnchorInitialDepth = true;
        } else {
            hasAnchorInitialDepth = false;
        }
        anchorInitialDepthVisible = Boolean.valueOf(hasAnchorInitialDepth);

        boolean hasAnchorInitialHeading;
        if (anchorInitialHeadingRef != null) {
            anchorInitialHeadingText = anchorInitialHeadingRef;
            hasAnchorInitialHeading = true;
        } else {
            hasAnchorInitialHeading = false;
        }
        anchorInitialHeadingVisible = Boolean.valueOf(hasAnchorInitialHeading);
    }

    /**
     * Shows the GPS toggle confirmation dialog.
     * Displays message about enabling/disabling internal GPS.
     */
    public static void showGpsAlertDialog(Context context) {
        // While simulationMode is true, this dialog is not shown at all.
        if (Settings2.simulationMode)
            return;

        // The builder is filled in before the permit is taken. If a GPS dialog is already showing,
        // this builder is built and then discarded.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The message reflects the current internalGps value: the on message while it is true, the
        // off message while it is false.
        if (Settings2.internalGps)
            builder.setMessage(context.getResources().getString(R.string.gps_alert_dialog_on_message));
        else
            builder.setMessage(context.getResources().getString(R.string.gps_alert_dialog_off_message));

        // With cancelable set to false, the back key and taps outside the dialog do not dismiss
        // it; only the two buttons close it.
        builder.setCancelable(false)
            .setPositiveButton(context.getResources().getString(R.string.gps_alert_dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Yes flips internalGps and persists it. The message shown was picked from
                    // internalGps before the flip.
                    Settings2.internalGps = !Settings2.internalGps;
                    Settings2.saveInternalGps(context);
                }
            })
            .setNegativeButton(context.getResources().getString(R.string.gps_alert_dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // No only closes the dialog and leaves internalGps unchanged.
                    dialog.cancel();
                }
            });

        try {
            // Holding writePermit makes the showing check and the create-and-show one step for
            // holders of the same permit, so two callers cannot both find no dialog and both show
            // one.
            Settings2.writePermit.acquire();
        } catch (InterruptedException e) {
        }

        // A dialog still on screen stays in place, and this call shows nothing new.
        if (gpsDialog == null || !gpsDialog.isShowing()) {
            gpsDialog = builder.create();
            try {
                // show can throw, for example when the context's window is no longer valid. The
                // exception goes to logMessage2, and the permit is still released below.
                gpsDialog.show();
            } catch (Exception e) {
                logMessage2("NavigationData.showGPSIconDialog - Exception: " + e);
            }
        }

        Settings2.writePermit.release();
    }

    /**
     * Resets all navigation tracking state to defaults.
     */
    public static void resetTrackers() {
        // -1 marks each snapshot as empty. The first collectChanges after a reset therefore
        // reports any valid reading other than -1 as a change, along with its bit.
        lastDepth = -1.0f;
        primaryFix = new Measurement(-1, -1.0);
        secondaryFix = new Measurement(-1, -1.0);
        tertiaryFix = new Measurement(-1, -1.0);
        lastNavFix = new GeoPosition(0.0, 0.0, 0L, -1.0f, -1.0f);
        lastHeadingValue = -1.0f;
        lastWaterSpeed = -1.0f;
        lastWaterTemperature = -1.0f;
    }

    /**
     * Applies color coding to sensor display TextViews
     * for valid, stale and lost values.
     */
    public static void applyColors(int flag) {
        // flag selects one sensor group: 0 depth, 1 heading, 2 temperature, 3 speed, 12 internal
        // GPS status; any other value does nothing. One clock reading is compared with
        // lostTimeout, not staleTimeout. Every TextView touched must have been bound by bindViews.
        Calendar now = Calendar.getInstance();

        switch (flag) {
            case 0:
                // In the valid branch the fresh colour is set first. Once depthTimestamp +
                // lostTimeout has passed, it is overwritten with staleColor and the number is
                // replaced by depthLabel. Example: timestamp 20,000, lostTimeout 10,000 and time
                // 30,500 give staleColor. An invalid reading gets alertColor and keeps its last
                // text.
                if (!depthStale.booleanValue()) {
                    if (depthVisible.booleanValue()) {
                        depthText.setTextColor(freshColor);
                        depthUnitsText.setTextColor(freshColor);
                    }
                    if (anchorDepthVisible.booleanValue()) {
                        anchorCurrentDepthText.setTextColor(freshColor);
                        anchorCurrentDepthUnitsText.setTextColor(freshColor);
                    }

                    if (now.getTimeInMillis() > (depthTimestamp + lostTimeout)) {
                        if (depthVisible.booleanValue()) {
                            depthText.setTextColor(staleColor);
                            depthUnitsText.setTextColor(staleColor);
                            depthText.setText(depthLabel);
                        }
                        if (anchorDepthVisible.booleanValue()) {
                            anchorCurrentDepthText.setTextColor(staleColor);
                            anchorCurrentDepthUnitsText.setTextColor(staleColor);
                            anchorCurrentDepthText.setText(depthLabel);
                        }
                    }
                } else {
                    if (depthVisible.booleanValue()) {
                        depthText.setTextColor(alertColor);
                        depthUnitsText.setTextColor(alertColor);
                    }
                    if (anchorDepthVisible.booleanValue()) {
                        anchorCurrentDepthText.setTextColor(alertColor);
                        anchorCurrentDepthUnitsText.setTextColor(alertColor);
                    }
                }

                // The engine depth views follow the same rules, using the same depthStale flag and
                // timestamp, but are guarded only by their own visibility flag.
                if (!depthStale.booleanValue()) {
                    if (engineDepthVisible.booleanValue()) {
                        engineDepthText.setTextColor(freshColor);
                        engineDepthUnitsText.setTextColor(freshColor);
                    }

                    if (now.getTimeInMillis() > (depthTimestamp + lostTimeout) &&
                        engineDepthVisible.booleanValue()) {
                        engineDepthText.setTextColor(staleColor);
                        engineDepthUnitsText.setTextColor(staleColor);
                        engineDepthText.setText(depthLabel);
                    }
                } else {
                    if (engineDepthVisible.booleanValue()) {
                        engineDepthText.setTextColor(alertColor);
                        engineDepthUnitsText.setTextColor(alertColor);
                    }
                }
                break;

            case 1:
                // Heading has no units view, so only the value text changes colour. Otherwise the
                // rules match the depth case, using headingTimestamp and headingLabel.
                if (!headingStale.booleanValue()) {
                    if (headingVisible.booleanValue()) {
                        headingText.setTextColor(freshColor);
                    }
                    if (anchorHeadingVisible.booleanValue()) {
                        anchorCurrentHeadingText.setTextColor(freshColor);
                    }

                    if (now.getTimeInMillis() > (headingTimestamp + lostTimeout)) {
                        if (headingVisible.booleanValue()) {
                            headingText.setTextColor(staleColor);
                            headingText.setText(headingLabel);
                        }
                        if (anchorHeadingVisible.booleanValue()) {
                            anchorCurrentHeadingText.setTextColor(staleColor);
                            anchorCurrentHeadingText.setText(headingLabel);
                        }
                    }
                } else {
                    if (headingVisible.booleanValue()) {
                        headingText.setTextColor(alertColor);
                    }
                    if (anchorHeadingVisible.booleanValue()) {
                        anchorCurrentHeadingText.setTextColor(alertColor);
                    }
                }

                if (!headingStale.booleanValue()) {
                    if (engineHeadingVisible.booleanValue()) {
                        engineHeadingText.setTextColor(freshColor);
                    }

                    if (now.getTimeInMillis() > (headingTimestamp + lostTimeout) &&
                        engineHeadingVisible.booleanValue()) {
                        engineHeadingText.setTextColor(staleColor);
                        engineHeadingText.setText(headingLabel);
                    }
                } else {
                    if (engineHeadingVisible.booleanValue()) {
                        engineHeadingText.setTextColor(alertColor);
                    }
                }
                break;

            case 2:
                // Temperature colouring uses engineSpeedStale, the flag that expireStaleValues
                // clears from temperatureTimestamp. The whole case is skipped when the temperature
                // view is absent.
                if (temperatureVisible.booleanValue()) {
                    if (!engineSpeedStale.booleanValue()) {
                        temperatureText.setTextColor(freshColor);
                        temperatureUnitsText.setTextColor(freshColor);

                        if (now.getTimeInMillis() > (temperatureTimestamp + lostTimeout)) {
                            temperatureText.setTextColor(staleColor);
                            temperatureUnitsText.setTextColor(staleColor);
                            temperatureText.setText(temperatureLabel);
                        }
                    } else {
                        temperatureText.setTextColor(alertColor);
                        temperatureUnitsText.setTextColor(alertColor);
                    }
                }
                break;

            case 3:
                // The speed and engine speed views share speedStale and speedTimestamp. Each view
                // block is guarded by its own visibility flag, so either view can be present
                // alone.
                if (speedVisible.booleanValue()) {
                    if (!speedStale.booleanValue()) {
                        speedText.setTextColor(freshColor);
                        speedUnitsText.setTextColor(freshColor);

                        if (now.getTimeInMillis() > (speedTimestamp + lostTimeout)) {
                            speedText.setTextColor(staleColor);
                            speedUnitsText.setTextColor(staleColor);
                            speedText.setText(depthLabel);
                        }
                    } else {
                        speedText.setTextColor(alertColor);
                        speedUnitsText.setTextColor(alertColor);
                    }
                }

                if (engineSpeedVisible.booleanValue()) {
                    if (!speedStale.booleanValue()) {
                        engineSpeedText.setTextColor(freshColor);
                        engineSpeedUnitsText.setTextColor(freshColor);

                        if (now.getTimeInMillis() > (speedTimestamp + lostTimeout)) {
                            engineSpeedText.setTextColor(staleColor);
                            engineSpeedUnitsText.setTextColor(staleColor);
                            engineSpeedText.setText(depthLabel);
                        }
                    } else {
                        engineSpeedText.setTextColor(alertColor);
                        engineSpeedUnitsText.setTextColor(alertColor);
                    }
                }
                break;

            case 12:
                // Three states are possible. A disabled provider gives gpsOffLabel in staleColor.
                // An enabled provider with internalGps off gives gpsStatusLabel in staleColor.
                // Otherwise gpsAvailable picks the unavailable or available label, each with a
                // fixed colour constant rather than one of the bound colours.
                if (internalGpsExists.booleanValue()) {
                    logMessage("NavigationData.lostNavData - internalgpsexist true");
                    if (Settings2.gpsProviderEnabled) {
                        if (!Settings2.internalGps) {
                            internalGpsText.setTextColor(staleColor);
                            internalGpsText.setText(gpsStatusLabel);
                        } else if (!gpsAvailable.booleanValue()) {
                            logMessage("NavigationData.lostNavData - availableinternalgps false");
                            internalGpsText.setTextColor(-65536);
                            internalGpsText.setText(gpsUnavailableLabel);
                        } else {
                            logMessage("NavigationData.lostNavData - availableinternalgps true");
                            internalGpsText.setTextColor(-16711936);
                            internalGpsText.setText(gpsAvailableLabel);
                        }
                    } else {
                        logMessage("NavigationData.lostNavData - InternalGPSStatusOn false");
                        internalGpsText.setText(gpsOffLabel);
                        internalGpsText.setTextColor(staleColor);
                    }
                } else {
                    logMessage("NavigationData.lostNavData - internalgpsexist false");
                }
                break;
        }
    }

    /**
     * Shows the simulation toggle dialog with stop/no/neutral options.
     */
    public static void showSimulationDialog(Context context) {
        // Unlike the GPS and WiFi dialogs, this one is offered whether or not simulationMode is
        // set.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // simulationMode selects which dialog variant is built. Only the "stop" variant has a neutral
        // button, which silences the alarm without toggling.
        if (Settings2.simulationMode) {
            builder.setMessage(context.getResources().getString(R.string.simulation_alert_dialog_off_message));
            builder.setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.simulation_alert_dialog_stop), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Both positive buttons invert simulationMode, persist it, reload the
                            // connection and silence the alarm, in that order.
                            Settings2.simulationMode = Boolean.valueOf(!Settings2.simulationMode.booleanValue());
                            Settings2.saveSimulationConnection(context);
                            Settings2.reloadConnectionPreferences(context);
                            Settings2.readerRestart = true;
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.simulation_alert_dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNeutralButton(context.getResources().getString(R.string.simulation_alert_dialog_neutral), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Settings2.readerRestart = true;
                            dialog.cancel();
                        }
                    });
        } else {
            // The start variant offers only Yes and No; Yes runs the same toggle sequence as Stop.
            builder.setMessage(context.getResources().getString(R.string.simulation_alert_dialog_on_message));
            builder.setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.simulation_alert_dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Settings2.simulationMode = Boolean.valueOf(!Settings2.simulationMode.booleanValue());
                            Settings2.saveSimulationConnection(context);
                            Settings2.reloadConnectionPreferences(context);
                            Settings2.readerRestart = true;
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.simulation_alert_dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }

        try {
            // The same permit-guarded check as the GPS dialog: a simulation dialog already on
            // screen stays in place, and this builder is dropped.
            Settings2.writePermit.acquire();
        } catch (InterruptedException e) {
        }

        if (simulationDialog == null || !simulationDialog.isShowing()) {
            simulationDialog = builder.create();
            try {
                simulationDialog.show();
            } catch (Exception e) {
                logMessage2("NavigationData.showSimIconDialog - Exception: " + e);
            }
        }

        Settings2.writePermit.release();
    }

    /**
     * Checks for sensor data changes and returns a combined flag bitmask
     * indicating which values have been updated since last check.
     *
     * Flag bits:
     *   0x0001 depth, 0x0002 primary fix, 0x0004 secondary fix,
     *   0x0008 tertiary fix, 0x0010 primary threshold, 0x0020 GPS position,
     *   0x0040 heading, 0x0080 nav fix, 0x0100 GPS accuracy,
     *   0x0200 speed, 0x0400 timestamp,
     *   0x1000 a source is no longer valid
     */
    public static int collectChanges() {
        // --- Primary fix check ---
        int primaryCount = ((Integer) windPanel.getValue(windPanel.keyAwAngle)).intValue();
        // Every stage below follows one pattern: compare the source with its snapshot and its
        // fresh flag, store the new values, OR in the stage bit, and, when the source is not
        // fresh, store a sentinel and OR in 0x1000. A source that is not fresh always enters its
        // block, so it reports again on every call until it is fresh. Exact != comparisons mean a
        // NaN reading is reported on every call.
        int primaryChange = 0;
        if (primaryCount != primaryFix.count ||
            ((Double) windPanel.getValue(windPanel.keyAwSpeed)).doubleValue() != primaryFix.amount ||
            !((Boolean) windPanel.getValue(windPanel.keyAwFresh)).booleanValue()) {

            // Example: with a stored count of 10 and a fresh angle of 12, primaryChange becomes 2.
            // The same angle when not fresh gives 4098, which is 0x1000 | 0x0002, and a stored
            // count of 500.
            primaryFix.count = ((Integer) windPanel.getValue(windPanel.keyAwAngle)).intValue();
            primaryFix.amount = ((Double) windPanel.getValue(windPanel.keyAwSpeed)).doubleValue();

            if (!((Boolean) windPanel.getValue(windPanel.keyAwFresh)).booleanValue()) {
                // Storing 500 as the count and -1 as the amount guarantees the next fresh reading
                // differs from the snapshot and is reported.
                primaryFix.count = 500;
                primaryFix.amount = -1.0d;
                primaryChange = 4098;
            } else {
                primaryChange = 2;
            }
        }

        // --- Secondary fix check ---
        int secondaryChange = primaryChange;
        // The chain starts from primaryChange, so each stage extends the mask built so far rather
        // than starting again.
        int secondaryCount = ((Integer) windPanel.getValue(windPanel.keyTwAngle)).intValue();
        int secondaryChangesFlag;
        if (secondaryCount != secondaryFix.count ||
            ((Double) windPanel.getValue(windPanel.keyTwSpeed)).doubleValue() != secondaryFix.amount ||
            !((Boolean) windPanel.getValue(windPanel.keyTwFresh)).booleanValue()) {

            secondaryFix.count = ((Integer) windPanel.getValue(windPanel.keyTwAngle)).intValue();
            secondaryFix.amount = ((Double) windPanel.getValue(windPanel.keyTwSpeed)).doubleValue();
            // Bit 4 is added before the fresh test, so a secondary reading that is not fresh
            // reports 4 | 4096 on top of the primary bits.
            secondaryChangesFlag = primaryChange | 4;

            if (!((Boolean) windPanel.getValue(windPanel.keyTwFresh)).booleanValue()) {
                secondaryFix.count = 500;
                secondaryFix.amount = -1.0d;
                secondaryChange = secondaryChangesFlag | 4096;
            } else {
                secondaryChange = secondaryChangesFlag;
            }
        }

        // --- Tertiary fix check ---
        int tertiaryChange = secondaryChange;
        int tertiaryCount = ((Integer) windPanel.getValue(windPanel.keyGwAngle)).intValue();
        int tertiaryChangesFlag;
        if (tertiaryCount != tertiaryFix.count ||
            ((Double) windPanel.getValue(windPanel.keyGwSpeed)).doubleValue() != tertiaryFix.amount ||
            !((Boolean) windPanel.getValue(windPanel.keyGwFresh)).booleanValue()) {

            tertiaryFix.count = ((Integer) windPanel.getValue(windPanel.keyGwAngle)).intValue();
            tertiaryFix.amount = ((Double) windPanel.getValue(windPanel.keyGwSpeed)).doubleValue();
            // Tertiary readings add bit 8, and 4096 when not fresh, following the same pattern.
            tertiaryChangesFlag = secondaryChange | 8;

            if (!((Boolean) windPanel.getValue(windPanel.keyGwFresh)).booleanValue()) {
                tertiaryFix.count = 500;
                tertiaryFix.amount = -1.0d;
                tertiaryChange = tertiaryChangesFlag | 4096;
            } else {
                tertiaryChange = tertiaryChangesFlag;
            }
        }

        // --- Primary threshold check ---
        int headingThresholdFlag;
        int headingChange;
        // This stage compares windPanel's rotation value with primaryFix.threshold and uses
        // keyAnchorFresh as its validity flag. It adds 16 and, when that flag is false, stores 500
        // and adds 4096.
        if (((Float) windPanel.getValue(windPanel.keyLastRotationA)).floatValue() != primaryFix.threshold ||
            !((Boolean) windPanel.getValue(windPanel.keyAnchorFresh)).booleanValue()) {

            primaryFix.threshold = ((Float) windPanel.getValue(windPanel.keyLastRotationA)).floatValue();
            headingThresholdFlag = tertiaryChange | 16;

            if (!((Boolean) windPanel.getValue(windPanel.keyAnchorFresh)).booleanValue()) {
                primaryFix.threshold = 500.0f;
                headingChange = headingThresholdFlag | 4096;
            } else {
                headingChange = headingThresholdFlag;
            }
        } else {
            headingChange = tertiaryChange;
        }

        // --- GPS position check ---
        int positionFlag = headingChange;
        // A position that is not fresh stores 500 in both latitude and longitude, so the next
        // fresh position compares unequal. The stage bit is 32.
        if (((Double) navSource.getValue(navSource.KEY_LATITUDE)).doubleValue() != lastNavFix.latitude ||
            ((Double) navSource.getValue(navSource.KEY_LONGITUDE)).doubleValue() != lastNavFix.longitude ||
            !((Boolean) navSource.getValue(navSource.KEY_POSITION_FRESH)).booleanValue()) {

            lastNavFix.latitude = ((Double) navSource.getValue(navSource.KEY_LATITUDE)).doubleValue();
            lastNavFix.longitude = ((Double) navSource.getValue(navSource.KEY_LONGITUDE)).doubleValue();
            positionFlag = headingChange | 32;

            if (!((Boolean) navSource.getValue(navSource.KEY_POSITION_FRESH)).booleanValue()) {
                lastNavFix.latitude = 500.0d;
                lastNavFix.longitude = 500.0d;
                positionFlag = positionFlag | 4096;
            }
        }

        // --- Nav fix (speed/heading) check ---
        int navFixFlag = positionFlag;
        // The array is read as speed at [0] and heading at [1], matching the fields they are
        // stored into. A course that is not fresh stores speed 500 and heading -1, then adds 4096
        // to bit 128.
        Float[] navData = navSource.getHeadingSpeed();
        if (navData[0].floatValue() != lastNavFix.speed ||
            navData[1].floatValue() != lastNavFix.heading ||
            !((Boolean) navSource.getValue(navSource.KEY_COG_FRESH)).booleanValue()) {

            lastNavFix.speed = navData[0].floatValue();
            lastNavFix.heading = navData[1].floatValue();
            navFixFlag = positionFlag | 128;

            if (!((Boolean) navSource.getValue(navSource.KEY_COG_FRESH)).booleanValue()) {
                lastNavFix.speed = 500.0f;
                lastNavFix.heading = -1.0f;
                navFixFlag = navFixFlag | 4096;
            }
        }

        // --- GPS timestamp check ---
        int timestampFlag = navFixFlag;
        // Unlike the other stages, a time that is not fresh keeps the value just read instead of a
        // sentinel. If the time becomes fresh again without changing, no 1024 bit is raised.
        if (((Long) navSource.getValue(navSource.KEY_GMT_TIME)).longValue() != lastNavFix.timestamp ||
            !((Boolean) navSource.getValue(navSource.KEY_GMT_FRESH)).booleanValue()) {

            lastNavFix.timestamp = ((Long) navSource.getValue(navSource.KEY_GMT_TIME)).longValue();
            timestampFlag = navFixFlag | 1024;

            if (!((Boolean) navSource.getValue(navSource.KEY_GMT_FRESH)).booleanValue()) {
                timestampFlag = timestampFlag | 4096;
            }
        }

        // --- Depth check ---
        int depthFlag = timestampFlag;
        // The local sensor stages read through getValue, so they see whatever setValue stored
        // last, without the lock. Depth uses index 0, validity flag -15 and bit 1; an invalid
        // depth stores -1.
        if (((Float) getValue(0)).floatValue() != lastDepth ||
            !((Boolean) getValue(-15)).booleanValue()) {

            lastDepth = ((Float) getValue(0)).floatValue();
            depthFlag = timestampFlag | 1;

            if (!((Boolean) getValue(-15)).booleanValue()) {
                lastDepth = -1.0f;
                depthFlag = depthFlag | 4096;
            }
        }

        // --- Heading value check ---
        int headingFlag = depthFlag;
        // Heading uses index 1, validity flag -17 and bit 64; an invalid heading stores 500.
        if (((Float) getValue(1)).floatValue() != lastHeadingValue ||
            !((Boolean) getValue(-17)).booleanValue()) {

            lastHeadingValue = ((Float) getValue(1)).floatValue();
            headingFlag = depthFlag | 64;

            if (!((Boolean) getValue(-17)).booleanValue()) {
                lastHeadingValue = 500.0f;
                headingFlag = headingFlag | 4096;
            }
        }

        // --- GPS accuracy check ---
        int waterSpeedFlag = headingFlag;
        // Index 3 (waterSpeed) with validity flag -19 sets bit 256. The invalid sentinel is -1,
        // the same as waterSpeed's starting value.
        if (((Float) getValue(3)).floatValue() != lastWaterSpeed ||
            !((Boolean) getValue(-19)).booleanValue()) {

            lastWaterSpeed = ((Float) getValue(3)).floatValue();
            waterSpeedFlag = headingFlag | 256;

            if (!((Boolean) getValue(-19)).booleanValue()) {
                lastWaterSpeed = -1.0f;
                waterSpeedFlag = waterSpeedFlag | 4096;
            }
        }

        // --- Speed check ---
        int speedFlag = waterSpeedFlag;
        // Index 2 (waterTemperature) with validity flag -20 sets bit 512, and the invalid sentinel
        // is -100. Whole-method example: depth moves from 3.2 to 3.4 while all else is unchanged
        // and fresh, which returns 1. If the position also stopped being fresh, the result is 1 |
        // 32 | 4096 = 4129.
        if (((Float) getValue(2)).floatValue() != lastWaterTemperature ||
            !((Boolean) getValue(-20)).booleanValue()) {

            lastWaterTemperature = ((Float) getValue(2)).floatValue();
            speedFlag = waterSpeedFlag | 512;

            if (!((Boolean) getValue(-20)).booleanValue()) {
                lastWaterTemperature = -100.0f;
                speedFlag = speedFlag | 4096;
            }
        }

        return speedFlag;
    }

    /**
     * Refreshes display text for a specific sensor panel.
     * Applies unit conversions from UnitConverter for display.
     */
    public static void refreshTexts(int panel) {
        // The pattern always shows one decimal place and groups thousands with the default
        // locale's symbols: 1234.56 becomes 1,234.6 in an English locale, and 0.04 becomes 0.0.
        // Panel numbers match applyColors cases 0 to 3; any other value does nothing.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");

        switch (panel) {
            case 0:
                if (depthVisible.booleanValue()) {
                    // Each visible view calls UnitConverter again rather than sharing one result.
                    // Each view shows what the converter returns at the moment it is written.
                    String depthStr = decimalFormat.format(UnitConverter.getDepthValue(0));
                    depthText.setText(depthStr);
                    depthUnitsText.setText(UnitConverter.getDepthUnitLabel());
                }
                if (engineDepthVisible.booleanValue()) {
                    String depthStr = decimalFormat.format(UnitConverter.getDepthValue(0));
                    engineDepthText.setText(depthStr);
                    engineDepthUnitsText.setText(UnitConverter.getDepthUnitLabel());
                }
                if (anchorDepthVisible.booleanValue()) {
                    String depthStr = decimalFormat.format(UnitConverter.getDepthValue(0));
                    anchorCurrentDepthText.setText(depthStr);
                    anchorCurrentDepthUnitsText.setText(UnitConverter.getDepthUnitLabel());
                    break;
                }
                break;

            case 1:
                if (headingVisible.booleanValue()) {
                    // Math.round on a float returns an int, so 359.6 shows as 360° and 12.4 as
                    // 12°. The raw reading at index 1 is used with no unit conversion.
                    String headingStr = Integer.toString(Math.round(((Float) getValue(1)).floatValue()));
                    headingText.setText(headingStr + "°");
                }
                if (engineHeadingVisible.booleanValue()) {
                    String headingStr = Integer.toString(Math.round(((Float) getValue(1)).floatValue()));
                    engineHeadingText.setText(headingStr + "°");
                }
                if (anchorHeadingVisible.booleanValue()) {
                    String headingStr = Integer.toString(Math.round(((Float) getValue(1)).floatValue()));
                    anchorCurrentHeadingText.setText(headingStr + "°");
                    break;
                }
                break;

            case 2:
                if (temperatureVisible.booleanValue()) {
                    temperatureUnitsText.setText(UnitConverter.getTemperatureUnitLabel());
                    String tempStr = decimalFormat.format(UnitConverter.getTemperatureValue());
                    temperatureText.setText(tempStr);
                    break;
                }
                break;

            case 3:
                if (speedVisible.booleanValue()) {
                    String speedStr = decimalFormat.format(UnitConverter.getConvertedWaterSpeed());
                    speedText.setText(speedStr);
                    speedUnitsText.setText(UnitConverter.getSpeedUnitLabel());
                }
                if (engineSpeedVisible.booleanValue()) {
                    String speedStr = decimalFormat.format(UnitConverter.getConvertedWaterSpeed());
                    engineSpeedText.setText(speedStr);
                    engineSpeedUnitsText.setText(UnitConverter.getSpeedUnitLabel());
                    break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the WiFi alarm acknowledgment dialog.
     */
    public static void showWifiDialog(Context context) {
        // The WiFi dialog is skipped entirely while simulationMode is set.
        if (Settings2.simulationMode)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.wifi_alert_dialog_on_message));
        builder.setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.wifi_alert_dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes only requests a reader restart; no setting is changed or saved.
                        Settings2.readerRestart = true;
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.wifi_alert_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        try {
            Settings2.writePermit.acquire();
        } catch (InterruptedException e) {
        }

        // The same permit-guarded check as the other dialogs: an existing WiFi dialog still on
        // screen keeps its place.
        if (wifiDialog == null || !wifiDialog.isShowing()) {
            wifiDialog = builder.create();
            try {
                wifiDialog.show();
            } catch (Exception e) {
                logMessage2("NavigationData.showWifiIconDialog - Exception: " + e);
            }
        }

        Settings2.writePermit.release();
    }

    /**
     * Updates the anchor display with the initial depth and heading values.
     */
    public static void updateAnchorDisplay() {
        // navSource and windPanel refresh their own anchor state first. This method then writes
        // only the depth and heading it captured itself.
        navSource.updateAnchorDisplay();
        windPanel.updateAnchorInitial();

        DecimalFormat decimalFormat;
        String depthStr;

        // The initial depth is written only after dropAnchor has set depthFlagged.
        // clearAnchorDisplay resets the flag and restores the label.
        if (depthFlagged.booleanValue() && anchorInitialDepthVisible.booleanValue()) {
            // The pattern 0.0 has no grouping, so 1234.56 shows as 1234.6, unlike refreshTexts.
            // UnitConverter is called with 11, which is getValue's index for depthSmoothed.
            decimalFormat = new DecimalFormat("0.0");
            depthStr = decimalFormat.format(UnitConverter.getDepthValue(11));
            anchorInitialDepthText.setText(depthStr);
            anchorInitialDepthUnitsText.setText(UnitConverter.getDepthUnitLabel());
        }

        if (headingFlagged.booleanValue() && anchorInitialHeadingVisible.booleanValue()) {
            // Index 10 is headingSmoothed, the heading captured by dropAnchor, rounded to whole
            // degrees.
            String headingStr = Integer.toString(Math.round(((Float) getValue(10)).floatValue()));
            anchorInitialHeadingText.setText(headingStr + "°");
        }
    }

    /**
     * Shows the anchor alarm enable/disable confirmation dialog.
     */
    public static void showAnchorAlarmDialog(Context context) {
        // The dialog is offered only while navSource reports KEY_NAV_VALID as true. Otherwise the
        // call does nothing: no message and no permit taken.
        if (((Boolean) navSource.getValue(navSource.KEY_NAV_VALID)).booleanValue()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The message reflects the alarm state before any change: the on message while the
            // alarm is off.
            if (!Settings2.anchorAlarm)
                builder.setMessage(context.getResources().getString(R.string.anchor_alarm_alert_dialog_on_message));
            else
                builder.setMessage(context.getResources().getString(R.string.anchor_alarm_alert_dialog_off_message));

            builder.setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.anchor_alarm_dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes toggles and persists anchorAlarm when clicked. The permit is not
                        // held at that point, only while the dialog is being shown.
                        Settings2.anchorAlarm = !Settings2.anchorAlarm;
                        Settings2.saveAnchorAlarm(context);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.anchor_alarm_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

            try {
                Settings2.writePermit.acquire();
            } catch (InterruptedException e) {
            }

            // The same permit-guarded check as the other dialogs: an anchor dialog still on screen
            // is not replaced.
            if (anchorDialog == null || !anchorDialog.isShowing()) {
                anchorDialog = builder.create();
                try {
                    anchorDialog.show();
                } catch (Exception e) {
                    logMessage2("NavigationData.showAnchorDialog - Exception: " + e);
                }
            }

            Settings2.writePermit.release();
        }
    }

    /**
     * Clears all anchor-related display values and resets initial values.
     */
    public static void clearAnchorDisplay() {
        // Each source clears its own anchor state first. Both captured flags are reset even when
        // their views are hidden, so updateAnchorDisplay stops writing initial values until the
        // next dropAnchor. Text reverts to the labels only for views the layout contains.
        navSource.clearAnchor();
        windPanel.resetAnchorInitialView();
        depthFlagged = false;

        if (anchorInitialDepthVisible.booleanValue())
            anchorInitialDepthText.setText(depthLabel);

        headingFlagged = false;

        if (anchorInitialHeadingVisible.booleanValue())
            anchorInitialHeadingText.setText(headingLabel);
    }

    /**
     * Collects and aggregates update flags from all data sources.
     * Returns bitmask of which values have changed and may need UI update.
     */
    public static Integer dropAnchor() {
        // Builds its result by ORing masks: whatever navSource.setAnchor and
        // windPanel.captureAnchorWind return, then 1 when depth is captured and 2 when heading is
        // captured. Example: setAnchor returns 4, captureAnchorWind returns 0, depth is valid and
        // heading is not, giving 4 | 1 = 5.
        Integer flags = Integer.valueOf(0);

        // setAnchor is called on every invocation, and its result is merged with the windPanel
        // mask before the local checks.
        flags = Integer.valueOf(flags.intValue() | navSource.setAnchor().intValue());
        flags = Integer.valueOf(flags.intValue() | windPanel.captureAnchorWind().intValue());

        // A depth is captured only when its validity flag is true. depthFlagged then keeps
        // updateAnchorDisplay showing that value. When the flag is false, any earlier capture and
        // flag are left as they were.
        if (depthStale.booleanValue()) {
            depthFlagged = true;
            // Float is immutable, so sharing the boxed object is enough. A later setValue(0, ...)
            // replaces depthReading without changing depthSmoothed.
            depthSmoothed = depthReading;

            // The initial depth view is written here at once, so it appears without waiting for
            // the next updateAnchorDisplay.
            if (anchorInitialDepthVisible.booleanValue()) {
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                String depthStr = decimalFormat.format(UnitConverter.getDepthValue(11));
                anchorInitialDepthText.setText(depthStr);
                anchorInitialDepthUnitsText.setText(UnitConverter.getDepthUnitLabel());
            }

            flags = Integer.valueOf(flags.intValue() | 1);
        }

        // Heading follows the same rule: it is captured only when its validity flag is true, and
        // headingFlagged then keeps updateAnchorDisplay showing it.
        if (headingStale.booleanValue()) {
            headingFlagged = true;
            headingSmoothed = headingReading;

            if (anchorInitialHeadingVisible.booleanValue()) {
                // Rounded as in refreshTexts, so a captured 187.5 shows as 188°.
                String headingStr = Integer.toString(Math.round(headingSmoothed.floatValue()));
                anchorInitialHeadingText.setText(headingStr + "°");
            }

            flags = Integer.valueOf(flags.intValue() | 2);
        }

        return flags;
    }
}
