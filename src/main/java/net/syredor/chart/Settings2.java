/*
 * Holds the app's shared settings and run-time state as static fields that every screen and the
 * service read and write directly. Static initial values apply from class load. The constructor
 * fills in the database handle, the start-up semaphore, storage paths, density-scaled sizes and
 * decoded bitmaps. loadSettings then sizes the engine, switch and tank arrays and copies each
 * preference group in through the reload methods, which screens can also call on their own after a
 * change. The save methods write single values back to the default shared preferences. The static
 * helpers at the end apply icon tints and dialog text sizes, query the system and copy resources.
 */
package net.syredor.chart;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

import net.syredor.activities.NmeaMonitorActivity;
import net.syredor.activities.R;
import net.syredor.adapters.SwitchSettings;
import net.syredor.adapters.UnitConverter;

/**
 * Shared static settings and state of the app. Constants and the values read before the service
 * starts are static initial values; the constructor (run once per service start) sets the shared
 * objects, paths and bitmaps; loadSettings and the reload methods copy the preferences in.
 * alarmsMuted is the premium flag.
 */
public class Settings2 {

    // Shared objects
    public static DatabaseHandler dataStore;
    /**
     * One permit, so only one thread holds it at a time; the chart screen acquires it before
     * opening a target or waypoint dialog and releases it afterwards, and every acquire needs a
     * matching release or later callers block.
     */
    public static Semaphore writePermit = new Semaphore(1);
    /**
     * Null until the constructor runs, which creates it with no permits.
     */
    public static Semaphore readPermit;
    public static TrackOverlay activeRoute, displayedTrack;
    public static long displayedTrackId = -1;
    public static GooglePlayBilling connectionHandler;
    /**
     * Starts as the main screen's class; the chart screen puts its own class here in onResume.
     */
    public static Class<?> currentActivityClass = NmeaMonitorActivity.class;

    // Licence (premium) and debug flags
    public static boolean alarmsMuted = false;
    public static boolean premiumGrantDisabled = false;
    public static boolean noAutoPremiumDebug = false, debugMode = false, debugFlag = false, errorFlag = false, connected = false;
    public static boolean smsAvailable = true;
    /**
     * currentProfile is set to chartsDir by the constructor, so it is null before then.
     */
    public static String databaseName = "", appKey = "map", chartIndexDir = "index", currentProfile;
    // Base address of the chart server (index file and charts), preference "chart_server_url"
    public static String chartServerUrl = "http://www.chartserver.example/";

    // Directories and files (directories end with "/")
    public static String appFolderName = "syredor", chartFolderName = "/charts";
    /**
     * All of these are null until the constructor builds them from the external storage root and
     * appFolderName.
     */
    public static String sdRootDir, chartsDir, helpDir, simLogDir, tracksDir, waypointsDir, buddiesXmlPath, helpPdfPath;
    public static String cacheDir, exportDir, importDir, backupDir, configDir;
    public static String simTestFileName = "simtestfile.nmea", helpFileBase = "help";
    public static String sarLogFileName = "sar.log", alarmLogFileName = "alarm.log", errorLogFileName = "error.log";
    public static String logFileName = "track.log", smsLogFileName = "sms.log", navigationLogPath;

    // Units and constants
    public static Integer depthUnits = 1, distanceUnits = 1, speedUnits = 1, windSpeedUnits = 1;
    public static Integer capacityUnits = 1, temperatureUnits = 1, pressureUnits = 1;
    public static double nauticalMileMeters = 1852.0;
    /**
     * staleTimeout and lostTimeout keep these values, because no reload method below reads a
     * preference into them.
     */
    public static Integer staleTimeout = 5000, lostTimeout = 15000;
    public static int pgnFilter = 0;

    // Alarm settings
    public static Float shallowDepthAlarmDistanceConverted = 3f, deepDepthAlarmDistanceConverted = 5f, anchorAlarmDistanceConverted = 15f;
    /**
     * Defaults in metres: 5 × 1852 = 9260, five nautical miles by the same factor as
     * nauticalMileMeters. reloadAisPreferences replaces both with the converted preference values.
     */
    public static Float dangerousTargetAisAlarmDistanceConverted = 5f * 1852f, dangerousTargetAisCpaAlarmDistanceConverted = 5f * 1852f;
    public static Double maxWindAlarmSpeedConverted = 25.0, minWindAlarmSpeedConverted = 10.0;
    /**
     * None of the reload methods below assign these unconverted copies, so they stay null unless
     * other code sets them.
     */
    public static Float shallowDepthAlarmDistance, deepDepthAlarmDistance, anchorAlarmDistance;
    public static Float dangerousTargetAisAlarmDistance, dangerousTargetAisCpaAlarmDistance;
    public static Double maxWindAlarmSpeed, minWindAlarmSpeed;
    public static Integer dangerousTargetAisCpaAlarmTime = 30;
    public static String anchorAlarmRingtone, deepDepthAlarmRingtone, shallowDepthAlarmRingtone, maxWindAlarmRingtone, minWindAlarmRingtone;
    public static String lostTargetAisAlarmRingtone, dangerousTargetAisAlarmRingtone, dangerousTargetAisCpaAlarmRingtone, sarMsgAisAlarmRingtone, lostDataAlarmRingtone;
    public static boolean anchorAlarm, shallowDepthAlarm, deepDepthAlarm, maxWindAlarm, minWindAlarm;
    public static boolean depthLostDataAlarm, headingLostDataAlarm, positionLostDataAlarm, awindLostDataAlarm;
    public static boolean lostTargetAisAlarm, sarMsgAisAlarm, dangerousTargetAisAlarm, dangerousTargetAisCpaAlarm, dangerousTargetAisGeneralAlarm, aisAlarm;
    public static boolean dangerousTargetAisCpaAlarmShowCpaVector = true, switchAlarms, tankAlarms, repeatAlarms = true;
    public static boolean alarmLog = true, messageLog = true;
    public static int maxDisplayWidth = 800;
    public static int anchorShrinkIntervalSec = 60;
    // Anchor alarm ratchet: radius, previous radius, shrink timer start and running flag
    public static Float anchorAlarmDistanceM = 15f, lastAnchorAlarmDistanceM = 15f;
    public static long anchorAlarmTimeMs;
    public static boolean anchorAlarmTimerRunning;
    public static Float maxAnchorDistance;

    // Messages (SMS)
    public static Boolean messagesOk = false, autoRotate = false;
    public static boolean messageNumberSet, periodicMessages, restartPeriodicTimer, messagingSuspended;
    public static boolean switchPeriodicMessages = true, tankPeriodicMessages = true;
    public static boolean anchorAlarmMessages = true, depthAlarmMessages = true, dangerousAisAlarmMessages = true, switchAlarmMessages = true, lostDataAlarmMessages = true;
    public static String messagesNumber = "";
    public static Integer maxMessageNumber = 10, periodicMessagesTime = 60, selectedIndex = 0;
    public static boolean disclaimerPending = true, smsDialogPending = true, offerNavigationLog = true;

