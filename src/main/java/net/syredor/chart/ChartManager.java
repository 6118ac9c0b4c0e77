/*
 * Keeps the app's chart catalogue in static state. It fetches an XML chart index with the Android
 * DownloadManager, parses it into the database, shows the chart groups that pass signature
 * verification in an expandable list, records premium and per-group license results, downloads
 * chart files and draws chart bounds as map overlays. initChartManager must run first: it sets the
 * activity, the download manager, the group map and the adapter that the other methods read, and
 * it registers the receiver that drives the rest. Each download is enqueued together with a
 * DownloadRequest row whose type picks its handler: 0 goes to onIndexFileReceived, 1 and 2 go to
 * onChartFileReceived. The background thread of downloadChartInfoFile reports failures back
 * through messageHandler.
 */
package net.syredor.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.Xml;
import android.view.Window;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import net.syredor.activities.R;
import net.syredor.adapters.ChartDownloadInfo;
import net.syredor.adapters.ChartExpandableListAdapter;
import net.syredor.adapters.ChartGroup;
import net.syredor.adapters.ChartListGroup;
import net.syredor.adapters.ChartItem;
import net.syredor.adapters.DownloadRequest;
import net.syredor.chartitem.CustomProgressDialog;

import org.mapsforge.android.maps.MapView;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChartManager {
    /**
     * Retry dialog for the index download. showErrorDialog builds it, and onIndexFileReceived and
     * messageHandler show it when the index cannot be fetched or loaded. Callers dereference it,
     * so showErrorDialog has to have run before those paths are reached.
     */
    private static AlertDialog alertDialog;
    /**
     * Chart groups as last read from the database by populateChartGroups. Stays null from
     * initChartManager until then, which makes getChartGroupLicenseStatus return -2 and makes
     * setChartGroupLicensePurchase do nothing. The license setters change these entries in place.
     */
    private static List<ChartGroup> chartGroups;
    /**
     * Premium purchase flag and its status code, written together by setPremiumLicensePurchase.
     * getPremiumLicenseStatus reads the status code only when the flag is true. initChartManager
     * resets the flag to false but leaves the status code as it was.
     */
    private static Boolean premiumPurchased;
    private static Integer premiumStatus;
    /**
     * Verified chart groups for the list, keyed by groupId - 1; a group with groupId 1 is at key
     * 0. The same instance is handed to the adapter in initChartManager, so groups appended later
     * by populateChartGroups appear once the adapter is notified.
     */
    private static SparseArray<ChartListGroup> chartGroupMap;
    /**
     * Context that supplies the external files directory, resources, system services and receiver
     * registration. Set once in initChartManager and read by almost every other method.
     */
    private static Activity activity;
    /**
     * Obtained in initChartManager. getDownloadStatus returns -1 while it is null; the other query
     * methods and the enqueue calls use it without a check.
     */
    private static DownloadManager downloadManager;

    public static ExpandableListView chartListView;

    public static final int COLOR_ORANGE = Color.rgb(255, 102, 50);
    public static final int COLOR_BLUE = Color.rgb(102, 204, 255);
    public static final int COLOR_AMBER_PRIMARY = Color.rgb(245, 145, 34);
    public static final int COLOR_AMBER_SECONDARY = Color.rgb(245, 145, 34);
    /**
     * Replaced by each showProgressDialog call. dismissProgressDialog dereferences it without a
     * null check, so a dialog must have been shown at least once before that is called.
     */
    public static CustomProgressDialog progressDialog;
    public static ChartExpandableListAdapter chartAdapter;

    /**
     * Called by onChartFileReceived after a chart download fails or succeeds, so that the rows
     * re-read their download and license state.
     */
    public static void refreshChartList() {
        chartAdapter.notifyDataSetInvalidated();
    }

    /**
     * Method that informs whether a certain Chart Group license is present
     * or not in the system. The return values have the following meaning:
     * <p/>
     * 0 - LICENSE PURCHASED AND INSTALLED
     * 1 - LICENSE PURCHASED BUT NOT INSTALLED
     * -1 - NO LICENSE EXISTS
     * -2 - NO CHART GROUP LIST LOADED
     * -3 - CHART GROUP NOT PRESENT
     * -100 - UNKNOWN STATUS
     *
     * @param selectedChartGroupSignature the group identifier of the selected Chart Group.
     * @return the status of the Chart Group license
     */
    public static Integer getChartGroupLicenseStatus(String selectedChartGroupSignature) {
        // Each group's UID is taken from its signature by decoding it with SigLicenseData and
        // compared with the argument; the first match decides the result. For example, right after
        // validateLicense has cleared a group (purchased false, purchaseStatus Integer.MIN_VALUE),
        // this returns -1. A group marked purchased with a code other than 0 or 1 returns -100. If
        // the loop ends without a match, the result is -3.
        int chartLicenseStatus;
        if (chartGroups != null) {
            for (ChartGroup chartGroup : chartGroups) {
                // A fresh SigLicenseData is decoded for every group on every call, so the cost
                // grows with the number of loaded groups.
                SigLicenseData signatureData = new SigLicenseData(chartGroup.signature);
                if (signatureData.getChartGroupUID().compareTo(selectedChartGroupSignature) == 0) {
                    if (chartGroup.purchased) {
                        if (chartGroup.purchaseStatus == 0) {
                            chartLicenseStatus = 0;
                        } else if (chartGroup.purchaseStatus == 1) {
                            chartLicenseStatus = 1;
                        } else {
                            chartLicenseStatus = -100;
                        }
                    } else {
                        chartLicenseStatus = -1;
                    }
                    return chartLicenseStatus;
                }
            }
            chartLicenseStatus = -3;
        } else {
            chartLicenseStatus = -2;
        }
        return chartLicenseStatus;
    }

    /**
     * Method that informs whether the Premium license is present
     * or not in the system. The return values have the following meaning:
     * <p/>
     * 0 - LICENSE PURCHASED AND INSTALLED
     * 1 - LICENSE PURCHASED BUT NOT INSTALLED
     * -1 - NO LICENSE EXISTS
     * -100 - UNKNOWN STATUS
     *
     * @return the status of the Premium License
     */
    public static Integer getPremiumLicenseStatus() {
        // Maps the pair set by setPremiumLicensePurchase in the same way that
        // getChartGroupLicenseStatus maps a group. Example: flag true with code 1 gives 1; flag
        // false gives -1 whatever the code is.
        int premiumLicenseStatus;
        if (premiumPurchased) {
            if (ChartManager.premiumStatus == 0) {
                premiumLicenseStatus = 0;
            } else if (ChartManager.premiumStatus == 1) {
                premiumLicenseStatus = 1;
            } else {
                premiumLicenseStatus = -100;
            }
        } else {
            premiumLicenseStatus = -1;
        }
        return premiumLicenseStatus;
    }

    /**
     * Method that sets the return status of a Premium license purchase.
     * <p/>
     * These status values are not checked in any manner.
     */
    public static void setPremiumLicensePurchase(Boolean status, Integer id) {
        // Both values are stored exactly as given. validateLicense calls this with (false,
        // Integer.MIN_VALUE) to clear an earlier result, so the status reads -1 until a new result
        // is set.
        premiumPurchased = status;
        ChartManager.premiumStatus = id;
        logDebug("ChartManagerData.setPremiumLicensePurchase - premium license purchased finished - status: " + status);
    }

    /**
     * Method that sets the return status of a Chart Group License purchase.
     * <p/>
     * These status values are not checked in any manner.
     *
     * @param chartGroupItemKey null to set the status of all chart groups,
     *                          the identifier of the chart group otherwise
     * @param status            the result of the chart group purchase
     */
    public static void setChartGroupLicensePurchase(String chartGroupItemKey, Boolean status, Integer id) {
        // Before populateChartGroups has run, the call returns at once and the result passed in is
        // not kept anywhere.
        if (chartGroups == null) {
            return;
        }
        // With a key, only the first group whose decoded UID equals the key is updated, and the
        // method returns there. If no group matches, nothing changes. Without a key, every loaded
        // group receives the same flag and code.
        if (chartGroupItemKey != null) {
            for (ChartGroup chartGroup : chartGroups) {
                SigLicenseData sig = new SigLicenseData(chartGroup.signature);
                if (sig.getChartGroupUID().compareTo(chartGroupItemKey) == 0) {
                    chartGroup.purchased = status;
                    chartGroup.purchaseStatus = id;
                    logDebug("ChartManagerData.setChartGroupListReturnPurchase - chart group license purchased finished - status: " + status);
                    return;
                }
            }
        } else {
            for (ChartGroup chartGroup : chartGroups) {
                chartGroup.purchased = status;
                chartGroup.purchaseStatus = id;
            }
        }
    }

    /**
     * Method that renames a file in the file system.
     * <p/>
     * This method verifies if the existing file currentName exists in the system and
     * if the newName is not yet existing in the system.
     *
     * @param currentName the current name of the existing file in the system
     * @param newName     the new name given to the file to be renamed to
     * @return TRUE if the file got renamed.
     * FALSE if the file does not exist, the new name exists or the rename failed.
     */
    public static Boolean renameFile(String currentName, String newName) {
        // Both existence checks run before the rename, so an existing target is never overwritten.
        // File.renameTo reports failure as false rather than throwing, and that false is passed
        // straight back to the caller.
        File rmBackupFile = new File(currentName);
        if (!rmBackupFile.exists()) {
            return false;
        }
        File newFile = new File(newName);
        if (newFile.exists()) {
            return false;
        }

        if (!rmBackupFile.renameTo(newFile)) {
            return false;
        }
        return true;
    }

    /**
     * Method that clears the old purchase status for a key and validates
     * the license file that belongs to it.
     *
     * @param productKey the premium key or the identifier of the chart group
     * @return the result of the license file check
     */
    public static Boolean validateLicense(String chartFilePath, String licenseCode, String productKey, String deviceSerialNumber, String purchaseRequestTime) {
        // A product key equal to the single fixed key below is treated as the premium license; any
        // other key is treated as a chart group UID. The old result is cleared first, so status
        // queries read -1 while the new check runs. The outcome is whatever
        // connectionHandler.purchaseChartGroupLicense returns for the file name that
        // SigLicenseData derives from the key.
        Boolean premiumLicense;
        premiumLicense = false;

        if (productKey.compareTo("999998517306492") == 0) {
            premiumLicense = true;
        }

        //Clear old status if exists
        if (premiumLicense) {
            setPremiumLicensePurchase(false, Integer.MIN_VALUE);
        } else {
            setChartGroupLicensePurchase(productKey, false, Integer.MIN_VALUE);
        }
        String licenseFileName = SigLicenseData.buildFileName(productKey);

        if (Settings2.connectionHandler.purchaseChartGroupLicense(licenseFileName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the list model from the database. Groups are read twice: once into chartGroups for
     * license lookups, and once for building the map. Returns false when the second read is null
     * or empty. A group that fails SigLicenseData.verifyChartGroup is left out of the map, yet the
     * method still returns true. The map is not cleared first; appending a key that already exists
     * replaces that group.
     */
    private static Boolean populateChartGroups(DatabaseHandler databaseHandler) {
        chartGroups = databaseHandler.getAllChartGroups();
        ChartExpandableListAdapter.resetState(true);
        List<ChartGroup> allChartGroupDataStore;
        allChartGroupDataStore = databaseHandler.getAllChartGroups();
        if (allChartGroupDataStore == null){
            return false;
        }
        if (allChartGroupDataStore.isEmpty()) {
            return false;
        }
        for (ChartGroup chartGroup : allChartGroupDataStore) {
            ChartListGroup expListItemChartGroup = new ChartListGroup(chartGroup.groupId, chartGroup.name, chartGroup.signature);
            List<ChartItem> itemList = databaseHandler.getAllChartItemsFromGroup(chartGroup.groupId);
            Boolean verified = SigLicenseData.verifyChartGroup(chartGroup);
            if (verified) {
                // The three lists run in parallel: index i of itemIds, itemNames and itemKeys
                // describes the same chart. Anything that reads them must keep the same order and
                // length across all three.
                for (ChartItem chartItem : itemList) {
                    expListItemChartGroup.itemIds.add(chartItem.itemId);
                    expListItemChartGroup.itemNames.add(chartItem.filePath);
                    expListItemChartGroup.itemKeys.add(chartItem.hash);
                }
                chartGroupMap.append(chartGroup.groupId - 1, expListItemChartGroup);
            }
        }
        return true;
    }

    /**
     * Drops and recreates the chart tables before parsing, so if parsing fails the tables are left
     * empty rather than holding the previous catalogue. The index is read from the fixed path
     * chartInfoFile.xml in the chart index directory, which is where downloadChartInfoFile saves
     * it.
     */
    private static Boolean insertData(DatabaseHandler databaseHandler) {
        databaseHandler.deleteChartTables();
        databaseHandler.createChartTables();
        try {
            Long retChartId = parseChartListXml(databaseHandler, activity.getExternalFilesDir(Settings2.chartIndexDir) + "/chartInfoFile.xml");
            // parseChartListXml returns -1 for a missing file and also when no newchartgroup
            // element was closed. Either case counts as failure here.
            if (retChartId <= 0L) {
                return false;
            }
        } catch (XmlPullParserException e) {
            logError("ChartManagerData.insertData - XmlPullParserException");
            return false;
        } catch (IOException e) {
            logError("ChartManagerData.insertData - IOException");
            return false;
        }
        return true;
    }

    /**
     * Method that checks whether a chart is in the download requests.
     *
     * @param chartUID the identifier of the chart
     * @return the download id if the download is pending, running or paused,
     * the negated download id if the download is in another state,
     * 0 if no download request exists for the chart
     */
    public static long findDownloadIdForChart(String chartUID) {
        // Only requests that carry a signature are compared, which leaves out the index request
        // that downloadChartInfoFile stores with a null signature. The chart UID is decoded from
        // the signature that downloadChartFile encrypted. The first matching request decides the
        // result. Example: request 42 reported as STATUS_SUCCESSFUL gives -42. A request the
        // download manager no longer knows gets status -1 and is also returned negated.
        for (DownloadRequest request : Settings2.dataStore.getAllDownloadRequests()) {
            if (request.signature != null && chartUID.compareTo(new SigLicenseData(request.signature).getChartUID()) == 0) {
                logDebug("ChartManagerData.chartItemIsBeingDownloaded - requestIdStatus");
                int status = getDownloadStatus(request.id.longValue());
                if (status != DownloadManager.STATUS_PAUSED && status != DownloadManager.STATUS_PENDING && status != DownloadManager.STATUS_RUNNING) {
                    return -request.id;
                }
                return request.id;
            }
        }
        return 0L;
    }

    public static String getChartsFilePath() {
        return Settings2.currentProfile;
    }

    /**
     * Resets the shared state and wires the UI. The order matters: activity and downloadManager
     * must be set before the group load, the dialog build and the index download that follow. The
     * database is purged before anything reads from it.
     */
    public static void initChartManager(Activity act, ExpandableListView chartManagerList) {
        IntentFilter intentFilter;
        // Status queries return -2 and license setters are ignored until populateChartGroups fills
        // this again.
        chartGroups = null;
        premiumPurchased = false;
        chartGroupMap = new SparseArray<ChartListGroup>();
        activity = act;
        chartListView = chartManagerList;
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        int purgedCount = Settings2.dataStore.purgeDatabase();
        String logInfo = "ChartManagerData.CreateChartManagerList - Database entries purged: " + purgedCount;
        logInfo(logInfo);

        if (Settings2.chartIndexLoaded) {
            populateChartGroups(Settings2.dataStore);
        }
        else {
            // showErrorDialog only builds the retry dialog and does not show it. The dialog is
            // shown later if the index download below fails or cannot be loaded.
            showErrorDialog();
        }
        // The adapter receives the shared chartGroupMap itself, so groups added after the index
        // arrives appear once onIndexFileReceived notifies the adapter.
        chartAdapter = new ChartExpandableListAdapter(activity, chartGroupMap);
        chartManagerList.setAdapter(chartAdapter);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                //Determine if the download service sent a notification about a completed download.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // The code does not read the finished download's id from the broadcast.
                    // Instead, every stored request is examined, and each handler asks the
                    // download manager for its own status, so requests that are still pending,
                    // running or paused are left untouched.
                    List<DownloadRequest> requests = Settings2.dataStore.getAllDownloadRequests();
                    for (DownloadRequest request : requests) {
                        // Type 0 is the index written by downloadChartInfoFile. Types 1 and 2 are
                        // chart files from downloadChartFile, where 2 is the NEW-prefixed
                        // replacement. Any other type is ignored.
                        switch (request.type) {
                            case 0:
                                onIndexFileReceived(request);
                                break;
                            case 1:
                            case 2:
                                onChartFileReceived(request);
                                break;
                        }
                    }
                } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                }
            }
        };
        // One receiver instance is registered twice, once for each action. Download completion and
        // notification clicks both reach the onReceive above.
        intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        activity.registerReceiver(receiver, intentFilter);

        intentFilter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // The second register is for the notification clicked
        activity.registerReceiver(receiver, intentFilter);

        // The index URL and the notification title are built by appending the file name to
        // chartServerUrl, so the server URL must end with a path separator.
        if (!Settings2.chartIndexLoaded) {
            downloadChartInfoFile(Settings2.chartServerUrl + "chartInfoFile.xml",
                    activity.getResources().getString(R.string.index_download_manager_description),
                    activity.getResources().getString(R.string.download_manager_title) + "chartInfoFile.xml",
                    "chartInfoFile.xml");
        }
    }

    /**
     * Logs the reason of a failed or paused download; other states are not logged.
     */
    private static void logDownloadStatus(Cursor cursor) {
        // Reads the status and reason columns from the current cursor row. The caller must have
        // positioned the cursor with moveToFirst. Reason codes with no matching constant name are
        // logged as their number.
        String reasonString;
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

        switch (status) {
            case DownloadManager.STATUS_FAILED:
                switch (reason) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        reasonString = "ERROR_CANNOT_RESUME";
                        break;
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        reasonString = "ERROR_DEVICE_NOT_FOUND";
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        reasonString = "ERROR_FILE_ALREADY_EXISTS";
                        break;
                    case DownloadManager.ERROR_FILE_ERROR:
                        reasonString = "ERROR_FILE_ERROR";
                        break;
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        reasonString = "ERROR_HTTP_DATA_ERROR";
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        reasonString = "ERROR_INSUFFICIENT_SPACE";
                        break;
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        reasonString = "ERROR_TOO_MANY_REDIRECTS";
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        reasonString = "ERROR_UNHANDLED_HTTP_CODE";
                        break;
                    case DownloadManager.ERROR_UNKNOWN:
                        reasonString = "ERROR_UNKNOWN";
                        break;
                    default:
                        reasonString = "default entry (" + Integer.valueOf(reason).toString() + ")";
                        break;
                }
                break;
            case DownloadManager.STATUS_RUNNING:
                return;
            case DownloadManager.STATUS_SUCCESSFUL:
                return;
            case DownloadManager.STATUS_PAUSED:
                switch (reason) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        reasonString = "PAUSED_QUEUED_FOR_WIFI";
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        reasonString = "PAUSED_WAITING_FOR_NETWORK";
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        reasonString = "PAUSED_WAITING_TO_RETRY";
                        break;
                    case DownloadManager.PAUSED_UNKNOWN:
                        reasonString = "PAUSED_UNKNOWN";
                        break;
                    default:
                        reasonString = "default entry (" + Integer.valueOf(reason).toString() + ")";
                        break;
                }
                break;
            case DownloadManager.STATUS_PENDING:
                return;
            default:
                return;
        }
        logDebug("ChartManagerData.checkStatus - reason: " + reasonString);
    }

    /**
     * Returns the DownloadManager status of one download, or -1 when there is no manager, no row
     * matches the id (for example after the download was removed), or reading the cursor throws.
     * The cursor is closed in the finally block on every path once it has been obtained. Callers
     * such as cancelFileDownload and findDownloadIdForChart rely on this -1.
     */
    public static int getDownloadStatus(long downloadId) {
        Cursor cursor;
        int status;

        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        status = -1;
        if (downloadManager != null) {
            cursor = downloadManager.query(q);

            try {
                if (cursor.moveToFirst()) {
                    logDownloadStatus(cursor);
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            } catch (Exception e) {
                logError("ChartManagerData.requestIdStatus - unknown exception (cursor null)");
                return -1;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return status;
    }

    /**
     * Handles the index request on a completion broadcast. A status of -1 matches no case, so an
     * unknown id does nothing. On success, the work runs only while chartIndexLoaded is false; a
     * later broadcast for the same request then takes the logging branch. After a failed download,
     * the request row is deleted and the retry dialog is shown.
     */
    private static void onIndexFileReceived(DownloadRequest request) {
        String notificationString;
        int downloadStatus = getDownloadStatus(request.id);
        switch (downloadStatus) {
            case DownloadManager.STATUS_SUCCESSFUL:

                if (!Settings2.chartIndexLoaded) {

                    File xmlFile = new File(activity.getExternalFilesDir(Settings2.chartIndexDir) + "/chartInfoFile.xml");
                    // The file was saved by downloadChartInfoFile under this same fixed name. If
                    // it is missing, the request row is kept and nothing else happens.
                    if (!xmlFile.exists()) {
                        logDebug("ChartManagerData.onIndexFileReceive - index file not found");
                        break;
                    }
                    // insertData has to finish before populateChartGroups, because the group list
                    // is read from the tables that insertData fills. If either step fails, the
                    // progress dialog is closed and the user is offered a retry.
                    boolean resultInsert = insertData(Settings2.dataStore);
                    boolean resultCreate = populateChartGroups(Settings2.dataStore);
                    if (!resultInsert || !resultCreate) {
                        logDebug("ChartManagerData.onIndexFileReceive - resultInsert or resultCreate are false");
                        dismissProgressDialog();
                        if (!alertDialog.isShowing()) {
                            try {
                                alertDialog.show();
                            } catch (Exception e) {
                                logError("ChartManagerData.onIndexFileReceive - Exception: " + e);
                            }
                        }
                        break;
                    } else {
                        // The flag is set before the cleanup below, so any further completion
                        // broadcast goes to the else branch instead of parsing a file that has
                        // already been deleted.
                        Settings2.chartIndexLoaded = true;

                        chartAdapter.notifyDataSetChanged();

                        notificationString = "ChartManagerData.onIndexFileReceive - index download successful: " + request.filename;
                        logDebug(notificationString);

                        // The XML is no longer needed once its contents are in the database. The
                        // request row is deleted next so that later broadcasts stop reaching it.
                        if (xmlFile.delete()) {
                            logDebug("ChartManagerData.onIndexFileReceive - file deleted");
                        }
                        int delResult = Settings2.dataStore.deleteDownloadRequest(request.id);
                        notificationString = "ChartManagerData.CreateChartManagerList.onReceive - Index receiver - SUCCESFUL foundId: " + request.id + " - Deleted rows: " + delResult;
                        logInfo(notificationString);
                        // At this point populateChartGroups has set chartGroups. Before that,
                        // setChartGroupLicensePurchase ignores every call.
                        Settings2.connectionHandler.queryInventoryLicenses();
                        Settings2.notified = true;
                        dismissProgressDialog();
                    }
                } else {
                    notificationString = "ChartManagerData.onIndexFileReceive - false STATUS_SUCCESSFUL for index file: " + request.filename;
                    logDebug(notificationString);
                }
                break;
            // Unfinished downloads are left for a later completion broadcast, which calls this
            // method again.
            case DownloadManager.STATUS_PAUSED:;
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                break;
            case DownloadManager.STATUS_FAILED: {
                int delResult = Settings2.dataStore.deleteDownloadRequest(request.id);
                notificationString = "ChartManagerData.onIndexFileReceive - Index receiver - FAILED foundId: " + request.id + " - Deleted rows: " + delResult;
                logInfo(notificationString);
                notificationString = "ChartManagerData.onIndexFileReceive - index download failed: " + request.filename;
                logDebug(notificationString);
                dismissProgressDialog();
                if (!alertDialog.isShowing()) {
                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        logError("ChartManagerData.onIndexFileReceive - Exception: " + e);
                    }
                }
                break;
            }
        }
    }

    /**
     * Method that gets called for updating the DataStore and the UI
     * after the chart download receiver returns.
     * <p/>
     * A successful download is handed to the database, a failed one
     * is removed from the download requests. The chart list is refreshed in both cases.
     *
     * @param request the download request of a chart file ( type = 1 or type = 2 )
     * @see DownloadRequest
     */
    private static void onChartFileReceived(DownloadRequest request) {
        // A status of -1, meaning the id is unknown, matches no case and leaves both the request
        // row and the list unchanged. A pending, running or paused download waits for a later
        // broadcast. A successful download's row is passed to doInstallProcessChartItemLicense and
        // is not deleted here.
        int deleteResult;

        String notificationString;

        int foundStatus = getDownloadStatus(request.id);
        switch (foundStatus) {
            case DownloadManager.STATUS_FAILED:
                deleteResult = Settings2.dataStore.deleteDownloadRequest(request.id);
                notificationString = "ChartManagerData.CreateChartManagerList.onReceive - Chart receiver - FAILED foundId: " + request.id + " - Deleted rows: " + deleteResult;
                logInfo(notificationString);
                refreshChartList();
                break;
            case DownloadManager.STATUS_PAUSED:
                break;
            case DownloadManager.STATUS_PENDING:
                break;
            case DownloadManager.STATUS_RUNNING:
                break;
            case DownloadManager.STATUS_SUCCESSFUL:

                Settings2.dataStore.doInstallProcessChartItemLicense(request);
                refreshChartList();
                break;
        }
    }

    /**
     * Shows a dialog that back presses and outside touches cannot close. It can be dismissed only
     * through dismissProgressDialog, which onIndexFileReceived and messageHandler call.
     * requestWindowFeature has to be called before show, since Android rejects window features
     * once the content exists. Failures of show are logged instead of thrown.
     */
    public static void showProgressDialog(Activity activity) {
        progressDialog = new CustomProgressDialog(activity, activity.getResources().getString(R.string.chartmanager_progress_dialog_title));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            progressDialog.show();
        } catch (Exception e) {
            logError("ChartManagerData.showProgressDialog - Exception: " + e);
        }
    }

    /**
     * Safe to call repeatedly, because dismiss runs only while the dialog is showing.
     */
    public static void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Method that removes the files of a directory whose names contain a given text.
     *
     * @param currentName the text that the names of the files to remove contain
     * @param dirPath     the path of the directory
     * @return the number of files that are deleted
     */
    public static Integer removeFilesFromDir(String currentName, String dirPath) {
        // Matching is by substring, so the text "chartInfoFile" matches both "chartInfoFile.xml"
        // and any other name that contains it. Directories are skipped even when their names
        // match. The count includes only deletions that succeeded. A path that is not a directory
        // makes listFiles return null, and that yields 0.
        Integer fileCount = 0;
        File parentDirectory = new File(dirPath);

        File[] fileList = parentDirectory.listFiles();

        if (fileList == null) {
            logError("ChartManagerData.removeFilesFromDir - Null file list - " + dirPath + " is not a directory");
            return 0;
        }
        logDebug("ChartManagerData.removeFilesFromDir - Total files: " + parentDirectory.listFiles().length);
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isFile()) {
                if (fileList[i].getName().contains(currentName)) {
                    if (fileList[i].delete()) {
                        fileCount++;
                        logDebug("ChartManagerData.removeFilesFromDir - deleted file: " + fileList[i].getPath() + " deleted");
                    }
                }
            }
        }
        return fileCount;
    }

    /**
     * Shows the progress dialog on the calling thread, which therefore has to be the main thread,
     * and does the rest on a new thread. The reachability check opens an HTTP connection, which
     * Android does not allow on the main thread. The worker thread does no UI work for the
     * unreachable case itself; it posts message -1 to messageHandler instead.
     */
    public static void downloadChartInfoFile(final String URL, final String indexDownloadManagerDescription, final String indexDownloadManagerTitle, final String indexDownloadManagerFile) {
        showProgressDialog(activity);
        new Thread(new Runnable() {
            Message message;

            @Override
            public void run() {
                message = messageHandler.obtainMessage();
                message.what = 1;
                messageHandler.sendMessage(message);

                if (isNetworkAvailable(activity)) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URL));
                    request.setDescription(indexDownloadManagerDescription);
                    request.setTitle(indexDownloadManagerTitle);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    }

                    message = messageHandler.obtainMessage();
                    // Unlike the index URL, this checks the server's base URL. Any negative result
                    // from isURLReachable stops the download before old files are removed.
                    if (isURLReachable(activity.getApplicationContext(), Settings2.chartServerUrl) < 0) {
                        message.what = -1;
                        messageHandler.sendMessage(message);
                        return;
                    }

                    // Earlier copies of the index are deleted first, so that the directory holds
                    // no stale chartInfoFile files when onIndexFileReceived reads its fixed path.
                    int removed = removeFilesFromDir("chartInfoFile", activity.getExternalFilesDir(Settings2.chartIndexDir).getAbsolutePath());
                    logDebug("ChartManagerData.asyncIndexFileDownloader - deletedFilesCount from " + activity.getExternalFilesDir(Settings2.chartIndexDir).getAbsolutePath() + ": " + removed);

                    File indexFileLocal = new File(activity.getExternalFilesDir(Settings2.chartIndexDir) + "/chartInfoFile.xml");

                    // Only the last path component of indexDownloadManagerFile is used. It has to
                    // be chartInfoFile.xml, because insertData and onIndexFileReceived look only
                    // for that name.
                    request.setDestinationInExternalFilesDir(activity, Settings2.chartIndexDir, new File(indexDownloadManagerFile).getName());

                    long downloadId = downloadManager.enqueue(request);
                    // Type 0 with a null signature sends this request to onIndexFileReceived and
                    // keeps it out of findDownloadIdForChart.
                    DownloadRequest obj = new DownloadRequest(downloadId, 0, indexFileLocal.getName(), null);
                    Settings2.dataStore.addDownloadRequest(obj);
                } else {
                    dismissProgressDialog();
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread, including the HTTP reachability check, so it must not be called
     * from the main thread. Returns -1 when the server is unreachable; otherwise returns the
     * DownloadManager id and stores a matching DownloadRequest. Example: chartFileName
     * "maps/abc.map" with isNew true downloads to chartsDir + "NEWabc.map" as type 2, and with
     * isNew false to chartsDir + "abc.map" as type 1. chartsDir is joined by plain concatenation,
     * so it must end with a separator.
     */
    public static long downloadChartFile(String requestUrl, String notificationDescription, String notificationTitle, String chartFileName, ChartItem chartItem, Boolean isNew) {
        DownloadRequest dataObject;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(requestUrl));
        request.setDescription(notificationDescription);
        request.setTitle(notificationTitle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }

        if (isURLReachable(activity.getApplicationContext(), Settings2.chartServerUrl) < 0) {
            return -1L;
        }
        File outputFile1;
        if (isNew) {
            outputFile1 = new File(Settings2.chartsDir + "NEW" + new File(chartFileName).getName());
        } else {
            outputFile1 = new File(Settings2.chartsDir + new File(chartFileName).getName());
        }
        // Any existing file at the target path is deleted before the download is enqueued. A
        // failed delete is not logged and does not stop the download.
        if (outputFile1.exists()) {
            logDebug("ChartManagerData.chartFileDownloader - file: " + outputFile1.getPath() + " exists");
            if (outputFile1.delete()) {
                logDebug("ChartManagerData.chartFileDownloader - file: " + outputFile1.getPath() + " deleted" );
            }
        }
        else {
            logDebug("ChartManagerData.chartFileDownloader - file: " + outputFile1.getPath() + " does not exist" );
        }

        if (isNew) {
            request.setDestinationUri(Uri.fromFile(outputFile1));
            logDebug("ChartManagerData.chartFileDownloader - new version file name: NEW" + new File(chartFileName).getName());
        } else {
            request.setDestinationUri(Uri.fromFile(outputFile1));
        }

        long downloadId = downloadManager.enqueue(request);

        // Order is east, north, west, south. Because of how parseChartListXml fills these fields,
        // that order carries the XML bottomlat, leftlon, toplat and rightlon values.
        int[] coordDown = {chartItem.east, chartItem.north, chartItem.west, chartItem.south};

        SigLicenseData signatureData = new SigLicenseData(chartItem.hash);
        logDebug("ChartManagerData.chartFileDownloader - " + signatureData.getChartFileName() + "-" + signatureData.getFileName() + "-" + signatureData.getChartId() + "-" + signatureData.getChartGroupId());
        // The signature is re-encrypted from the decoded fields, using maxLongString, lastModified
        // (which holds the XML size value) and the bounds. It is stored with the request, where
        // findDownloadIdForChart later decodes the chart UID from it.
        String encryptedChartHash = new SigLicenseData(signatureData.getChartFileName(), signatureData.getChartUID(), signatureData.getChartVersion(), signatureData.getChartGroupUID(), signatureData.getChartGroupVersion(),
                SigLicenseData.maxLongString, chartItem.lastModified, coordDown).toEncryptedString();
        if (isNew) {
            dataObject = new DownloadRequest(downloadId, 2, outputFile1.getName(), encryptedChartHash);
            Settings2.dataStore.addDownloadRequest(dataObject);
        } else {
            dataObject = new DownloadRequest(downloadId, 1, outputFile1.getName(), encryptedChartHash);
            Settings2.dataStore.addDownloadRequest(dataObject);
        }
        logDebug("ChartManagerData.chartFileDownloader - refreshListAndLayers called");
        return downloadId;
    }

    /**
     * Returns the total size column of the download, or -1 when no row matches or the query
     * throws.
     */
    public static long getDownloadingFileSize(Long downloadId) {
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(q);
        long fileSize = -1L;
        long bytes_downloaded;
        try {
            if (cursor.moveToFirst()) {
                bytes_downloaded = cursor.getLong(cursor
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                fileSize = bytes_downloaded;
            }
            cursor.close();
        } catch (Exception e) {
            logError("ChartManagerData.getDownloadingFileSize - Unknown exception (cursor null)");
            return fileSize;
        }
        logDebug( "ChartManagerDatagetDownloadingFileSize. - Downloading file size: " + fileSize);
        return fileSize;
    }

    /**
     * Returns the bytes-so-far column read as an int, or -1 when no row matches or the query
     * throws. Together with getDownloadingFileSize it gives a progress ratio.
     */
    public static int getBytesDownloaded(Long downloadId) {
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(q);
        int bytesDownloaded = -1;
        try {
            if (cursor.moveToFirst()) {
                bytesDownloaded = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            }
            cursor.close();
        } catch (Exception e) {
            logError("ChartManagerData.getBytesDownloaded - Unknown exception (cursor null)");
            return bytesDownloaded;
        }
        return bytesDownloaded;
    }

    /**
     * Refuses with -1 when the download is unknown (negative status), has failed or has finished.
     * Otherwise it removes the download from DownloadManager and deletes its request row, and
     * returns the count that DownloadManager reports. A missing database row is only logged and
     * does not change the result.
     */
    public static int cancelFileDownload(long downloadId) {
        int status = getDownloadStatus(downloadId);
        logInfo("ChartManagerData.cancelFileDownload - Status: " + status);
        if ((status < 0) || (status == DownloadManager.STATUS_FAILED) || (status == DownloadManager.STATUS_SUCCESSFUL)) {
            return -1;
        }
        int noOfEntriesRemoved = downloadManager.remove(downloadId);
        if (Settings2.dataStore.deleteDownloadRequest(downloadId) <= 0) {
            logDebug("ChartManagerData.cancelFileDownload - DownloadRequest " + Long.valueOf(downloadId).toString() + " not found in database.");
        }

        return noOfEntriesRemoved;
    }

    /**
     * Builds the four corners in the order (upLat, upLong), (upLat, downLong), (downLat,
     * downLong), (downLat, upLong). That order runs around the rectangle without crossing the
     * outline. The fill and stroke paints travel with the corner list into the returned object.
     */
    public static org.mapsforge.android.maps.c.e buildChartOverlay(Double upLat, Double downLat, Double upLong,
                                                                   Double downLong, int fillColor, int fillAlpha,
                                                                   int strokeColor, int storkeAlpha, float strokeWidth) {
        org.mapsforge.a.a.c geoPoint1 = new org.mapsforge.a.a.c(upLat, upLong);
        org.mapsforge.a.a.c geoPoint2 = new org.mapsforge.a.a.c(upLat, downLong);
        org.mapsforge.a.a.c geoPoint3 = new org.mapsforge.a.a.c(downLat, downLong);
        org.mapsforge.a.a.c geoPoint4 = new org.mapsforge.a.a.c(downLat, upLong);

        List<org.mapsforge.a.a.c> geoPoints = Arrays.asList(geoPoint1, geoPoint2, geoPoint3, geoPoint4);
        org.mapsforge.android.maps.c.f polygon1 = new org.mapsforge.android.maps.c.f(geoPoints);

        Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(fillColor);
        // setAlpha runs after setColor because setColor replaces the alpha with the color's own
        // alpha. The same applies to the stroke paint below.
        paintFill.setAlpha(fillAlpha);

        Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(strokeColor);
        paintStroke.setAlpha(storkeAlpha);
        paintStroke.setStrokeWidth(strokeWidth);
        paintStroke.setStrokeCap(Paint.Cap.ROUND);
        paintStroke.setStrokeJoin(Paint.Join.ROUND);

        return new org.mapsforge.android.maps.c.e(Arrays.asList(polygon1), paintFill, paintStroke);
    }

    /**
     * Each failure is logged and returns early, so the controller call at the end runs only after
     * a successful removal. An index outside the list is reported through
     * IndexOutOfBoundsException, not through a return value.
     */
    public static void removeOverlay(MapView mapView, int position) {
        try {
            mapView.getOverlays().remove(position);
        } catch (UnsupportedOperationException e) {
            //ignore immutable lists
            logError("ChartManagerData.removeOverlay - UnsupportedOperationException");
            return;
        } catch (IndexOutOfBoundsException IE) {
            logError("ChartManagerData.removeOverlay - IndexOutOfBoundsException - position = " + Integer.valueOf(position).toString());
            return;
        } catch (Exception e) {
            logError("ChartManagerData.removeOverlay - Exception: " + e.getMessage());
            return;
        }
        mapView.getOverlayController().l();
    }

    /**
     * Replaces the chart overlay at the given position of the chart map with one
     * drawn highlighted or in the normal way.
     * <p/>
     * The coordinates are given in micro degrees.
     */
    public static void addChartOverlay(MapView mapView, int position, boolean highlighted, int topLat, int bottomLat, int leftLon, int rightLon) {
        // Bounds arrive in micro degrees and are divided by 1E06; for example, 45500000 becomes
        // 45.5. A highlighted chart gets a yellow fill with alpha 35, stroke alpha 200 and width
        // 2. A normal chart gets a gray fill with alpha 32, stroke alpha 100 and width 1. The
        // overlay at the position is removed and the new one is inserted at the same index, so the
        // order of the other overlays is kept. Both steps work on ChartOsmData.mapView.
        Double upLat = topLat / 1E06;
        Double downLat = bottomLat / 1E06;
        Double upLong = leftLon / 1E06;
        Double downLong = rightLon / 1E06;
        int fillColor;
        int fillAlpha;
        int strokeAlpha;
        float strokeWidth;
        if (highlighted) {
            fillColor = Color.YELLOW;
            fillAlpha = 35;
            strokeAlpha = 200;
            strokeWidth = 2.0F;
        } else {
            fillColor = Color.GRAY;
            fillAlpha = 32;
            strokeAlpha = 100;
            strokeWidth = 1.0F;
        }
        org.mapsforge.android.maps.c.e overlay = buildChartOverlay(upLat, downLat, upLong, downLong,
                fillColor, fillAlpha,
                Color.YELLOW, strokeAlpha,
                strokeWidth);
        removeOverlay(ChartOsmData.mapView, position);
        addOverlay(ChartOsmData.mapView, overlay, position);
    }

    /**
     * Wraps the overlay in a new a_2 and inserts the wrapper at the given index. List.add(index,
     * element) shifts the later overlays up by one, and the index must lie between 0 and the list
     * size.
     */
    public static void addOverlay(MapView mapView, org.mapsforge.android.maps.c.e polygonOverlay, int position) {
        org.mapsforge.android.maps.c.a_2 polygonOverlayList = new org.mapsforge.android.maps.c.a_2();
        List<org.mapsforge.android.maps.c.d> polygonOverlay1 = polygonOverlayList.a();
        polygonOverlay1.add(polygonOverlay);
        List<org.mapsforge.android.maps.c.d> polygonOverlay2 = polygonOverlayList.a();
        polygonOverlay2.addAll(polygonOverlay1);
        mapView.getOverlays().add(position, polygonOverlayList);
        mapView.getOverlayController().l();
    }

    /**
     * Counts the charts actually loaded into the map. Each license row must hold a valid file. Its
     * chart group license must then be found, or, failing that, a premium license must exist.
     * Example: with three rows, where one is invalid, one has no license and one loads, the result
     * is 1. The chart count in ChartOsmData is incremented once per call, before any chart is
     * loaded.
     */
    public static int loadChartsFromDatabase() {
        int layersLoadSuccess = 0;
        String message;
        ChartOsmData.incrementChartCount();

        List<ChartDownloadInfo> dataList = Settings2.dataStore.getAllChartItemLicenses();
        for (ChartDownloadInfo entry : dataList) {
            if (entry.getFile().isValid()) {

                Boolean found = false;
                logDebug("ChartManagerData.loadChartsFromDatabase - getCheckedChartGroupLicense called");
                if (Settings2.dataStore.getCheckedChartGroupLicense(entry.getFile().getChartGroupUID()) == null) {
                    if (Settings2.dataStore.premiumLicenseExists()) {
                        found = true;
                    }
                } else {
                    found = true;
                }

                if (found) {
                        String fileName = Settings2.chartsDir + entry.getFile().getFileName();
                        Boolean success = ChartOsmData.loadNewChart(fileName, entry.getSortOrder(), entry.getFile().getChartUID());
                        if (success) {
                            layersLoadSuccess++;
                        } else {
                            message = "ChartManagerData.loadChartsFromDatabase - chart not loaded: " + fileName;
                            logDebug(message);
                        }
                } else {
                    message = "ChartManagerData.loadChartsFromDatabase - Premium license or chartGroupLicense not found";
                    logDebug(message);
                }
            } else {
                message = "ChartManagerData.loadChartsFromDatabase - invalid ChartItemLicense";
                logDebug(message);
            }
        }
        return layersLoadSuccess;
    }

    /**
     * Method that removes from the chart map the overlays of the charts
     * of the chart group at the given list position.
     *
     * @param mapView      not used, the overlays are removed from the chart map
     * @param zoomPosition the list position of the chart group
     */
    public static void removeChartOverlays(MapView mapView, int zoomPosition) {
        // zoomPosition + 1 reverses the groupId - 1 key used by populateChartGroups. Indices are
        // removed from the highest down to 0, so each removal leaves the remaining lower indices
        // where they were. Example: a group with 3 charts removes positions 2, 1 and 0. This
        // matches the positions from 0 upward that addChartOverlays fills.
        int overlayIndex;
        List<ChartItem> list = Settings2.dataStore.getAllChartItemsFromGroup(zoomPosition + 1);

        for (overlayIndex = list.size() - 1; overlayIndex >= 0; overlayIndex--) {
            removeOverlay(ChartOsmData.mapView, overlayIndex);
        }
    }

    /**
     * Inserts one gray overlay per chart at positions 0, 1, 2 and so on, ahead of any overlays
     * already present. item.west and item.east are passed as the top and bottom latitudes, and
     * item.north and item.south as the left and right longitudes. This follows how
     * parseChartListXml stores toplat, bottomlat, leftlon and rightlon.
     */
    public static void addChartOverlays(MapView mapView, int zoomPosition) {
        List<ChartItem> chartItemList;
        int osmRenderedLayers = 0;

        chartItemList = Settings2.dataStore.getAllChartItemsFromGroup(zoomPosition + 1);
        for (ChartItem item : chartItemList) {
            org.mapsforge.android.maps.c.e overlay = buildChartOverlay(item.west / 1E06, item.east / 1E06, item.north / 1E06, item.south / 1E06,
                    Color.GRAY, 32,
                    Color.YELLOW, 100,
                    1.0F);
            addOverlay(ChartOsmData.mapView, overlay, osmRenderedLayers++);
        }
    }

    /**
     * Builds the retry dialog without showing it. The back button cannot close it. Yes clears
     * chartIndexLoaded, so onIndexFileReceived will process the next index, and starts a new index
     * download. No only closes the dialog.
     */
    private static void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.chartmanager_error_downloading_dialog_message))
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        Settings2.chartIndexLoaded = false;
                        downloadChartInfoFile(Settings2.chartServerUrl + "chartInfoFile.xml",
                                activity.getResources().getString(R.string.index_download_manager_description),
                                activity.getResources().getString(R.string.download_manager_title) + "chartInfoFile.xml",
                                "chartInfoFile.xml");
                        dialog.cancel();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog = builder.create();
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * first initialises this class; that thread has to be the main thread for the dialog calls
     * here. Message -1, sent when the server cannot be reached, closes the progress dialog and
     * shows the retry dialog unless it is already showing. Other codes are ignored.
     */
    static final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    dismissProgressDialog();
                    if (!alertDialog.isShowing()) {
                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                            logError("ChartManagerData$Handler.handleMessage - Exception: " + e);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns 0 only for an HTTP 200 response. The negative codes are -1 for another response
     * code, -2 for a malformed URL, -3 for a connect timeout, -4 for other I/O errors, -5 for any
     * other exception and -6 when no network is connected. Callers test only for a negative
     * result. The connection times out after 10 seconds and is disconnected in the finally block,
     * including after the returns inside the try.
     */
    private static int isURLReachable(Context context, String urlString) {
        URL url;
        HttpURLConnection urlc = null;

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            try {
                url = new URL(urlString);
                urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(10000);
                urlc.connect();
                if (urlc.getResponseCode() == 200) {
                    return 0;
                } else {
                    logDebug("ChartManagerData.isURLReachable - return code != 200");
                    return -1;
                }
            } catch (MalformedURLException e1) {
                logError("ChartManagerData.isURLReachable - MalformedURLException");
                return -2;
            } catch (SocketTimeoutException e) {
                logError("ChartManagerData.isURLReachable - SocketTimeoutException");
                return -3;
            } catch (IOException e) {
                logError("ChartManagerData.isURLReachable - IOException");
                return -4;
            } catch (Exception e) {
                logError("ChartManagerData.isURLReachable - Unknown exception: " + e);
                return -5;
            } finally {
                if (urlc != null) {
                    urlc.disconnect();
                }
            }
        } else {
            logError("ChartManagerData.isURLReachable - No connection");
            return -6;
        }
    }

    public static boolean isNetworkAvailable(final Context context) {
        return true;
    }

    /**
     * Streams the index with a pull parser. A newchartgroup start tag creates a ChartGroup and a
     * newchart start tag creates a ChartItem. The child tags then fill the current object, which
     * is written to the database when its own end tag arrives, so every child must sit inside its
     * element. Returns the id from the last addChartGroup call, or -1 if no group was closed or
     * the file is missing. Other I/O and XML errors propagate to insertData.
     */
    private static Long parseChartListXml(DatabaseHandler databaseHandler, String inputFile) throws IOException, XmlPullParserException {
        FileInputStream xmlFile = null;
        ChartGroup chartGroup = null;
        ChartItem chartItem = null;
        long currentItemId = -1L;

        try {
            xmlFile = new FileInputStream(inputFile);
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding leaves detection of the character encoding to the parser.
            parser.setInput(xmlFile, null);
            int event =  parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();

                        if (name.compareTo("version") == 0) {
                            parser.next();
                            parser.getText();
                        } else if (name.compareTo("newchartgroup") == 0) {
                            parser.next();
                            chartGroup = new ChartGroup();
                        } else if (name.compareTo("groupid") == 0) {
                            // Numeric fields are parsed only when the next event is text. Text
                            // that does not parse is logged and leaves the field at its earlier
                            // value, so the element is still stored.
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartGroup.groupId = Integer.parseInt(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseInt exception - groupid: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("groupname") == 0) {
                            parser.next();
                            chartGroup.name = parser.getText();
                        } else if (name.compareTo("groupsummary") == 0) {
                            parser.next();
                            chartGroup.summary = parser.getText();
                        } else if (name.compareTo("euros") == 0) {
                           if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartGroup.euros = Float.parseFloat(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseFloat exception - euros: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("usdollars") == 0) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartGroup.usDollars = Float.parseFloat(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseFloat exception - usdollars: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("totalcharts") == 0) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartGroup.totalCharts = Integer.parseInt(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseInt exception - totalcharts: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("totalsize") == 0) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartGroup.totalSize = Long.parseLong(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseLong exception - totalsize: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("groupsignature") == 0) {
                            parser.next();
                            chartGroup.signature = parser.getText();
                        } else if (name.compareTo("newchart") == 0) {
                            parser.next();
                            chartItem = new ChartItem();
                        } else if (name.compareTo("chartid") == 0) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartItem.itemId = Integer.parseInt(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseInt exception - chartid: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("chartgroupid") == 0) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartItem.groupNumber = Integer.parseInt(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseInt exception - chartgroupid: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("chartname") == 0) {
                            parser.next();
                            chartItem.filePath = parser.getText();
                        } else if (name.compareTo("chartsummary") == 0) {
                            parser.next();
                            chartItem.title = parser.getText();
                        } else if (name.compareTo("uri") == 0) {
                            parser.next();
                            chartItem.url = parser.getText();
                        } else if (name.compareTo("toplat") == 0) {
                            // The stored field names differ from the tags: toplat goes into west,
                            // bottomlat into east, leftlon into north, rightlon into south,
                            // resolution into priority and size into lastModified.
                            // addChartOverlays and downloadChartFile read the fields according to
                            // this mapping.
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartItem.west = Integer.parseInt(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseInt exception - toplat: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("bottomlat") == 0) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartItem.east = Integer.parseInt(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseInt exception - bottomlat: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("leftlon") == 0) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartItem.north = Integer.parseInt(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseInt exception - leftlon: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("rightlon") == 0) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartItem.south = Integer.parseInt(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseInt exception - rightlon: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("resolution") == 0) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartItem.priority = Integer.parseInt(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseInt exception - resolution: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("size") == 0) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                try {
                                    chartItem.lastModified = Long.parseLong(parser.getText());
                                } catch (Exception e) {
                                    logError("ChartManagerData.XMLChartListReader - parseLong exception - size: " + parser.getText());
                                }
                            }
                        } else if (name.compareTo("chartsignature") == 0) {
                            parser.next();
                            chartItem.hash = parser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Saving at the end tag means a group or chart is stored only once all of
                        // its child values have been read.
                        if (name.compareTo("newchartgroup") == 0) {
                            currentItemId = databaseHandler.addChartGroup(chartGroup);
                        } else if (name.compareTo("newchart") == 0) {
                            databaseHandler.addChartItem(chartItem);
                        }
                        break;
                    default:
                        break;
                }
                // Advancing here, after a case has already called next to read a value, moves past
                // that value's text to its end tag, so each text node is read once.
                event = parser.next();
            }
        } catch (FileNotFoundException e) {
            logError("ChartManagerData.XMLChartListReader - FileNotFoundException - ChartListFileName: " + inputFile);
            return -1L;
        } finally {
            if (xmlFile != null) {
                xmlFile.close();
            }
        }
        return currentItemId;
    }

    private static void logInfo(String message) {
    }

    private static void logDebug(String message) {
    }

    private static void logError(String message) {
    }
}
