/*
 * Runs a sticky foreground Android service that builds shared static state, loads settings and
 * prepares storage directories and bundled files when it is created, then starts the IP NMEA
 * reader service and a background thread. That thread wakes every 250 ms and checks depth, wind,
 * AIS, tank, switch, lost-data, anchor and periodic-message conditions using NavigationData,
 * AisData, TankBank, SwitchBank and Settings2. It encodes each triggered condition as a bit in
 * Message.what and posts the message to alarmHandler. alarmHandler decodes the bits into
 * notifications and SMS messages. The loop and the handler share the AIS result arrays and the
 * periodic counter under the service instance's lock, and onDestroy ends the loop by clearing
 * running.
 */
package net.syredor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.syredor.adapters.ChartDownloadEntry;
import net.syredor.adapters.ChartDownloadInfo;
import net.syredor.adapters.GeoPosition;
import net.syredor.adapters.Measurement;
import net.syredor.adapters.Notifications;
import net.syredor.adapters.SwitchSettings;
import net.syredor.adapters.UnitConverter;
import net.syredor.activities.R;
import net.syredor.chart.AisData;
import net.syredor.chart.AlarmNotifier;
import net.syredor.chart.ChartManager;
import net.syredor.chart.ChartOsmData;
import net.syredor.chart.Engine;
import net.syredor.chart.NavigationData;
import net.syredor.chart.NavigationLog;
import net.syredor.chart.NmeaDecoder;
import net.syredor.chart.RulerOverlay;
import net.syredor.chart.SigLicenseData;
import net.syredor.chart.SmsData;
import net.syredor.chart.Settings2;
import net.syredor.chart.SwitchBank;
import net.syredor.chart.TankBank;
import net.syredor.chart.TrackLogWriter;
import net.syredor.chart.TrackOverlay;
import net.syredor.chart.DebugLogWriter;
import net.syredor.chart.LockedValueStore;

/**
 * The service is its own Runnable: run() is the body of updaterThread, which onCreate starts after
 * all setup is done.
 */
public class SailDataUpdaterServiceNmea extends Service implements Runnable {

    /**
     * onBind hands out this same instance on every bind, so all clients share one binder.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Stays 0 until run() sets it to 250, and reloadAlarmRepeatCounter divides by it, so that
     * method must not run before run() starts.
     */
    int loopIntervalMs;
    /**
     * Counts the loop passes left before the next periodic message. The run loop decrements and
     * reloads it, and the handler reloads it after every SMS it sends, in both cases under the
     * service instance's lock.
     */
    int alarmRepeatCounter;
    /**
     * Kept so that onDestroy can stop the same IpNmeaReader service that onCreate started.
     */
    Intent ipReaderIntent;
    Thread updaterThread;
    /**
     * Set true just before the thread starts and false in onDestroy. It is volatile so the updater
     * thread sees the change on its next check.
     */
    volatile Boolean running;
    /**
     * These arrays are replaced on every loop pass and read later by
     * alarmHandler. A handled message therefore sees the values of the latest pass, which can be
     * newer than the pass that set its bits.
     */
    Integer[] lostTargetIds;
    Integer[] dangerousTargetIds;
    /**
     * Allocated once with 500 slots in run() and passed to AisData.getDangerousTargets on every
     * pass. The handler reads slot 1+i as the type of dangerousTargetIds[1+i]: 0 goes into the bit
     * 0x40 text and 1 into the bit 0x80 text.
     */
    Integer[] targetAlarmTypes;
    /**
     * Two flags. Index 0 can raise bit 0x40 and index 1 can raise bit 0x80, each only when its own
     * alarm setting is on.
     */
    Boolean[] targetAlarmStates;
    /**
     * Overwritten on every pass, depth from NavigationData key 0 and windSpeed from the wind
     * panel, before they are compared with the alarm thresholds.
     */
    float depth;
    Double windSpeed;
    Measurement ownFix = new Measurement(0, 0.0);
    GeoPosition ownPosition = new GeoPosition(0.0, 0.0);
    List<Integer> aisTargetIds = new ArrayList<Integer>();

    /*
     *  (non-Javadoc)
     *
     *  @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Adds no members, so bound clients receive only what Binder itself provides.
     */
    public class LocalBinder extends Binder {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Index 0 is passed to Settings2 as the width and index 1 as the height.
        int[] screenSize = Settings2.getScreenSize(getApplicationContext());
        Configuration config = getResources().getConfiguration();
        // Masks the size class out of screenLayout. The same raw value goes to the Settings2
        // constructor and to the size switch below.
        int ssfraw = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int maxDisplayWidth = screenSize[0];
		int maxDisplayHeight = screenSize[1];
        // The constructors set up the shared static state
		new Settings2(getApplicationContext(), ssfraw, maxDisplayWidth, maxDisplayHeight);
        new NavigationData();
        new ChartOsmData(getApplicationContext());
        new LockedValueStore();
        new AisData(getApplicationContext());
        // AlarmNotifier, SmsData, NavigationLog, TrackLogWriter and DebugLogWriter receive the
        // service itself as their context, while the other constructors get the application
        // context.
        new AlarmNotifier(this);
        new SmsData(this);
        new NavigationLog(this);
        new NmeaDecoder();
        new RulerOverlay(getApplicationContext());
        new TrackLogWriter(this);
        new DebugLogWriter(this);

        // Check screen / display type
        switch (ssfraw) {
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            logDebug("net.syredor.services.SailDataUpdaterServiceNmea.onCreate - Screen type: LARGE");
            break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            logDebug("net.syredor.services.SailDataUpdaterServiceNmea.onCreate - Screen type: NORMAL");
            break;
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            logDebug("net.syredor.services.SailDataUpdaterServiceNmea.onCreate - Screen type: SMALL");
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            logDebug("net.syredor.services.SailDataUpdaterServiceNmea.onCreate - Screen type: XLARGE");
            break;
        default:
            logInfo("net.syredor.services.SailDataUpdaterServiceNmea.onCreate - Screen type: UNKNOWN");
        }

        // Set alarmsMuted when a valid chart group with a code of 70000 or above exists
        boolean muteAlarms = false;
        if (!muteAlarms) {
            // Each licence's file name is parsed from its first five characters. For example, a
            // name starting with 70012 parses to 70012, which passes the 70000 test, so if that
            // group is also valid the alarms are muted. A name shorter than five characters throws
            // StringIndexOutOfBoundsException, and a non-digit prefix throws
            // NumberFormatException. Either exception propagates out of onCreate.
            for (ChartDownloadEntry entry : Settings2.dataStore.getAllChartGroupLicenses()) {
                if (Integer.parseInt(SigLicenseData.buildFileName(entry.getFile().getChartGroupUID()).substring(0, 5)) >= 70000
                        && entry.getFile().isChartGroupValid()) {
                    muteAlarms = true;
                    break;
                }
            }
        }
        // This only ever sets the flag. One qualifying group is enough, and nothing here clears
        // it.
        if (muteAlarms) {
            Settings2.alarmsMuted = true;
        }