    // Connection and NMEA
    public static boolean navigationLogConnection, restartSimulation, internalGps, internalGpsNmea;
    public static boolean gpsProviderEnabled, wifiConnected;
    public static int connectionType = 3;
    public static Integer defaultPort = 10110, forwardingPort = 10111;
    /**
     * Static fields initialise in textual order, so simTestFileName is already set when
     * simulationFilename copies it.
     */
    public static String multicastAddress = "239.192.0.1", gatewayAddress = "127.0.0.1", simulationFilename = simTestFileName, hostAddress = "127.0.0.1";
    public static Boolean simulationMode;
    public static volatile Boolean readerRestart = false;
    public static int nmea2000DeviceIndex = 1;
    public static Boolean globalNmea0183Enabled = true, globalNmea2000Enabled = true;
    /**
     * Each array is created by filled, which sets every element to Boolean.FALSE, so unboxing an
     * element never meets null. The arrays hold 6, 22 and 23 elements.
     */
    public static Boolean[] nmea0183PrefixSkipped = filled(6), nmea0183SentenceSkipped = filled(22), pgnSkipped = filled(23);
    public static Boolean nmea2000PositionFromOwnAis = false, nmea2000HeadingFromOwnAis = false, nmea2000CogSogFromOwnAis = false;
    public static boolean crcErrorCheck = true, useMeanCogSog, calculateTrueWind = true, calculateVmg = true;
    public static int meanCogSogSeconds = 10;
    public static boolean chartLoaded, trackingPaused, vmgPaused;

    // Tracks and chart drawing
    public static Boolean trackActive = false;
    public static int trackInterval = 11, trackMaxPoints = 1000;
    public static boolean trackListVisible = true, listRefreshEnabled = true, flagDv = true, showTrackNames = true;
    public static int trackStartPx = 24, wpIconPx = 32, screenSizeCategory;
    public static Float chartLabelTextSize = 12f, rowHeightDp = 40f, iconSizeDefault = 30f;

    // Text sizes: defaults (dp), then the values in use
    public static Float sailLabelTextSizeDefault = 11f, sailDataTextSizeDefault = 13f, sailUnitTextSizeDefault = 11f, statisticsLabelTextSizeDefault = 9f, statisticsDataTextSizeDefault = 12f;
    public static Float aisLabelTextSizeDefault = 12f, aisDataTextSizeDefault = 16f, aisUnitTextSizeDefault = 12f, aisGaugeDataTextSizeDefault = 14f;
    public static Float bigAnchorLabelTextSizeDefault = 14f, bigAnchorDataTextSizeDefault = 28f, bigAnchorUnitTextSizeDefault = 14f;
    public static Float smallAnchorLabelTextSizeDefault = 12f, smallAnchorDataTextSizeDefault = 18f, smallAnchorUnitTextSizeDefault = 12f;
    public static Float bigAisItemLabelTextSizeDefault = 16f, bigAisItemDataTextSizeDefault = 20f, bigAisItemUnitTextSizeDefault = 14f;
    public static Float smallAisItemLabelTextSizeDefault = 9f, smallAisItemDataTextSizeDefault = 14f, smallAisItemUnitTextSizeDefault = 12f;
    /**
     * These copies of the defaults depend on the default fields being declared above them, since
     * static initialisers run top to bottom.
     */
    public static Float sailLabelTextSize = sailLabelTextSizeDefault, sailDataTextSize = sailDataTextSizeDefault, sailUnitTextSize = sailUnitTextSizeDefault;
    public static Float statisticsLabelTextSize = statisticsLabelTextSizeDefault, statisticsDataTextSize = statisticsDataTextSizeDefault;
    public static Float aisLabelTextSize = aisLabelTextSizeDefault, aisDataTextSize = aisDataTextSizeDefault, aisUnitTextSize = aisUnitTextSizeDefault, aisGaugeDataTextSize = aisGaugeDataTextSizeDefault;
    public static Float bigLabelTextSize = bigAnchorLabelTextSizeDefault, bigValueTextSize = bigAnchorDataTextSizeDefault, bigUnitsTextSize = bigAnchorUnitTextSizeDefault;
    public static Float labelTextSize = smallAnchorLabelTextSizeDefault, valueTextSize = smallAnchorDataTextSizeDefault, unitsTextSize = smallAnchorUnitTextSizeDefault;
    public static Float bigAisItemLabelTextSize = bigAisItemLabelTextSizeDefault, bigAisItemDataTextSize = bigAisItemDataTextSizeDefault, bigAisItemUnitTextSize = bigAisItemUnitTextSizeDefault;
    public static Float smallAisItemLabelTextSize = smallAisItemLabelTextSizeDefault, smallAisItemDataTextSize = smallAisItemDataTextSizeDefault, smallAisItemUnitTextSize = smallAisItemUnitTextSizeDefault;
    public static boolean screenOnEnabled;
    public static Float gaugeSize = 200f;
    public static Integer listWidth = 200;

    // Screen layout (px unless noted)
    public static Float chartViewWidthRatio = 1f, navViewWidthRatio = 1f, anchorViewWidthRatio = 1f, engineViewWidthRatio = 1f;
    public static Float aisViewWidthRatio = 1f, statisticsViewWidthRatio = 1f, logViewWidthRatio = 1f, smsViewWidthRatio = 1f;
    public static Integer chartViewWidth, chartViewHeight, navViewWidth, navViewHeight, anchorViewWidth, anchorViewHeight;
    public static Integer engineViewWidth, engineViewHeight, aisViewWidth, aisViewHeight, statisticsViewWidth, statisticsViewHeight;
    public static Integer logViewWidth, logViewHeight, smsViewWidth, smsViewHeight;
    public static int topBarsHeight, statusBarHeightPx, contentTopOffset, actionBarHeight, anchorBottomHeight, anchorBottomWidth;
    public static Float mainWindImageSize, navWindImageSize, engineWindImageSize;
    public static int layoutColumns = 100, anchorIconWidth = 48, anchorIconHeight = 48;