        // These calls run after the licence check, so Settings2.alarmsMuted is already set by the
        // time the alarm settings are reset and the saved settings are loaded.
        Settings2.resetAlarmSettings(this);
        Settings2.loadSettings(getApplicationContext());

        // Set application language
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// "def" is the stored default and keeps the system language. Any other value becomes the
		// default Locale and is applied to the base context's resources, so later
		// getResources().getString calls in this service resolve in that language.
		String lang = prefs.getString("language_selection", "def");
		if (!lang.equals("def")){
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Configuration config2 = new Configuration();
			config2.locale = locale;
			getBaseContext().getResources().updateConfiguration(config2, getBaseContext().getResources().getDisplayMetrics());
		}

        // Check/create system directories...
        File newdir = new File(Settings2.sdRootDir);
        // mkdirs runs when the path is missing or exists but is not a directory. The same check is
        // repeated for the charts, help, simulation log, tracks and waypoints directories.
        if (!newdir.exists() || !newdir.isDirectory()) {
            newdir.mkdirs();
        }
        newdir = new File(Settings2.chartsDir);
        if (!newdir.exists() || !newdir.isDirectory()) {
            newdir.mkdirs();
        }
		newdir = new File(Settings2.helpDir);
        if (!newdir.exists() || !newdir.isDirectory()) {
            newdir.mkdirs();
        }
		newdir = new File(Settings2.simLogDir);
        if (!newdir.exists() || !newdir.isDirectory()) {
            newdir.mkdirs();
        }
        newdir = new File(Settings2.tracksDir);
        if (!newdir.exists() || !newdir.isDirectory()) {
            newdir.mkdirs();
        }
        newdir = new File(Settings2.waypointsDir);
        if (!newdir.exists() || !newdir.isDirectory()) {
            newdir.mkdirs();
        }
        // An NMEA log left on at the last run records into a new file
        if (Settings2.navigationLogConnection) {
            if (NavigationLog.createLogFile() == null)
                Settings2.navigationLogConnection = false;
        }

        // Copy the buddies file to the memory card if it is missing
        newdir = new File(Settings2.buddiesXmlPath);
		// Only existence is checked, so a buddies file already on storage is never overwritten
		// with the bundled copy.
		if (!newdir.exists()) {
            Settings2.copyRawResourceToFile(getApplicationContext(), R.raw.buddies, Settings2.buddiesXmlPath);
		}

        //Check WorldMap presence and validity
        String defaultChartUid = "000000000000000";
        ChartDownloadEntry defaultChartEntry = Settings2.dataStore.getChartGroupLicenseByChartGroupUid(defaultChartUid);
        ChartDownloadInfo defaultChartInfo = Settings2.dataStore.getChartItemLicenseByChartItemUid(defaultChartUid);
        String worldMapPath = Settings2.chartsDir + SigLicenseData.buildChartFileName(defaultChartUid);
        File mapFile = new File(worldMapPath);
        // Nothing is copied only when the group licence, the item licence and the file all exist
        // and both licences are valid. If any of the three is missing, or either licence is
        // invalid, R.raw.worldmap is copied over the path and the file is registered again with
        // dataStore.
        if (defaultChartEntry != null && defaultChartInfo != null && mapFile.exists()){
            if (defaultChartEntry.getFile().isChartGroupValid() && defaultChartInfo.getFile().isChartItemValid()) {
                logInfo("net.syredor.services.SailDataUpdaterServiceNmeaonCreate. - world chart licenses exist and are valid and worldmap file exists");
            } else {
                Settings2.copyRawResourceToFile(getApplicationContext(), R.raw.worldmap, worldMapPath);
                Settings2.dataStore.registerFile(worldMapPath);
                logInfo("net.syredor.services.SailDataUpdaterServiceNmeaonCreate. - world chart licenses exist but are not valid");}
        } else {
            Settings2.copyRawResourceToFile(getApplicationContext(), R.raw.worldmap, worldMapPath);
            Settings2.dataStore.registerFile(worldMapPath);
            logInfo("net.syredor.services.SailDataUpdaterServiceNmeaonCreate. - world chart licenses do not exist or worldmap file does not exist");
        }


		//Check default simulation file presence
        newdir = new File(Settings2.simLogDir + Settings2.simTestFileName);
        // The bundled simulation file is copied only when no file exists at that name in
        // simLogDir.
        if (!newdir.exists()) {
            Settings2.copyRawResourceToFile(getApplicationContext(), R.raw.simtestfile, Settings2.simLogDir + Settings2.simTestFileName);
        }

        // Check help file presence
        newdir = new File(Settings2.helpPdfPath);
        // When the help PDF is missing, ChartManager.removeFilesFromDir first runs on helpDir with
        // helpFileBase and its count is logged. The bundled PDF is then copied, and an existing
        // PDF is left untouched.
        if (!newdir.exists()) {
            int deletedFilesCount = ChartManager.removeFilesFromDir(Settings2.helpFileBase, Settings2.helpDir);
            logInfo("net.syredor.services.SailDataUpdaterServiceNmea.onCreate - deletedFilesCount from " + Settings2.helpDir + ": " + deletedFilesCount);
            Settings2.copyRawResourceToFile(getApplicationContext(), R.raw.seawihelp, Settings2.helpPdfPath);
        }

        // Released only after the settings load, the licence check, the directories and the
        // bundled files above are all done.
        Settings2.readPermit.release();

        // Promotes the service to the foreground with notification id 1000 before the reader
        // service and the updater thread start.
        startForeground(1000, Notifications.buildForegroundNotification(this));

        ipReaderIntent = new Intent(this, IpNmeaReader.class);
        // IpNmeaReader is started with this intent and stopped with the same intent in onDestroy.
        startService(ipReaderIntent);

        // Any bitmap still held by ChartOsmData is recycled before the chart list is reloaded from
        // the database.
        if(ChartOsmData.getChartBitmap() != null) {
            ChartOsmData.getChartBitmap().recycle();
        }

        // The number returned by loadChartsFromDatabase is used only for the log line.
        String chtCnt = Integer.valueOf(ChartManager.loadChartsFromDatabase()).toString();
        logInfo("net.syredor.services.SailDataUpdaterServiceNmea.onCreate - Total charts loaded: " + chtCnt);

        try {
            // Any exception from loading the buddy list is swallowed, so the updater thread still
            // starts.
            AisData.loadBuddyList();
        } catch (Exception e) {
        }