    // Colours
    public static int blackColor = Color.BLACK, colorLime = Color.rgb(0, 255, 0), colorOrange = Color.rgb(255, 165, 0);
    public static int colorPaleRed = Color.rgb(255, 102, 102), simulationColor = Color.rgb(255, 0, 255), staleDataColor = Color.rgb(128, 128, 128);
    public static int colorDeepGreen = Color.rgb(51, 153, 102), colorOrangeRed = Color.rgb(255, 69, 0), colorNavyBg = Color.rgb(0, 0, 128);
    public static int colorAccent = Color.rgb(255, 215, 0), colorDimGray = Color.rgb(105, 105, 105), colorAlarmBg = Color.rgb(255, 140, 0);
    public static int colorAlertRed = Color.rgb(255, 0, 0), colorAlertRedAlt = Color.rgb(204, 0, 0), colorBlack = Color.BLACK;
    public static int colorCream = Color.rgb(255, 253, 208), colorCyan = Color.CYAN, colorGray = Color.GRAY, colorGreen = Color.GREEN;
    public static int colorHighlight = Color.rgb(0, 191, 255), colorOkGreen = Color.rgb(50, 205, 50), colorPeach = Color.rgb(255, 218, 185);
    public static int colorRed = Color.RED, colorRedAlt = Color.rgb(178, 34, 34), colorWarnBg = Color.YELLOW, colorYellow = Color.YELLOW;

    // Bitmaps
    public static Bitmap switchAlarmOffBitmap, switchAlarmOnBitmap, switchNoDataBitmap, switchOffBitmap, switchOnBitmap;
    public static Bitmap tankAlarmOffBitmap, tankAlarmOnBitmap, tankNoDataBitmap;
    public static Bitmap tankLevel0Bitmap, tankLevel1Bitmap, tankLevel2Bitmap, tankLevel3Bitmap, tankLevel4Bitmap, tankLevel5Bitmap, tankLevel6Bitmap;
    public static Bitmap trackListBitmap, trackStartBitmap, trackEndBitmap;
    public static Bitmap waypointIcon1, waypointIcon2, waypointIcon3, waypointIcon4, waypointIcon5, waypointIcon6;
    public static Bitmap cameraWaypointIcon1, cameraWaypointIcon2, cameraWaypointIcon3, cameraWaypointIcon4, cameraWaypointIcon5, cameraWaypointIcon6;

    // Runtime flags
    public static boolean notified, preferencesActive, preferencesPending, chartIndexLoaded;

    /**
     * Builds a Boolean array of length n with every element FALSE; a new Boolean[] would hold
     * nulls.
     */
    private static Boolean[] filled(int n) {
        Boolean[] a = new Boolean[n];
        java.util.Arrays.fill(a, Boolean.FALSE);
        return a;
    }

    /**
     * Sets up the shared objects the other constructors of the service read: database, start-up
     * semaphore (no permit until the service releases it), paths, sizes and bitmaps.
     */
    public Settings2(Context context, int screenSizeClass, int displayWidth, int displayHeight) {
        // Screen class and width come from the caller, which measured them before the service
        // builds the rest.
        screenSizeCategory = screenSizeClass;
        maxDisplayWidth = displayWidth;
        dataStore = new DatabaseHandler(context);
        // A reader that calls acquire here waits until some thread calls release. A new semaphore
        // replaces the old one on each construction, so a thread still waiting on an earlier one
        // is not woken by releases on this one.
        readPermit = new Semaphore(0);

        // sdRootDir and chartsDir both hang off the external storage root, e.g. root + "/syredor/"
        // and root + "/syredor/charts/".
        sdRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appFolderName + "/";
        chartsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appFolderName + chartFolderName + "/";
        currentProfile = chartsDir;
        helpDir = sdRootDir + "help/";
        helpPdfPath = helpDir + helpFileBase + ".pdf";
        simLogDir = sdRootDir + "nmea/";
        tracksDir = sdRootDir + "tracks/";
        waypointsDir = sdRootDir + "waypoints/";
        buddiesXmlPath = sdRootDir + "buddies.xml";
        // Cache and files directories are app-private; the trailing "/" lets callers append file
        // names directly.
        cacheDir = context.getCacheDir().getAbsolutePath() + "/";
        // The chained assignment gives all four fields the same string, the files directory.
        exportDir = importDir = backupDir = configDir = context.getFilesDir().getAbsolutePath() + "/";

        // Sizes below are dp values converted to px. At density 1.5, trackStartPx = round(36.0) =
        // 36 and wpIconPx = round(48.0) = 48. At density 2.0 they are 48 and 64.
        float density = context.getResources().getDisplayMetrics().density;
        trackStartPx = Math.round(24 * density);
        wpIconPx = Math.round(32 * density);
        // Unlike the text-size fields, chartLabelTextSize is stored in px here, not dp.
        chartLabelTextSize = 12 * density;
        layoutColumns = Math.round(100 * density);
        anchorIconWidth = anchorIconHeight = Math.round(48 * density);

        // decode uses BitmapFactory.decodeResource, which returns null when a resource cannot be
        // decoded, so any of these fields can be null.
        switchAlarmOffBitmap = decode(context, R.drawable.switchalarmoff);
        switchAlarmOnBitmap = decode(context, R.drawable.switchalarmon);
        switchNoDataBitmap = decode(context, R.drawable.switchnodata);
        switchOffBitmap = decode(context, R.drawable.switchoff);
        switchOnBitmap = decode(context, R.drawable.switchon);
        tankAlarmOffBitmap = decode(context, R.drawable.tankalarmoff);
        tankAlarmOnBitmap = decode(context, R.drawable.tankalarmon);
        tankNoDataBitmap = decode(context, R.drawable.tanknodata);
        tankLevel0Bitmap = decode(context, R.drawable.tanklevel0);
        tankLevel1Bitmap = decode(context, R.drawable.tanklevel1);
        tankLevel2Bitmap = decode(context, R.drawable.tanklevel2);
        tankLevel3Bitmap = decode(context, R.drawable.tanklevel3);
        tankLevel4Bitmap = decode(context, R.drawable.tanklevel4);
        tankLevel5Bitmap = decode(context, R.drawable.tanklevel5);
        tankLevel6Bitmap = decode(context, R.drawable.tanklevel6);
        trackListBitmap = decode(context, R.drawable.tracklist);
        // The track end markers are scaled to a trackStartPx square with filtering, so their size
        // follows the density computed above.
        trackStartBitmap = Bitmap.createScaledBitmap(decode(context, R.drawable.trackstart), trackStartPx, trackStartPx, true);
        trackEndBitmap = Bitmap.createScaledBitmap(decode(context, R.drawable.trackend), trackStartPx, trackStartPx, true);
        waypointIcon1 = decode(context, R.drawable.wp1);
        waypointIcon2 = decode(context, R.drawable.wp2);
        waypointIcon3 = decode(context, R.drawable.wp3);
        waypointIcon4 = decode(context, R.drawable.wp4);
        waypointIcon5 = decode(context, R.drawable.wp5);
        waypointIcon6 = decode(context, R.drawable.wp6);
        cameraWaypointIcon1 = decode(context, R.drawable.wpcam1);
        cameraWaypointIcon2 = decode(context, R.drawable.wpcam2);
        cameraWaypointIcon3 = decode(context, R.drawable.wpcam3);
        cameraWaypointIcon4 = decode(context, R.drawable.wpcam4);
        cameraWaypointIcon5 = decode(context, R.drawable.wpcam5);
        cameraWaypointIcon6 = decode(context, R.drawable.wpcam6);
    }