        // Start thread
        updaterThread = new Thread((Runnable) this);
        updaterThread.setName("SailDataUpdaterServiceNMEA");
        // Set before start() so that the first while (running) test in run() sees true.
        running = true;
        updaterThread.start();

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //Save statistics
		Settings2.saveStatistics(getApplicationContext());

        // The SMS notification is cancelled only when messagesOk is set, and the forwarding
        // notification only when autoRotate is set.
        if (Settings2.messagesOk) {
            Notifications.cancelSmsNotification(getApplicationContext());
		}
        if (Settings2.autoRotate){
            Notifications.cancelForwardingNotification(getApplicationContext());
        }

        stopService(ipReaderIntent);

        // The thread is not interrupted. It ends after finishing its current pass, or on waking
        // from its sleep within 250 ms, so alarmHandler can still receive messages briefly after
        // onDestroy.
        running = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super gets zero flags and start id. START_STICKY asks the system to recreate the service
        // after killing it, which runs onCreate again: all static state is rebuilt and a fresh
        // updater thread starts.
        super.onStartCommand(intent, 0, 0);
        return START_STICKY;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // We want the onRebind method called if anything rebinds
        return true;
    }

    /**
     * This is the main run() loop of the background updater service. Every loop
     * interval it checks the alarm conditions and passes triggered alarms to the handler.
     */
    @Override
    public void run() {

        // One pass every 250 ms makes four passes per second. All counters below count passes, not
        // time.
        loopIntervalMs = 250;

        // All nine repeat timers start at Settings2.maxDisplayWidth and are reloaded from it, so
        // that value is the repeat interval in passes. For example, with a value of 480, an alarm
        // that stays raised under repeatAlarms fires again every 480 passes, which is about 120 s.
        int anchorAlarmTimer = Settings2.maxDisplayWidth;
        int headingLostAlarmTimer = Settings2.maxDisplayWidth;
        int depthLostAlarmTimer = Settings2.maxDisplayWidth;
        int positionLostAlarmTimer = Settings2.maxDisplayWidth;
        int awindLostAlarmTimer = Settings2.maxDisplayWidth;
        int shallowDepthAlarmTimer = Settings2.maxDisplayWidth;
        int deepDepthAlarmTimer = Settings2.maxDisplayWidth;
        int maxWindSpeedTimer = Settings2.maxDisplayWidth;
        int minWindSpeedTimer = Settings2.maxDisplayWidth;
		
		//timer for periodic messages
		reloadAlarmRepeatCounter();
		
        // Anchor watch state is seeded from the converted distance setting each time the thread
        // starts, with the start time set to now and the anchor timer stopped.
        Settings2.anchorAlarmDistanceM = Settings2.anchorAlarmDistanceConverted;
        Settings2.lastAnchorAlarmDistanceM = Settings2.anchorAlarmDistanceConverted;
        Settings2.anchorAlarmTimeMs = Calendar.getInstance().getTimeInMillis();
        Settings2.anchorAlarmTimerRunning = false;

        // Both arrays are created once per thread start and reused on every pass by
        // getDangerousTargets.
        targetAlarmStates = new Boolean[2];
        targetAlarmTypes = new Integer[500];

        try {
            // Waits 5 s before the first pass. If the sleep is interrupted, only the stack trace
            // is printed and the loop starts anyway.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // refreshCounter starts at 0, so bit 0x4000 is raised on the first pass where messaging is
        // not suspended.
        int refreshCounter = 0;
        int routeCounter = 0;
        int cursorCounter = 0;
        while (running) {
            try {
                Thread.sleep(loopIntervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!running)
                return; // just to make sure the loop stops when 'running' is false

            // Some house-keeping
            Calendar cal = Calendar.getInstance();

            // This one message gathers the bits of every alarm block in the pass. Tank, switch and
            // bank events use their own messages because arg1 and arg2 carry their indexes.
            Message alarmMsg = alarmHandler.obtainMessage(); // zero alarms
            alarmMsg.what = 0; // only sent when at least one alarm bit is set

            // Wi-Fi counts as connected while it is CONNECTED or CONNECTING. A null NetworkInfo
            // gives a null state, which sets wifiConnected to false.
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State state = networkInfo != null ? networkInfo.getState() : null;
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                Settings2.wifiConnected = true;
            } else {
                Settings2.wifiConnected = false;
            }

            // SHALLOW DEPTH --------------------------------------------------------------------
            depth = (Float) NavigationData.getValue(0);

            // Pattern shared by the alarm blocks below. On the first pass a condition holds, the
            // bit is raised at once, the notified flag is set and the timer is reloaded. While the
            // condition holds, the timer counts down only when repeatAlarms is set, and the bit is
            // raised again when it reaches zero. When the condition clears, the flag is reset and
            // the notification is cancelled, so the next occurrence alerts at once.
            if ((Boolean) NavigationData.getValue(-15) && (depth < Settings2.shallowDepthAlarmDistanceConverted) && Settings2.shallowDepthAlarm) {
                // Key -15 must be true, depth must be below shallowDepthAlarmDistanceConverted and
                // the alarm enabled. Key -24 is this block's notified flag. For example, with a
                // threshold of 2.0 and a depth of 1.5, bit 0x2 is raised on the first such pass.
                if ((Boolean) NavigationData.getValue(-24)) {
                    //already notified
                    if(Settings2.repeatAlarms) shallowDepthAlarmTimer--;
                    if (shallowDepthAlarmTimer == 0) {
                        shallowDepthAlarmTimer = Settings2.maxDisplayWidth;
                        alarmMsg.what |= 2;
                    }
                } else {
                    //not yet notified
                    alarmMsg.what |= 2;
                    NavigationData.setValue(-24, true);
                    shallowDepthAlarmTimer = Settings2.maxDisplayWidth;
                }
            } else {
                // Reset timer ready for next time
                NavigationData.setValue(-24, false);
                // Notification 9 is the id the handler passes to notifyAlarm for bit 0x2. It is
                // cancelled on every pass where the condition is false, including passes where the
                // alarm is disabled.
                Notifications.cancelNotification(getApplicationContext(), 9);
            }
            // ---------------------------------------------------------------------------------

            // DEEP DEPTH ----------------------------------------------------------------------
            if ((Boolean) NavigationData.getValue(-15) && (depth > Settings2.deepDepthAlarmDistanceConverted) && Settings2.deepDepthAlarm) {
                // Same pattern with key -25 as the notified flag, bit 0x4 and notification id 10.
                // Shallow and deep can both be raised in one pass only if the deep threshold lies
                // below the shallow one.
                if ((Boolean) NavigationData.getValue(-25)) {
                    //already notified
                    if(Settings2.repeatAlarms) deepDepthAlarmTimer--;
                    if (deepDepthAlarmTimer == 0) {
                        deepDepthAlarmTimer = Settings2.maxDisplayWidth;
                        alarmMsg.what |= 4;
                    }
                } else {
                    //not yet notified
                    alarmMsg.what |= 4;
                    NavigationData.setValue(-25, true);
                    deepDepthAlarmTimer = Settings2.maxDisplayWidth;
                }
            } else {
                // Reset timer ready for next time
                NavigationData.setValue(-25, false);
                Notifications.cancelNotification(getApplicationContext(), 10);
            }
            // ---------------------------------------------------------------------------------

            // MAX WIND SPEED ------------------------------------------------------------------
            windSpeed = (Double) NavigationData.windPanel.getValue(NavigationData.windPanel.keyAwSpeed);
            // windSpeed and the keyAwFresh flag are read here, before windPanel.expireStaleValues
            // runs further down. keyWindFormatFlag is this block's notified flag, with bit 0x8 and
            // notification id 11.
            if ((Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyAwFresh) && (windSpeed > Settings2.maxWindAlarmSpeedConverted) && Settings2.maxWindAlarm) {
                if ((Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyWindFormatFlag)) {
                    //already notified
                    if(Settings2.repeatAlarms) maxWindSpeedTimer--;
                    if (maxWindSpeedTimer == 0) {
                        maxWindSpeedTimer = Settings2.maxDisplayWidth;
                        alarmMsg.what |= 8;
                    }
                } else {
                    //not yet notified
                    alarmMsg.what |= 8;
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyWindFormatFlag, true);
                    maxWindSpeedTimer = Settings2.maxDisplayWidth;
                }
            } else {
                // Reset timer ready for next time
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyWindFormatFlag, false);
                Notifications.cancelNotification(getApplicationContext(), 11);
            }
            // ---------------------------------------------------------------------------------

            // MIN WIND SPEED ------------------------------------------------------------------
            if ((Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyAwFresh) && (windSpeed < Settings2.minWindAlarmSpeedConverted) && Settings2.minWindAlarm) {
                // Uses the same windSpeed and keyAwFresh values as the max-wind block.
                // keyWindAlarmFlag is the notified flag, with bit 0x10 and notification id 12. The
                // handler only notifies for the two wind bits and sends no SMS.
                if ((Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyWindAlarmFlag)) {
                    //already notified
                    if(Settings2.repeatAlarms) minWindSpeedTimer--;
                    if (minWindSpeedTimer == 0) {
                        minWindSpeedTimer = Settings2.maxDisplayWidth;
                        alarmMsg.what |= 16;
                    }
                } else {
                    //not yet notified
                    alarmMsg.what |= 16;
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyWindAlarmFlag, true);
                    minWindSpeedTimer = Settings2.maxDisplayWidth;
                }
            } else {
                // Reset timer ready for next time
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyWindAlarmFlag, false);
                Notifications.cancelNotification(getApplicationContext(), 12);
            }
            // ---------------------------------------------------------------------------------

            // Lost AIS targets ----------------------------------------------------------------
            synchronized (this) {
                // Slot 0 holds the count and slots 1 to count hold the ids, which is how the
                // handler reads the array. The assignment is under the same lock the handler holds
                // while reading.
                lostTargetIds = AisData.getLostTargets();
            }
            // This block has no notified flag or timer, so bit 0x20 is raised on every pass, four
            // times a second, while the count is positive and the alarm is enabled.
            if ((lostTargetIds[0] > 0) && Settings2.lostTargetAisAlarm) {
                alarmMsg.what |= 32;
            }
            // ---------------------------------------------------------------------------------


            // Dangerous AIS Targets -----------------------------------------------------------
            //Check DangerousTargets
            synchronized (this) {
                // targetAlarmTypes and targetAlarmStates are passed in on every call, and the
                // handler reads them back after this pass.
                dangerousTargetIds = AisData.getDangerousTargets(targetAlarmTypes, targetAlarmStates);
            }

            // Like the lost-target bit, 0x40 and 0x80 have no repeat timer and are raised on every
            // pass while their state and setting both hold.
            if ((targetAlarmStates[0] || targetAlarmStates[1]) && (Settings2.dangerousTargetAisAlarm || Settings2.dangerousTargetAisCpaAlarm)) {
                if (targetAlarmStates[0] && Settings2.dangerousTargetAisAlarm) {
                    alarmMsg.what |= 64;
                }
                if (targetAlarmStates[1] && Settings2.dangerousTargetAisCpaAlarm) {
                    alarmMsg.what |= 128;
                }
            }
            // ---------------------------------------------------------------------------------


            // SAR Messages --------------------------------------------------------------------
            if (Settings2.sarMsgAisAlarm)
            {
                // getNewMessages is called in both branches, so new messages are taken from
                // AisData whether or not the alarm is on. Bit 256 (0x100) notifies and logs, while
                // 1048576 (0x100000) only logs. In both cases msg.obj carries the list.
                aisTargetIds = AisData.getNewMessages();
                if (aisTargetIds != null && aisTargetIds.size() > 0) {
                    alarmMsg.what |= 256;
                    alarmMsg.obj = aisTargetIds;
                }
            } else
            {
                // Acknowledge the messages without signalling the alarm
                aisTargetIds = AisData.getNewMessages();
                if (aisTargetIds != null && aisTargetIds.size() > 0) {
                    alarmMsg.what |= 1048576;
                    alarmMsg.obj = aisTargetIds;
                }
            }
            // ---------------------------------------------------------------------------------


            // TANK
            // --------------------------------------------------------
            TankBank.checkTimeouts();

            // TankBank.checkTimeouts has just run, then each of the eight tanks is updated. A true
            // result sends its own message: types 0, 1, 3 and 4 use 65536 (0x10000), types 2 and 5
            // use 32768 (0x8000), and any other type sends nothing.
            for (int ii = 0; ii < 8; ii++) {
                if (TankBank.updateTank(ii, getApplicationContext())) {
                    Message tankMsg;
                    switch (TankBank.tanks[ii].getType()) {
                        case 0:
                        case 1:
                        case 3:
                        case 4: {
                            // obtainMessage returns a message with what set to 0, so the |= sets
                            // exactly one bit. Each tank event is sent at once and never merged
                            // into alarmMsg.
                            tankMsg = alarmHandler.obtainMessage();
                            tankMsg.what |= 65536;
                            tankMsg.arg1 = ii;
                            alarmHandler.sendMessage(tankMsg);
                            break;
                        }
                        case 2:
                        case 5: {
                            tankMsg = alarmHandler.obtainMessage();
                            tankMsg.what |= 32768;
                            tankMsg.arg1 = ii;
                            alarmHandler.sendMessage(tankMsg);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            // --------------------------------------------------------

            // SWITCH
            // --------------------------------------------------------
            for (int ii = 0; ii < 4; ii++) {
                // Covers 4 banks of 28 channels each. For every channel whose update returns true,
                // a message goes out with the bank index in arg1 and the channel index in arg2. A
                // channel with vibrate false sends 131072 (0x20000), and one with vibrate true
                // sends 262144 (0x40000).
                SwitchSettings[] channels = SwitchBank.banks[ii].getChannels();
                for (int jj = 0; jj < 28; jj++) {
                    if (SwitchBank.updateChannel(ii, jj, getApplicationContext())) {
                        Message switchMsg = alarmHandler.obtainMessage();
                        if (!channels[jj].vibrate) {
                            switchMsg.what |= 131072;
                        } else {
                            switchMsg.what |= 262144;
                        }
                        switchMsg.arg1 = ii;
                        switchMsg.arg2 = jj;
                        alarmHandler.sendMessage(switchMsg);
                    }
                }
            }
            // Bank timeouts are checked after the channel updates. Each bank whose updateBank
            // returns true sends 524288 (0x80000), with the bank index in arg1.
            SwitchBank.checkTimeouts();
            for (int ii = 0; ii < 4; ii++) {
                if (SwitchBank.updateBank(ii, getApplicationContext())) {
                    Message bankMsg = alarmHandler.obtainMessage();
                    bankMsg.what |= 524288;
                    bankMsg.arg1 = ii;
                    alarmHandler.sendMessage(bankMsg);
                }
            }

            // --------------------------------------------------------


            // DEPTH DATA LOST -----------------------------------------------------------------
            if (!(Boolean) NavigationData.getValue(-15) && Settings2.depthLostDataAlarm) {
                // Fires while key -15 is false. Key -23 is the notified flag, with bit 0x200 and
                // notification id 5.
                if ((Boolean) NavigationData.getValue(-23)) {
                    //already notified
                    if(Settings2.repeatAlarms) depthLostAlarmTimer--;
                    if (depthLostAlarmTimer == 0) {
                        depthLostAlarmTimer = Settings2.maxDisplayWidth;
                        alarmMsg.what |= 0x200;
                    }
                } else {
                    //not yet notified
                    alarmMsg.what |= 0x200;
                    NavigationData.setValue(-23, true);
                    depthLostAlarmTimer = Settings2.maxDisplayWidth;
                }
            } else {
                // Reset timer ready for next time
                NavigationData.setValue(-23, false);
                Notifications.cancelNotification(getApplicationContext(), 5);
            }

            // Runs between the two depth-lost blocks. Values it expires are seen by the second
            // block in this same pass.
            NavigationData.expireStaleValues();

            // Check ENGINE
            for (int ii = 0; ii < 2; ii++) {
                // Stale values are expired on the two engines in Engine.engines.
                Engine.engines[ii].expireStale();
            }


            // Run again after expireStaleValues, so a depth value that expired in this pass raises
            // 0x200 in the same pass. While the alarm stays raised and repeatAlarms is set, this
            // timer drops by 2 per pass.
            if (!(Boolean) NavigationData.getValue(-15) && Settings2.depthLostDataAlarm) {
                if ((Boolean) NavigationData.getValue(-23)) {
                    //already notified
                    if(Settings2.repeatAlarms) depthLostAlarmTimer--;
                    if (depthLostAlarmTimer == 0) {
                        depthLostAlarmTimer = Settings2.maxDisplayWidth;
                        alarmMsg.what |= 0x200;
                    }
                } else {
                    //not yet notified
                    alarmMsg.what |= 0x200;
                    NavigationData.setValue(-23, true);
                    depthLostAlarmTimer = Settings2.maxDisplayWidth;
                }
            } else {
                // Reset timer ready for next time
                NavigationData.setValue(-23, false);
                Notifications.cancelNotification(getApplicationContext(), 5);
            }
            // ---------------------------------------------------------------------------------

            // HEADING DATA LOST --------------------------------------------------------------
            if (!(Boolean) NavigationData.getValue(-17) && Settings2.headingLostDataAlarm) {
                // Fires while key -17 is false. Key -22 is the notified flag, with bit 0x400 and
                // notification id 6.
                if ((Boolean) NavigationData.getValue(-22)) {
                    //already notified
                    if(Settings2.repeatAlarms) headingLostAlarmTimer--;
                    if (headingLostAlarmTimer == 0) {
                        headingLostAlarmTimer = Settings2.maxDisplayWidth;
                        alarmMsg.what |= 0x400;
                    }
                } else {
                    //not yet notified
                    alarmMsg.what |= 0x400;
                    NavigationData.setValue(-22, true);
                    headingLostAlarmTimer = Settings2.maxDisplayWidth;
                }
            } else {
                // Reset timer ready for next time
                NavigationData.setValue(-22, false);
                Notifications.cancelNotification(getApplicationContext(), 6);
            }
            // ---------------------------------------------------------------------------------

            // OWN POSITION DATA LOST ----------------------------------------------------------
            NavigationData.navSource.updateDataAge();
            // updateDataAge runs first, so the KEY_POSITION_FRESH flag read here reflects this
            // pass. KEY_HEADING_VALID serves as this block's notified flag, with bit 0x800 and
            // notification id 7.
            if (!(Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH) && Settings2.positionLostDataAlarm) {
                if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_HEADING_VALID)) {
                    //already notified
                    if(Settings2.repeatAlarms) positionLostAlarmTimer--;
                    if (positionLostAlarmTimer == 0) {
                        positionLostAlarmTimer = Settings2.maxDisplayWidth;
                        alarmMsg.what |= 0x800;
                    }
                } else {
                    //not yet notified
                    alarmMsg.what |= 0x800;
                    NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING_VALID, true);
                    positionLostAlarmTimer = Settings2.maxDisplayWidth;
                }
            } else {
                // Reset timer ready for next time
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING_VALID, false);
                Notifications.cancelNotification(getApplicationContext(), 7);
            }
            // ---------------------------------------------------------------------------------


            // ANCHOR WATCH --------------------------------------------------------------------
            Double distance = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_ANCHOR_DISTANCE);
            // KEY_ANCHOR_DISTANCE and KEY_NAV_VALID are written at the end of the loop body, so
            // this check sees the values from the previous pass. Key -26 is the notified flag, and
            // the else branch cancels no notification.
            if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_NAV_VALID) &&
                    Settings2.anchorAlarm && AlarmNotifier.checkAnchorAlarm(distance)) {
                if ((Boolean) NavigationData.getValue(-26)) {
                    //already notified
                    if(Settings2.repeatAlarms) anchorAlarmTimer--;
                    // Uses <= 0 rather than == 0, so a timer reloaded with zero or less still
                    // fires on the next counted pass.
                    if (anchorAlarmTimer <= 0) {
                        anchorAlarmTimer = Settings2.maxDisplayWidth;
                        alarmMsg.what |= 0x1;
                    }
                } else {
                    //not yet notified
                    alarmMsg.what |= 0x1;
                    NavigationData.setValue(-26, true);
                    anchorAlarmTimer = Settings2.maxDisplayWidth;
                }
            } else {
                // Reset timer ready for next time
                NavigationData.setValue(-26, false);
            }
            // ---------------------------------------------------------------------------------


            // WIND DATA LOST ------------------------------------------------------------------
            NavigationData.windPanel.expireStaleValues();
            // windPanel values expire only here, after the wind speed checks above have read -14.
            // Those checks therefore see the state from the previous pass.
            if (!(Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyAwFresh) && Settings2.awindLostDataAlarm) {
                // keyWindDataFlag is the notified flag, with bit 0x1000 and notification id 8.
                if ((Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyWindDataFlag)) {
                    //already notified
                    if(Settings2.repeatAlarms) awindLostAlarmTimer--;
                    if (awindLostAlarmTimer == 0) {
                        awindLostAlarmTimer = Settings2.maxDisplayWidth;
                        alarmMsg.what |= 0x1000;
                    }
                } else {
                    //not yet notified
                    alarmMsg.what |= 0x1000;
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyWindDataFlag, true);
                    awindLostAlarmTimer = Settings2.maxDisplayWidth;
                }
            } else {
                // Reset timer ready for next time
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyWindDataFlag, false);
                Notifications.cancelNotification(getApplicationContext(), 8);
            }
            // ---------------------------------------------------------------------------------

            // Check SMS/PeriodicMessages flag...
			if (Settings2.periodicMessages && !Settings2.messagingSuspended) {
			// Holds the same lock as reloadAlarmRepeatCounter, which the handler also calls. The
			// counter only counts down while periodic messages are on and messaging is not
			// suspended, and stays frozen otherwise.
			synchronized (this) {
				// restartPeriodicTimer acts as a restart request here: it is consumed and reloads the full
				// period instead of counting down.
				if (Settings2.restartPeriodicTimer) {
					// restart the timer
					Settings2.restartPeriodicTimer = false;
					reloadAlarmRepeatCounter();
				} else {
					alarmRepeatCounter--;
				}	
				// For example, with periodicMessagesTime set to 0 every reload gives 0, so the
				// counter drops to -1 and bit 0x2000 is raised on every pass.
				if (alarmRepeatCounter <= 0)
				{
					//set timer
					alarmMsg.what |= 0x2000;
					reloadAlarmRepeatCounter();
				}
			}
			}
			
            // Raise flag 0x4000 every 1200 loops
            if (!Settings2.messagingSuspended) {
                // Starting from 0, the first counted pass takes the counter to -1 and raises bit
                // 0x4000. After the reset to 1200, it takes another 1201 counted passes, about 300
                // s, to go below zero again. Passes made while messaging is suspended do not
                // count.
                refreshCounter--;
                if (refreshCounter < 0) {
                    alarmMsg.what |= 0x4000;
                    refreshCounter = 1200;
                }
            }

            // Send the collected alarms to the handler
            if (alarmMsg.what > 0) {
                // Every bit used, from 0x1 to 0x100000, is positive, so any raised alarm makes
                // what greater than zero.
                alarmHandler.sendMessage(alarmMsg);
            }

            // LOG SOUNDINGS if enabled
            if (Settings2.trackActive) {
                // A track starts as soon as there is no active route and a fresh position.
                // Otherwise routeCounter counts passes until TrackOverlay.isThresholdExceeded
                // accepts it. At that point a missing route is created without a point, or the
                // current fresh position is added to the existing route, and the counter restarts
                // from 0.
                if (Settings2.activeRoute == null && (Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH)) {
                    Settings2.activeRoute = new TrackOverlay();
                    routeCounter = 0;
                } else {
                    routeCounter++; // sets the track period
                    if (TrackOverlay.isThresholdExceeded(routeCounter)) {
                        if (Settings2.activeRoute == null) {
                            Settings2.activeRoute = new TrackOverlay();
                        } else {
                            if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH)) {
                                Settings2.activeRoute.addPoint((Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE), (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE));
                            }
                        }
                        routeCounter = 0;
                    }
                }
            }

            // While displayedTrack is set, cursorCounter rises twice per pass: here, and again
            // after its value is passed. advanceCursor therefore sees 1, 3, 5 and so on after each
            // reset.
            cursorCounter++;
            if (Settings2.displayedTrack != null && Settings2.displayedTrackId >= 0L) // in case just started...
            {
                if (Settings2.displayedTrack.advanceCursor(cursorCounter++))
                {
                    // When advanceCursor reports true, Settings2.notified is set and the cursor
                    // count starts again from 0.
                    Settings2.notified = true;
                    cursorCounter = 0;
                }
            }

            long calendarInMillis = cal.getTimeInMillis();
            // For example, if the last position update was at 1000000 and the display timeout is
            // 30000, any pass that starts after 1030000 clears KEY_NAV_VALID.
            if (calendarInMillis > (((Long) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_UPDATED)) + ((Integer) NavigationData.navSource.getValue(NavigationData.navSource.KEY_DISPLAY_TIMEOUT)))) {
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_NAV_VALID, false);
            } else {
                if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_ANCHOR_SET)) {
                    // KEY_NAV_VALID is set true only here, when an anchor is set, the position has
                    // not timed out and the distance is a number. The calculateDistance result is
                    // scaled by 1000, so 0.05 is stored as 50.0.
                    Double distanceMeters = NavigationData.navSource.calculateDistance(
                            (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_ANCHOR_LATITUDE), (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_ANCHOR_LONGITUDE),
                            (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE), (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE)) * 1000.0;
                    // A NaN result leaves the stored distance and KEY_NAV_VALID as they were.
                    if (distanceMeters.isNaN()) {
                        logDebug("net.syredor.services.SailDataUpdaterServiceNmea.run - distance is NaN");
                    } else {
                        NavigationData.navSource.setValue(NavigationData.navSource.KEY_ANCHOR_DISTANCE, distanceMeters);
                        NavigationData.navSource.setValue(NavigationData.navSource.KEY_NAV_VALID, true);
                    }
                }
            }
        } // outer thread loop
    } // runLoop

    // Logging is disabled
    private static void logInfo(String message) {
    }

    // Reloads the periodic message counter under the same lock as the run loop
    private synchronized void reloadAlarmRepeatCounter() {
        // Synchronized on the service, the same lock the run loop uses around its countdown. For
        // example, with 15 minutes and a 250 ms pass, the counter becomes 15 * 60 * 4 = 3600
        // passes, which is 900 s.
        alarmRepeatCounter = Settings2.periodicMessagesTime * 60 * (1000 / loopIntervalMs);
    }

    // Logging is disabled
    private static void logDebug(String message) {
    }

    // Handles the alarm flags collected by the run loop
    private Handler alarmHandler = new Handler() {
        // The Handler is created with no Looper while the service is being constructed, so it uses
        // that thread's Looper, the main thread for a service. handleMessage therefore runs there
        // and not on the updater thread.
        @Override
        public void handleMessage(Message msg) {
            String notificationMsg;
            // All three texts are built for every message, whether or not a bit uses them. The
            // "0.0" pattern keeps one decimal, so 3.46 becomes "3.5".
            DecimalFormat df = new DecimalFormat("0.0");
            String depthUnitLabel = " " + UnitConverter.getDepthUnitLabel();
            String windUnitLabel = " " + UnitConverter.getWindSpeedUnitLabel();
            String currentCurrentDepthText = df.format(UnitConverter.getDepthValue(0)).toString() + depthUnitLabel;
            // The anchor text formats KEY_ANCHOR_DISTANCE through convertDepth and adds the depth
            // unit label.
            String currentAnchorDepthText = df.format(UnitConverter.convertDepth((Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_ANCHOR_DISTANCE))).toString() + depthUnitLabel;
            String currentWindSpeedText = df.format(UnitConverter.getSpeedValue(1)).toString() + windUnitLabel;

            // Each bit is tested on its own, so one message can produce several notifications. The
            // ids passed to notifyAlarm match the ids the run loop cancels when a condition
            // clears.
            if ((msg.what & 0x1) > 0) { // anchor alarm
                notificationMsg = getResources().getString(R.string.anchor_alarm_notification_info) + currentAnchorDepthText;
                AlarmNotifier.notifyAlarm(13, notificationMsg);
                // After an alarm SMS, the periodic counter is reloaded, so the next periodic
                // message comes a full period after the last alarm SMS. The same reload follows
                // every sendSms below except the periodic one.
                if (Settings2.anchorAlarmMessages && !Settings2.messagingSuspended) {
                    SmsData.sendSms(13, getResources().getString(R.string.anchor_alarm_notification_info) + currentAnchorDepthText);
                    reloadAlarmRepeatCounter();
                }
            }

            if ((msg.what & 0x2) > 0) { // shallow depth
                notificationMsg = getResources().getString(R.string.shallow_water_alarm_notification_info) + currentCurrentDepthText;
                AlarmNotifier.notifyAlarm(9, notificationMsg);
                if (Settings2.depthAlarmMessages && !Settings2.messagingSuspended) {
                    SmsData.sendSms(9, getResources().getString(R.string.shallow_water_alarm_notification_info) + currentCurrentDepthText);
                    reloadAlarmRepeatCounter();
                }
            }

            if ((msg.what & 0x4) > 0) { // deep depth
                notificationMsg = getResources().getString(R.string.deep_water_alarm_notification_info) + currentCurrentDepthText;
                AlarmNotifier.notifyAlarm(10, notificationMsg);
                if (Settings2.depthAlarmMessages && !Settings2.messagingSuspended) {
                    SmsData.sendSms(10, getResources().getString(R.string.deep_water_alarm_notification_info) + currentCurrentDepthText);
                    reloadAlarmRepeatCounter();
                }
            }

            if ((msg.what & 0x8) > 0) { // max wind speed
                notificationMsg = getResources().getString(R.string.max_wind_speed_alarm_notification_info) + currentWindSpeedText;
                AlarmNotifier.notifyAlarm(11, notificationMsg);
            }

            if ((msg.what & 0x10) > 0) { // min wind speed
                notificationMsg = getResources().getString(R.string.min_wind_speed_alarm_notification_info) + currentWindSpeedText;
                AlarmNotifier.notifyAlarm(12, notificationMsg);
            }

            if ((msg.what & 0x20) > 0) { // LostTarget
                String targetText = new String("");
                // Uses the lock the run loop holds when replacing the array. For example, {2, 111,
                // 222} gives the text " (2): " followed by "\n111\n222".
                synchronized (SailDataUpdaterServiceNmea.this) {
                    for (int ii = 0; ii < lostTargetIds[0]; ii++) {
                        targetText += "\n" + lostTargetIds[1 + ii].toString();
                    }
                    notificationMsg = getResources().getString(R.string.lost_target_alarm_notification_info) + " (" + lostTargetIds[0].toString() + "): " + targetText;
                }
                AlarmNotifier.notifyAlarm(1, notificationMsg);
            }

            // Only ids of type 0 are listed, but the count in brackets is dangerousTargetIds[0],
            // which also includes the CPA targets.
            if ((msg.what & 0x40) > 0) { // DangerousTarget, Type Enter
                String targetText = new String("");
                synchronized (SailDataUpdaterServiceNmea.this) {
                    for (int ii = 0; ii < dangerousTargetIds[0]; ii++) {
                        if (targetAlarmTypes[1 + ii] == 0) {
                            targetText += "\n" + dangerousTargetIds[1 + ii].toString();
                        }
                    }
                    notificationMsg = getResources().getString(R.string.dangerous_target_alarm_notification_info) + " (" + dangerousTargetIds[0].toString() + "): " + targetText;
                }
                AlarmNotifier.notifyAlarm(2, notificationMsg);
                if (Settings2.dangerousAisAlarmMessages && !Settings2.messagingSuspended) {
                    // The SMS carries only the alarm text, without the target ids.
                    SmsData.sendSms(2, getResources().getString(R.string.dangerous_target_alarm_notification_info));
                    reloadAlarmRepeatCounter();
                }
            }

            // Same as the enter alarm above, but lists the ids of type 1 under notification id 3.
            if ((msg.what & 0x80) > 0) { // DangerousTarget, Type CPA
                String targetText = new String("");
                synchronized (SailDataUpdaterServiceNmea.this) {
                    for (int ii = 0; ii < dangerousTargetIds[0]; ii++) {
                        if (targetAlarmTypes[1 + ii] == 1) {
                            targetText += "\n" + dangerousTargetIds[1 + ii].toString();
                        }
                    }
                    notificationMsg = getResources().getString(R.string.dangerous_target_cpa_alarm_notification_info) + " (" + dangerousTargetIds[0].toString() + "): " + targetText;
                }
                AlarmNotifier.notifyAlarm(3, notificationMsg);
                if (Settings2.dangerousAisAlarmMessages && !Settings2.messagingSuspended) {
                    SmsData.sendSms(3, getResources().getString(R.string.dangerous_target_cpa_alarm_notification_info));
                    reloadAlarmRepeatCounter();
                }
            }

            if ((msg.what & 0x100) > 0) { // SAR messages
                String targetText = "";
                // msg.obj is the list the run loop got from getNewMessages. Each id is added to
                // the text and also checked against AisData for the SAR log.
                for (Integer trgt : (List<Integer>) msg.obj) {
                    targetText += "\n" + trgt.toString();
                    // Only targets that findIndex still finds are acknowledged. A negative
                    // index is skipped.
                    Integer ttid = AisData.findIndex(trgt);
                    if (ttid >= 0) {
                        AisData.writeSarLog(AisData.buildSarLogMessage(ttid));
                    }
                }
                notificationMsg = getResources().getString(R.string.sar_msg_ais_alarm_notification_message) + targetText;
                AlarmNotifier.notifyAlarm(4, notificationMsg);
            }

            // Does the same SAR logging as bit 0x100, but builds no notification.
            if ((msg.what & 0x100000) > 0) { // acknowledge SAR messages without notification
                String targetText = "";
                for (Integer trgt : (List<Integer>) msg.obj) {
                    targetText += "\n" + trgt.toString();
                    Integer ttid = AisData.findIndex(trgt);
                    if (ttid >= 0) {
                        AisData.writeSarLog(AisData.buildSarLogMessage(ttid));
                    }
                }
            }

            if ((msg.what & 0x10000) > 0) { // tank data
                DecimalFormat tdf = new DecimalFormat("0.0");
                // The text is the trimmed tank name and its level with one decimal, followed by "
                // %". notifyAlarm gets id 100 and the tank index from arg1.
                notificationMsg = TankBank.tanks[msg.arg1].getName().trim() + ": " + tdf.format(TankBank.tanks[msg.arg1].getLevel()).toString() + " %";
                AlarmNotifier.notifyAlarm(100, notificationMsg, msg.arg1, null);
            }

            // Same text as the tank data bit, sent under id 200 for a connection event.
            if ((msg.what & 0x8000) > 0) { // tank connection
                DecimalFormat tdf = new DecimalFormat("0.0");
                notificationMsg = TankBank.tanks[msg.arg1].getName().trim() + ": " + tdf.format(TankBank.tanks[msg.arg1].getLevel()).toString() + " %";
                AlarmNotifier.notifyAlarm(200, notificationMsg, msg.arg1, null);
            }

            if ((msg.what & 0x20000) > 0) { // switch data on
                // arg1 selects the bank and arg2, boxed to Integer, selects the channel.
                SwitchSettings tcs = SwitchBank.banks[msg.arg1].getChannel((Integer) msg.arg2);
                notificationMsg = tcs.label.trim() + " " + getResources().getString(R.string.switchon_alarm_notification_info);
                AlarmNotifier.notifyAlarm(400, notificationMsg, msg.arg1, msg.arg2);
                if (Settings2.switchAlarmMessages) {
                    // An SMS goes out only when switchAlarmMessages is set, the channel is locked
                    // and messaging is not suspended.
                    if (tcs.locked && !Settings2.messagingSuspended) {
                        SmsData.sendSms(400, notificationMsg);
                        reloadAlarmRepeatCounter();
                    }
                }
            }

            if ((msg.what & 0x40000) > 0) { // switch data off
                SwitchSettings tcs = SwitchBank.banks[msg.arg1].getChannel((Integer) msg.arg2);
                notificationMsg = tcs.label.trim() + " " + getResources().getString(R.string.switchoff_alarm_notification_info);
                AlarmNotifier.notifyAlarm(600, notificationMsg, msg.arg1, msg.arg2);
                if (Settings2.switchAlarmMessages) {
                    if (tcs.locked && !Settings2.messagingSuspended) {
                        SmsData.sendSms(600, notificationMsg);
                        reloadAlarmRepeatCounter();
                    }
                }
            }

            if ((msg.what & 0x80000) > 0) { // switch connection
                notificationMsg = getResources().getString(R.string.switch_lost_data_alarm_notification_info) + ": " + SwitchBank.banks[msg.arg1].getName().trim();
                AlarmNotifier.notifyAlarm(800, notificationMsg, msg.arg1, null);
                // An SMS needs lostDataAlarmMessages, switchAlarmMessages, a latched bank and
                // messaging not suspended.
                if (Settings2.lostDataAlarmMessages) {
                    if (Settings2.switchAlarmMessages) {
                        if (SwitchBank.banks[msg.arg1].getLatched() && !Settings2.messagingSuspended) {
                            SmsData.sendSms(800, notificationMsg);
                            reloadAlarmRepeatCounter();
                        }
                    }
                }
            }

            // Each lost-data bit sends an SMS only when lostDataAlarmMessages is set and messaging
            // is not suspended.
            if ((msg.what & 0x200) > 0) { // depth lost data alarm
                notificationMsg = getResources().getString(R.string.depth_lost_data_alarm_notification_info);
                AlarmNotifier.notifyAlarm(5, notificationMsg);
                if (Settings2.lostDataAlarmMessages && !Settings2.messagingSuspended) {
                    SmsData.sendSms(5, getResources().getString(R.string.depth_lost_data_alarm_notification_info));
                    reloadAlarmRepeatCounter();
                }
            }

            if ((msg.what & 0x400) > 0) { // heading lost data alarm
                notificationMsg = getResources().getString(R.string.heading_lost_data_alarm_notification_info);
                AlarmNotifier.notifyAlarm(6, notificationMsg);
                if (Settings2.lostDataAlarmMessages && !Settings2.messagingSuspended) {
                    SmsData.sendSms(6, getResources().getString(R.string.heading_lost_data_alarm_notification_info));
                    reloadAlarmRepeatCounter();
                }
            }

            if ((msg.what & 0x800) > 0) { // position lost data alarm
                notificationMsg = getResources().getString(R.string.position_lost_data_alarm_notification_info);
                AlarmNotifier.notifyAlarm(7, notificationMsg);
                if (Settings2.lostDataAlarmMessages && !Settings2.messagingSuspended) {
                    SmsData.sendSms(7, getResources().getString(R.string.position_lost_data_alarm_notification_info));
                    reloadAlarmRepeatCounter();
                }
            }

            if ((msg.what & 0x1000) > 0) { // apparent wind lost data alarm
                notificationMsg = getResources().getString(R.string.wind_lost_data_alarm_notification_info);
                AlarmNotifier.notifyAlarm(8, notificationMsg);
                if (Settings2.lostDataAlarmMessages && !Settings2.messagingSuspended) {
                    SmsData.sendSms(8, getResources().getString(R.string.wind_lost_data_alarm_notification_info));
                    reloadAlarmRepeatCounter();
                }
            }

            if ((msg.what & 0x2000) > 0) { // periodic messages
                // The counter is not reloaded here because the run loop already reloaded it when
                // it set bit 0x2000.
                SmsData.sendSms(14, null);
            }
        }
    };
}