    private static Bitmap decode(Context context, int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Preferences here are stored as strings, so the value is read as text, trimmed and parsed. "
     * 12 " gives 12. An unparsable text, or a key stored with a non-string type, throws inside the
     * try and returns def. A missing key falls back to def's own text.
     */
    private static Integer getInt(SharedPreferences p, String key, Integer def) {
        try {
            return Integer.valueOf(p.getString(key, def.toString()).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Same as getInt for floats. "3.5" gives 3.5f and "abc" gives def. A null def makes
     * def.toString() throw inside the try, so the result is that null.
     */
    private static Float getFloat(SharedPreferences p, String key, Float def) {
        try {
            return Float.valueOf(p.getString(key, def.toString()).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The load step of the service start: sets the engines, switch banks, tanks and unit labels
     * going, then copies every preference group in and restores the statistics counters.
     */
    public static void loadSettings(Context context) {
        // Set before any reload step below runs.
        UnitConverter.context = context;
        // The reload steps below index Engine.engines, SwitchBank.banks and TankBank.tanks, so
        // these arrays are created first.
        Engine.initEngines(2);
        SwitchBank.initBanks(4, 28);
        TankBank.initTanks(8);
        // General preferences, including the unit choices, load before the alarm and AIS
        // thresholds that UnitConverter converts from display units.
        reloadGeneralPreferences(context);
        reloadNmeaPreferences(context);
        reloadAlarmPreferences(context);
        reloadAisPreferences(context);
        reloadEnginePreferences(context);
        reloadSwitchBankPreferences(context);
        reloadTankPreferences(context);
        reloadViewPreferences(context);
        reloadConnectionPreferences(context);
        reloadTrackPreferences(context);
        reloadMessagePreferences(context);
        reloadChartPreferences(context);
        SharedPreferences p = prefs(context);
        // Slots 0, 1 and 2 are the same ones saveStatistics writes. They are stored as Long
        // because saveStatistics casts them back to Long.
        LockedValueStore.setValue(0, Long.valueOf(p.getLong("statistics_received", 0L)));
        LockedValueStore.setValue(1, Long.valueOf(p.getLong("statistics_decoded", 0L)));
        LockedValueStore.setValue(2, Long.valueOf(p.getLong("statistics_crc_errors", 0L)));
    }

    /** Resets the run-time alarm state; the premium flag is left alone. */
    public static void resetAlarmSettings(Context context) {
        // Both the current and the previous anchor radius restart from the configured distance,
        // and the shrink timer is restamped with the current time but left stopped.
        anchorAlarmDistanceM = anchorAlarmDistanceConverted;
        lastAnchorAlarmDistanceM = anchorAlarmDistanceConverted;
        anchorAlarmTimeMs = System.currentTimeMillis();
        anchorAlarmTimerRunning = false;
        chartLoaded = trackingPaused = vmgPaused = false;
        restartPeriodicTimer = false;
        readerRestart = false;
        restartSimulation = false;
    }

    /** Units and COG/SOG averaging. */
    public static void reloadGeneralPreferences(Context context) {
        SharedPreferences p = prefs(context);
        // Each unit choice defaults to 1 when the key is missing or unparsable.
        depthUnits = getInt(p, "depth_units", 1);
        distanceUnits = getInt(p, "distance_units", 1);
        speedUnits = getInt(p, "speed_units", 1);
        windSpeedUnits = getInt(p, "wind_speed_units", 1);
        capacityUnits = getInt(p, "capacity_units", 1);
        temperatureUnits = getInt(p, "temperature_units", 1);
        pressureUnits = getInt(p, "pressure_units", 1);
        meanCogSogSeconds = getInt(p, "use_mean_cogsog_seconds", 10);
        useMeanCogSog = p.getBoolean("use_mean_cogsog", false);
    }

    /** Alarm switches (premium features stay off without the licence), thresholds and ringtones. */
    public static void reloadAlarmPreferences(Context context) {
        SharedPreferences p = prefs(context);
        // Each switch is ANDed with the premium flag. With the flag false the alarm is off
        // whatever the checkbox says, and the stored preference is left unchanged.
        anchorAlarm = alarmsMuted && p.getBoolean("anchor_alarm", false);
        // One "depth_alarm" key drives both the shallow and the deep alarm through the chained
        // assignment.
        shallowDepthAlarm = deepDepthAlarm = alarmsMuted && p.getBoolean("depth_alarm", false);
        maxWindAlarm = minWindAlarm = alarmsMuted && p.getBoolean("wind_alarm", false);
        // One "lost_data_alarm" key drives all four lost-data alarms.
        depthLostDataAlarm = headingLostDataAlarm = positionLostDataAlarm = awindLostDataAlarm = alarmsMuted && p.getBoolean("lost_data_alarm", false);
        switchAlarms = alarmsMuted && p.getBoolean("switch_alarms", false);
        tankAlarms = alarmsMuted && p.getBoolean("tank_alarms", false);
        // Thresholds are kept in converted form. The anchor distance goes through
        // depthFromDisplay, the same conversion as the depth limits.
        shallowDepthAlarmDistanceConverted = UnitConverter.depthFromDisplay(getFloat(p, "shallow_depth_alarm_distance", 3f).doubleValue()).floatValue();
        deepDepthAlarmDistanceConverted = UnitConverter.depthFromDisplay(getFloat(p, "deep_depth_alarm_distance", 5f).doubleValue()).floatValue();
        anchorAlarmDistanceConverted = UnitConverter.depthFromDisplay(getFloat(p, "anchor_alarm_distance", 15f).doubleValue()).floatValue();
        maxWindAlarmSpeedConverted = UnitConverter.windSpeedFromDisplay(getFloat(p, "max_wind_alarm_speed", 25f).doubleValue());
        minWindAlarmSpeedConverted = UnitConverter.windSpeedFromDisplay(getFloat(p, "min_wind_alarm_speed", 10f).doubleValue());
        // When no ringtone is saved, the field holds the literal text "DEFAULT_RINGTONE_URI".
        anchorAlarmRingtone = p.getString("anchor_alarm_ringtone", "DEFAULT_RINGTONE_URI");
        deepDepthAlarmRingtone = p.getString("deep_depth_alarm_ringtone", "DEFAULT_RINGTONE_URI");
        shallowDepthAlarmRingtone = p.getString("shallow_depth_alarm_ringtone", "DEFAULT_RINGTONE_URI");
        maxWindAlarmRingtone = p.getString("max_wind_alarm_ringtone", "DEFAULT_RINGTONE_URI");
        minWindAlarmRingtone = p.getString("min_wind_alarm_ringtone", "DEFAULT_RINGTONE_URI");
        lostDataAlarmRingtone = p.getString("lost_data_alarm_ringtone", "DEFAULT_RINGTONE_URI");
    }

    /** AIS alarms: "ais_alarm" (premium) is the master switch of the others. */
    public static void reloadAisPreferences(Context context) {
        SharedPreferences p = prefs(context);
        // The sub-alarms default to true, so once the premium flag and "ais_alarm" are both on,
        // each one is active unless its own key was saved as false. Lost-target and SAR alarms
        // have no key of their own and follow aisAlarm.
        aisAlarm = alarmsMuted && p.getBoolean("ais_alarm", false);
        dangerousTargetAisAlarm = aisAlarm && p.getBoolean("dangerous_target_ais_alarm", true);
        dangerousTargetAisCpaAlarm = aisAlarm && p.getBoolean("dangerous_target_ais_cpa_alarm", true);
        dangerousTargetAisGeneralAlarm = aisAlarm && p.getBoolean("dangerous_target_ais_general_alarm", true);
        lostTargetAisAlarm = aisAlarm;
        sarMsgAisAlarm = aisAlarm;
        // Both AIS distances go through distanceFromDisplay; a default of 5 becomes whatever five
        // display units are in internal units.
        dangerousTargetAisAlarmDistanceConverted = UnitConverter.distanceFromDisplay(getFloat(p, "dangerous_target_ais_alarm_distance", 5f).doubleValue()).floatValue();
        dangerousTargetAisCpaAlarmDistanceConverted = UnitConverter.distanceFromDisplay(getFloat(p, "dangerous_target_ais_cpa_alarm_distance", 5f).doubleValue()).floatValue();
        dangerousTargetAisCpaAlarmTime = getInt(p, "dangerous_target_ais_cpa_alarm_time", 30);
        lostTargetAisAlarmRingtone = p.getString("lost_target_ais_alarm_ringtone", "DEFAULT_RINGTONE_URI");
        dangerousTargetAisAlarmRingtone = p.getString("dangerous_target_ais_alarm_ringtone", "DEFAULT_RINGTONE_URI");
        dangerousTargetAisCpaAlarmRingtone = p.getString("dangerous_target_ais_cpa_alarm_ringtone", "DEFAULT_RINGTONE_URI");
        sarMsgAisAlarmRingtone = p.getString("sar_msg_ais_alarm_ringtone", "DEFAULT_RINGTONE_URI");
    }

    /** Engine names, data instances and gauge ranges; a key never saved keeps Engine's default. */
    public static void reloadEnginePreferences(Context context) {
        SharedPreferences p = prefs(context);
        // Instance field numbers are 3 + 2k: rpm 3, oilpressure 5, watertemperature 7, alternator
        // 9, fuelrate 11.
        String[] instanceKeys = {"rpm", "oilpressure", "watertemperature", "alternator", "fuelrate"};
        for (int i = 0; i < Engine.engines.length; i++) {
            // Engine keys are numbered from 1, e.g. "engine2_rpm_instance" for i = 1. Unsaved
            // instances default to the engine's index, 0 or 1.
            String prefix = "engine" + (i + 1) + "_";
            // Field 1 holds the name; the engine's current name is the default.
            Engine.engines[i].setField(1, p.getString(prefix + "name", (String) Engine.engines[i].getValue(1)));
            for (int k = 0; k < instanceKeys.length; k++) {
                Engine.engines[i].setField(3 + 2 * k, getInt(p, prefix + instanceKeys[k] + "_instance", i));
            }
        }
        // In seconds. The chart screen's ticker multiplies it by 5 ticks a second, so the default
        // 30 switches engines after 150 ticks.
        Engine.elapsedTimeBetweenEngines = getInt(p, "elapsed_time_between_engines", 30);
        Engine.rpmMin = getInt(p, "rpm_gauge_min_value", Engine.rpmMin);
        Engine.rpmMax = getInt(p, "rpm_gauge_max_value", Engine.rpmMax);
        // Key colours map to band numbers: green to band 1, red1 to band 2 and red2 to band 3.
        // Water temperature also has a blue band 0.
        Engine.rpmBand1Min = getInt(p, "rpm_green_scale_low", Engine.rpmBand1Min);
        Engine.rpmBand1Max = getInt(p, "rpm_green_scale_high", Engine.rpmBand1Max);
        Engine.rpmBand2Min = getInt(p, "rpm_red1_scale_low", Engine.rpmBand2Min);
        Engine.rpmBand2Max = getInt(p, "rpm_red1_scale_high", Engine.rpmBand2Max);
        Engine.rpmBand3Min = getInt(p, "rpm_red2_scale_low", Engine.rpmBand3Min);
        Engine.rpmBand3Max = getInt(p, "rpm_red2_scale_high", Engine.rpmBand3Max);
        // Temperature and oil pressure limits go through the helpers below, so only saved values
        // are converted from display units.
        Engine.watertempMin = temperature(p, "watertemp_gauge_min_value", Engine.watertempMin);
        Engine.watertempMax = temperature(p, "watertemp_gauge_max_value", Engine.watertempMax);
        Engine.watertempBand1Min = temperature(p, "watertemp_green_scale_low", Engine.watertempBand1Min);
        Engine.watertempBand1Max = temperature(p, "watertemp_green_scale_high", Engine.watertempBand1Max);
        Engine.watertempBand0Min = temperature(p, "watertemp_blue_scale_low", Engine.watertempBand0Min);
        Engine.watertempBand0Max = temperature(p, "watertemp_blue_scale_high", Engine.watertempBand0Max);
        Engine.watertempBand2Min = temperature(p, "watertemp_red1_scale_low", Engine.watertempBand2Min);
        Engine.watertempBand2Max = temperature(p, "watertemp_red1_scale_high", Engine.watertempBand2Max);
        Engine.watertempBand3Min = temperature(p, "watertemp_red2_scale_low", Engine.watertempBand3Min);
        Engine.watertempBand3Max = temperature(p, "watertemp_red2_scale_high", Engine.watertempBand3Max);
        Engine.oilPressureMin = pressure(p, "oilpressure_gauge_min_value", Engine.oilPressureMin);
        Engine.oilPressureMax = pressure(p, "oilpressure_gauge_max_value", Engine.oilPressureMax);
        Engine.oilBand1Min = pressure(p, "oilpressure_green_scale_low", Engine.oilBand1Min);
        Engine.oilBand1Max = pressure(p, "oilpressure_green_scale_high", Engine.oilBand1Max);
        Engine.oilBand2Min = pressure(p, "oilpressure_red1_scale_low", Engine.oilBand2Min);
        Engine.oilBand2Max = pressure(p, "oilpressure_red1_scale_high", Engine.oilBand2Max);
        Engine.oilBand3Min = pressure(p, "oilpressure_red2_scale_low", Engine.oilBand3Min);
        Engine.oilBand3Max = pressure(p, "oilpressure_red2_scale_high", Engine.oilBand3Max);
        // Fuel and alternator limits are read as plain floats with no unit conversion.
        Engine.fuelBand1Min = getFloat(p, "totalfuel_green_scale_low", Engine.fuelBand1Min);
        Engine.fuelBand1Max = getFloat(p, "totalfuel_green_scale_high", Engine.fuelBand1Max);
        Engine.fuelBand2Min = getFloat(p, "totalfuel_red1_scale_low", Engine.fuelBand2Min);
        Engine.fuelBand2Max = getFloat(p, "totalfuel_red1_scale_high", Engine.fuelBand2Max);
        Engine.fuelBand3Min = getFloat(p, "totalfuel_red2_scale_low", Engine.fuelBand3Min);
        Engine.fuelBand3Max = getFloat(p, "totalfuel_red2_scale_high", Engine.fuelBand3Max);
        Engine.alternatorMin = getFloat(p, "altpotential_gauge_min_value", Engine.alternatorMin);
        Engine.alternatorMax = getFloat(p, "altpotential_gauge_max_value", Engine.alternatorMax);
        Engine.alternatorBand1Min = getFloat(p, "altpotential_green_scale_low", Engine.alternatorBand1Min);
        Engine.alternatorBand1Max = getFloat(p, "altpotential_green_scale_high", Engine.alternatorBand1Max);
        Engine.alternatorBand2Min = getFloat(p, "altpotential_red1_scale_low", Engine.alternatorBand2Min);
        Engine.alternatorBand2Max = getFloat(p, "altpotential_red1_scale_high", Engine.alternatorBand2Max);
        Engine.alternatorBand3Min = getFloat(p, "altpotential_red2_scale_low", Engine.alternatorBand3Min);
        Engine.alternatorBand3Max = getFloat(p, "altpotential_red2_scale_high", Engine.alternatorBand3Max);
        // Runs once after every range is set, so the gauges are rebuilt from the complete new set.
        Engine.updateGauges();
    }

    /**
     * The default is already in internal units, so it is returned as is. Only a saved display
     * value is converted. Without the contains check the default would be converted a second time.
     */
    private static Float temperature(SharedPreferences p, String key, Float def) {
        return p.contains(key) ? UnitConverter.temperatureFromDisplay(getFloat(p, key, def)) : def;
    }

    private static Float pressure(SharedPreferences p, String key, Float def) {
        return p.contains(key) ? UnitConverter.pressureFromDisplay(getFloat(p, key, def)) : def;
    }

    /** The four switch banks: a bank is in use, with its lost-data and channel alarms, once its data instance is set. */
    public static void reloadSwitchBankPreferences(Context context) {
        SharedPreferences p = prefs(context);
        // Bank i uses prefixes[i], so the order fixes which preferences feed banks[0] to banks[3].
        String[] prefixes = {"firstswitchbank_", "secondswitchbank_", "thirdswitchbank_", "fourthswitchbank_"};
        for (int i = 0; i < prefixes.length; i++) {
            SwitchBank bank = SwitchBank.banks[i];
            // A non-blank instance text marks the bank active. A blank one makes the getInt below
            // fail to parse and fall back to the bank's current value.
            boolean active = p.getString(prefixes[i] + "instance", "").trim().length() > 0;
            // The new bank is built with the current bank's values as defaults and handed to
            // copyFrom on the existing object, so code holding a reference to banks[i] sees the
            // new values.
            bank.copyFrom(new SwitchBank(active, p.getString(prefixes[i] + "name", bank.getName()), getInt(p, prefixes[i] + "instance", bank.getStatus()),
                    active, bank.getAuto(), getInt(p, prefixes[i] + "lostdata_interval", bank.getDelay()), bank.getLatched(),
                    p.getString(prefixes[i] + "lostdata_alarm_ringtone", bank.getRingtoneUri())));
            // Channels 0 to 7 each have keys like "thirdswitchbank_5_switch_name". The channel's
            // current settings fill in any key that is missing.
            for (int j = 0; j < 8; j++) {
                SwitchSettings channel = bank.getChannel(j);
                String key = prefixes[i] + j + "_switch_";
                bank.copyChannel(j, new SwitchSettings(j, active, channel.vibrate, p.getString(key + "name", channel.label), active,
                        channel.notify, getInt(p, key + "interval", channel.repeatIntervalMinutes), channel.locked,
                        p.getString(key + "alarm_ringtone", channel.ringtoneUri)));
            }
        }
    }

    /** The eight tanks; tankN_type is one of fuel, water, greywater, livewell, oil, blackwater. A tank's level is watched once its data instance is set. */
    public static void reloadTankPreferences(Context context) {
        SharedPreferences p = prefs(context);
        // indexOf turns the saved type text into its position: "fuel" 0, "oil" 4, "blackwater" 5.
        // An unknown text gives -1.
        java.util.List<String> types = java.util.Arrays.asList("fuel", "water", "greywater", "livewell", "oil", "blackwater");
        for (int i = 0; i < TankBank.tanks.length; i++) {
            TankBank tank = TankBank.tanks[i];
            // Tank keys are numbered from 0 ("tank0_"), unlike the engine keys, which start at 1.
            String key = "tank" + i + "_";
            // The type is read only when its key was saved; otherwise the tank keeps its current
            // type.
            tank.update(tank.getActive(), p.getString(key + "name", tank.getName()), getInt(p, key + "instance", tank.getCategory()),
                    p.contains(key + "type") ? types.indexOf(p.getString(key + "type", "fuel")) : tank.getType(), p.getString(key + "instance", "").trim().length() > 0, tank.getPrimed(), getInt(p, key + "interval", tank.getRepeatIntervalMinutes()),
                    getInt(p, key + "threshold", tank.getHighThreshold()), p.getString(key + "alarm_ringtone", tank.getRingtoneUri()));
        }
    }

    /** Text sizes of the main views, anchor panel and dialogs. */
    public static void reloadViewPreferences(Context context) {
        SharedPreferences p = prefs(context);
        // The nine main-view sizes come first, then the anchor panel and AIS item dialog sizes,
        // each falling back to its default.
        loadTextSizes(context);
        bigLabelTextSize = getFloat(p, "biganchorview_labeltextsize", bigAnchorLabelTextSizeDefault);
        bigValueTextSize = getFloat(p, "biganchorview_datatextsize", bigAnchorDataTextSizeDefault);
        bigUnitsTextSize = getFloat(p, "biganchorview_unittextsize", bigAnchorUnitTextSizeDefault);
        labelTextSize = getFloat(p, "smallanchorview_labeltextsize", smallAnchorLabelTextSizeDefault);
        valueTextSize = getFloat(p, "smallanchorview_datatextsize", smallAnchorDataTextSizeDefault);
        unitsTextSize = getFloat(p, "smallanchorview_unittextsize", smallAnchorUnitTextSizeDefault);
        bigAisItemLabelTextSize = getFloat(p, "bigaisitemview_labeltextsize", bigAisItemLabelTextSizeDefault);
        bigAisItemDataTextSize = getFloat(p, "bigaisitemview_datatextsize", bigAisItemDataTextSizeDefault);
        bigAisItemUnitTextSize = getFloat(p, "bigaisitemview_unittextsize", bigAisItemUnitTextSizeDefault);
        smallAisItemLabelTextSize = getFloat(p, "smallaisitemview_labeltextsize", smallAisItemLabelTextSizeDefault);
        smallAisItemDataTextSize = getFloat(p, "smallaisitemview_datatextsize", smallAisItemDataTextSizeDefault);
        smallAisItemUnitTextSize = getFloat(p, "smallaisitemview_unittextsize", smallAisItemUnitTextSizeDefault);
    }

    /**
     * Connection type from the four connection checkboxes (0 UDP, 1 multicast, 2 TCP, 4
     * simulation, 3 none), addresses and ports, and the UDP forwarding (premium).
     */
    public static void reloadConnectionPreferences(Context context) {
        SharedPreferences p = prefs(context);
        // The checkboxes are tested in a fixed order, so the first one ticked wins. Simulation
        // plus TCP gives 4. With nothing saved, unicast defaults to true and gives 0. Type 3 needs
        // unicast saved as false and the others off.
        simulationMode = p.getBoolean("simulation_connection", false);
        if (simulationMode) {
            connectionType = 4;
        } else if (p.getBoolean("unicast_connection", true)) {
            connectionType = 0;
        } else if (p.getBoolean("multicast_connection", false)) {
            connectionType = 1;
        } else if (p.getBoolean("tcp_connection", false)) {
            connectionType = 2;
        } else {
            connectionType = 3;
        }
        // Port and forwarding port parse like other integers: a bad text falls back to 10110 and
        // 10111.
        defaultPort = getInt(p, "ip_port", 10110);
        multicastAddress = p.getString("multicast_address", multicastAddress);
        gatewayAddress = p.getString("tcp_server_address", gatewayAddress);
        // Falls back to simTestFileName, not to the current value.
        simulationFilename = p.getString("simulation_filename", simTestFileName);
        // autoRotate holds the forwarding switch, gated by the premium flag like the alarms.
        autoRotate = alarmsMuted && p.getBoolean("seawiforwarding", false);
        hostAddress = p.getString("seawiforwarding_address", hostAddress);
        forwardingPort = getInt(p, "seawiforwarding_port", 10111);
        navigationLogConnection = alarmsMuted && p.getBoolean("navigation_log_connection", false);
    }

    /** Track recording, interval code and the number of points held. */
    public static void reloadTrackPreferences(Context context) {
        SharedPreferences p = prefs(context);
        trackActive = p.getBoolean("track_active", false);
        trackInterval = getInt(p, "track_interval", 11);
        // Clamped to 1 to 5000. A saved 0 becomes 1, 9000 becomes 5000, and an unparsable text
        // gives 1000.
        trackMaxPoints = Math.max(1, Math.min(5000, getInt(p, "track_max_point_viewed", 1000)));
    }

    /** SMS messages (premium): switch, number, limits, periodic report and which alarms send one. */
    public static void reloadMessagePreferences(Context context) {
        SharedPreferences p = prefs(context);
        // All three must hold: premium flag, smsAvailable and the checkbox.
        messagesOk = alarmsMuted && smsAvailable && p.getBoolean("messages_ok", false);
        messagesNumber = p.getString("messages_number", "");
        maxMessageNumber = getInt(p, "max_message_number", 10);
        messageNumberSet = p.getBoolean("message_number_set", false);
        periodicMessagesTime = getInt(p, "periodic_messages_time", 60);
        periodicMessages = p.getBoolean("periodic_messages", false);
    }

    /** The chart server address; the chart limit keys are read where charts are loaded. */
    public static void reloadChartPreferences(Context context) {
        // When the key is unset, the current address is kept.
        chartServerUrl = prefs(context).getString("chart_server_url", chartServerUrl);
    }

    /** NMEA device and internal GPS source. */
    public static void reloadNmeaPreferences(Context context) {
        SharedPreferences p = prefs(context);
        // "none" gives 0, "dmk" 1 and "actisense" 2. The default "dmk" matches the field's initial
        // 1. An unknown text gives -1.
        nmea2000DeviceIndex = java.util.Arrays.asList("none", "dmk", "actisense").indexOf(p.getString("nmea0183_2000_device", "dmk"));
        internalGps = p.getBoolean("internalgps", false);
    }

    /** The five main-screen text sizes. */
    public static void loadTextSizes(Context context) {
        SharedPreferences p = prefs(context);
        // Each size is a dp value read as text. A missing or bad value falls back to its default
        // field.
        sailLabelTextSize = getFloat(p, "sailview_labeltextsize", sailLabelTextSizeDefault);
        sailDataTextSize = getFloat(p, "sailview_datatextsize", sailDataTextSizeDefault);
        sailUnitTextSize = getFloat(p, "sailview_unittextsize", sailUnitTextSizeDefault);
        statisticsLabelTextSize = getFloat(p, "statistics_labeltextsize", statisticsLabelTextSizeDefault);
        statisticsDataTextSize = getFloat(p, "statistics_datatextsize", statisticsDataTextSizeDefault);
        aisLabelTextSize = getFloat(p, "aisview_labeltextsize", aisLabelTextSizeDefault);
        aisDataTextSize = getFloat(p, "aisview_datatextsize", aisDataTextSizeDefault);
        aisUnitTextSize = getFloat(p, "aisview_unittextsize", aisUnitTextSizeDefault);
        aisGaugeDataTextSize = getFloat(p, "aisview_gaugedatatextsize", aisGaugeDataTextSizeDefault);
    }

    public static void saveTextSizes(Context context) {
        // Only the sail and statistics sizes are written, as strings so that getFloat reads them
        // back. commit writes synchronously.
        prefs(context).edit().putString("sailview_labeltextsize", sailLabelTextSize.toString())
                .putString("sailview_datatextsize", sailDataTextSize.toString())
                .putString("sailview_unittextsize", sailUnitTextSize.toString())
                .putString("statistics_labeltextsize", statisticsLabelTextSize.toString())
                .putString("statistics_datatextsize", statisticsDataTextSize.toString()).commit();
    }

    /** Keeps the received, decoded and CRC error counters of LockedValueStore for the next start. */
    public static void saveStatistics(Context context) {
        // The casts need Long values in slots 0 to 2, which loadSettings stores there.
        prefs(context).edit().putLong("statistics_received", (Long) LockedValueStore.getValue(0))
                .putLong("statistics_decoded", (Long) LockedValueStore.getValue(1))
                .putLong("statistics_crc_errors", (Long) LockedValueStore.getValue(2)).commit();
    }

    public static void saveAisAlarms(Context context) {
        // The in-memory values are written as they are. reloadAisPreferences computed them with
        // the premium flag, so these are what the next reload reads as the checkbox states.
        prefs(context).edit().putBoolean("ais_alarm", aisAlarm).putBoolean("dangerous_target_ais_alarm", dangerousTargetAisAlarm)
                .putBoolean("dangerous_target_ais_cpa_alarm", dangerousTargetAisCpaAlarm)
                .putBoolean("dangerous_target_ais_general_alarm", dangerousTargetAisGeneralAlarm).commit();
    }

    /**
     * Like the other single-value saves, it writes one field back under its preference key with a
     * synchronous commit.
     */
    public static void saveAnchorAlarm(Context context) {
        prefs(context).edit().putBoolean("anchor_alarm", anchorAlarm).commit();
    }

    public static void saveInternalGps(Context context) {
        prefs(context).edit().putBoolean("internalgps", internalGps).commit();
    }

    public static void saveNavigationLog(Context context) {
        prefs(context).edit().putBoolean("navigation_log_connection", navigationLogConnection).commit();
    }

    public static void saveSimulationConnection(Context context) {
        prefs(context).edit().putBoolean("simulation_connection", simulationMode).commit();
    }

    public static void saveTrackSettings(Context context) {
        prefs(context).edit().putBoolean("track_active", trackActive).commit();
    }

    public static void saveMessagesOk(Context context) {
        prefs(context).edit().putBoolean("messages_ok", messagesOk).commit();
    }

    /** Every preference goes back to its default; the service reloads them when it restarts. */
    public static void restoreDefaults(Context context) {
        // Clears the whole default preference file, including the saved statistics counters and
        // the release-notes version.
        prefs(context).edit().clear().commit();
    }

    /**
     * A premium feature was asked for without the licence: its checkbox (if any) is unticked and
     * the premium notice is shown.
     */
    public static void requestFeatureActivation(Context context, CheckBoxPreference preference) {
        // With a null preference the notice is always shown. An unticked checkbox returns at once
        // with no notice. A ticked one is unticked first, so the feature stays off.
        if (preference != null) {
            if (!preference.isChecked()) return;
            preference.setChecked(false);
        }
        new AlertDialog.Builder(context).setMessage(R.string.chartitempremiumbutton)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    /** Status icons: bright while their state is on, dim while off. */
    public static void applyIconColors(ImageView wifi, ImageView gps, ImageView sim, ImageView rec, ImageView sms,
                                       ImageView anchor, ImageView dangerousAis) {
        // tint skips null views, so a screen can pass null for icons it lacks.
        tint(wifi, wifiConnected);
        tint(gps, internalGps && gpsProviderEnabled);
        // simulationMode is null until reloadConnectionPreferences runs, so it is null-checked
        // before unboxing.
        tint(sim, simulationMode != null && simulationMode);
        tint(rec, navigationLogConnection);
        tint(sms, messagesOk);
        tint(anchor, anchorAlarm);
        tint(dangerousAis, dangerousTargetAisAlarm || dangerousTargetAisCpaAlarm);
    }

    private static void tint(ImageView icon, boolean on) {
        // MULTIPLY keeps the icon's shape and shades it lime when on or dim gray when off.
        if (icon != null) icon.setColorFilter(on ? colorLime : colorDimGray, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Text sizes (dp) for a dialog: the leading numbers are the sizes (big label, big data, ...,
     * small data last but one), then the views. The first view is the title (first size), buttons
     * get the second size and every other view the small data size; an int after a button is
     * that button's background colour.
     */
    public static void applyCompactTextSizes(Object... args) {
        // Counts the leading Number arguments. At least one view must follow them, or the loop
        // reads past the end. With six sizes (16, 20, 14, 9, 14, 12), n = 6 and rowSize is args[4]
        // = 14: the title gets 16, buttons get 20 and other text views get 14.
        int n = 0;
        while (args[n] instanceof Number) n++;
        float rowSize = ((Number) args[n / 2 + 1]).floatValue();
        for (int i = n; i < args.length; i++) {
            // Button is tested before TextView because a Button is also a TextView and would
            // otherwise get the row size.
            if (args[i] instanceof Button) {
                ((Button) args[i]).setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Number) args[1]).floatValue());
                // ++i consumes the colour, so the loop does not treat it as a view. An Integer
                // reaches here only after a view, since the counting loop already stopped at the
                // first non-Number.
                if (i + 1 < args.length && args[i + 1] instanceof Integer) ((Button) args[i]).setBackgroundColor((Integer) args[++i]);
            } else if (args[i] instanceof TextView) {
                ((TextView) args[i]).setTextSize(TypedValue.COMPLEX_UNIT_DIP, i == n ? ((Number) args[0]).floatValue() : rowSize);
            }
        }
    }

    public static boolean isServiceRunning(String serviceClassName, Context context) {
        // Compares the class name of each running service against the given name and stops at the
        // first match.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(service.service.getClassName())) return true;
        }
        return false;
    }

    /** {width, height} in px of the display below the status and action bars that the main screen measured. */
    public static int[] getScreenSize(Context context) {
        // Subtracts statusBarHeightPx and actionBarHeight, which stay 0 until the main screen
        // stores its measurements.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return new int[] { metrics.widthPixels, metrics.heightPixels - statusBarHeightPx - actionBarHeight };
    }

    /**
     * Divides by the display density and rounds: 96 px at density 2.0 gives 48 dp, and 100 px at
     * 1.5 gives round(66.7) = 67.
     */
    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Copies the raw resource to the path in 8 KB chunks. read returns -1 at the end, which stops
     * the loop. Both streams are closed in nested finally blocks, and any failure, including
     * opening the output file, returns false.
     */
    public static boolean copyRawResourceToFile(Context context, int rawId, String path) {
        try {
            InputStream in = context.getResources().openRawResource(rawId);
            try {
                OutputStream out = new FileOutputStream(path);
                try {
                    byte[] buffer = new byte[8192];
                    for (int len; (len = in.read(buffer)) > 0; ) out.write(buffer, 0, len);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
