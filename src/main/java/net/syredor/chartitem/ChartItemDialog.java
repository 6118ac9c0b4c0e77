/*
 * Shows the details of one chart item within its chart group (corner coordinates, file name,
 * sizes, status) with an action button whose effect follows the static state value, plus a premium
 * purchase button. A click opens a confirmation AlertDialog, and confirmed actions start worker
 * threads: DownloadThread queues the file download, ProgressThread polls its status each second,
 * and PurchaseThread polls a purchase. The threads report back through three static Handlers,
 * which rewrite the status text and button label and set state. Views, state, flags, locks and
 * license data are static fields shared by the dialog, handlers and threads, so the constructor
 * must run before onCreate.
 */
package net.syredor.chartitem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.Semaphore;

import net.syredor.activities.R;
import net.syredor.adapters.ChartGroup;
import net.syredor.adapters.ChartItem;
import net.syredor.adapters.DownloadRequest;
import net.syredor.adapters.GeoPosition;
import net.syredor.chart.ChartManager;
import net.syredor.chart.ChartOsmData;
import net.syredor.chart.Settings2;
import net.syredor.chart.SigLicenseData;

public class ChartItemDialog extends Dialog {
	/**
	 * Static so the static handlers and the worker threads can read resources; set by the
	 * constructor and used by every AlertDialog builder.
	 */
	private static Context context;
	private ProgressThread progressThread;
	/**
	 * Each semaphore has one permit and acts as a mutex. progressLock guards downloadRequest
	 * between the threads, cancel and onCreate; bytesLock pairs progress text updates with cancel;
	 * actionLock and premiumLock guard the test-and-set of actionBusy and premiumBusy.
	 */
	private static Semaphore progressLock, bytesLock, actionLock, premiumLock;
	private DownloadThread downloadThread;
	/**
	 * The instance built most recently; the static purchaseHandler calls onCreate on it, and
	 * purchase threads are given it.
	 */
	private static ChartItemDialog currentDialog;

	/**
	 * Only reached through setPurchaseFlag and isPurchaseFlag; onStop resets it to false.
	 */
	private static boolean purchaseFlag;
	private PurchaseThread purchaseThread;
	/**
	 * Set from a confirmed purchase until purchaseHandler gets a final result or validateLicense
	 * fails; while set, the group purchase path, the premium button and the Back key are refused.
	 */
	private static boolean threadRunning;
	/**
	 * Set when an action click is accepted and cleared when the chosen flow ends: a No or neutral
	 * button, a finished removal or cancel, a purchase confirmation, or a downloadHandler message.
	 */
	private static boolean actionBusy;
	private static boolean premiumBusy;
	/**
	 * Static so the static handlers can write to them; each onCreate looks them up again from the
	 * current layout.
	 */
	private static TextView chartItemNameText;
	private static TextView chartGroupNameText;
	private static TextView latitudeLabel;
	private static TextView topLatText;
	private static TextView bottomLatText;
	private static TextView longitudeLabel;
	private static TextView leftLonText;
	private static TextView rightLonText;
	private static TextView fileNameLabel;
	private static TextView fileNameText;
	private static TextView fileSizeLabel;
	private static TextView fileSizeText;
	private static TextView statusLabel;
	private static TextView statusText;
	private static TextView chartNumberLabel;
	private static TextView chartNumberText;
	private static TextView totalGroupFileSizeLabel;
	private static TextView totalGroupFileSizeText;
	private static Button actionButton;
	private static Button premiumButton;
	/**
	 * True when the stored license reports a newer version; after a cancel it chooses between the
	 * update and the ready-to-download display, and it is passed to downloadChartFile. Removal and
	 * a completed download reset it to false.
	 */
	private Boolean updateAvailable = false;
	/**
	 * The state codes below pick what the action button's click listener does; NOTSET is also the
	 * "unknown" value for totalBytes and downloadId.
	 */
	private final static int NOTSET = -1;
	private final static int CHARTGROUPLICENSENOTAVAILABLE = 1;
	private final static int CHARTITEMLICENSENOTAVAILABLE = 2;
	private final static int DOWNLOADING = 3;
	private final static int CHARTITEMLICENSEAVAILABLE = 4;
	private final static int CHARTITEMFILEUPDATEAVAILABLE = 5;
	// messages sent by PurchaseThread to purchaseHandler
	private final static int ENUM_PURCHASE_NOTBOUGHT = -100;
	private final static int ENUM_PURCHASE_EXCEPTION_GROUPNOTFOUND = -13;
	private final static int ENUM_PURCHASE_EXCEPTION_LICENSELISTNOTFOUND = -12;
	/**
	 * Only the two NOTFINISHED codes (and unknown codes) leave threadRunning set in
	 * purchaseHandler; every other listed code ends the purchase flow there.
	 */
	private final static int ENUM_CHARTGROUP_PURCHASE_NOTFINISHED = -11;
	private final static int ENUM_PREMIUM_PURCHASE_NOTFINISHED = -1;
	private final static int ENUM_PURCHASE_FINISHED_AND_PREMIUM_INSTALLED = 0;
	private final static int ENUM_PURCHASE_FINISHED_AND_PREMIUM_NOTINSTALLED = 1;
	private final static int ENUM_PURCHASE_FINISHED_AND_CHARTGROUPLICENSE_INSTALLED_ADDDOWNLOADFILE = 10;
	private final static int ENUM_PURCHASE_FINISHED_AND_CHARTGROUPLICENSE_NOTINSTALLED = 11;
	/**
	 * 1024 * 1024 = 1048576, the divisor that turns byte counts into the megabyte figures shown
	 * with two decimals.
	 */
	final static Integer megabyte = 1024 * 1024;
	/**
	 * Static and not reset by the constructor; onCreate sets it only in the branches that also set
	 * the status text.
	 */
	private static int state = NOTSET;
	private static ChartItem chartItem;
	private static ChartGroup chartGroup;
	/**
	 * Size of the file being downloaded, read once by ProgressThread when still negative; onCreate
	 * resets it to NOTSET so each dialog fetches it again.
	 */
	private static long totalBytes;
	/**
	 * Kept so purchaseHandler can run onCreate again after a premium license is installed.
	 */
	private static Bundle savedState;
	private static SigLicenseData chartGroupLicense, chartItemLicense;
	private static String fileName;
	/**
	 * Read and written only while holding progressLock; null means no download is known, which
	 * ProgressThread reports on each pass.
	 */
	private static DownloadRequest downloadRequest;

	public ChartItemDialog(Context contextRef, int themeRef,
			ChartItem chartItemRef, ChartGroup chartGroupRef) {
		super(contextRef, themeRef);
		// The statics are overwritten for every new dialog, so the handlers always act on the
		// latest one.
		currentDialog = this;
		context = contextRef;
		chartItem = chartItemRef;
		chartGroup = chartGroupRef;
		// Fresh semaphores mean a new dialog starts with every lock free, whatever state a
		// previous dialog left them in.
		progressLock = new Semaphore(1);
		bytesLock = new Semaphore(1);
		actionLock = new Semaphore(1);
		premiumLock = new Semaphore(1);
		// The busy flags are cleared too, so a new dialog accepts clicks even if an earlier one
		// ended mid-flow.
		threadRunning = false;
		actionBusy = false;
		premiumBusy = false;
	}

	////////////////////////////////////////////////////////////////////////////
	private void confirmDownload() {
		// Yes starts a DownloadThread; actionBusy is not cleared here because downloadHandler
		// clears it when the thread reports error or downloading.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				context.getString(
						R.string.verify_chart_item_download_alert_dialog_message))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(
						R.string.alert_dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// A Thread can be started only once, so a finished thread is
								// replaced by a new one; a still-running thread is left alone and
								// only logged.
								if (downloadThread == null) {
									downloadThread = new DownloadThread(downloadHandler);
									downloadThread.setName("ChartItemDialog initDownloadThread");
									downloadThread.start();
								} else if (downloadThread.isAlive()) {
									logInfo("ChartItemDialog.verifyChartItemDownload - "
											+ "initDownloadThread is still alive");
								} else {
									downloadThread = new DownloadThread(downloadHandler);
									downloadThread.setName("ChartItemDialog initDownloadThread");
									downloadThread.start();
								}
								// Closes only the confirmation box; the chart item dialog stays
								// open.
								dialog.cancel();
							}
						})
				.setNegativeButton(context.getResources().getString(
						R.string.alert_dialog_no),
						new DialogInterface.OnClickListener() {
							// Declining ends the flow, so the next action click is accepted.
							public void onClick(DialogInterface dialog, int id) {
								actionBusy = false;
								dialog.cancel();
							}
						});
		// Create the alert dialog box
		AlertDialog alertDialog = builder.create();
		// Show the Alert Dialog box
		try {
			// Any exception from show is caught and logged, and nothing else is done.
			alertDialog.show();
		} catch (Exception e) {
			logError("ChartItemDialog.verifyChartItemDownload - Exception: " + e);
		}
	}
	////////////////////////////////////////////////////////////////////////////
	private void confirmRemove() {
		// Yes removes, in order, the stored license row, the entry in the chart list and the chart
		// file, then resets the dialog to the ready-to-download display.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				context.getString(R.string.
						verify_chart_item_remove_alert_dialog_message))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(
						R.string.alert_dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The license row is deleted by chart UID first, before the list
								// entry and file are touched.
								Settings2.dataStore.deleteChartItemLicenseByUid(chartItemLicense.getChartUID());
								// Remove from ChartOsmData.chartList
								if (ChartOsmData.removeChart(chartItemLicense.getChartUID())) {
									logInfo("ChartItemDialog.verifyChartItemRemove - Chart removed from list: " +
											chartItemLicense.getFileName());
								}
								// delete file from file system
								String pathName = Settings2.chartsDir +
										new File(chartItemLicense.getFileName()).getName();
								File file = new File(pathName);
								// File.delete returns false when the file is missing or cannot be
								// removed; that case is silently ignored.
								if (file.delete()) {
									logInfo("ChartItemDialog.verifyChartItemRemove - " +
											"file deleted: "
											+ file.getName());
								}

								logInfo("ChartItemDialog.verifyChartItemRemove - " +
										"refreshListAndLayers called");
								// No update is pending once the chart is gone; state goes back to
								// CHARTITEMLICENSENOTAVAILABLE so the next click offers a
								// download.
								updateAvailable = false;
								ChartManager.refreshChartList();
								// reset text and button
								statusText.setText(ChartItemDialog.context.getResources().
										getString(R.string.chartitemstatus_readytodownload));
								statusText.setTextColor(ChartManager.COLOR_BLUE);
								actionButton.setText(ChartItemDialog.context.getResources().
										getString(R.string.chartitemactionbutton_downloadchartitem));
								state = CHARTITEMLICENSENOTAVAILABLE;
								actionBusy = false;
								dialog.cancel();
							}
						})
				.setNegativeButton(context.getResources().getString(
						R.string.alert_dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								actionBusy = false;
								dialog.cancel();
							}
						});
		// Create the alert dialog box
		AlertDialog alertDialog = builder.create();
		// Show the Alert Dialog box
		try {
			alertDialog.show();
		} catch (Exception e) {
			logError("ChartItemDialog.verifyChartItemRemove - Exception: " + e);
		}
	}
	////////////////////////////////////////////////////////////////////////////
	private void showUpdateOptions() {
		// The positive button (labelled delete) opens confirmRemove and the negative one (labelled
		// update) opens confirmDownload; actionBusy stays set through that second box, which
		// clears it itself. The neutral button just ends the flow.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				context.getString(R.string.
						verify_chart_item_deleteupdate_alert_dialog_message))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(
						R.string.alert_dialog_delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								confirmRemove();
								dialog.cancel();
							}
						})
				.setNegativeButton(context.getResources().getString(
						R.string.alert_dialog_update),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								confirmDownload();
								dialog.cancel();
							}

						})
				.setNeutralButton(context.getResources().getString(
						R.string.alert_dialog_neutral),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								actionBusy = false;
								dialog.cancel();
							}

						});

		// Create the alert dialog box
		AlertDialog alertDialog = builder.create();
		// Show the Alert Dialog box
		try {
			alertDialog.show();
		} catch (Exception e) {
			logError("ChartItemDialog.verifyChartItemDeleteUpdate - Exception: " + e);
		}
	}
	////////////////////////////////////////////////////////////////////////////
	private void confirmCancelDownload() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				context.getResources().getString(
						R.string.verify_chart_item_download_cancel_alert_dialog_message))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(
						R.string.alert_dialog_yes),
						new DialogInterface.OnClickListener() {
							// The download is cancelled and downloadRequest cleared while holding
							// progressLock, so ProgressThread never polls a cancelled id;
							// afterwards it sees null and only reports request-not-found.
							public void onClick(DialogInterface dialog, int id) {
								try {
									progressLock.acquire();
								} catch (Exception e) {
									logError("ChartItemDialog.verifyChartItemDownloadCancel - " +
											"ACTION_CANCELDOWNLOADCHARTITEM: Semaphore exception");
								}
								if (downloadRequest != null) {
									ChartManager.cancelFileDownload(downloadRequest.id.longValue());
									downloadRequest = null;
								}
								progressLock.release();

								logInfo("ChartItemDialog.verifyChartItemDownloadCancel - " +
										"refreshListAndLayers called");
								ChartManager.refreshChartList();
								// reset text and button
								if (updateAvailable == true) {
									statusText.setText(ChartItemDialog.context.getResources().
											getString(R.string.chartitemstatus_newversionavailable));
									statusText.setTextColor(Color.GREEN);
									actionButton.setText(ChartItemDialog.context.getResources().
											getString(R.string.chartitemactionbutton_deleteupdatechartitem));
									state = CHARTITEMFILEUPDATEAVAILABLE;
								} else {
									statusText.setText(ChartItemDialog.context.getResources().
											getString(R.string.chartitemstatus_readytodownload));
									statusText.setTextColor(ChartManager.COLOR_BLUE);
									actionButton.setText(ChartItemDialog.context.getResources().
											getString(
													R.string.chartitemactionbutton_downloadchartitem));
									state = CHARTITEMLICENSENOTAVAILABLE;
								}
								// The empty acquire and release waits for any holder of bytesLock;
								// the progress handler checks state under that lock, and state has
								// already left DOWNLOADING, so later progress messages no longer
								// rewrite the status text.
								try {
									bytesLock.acquire();
								} catch (Exception e) {
									logError("ChartItemDialog.verifyChartItemDownloadCancel - " +
											"Semaphore exception");
								}
								bytesLock.release();
								// Polling stops once the loop next tests its mode; progressThread
								// exists from onCreate on, even if it was never started.
								progressThread.setMode(progressThread.idleMode);
								actionBusy = false;
								dialog.cancel();
							}
						})
				.setNegativeButton(context.getResources().getString(
						R.string.alert_dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								actionBusy = false;
								dialog.cancel();
							}
						});
		// Create the alert dialog box
		AlertDialog alertDialog = builder.create();
		// Show the Alert Dialog box
		try {
			alertDialog.show();
		} catch (Exception e) {
			logError("ChartItemDialog.verifyChartItemDownloadCancel - Exception: " + e);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	public static void setPurchaseFlag(Boolean flag) {
		// Static, so other classes can set or read it without an instance.
		purchaseFlag = flag;
	}

	public static boolean isPurchaseFlag() {
		return purchaseFlag;
	}

	////////////////////////////////////////////////////////////////////////////
	// logging is disabled
	private static void logMessage(String logstring) {
	}

	/**
	 * The bodies are empty, yet each caller still builds its message string before the call.
	 */
	private static void logInfo(String logstring) {
	}

	private static void logError(String errorString) {
	}

	////////////////////////////////////////////////////////////////////////////
	private void confirmPremiumPurchase() {
		// Yes sets threadRunning, starts a PurchaseThread polling the premium status, then runs
		// validateLicense; if that returns false, polling is stopped and threadRunning cleared.
		// Both buttons clear premiumBusy.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.verify_premium_license_purchase_alert_dialog_message))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.alert_dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Set before the thread starts, so further purchase clicks and the
								// Back key are refused at once.
								threadRunning = true;
								purchaseThread = new PurchaseThread(purchaseHandler,
										"PREMIUM_PRODUCT_ID", currentDialog);
								purchaseThread.setName("ChartItemDialog Purchase Thread");
								// The mode must be active before start: mode defaults to 0,
								// idleMode, and run would otherwise leave its loop at once.
								purchaseThread.setMode(progressThread.activeMode);
								purchaseThread.start();
								// validateLicense runs after the thread is started; on false the
								// thread finishes its current pass and one-second sleep, then
								// leaves its loop.
								if (!ChartManager.validateLicense("Premium group",
										"Premium group license",
										"999998517306492",
										"000000000000001",
										SigLicenseData.maxLongString)) {
									purchaseThread.setMode(purchaseThread.idleMode);
									threadRunning = false;
									logMessage("ChartItemDialog.verifyPremiumLicensePurchase - " +
											"premium purchase exception");
								}
								premiumBusy = false;
								dialog.cancel();
							}
						})
				.setNegativeButton(context.getResources().getString(R.string.alert_dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								premiumBusy = false;
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = builder.create();
		try {
			alertDialog.show();
		} catch (Exception e) {
			logError("ChartItemDialog.verifyPremiumLicensePurchase - Exception: " + e);
		}
	}

	private void confirmChartGroupPurchase() {
		// Same flow as the premium purchase, but the thread polls the chart group license by the
		// group UID and the action flag is cleared instead of the premium flag.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(
				R.string.verify_chart_group_license_purchase_alert_dialog_message))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.alert_dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								threadRunning = true;
								purchaseThread = new PurchaseThread(purchaseHandler,
										chartGroupLicense.getChartGroupUID(), currentDialog);
								purchaseThread.setName("ChartItemDialog Purchase Thread");
								purchaseThread.setMode(progressThread.activeMode);
								purchaseThread.start();
								// The group name, summary, UID and version passed here come from
								// the group and its parsed signature.
								if (!ChartManager.validateLicense(chartGroup.name,
										chartGroup.summary,
										chartGroupLicense.getChartGroupUID(), chartGroupLicense.getChartGroupVersion(),
										SigLicenseData.maxLongString)) {
									purchaseThread.setMode(purchaseThread.idleMode);
									threadRunning = false;
									logMessage("ChartItemDialog.verifyPremiumLicensePurchase - " +
											"chart group purchase exception");
								}
								actionBusy = false;
								dialog.cancel();
							}
						})
				.setNegativeButton(context.getResources().getString(R.string.alert_dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								actionBusy = false;
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = builder.create();
		try {
			alertDialog.show();
		} catch (Exception e) {
			logError("ChartItemDialog.verifyChartGroupLicensePurchase - Exception: " + e);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Saved for purchaseHandler, which calls onCreate again with it.
		savedState = bundle;
		// layout depends on the premium license
		if (Settings2.dataStore.premiumLicenseExists()) {
			logMessage("ChartItemDialog.onCreate - chart_item_main dialog");
			setContentView(R.layout.chart_item_main);
		} else {
			logMessage("ChartItemDialog.onCreate - chart_item_main_premium dialog");
			setContentView(R.layout.chart_item_main_premium);
		}
		// Created but not started, so cancel and onStop can call setMode on it before any
		// download; a download replaces it with a started thread.
		progressThread = new ProgressThread(progressHandler);
		// totalBytes is reset so ProgressThread fetches the size for this dialog's download.
		totalBytes = NOTSET;
		chartItemNameText = (TextView) this.findViewById(R.id.chartitemchartitemname);
		chartItemNameText.setText(context.getResources().getString(R.string.chartitemchartitemlabel) +
				" " + chartItem.filePath);
		chartGroupNameText = (TextView) this.findViewById(R.id.chartitemchartgroupname);
		chartGroupNameText.setText(context.getResources().getString(
				R.string.chartitemchartgrouplabel) + " " + chartGroup.name);
		latitudeLabel = (TextView) this.findViewById(R.id.chartitemlatitudelabel);
		topLatText = (TextView) this.findViewById(R.id.chartitemtoplat);
		bottomLatText = (TextView) this.findViewById(R.id.chartitembottomlat);
		longitudeLabel = (TextView) this.findViewById(R.id.chartitemlongitudelabel);
		leftLonText = (TextView) this.findViewById(R.id.chartitemleftlon);
		rightLonText = (TextView) this.findViewById(R.id.chartitemrightlon);
		fileNameLabel = (TextView) this.findViewById(R.id.chartitemfilenamelabel);
		fileNameText = (TextView) this.findViewById(R.id.chartitemfilename);
		fileSizeLabel = (TextView) this.findViewById(R.id.chartitemfilesizelabel);
		fileSizeText = (TextView) this.findViewById(R.id.chartitemfilesize);
		statusLabel = (TextView) this.findViewById(R.id.chartitemstatuslabel);
		statusText = (TextView) this.findViewById(R.id.chartitemstatus);
		chartNumberLabel = (TextView) this.findViewById(R.id.chartitemchartnumberlabel);
		chartNumberText = (TextView) this.findViewById(R.id.chartitemchartnumber);
		totalGroupFileSizeLabel = (TextView) this.findViewById(R.id.chartitemtotalgroupfilesizelabel);
		totalGroupFileSizeText = (TextView) this.findViewById(R.id.chartitemtotalgroupfilesize);
		actionButton = (Button) this.findViewById(R.id.chartitemactionbutton);
		premiumButton = (Button) this.findViewById(R.id.chartitempremiumbutton);

		// chart item corners, coordinates are stored in microdegrees
		GeoPosition topLeft = new GeoPosition(chartItem.west.intValue() / 1E6, chartItem.north.intValue() / 1E6);
		GeoPosition bottomRight = new GeoPosition(chartItem.east.intValue() / 1E6, chartItem.south.intValue() / 1E6);

		// Each value is divided by 1048576 and formatted with "0.00"; for example 3670016 becomes
		// "3.50".
		Double itemSizeMb = chartItem.lastModified.doubleValue() / megabyte.intValue();
		Double groupSizeMb = chartGroup.totalSize.doubleValue() / megabyte.intValue();
		DecimalFormat df = new DecimalFormat("0.00");

		// Parsed license data supplies the group UID and version, the chart UID and version, and
		// the file names used by downloads and removal.
		chartGroupLicense = new SigLicenseData(chartGroup.signature);
		chartItemLicense = new SigLicenseData(chartItem.hash);
		// Shown in the dialog and passed to downloadChartFile as the target file name.
		fileName = SigLicenseData.buildChartFileName(chartItemLicense.getChartUID());

		topLatText.setText(topLeft.formatLatitude());
		bottomLatText.setText(bottomRight.formatLatitude());
		leftLonText.setText(topLeft.formatLongitude());
		rightLonText.setText(bottomRight.formatLongitude());
		fileNameText.setText(fileName);
		fileSizeText.setText(df.format(itemSizeMb).toString());       // value is in mb
		chartNumberText.setText(chartGroup.totalCharts.toString());
		totalGroupFileSizeText.setText(df.format(groupSizeMb).toString());   // value is in mb

		// A dialog without a license for the group and without the premium license gets the orange
		// not-available status; its state makes the action button start a group purchase.
		logInfo("ChartItemDialog.getCheckedChartGroupLicense - " +
				"getCheckedChartGroupLicense called");
		// Without a license for the chart group, only the premium license allows downloads
		if ((Settings2.dataStore.getCheckedChartGroupLicense(chartGroupLicense.getChartGroupUID()) == null) &&
				Settings2.dataStore.premiumLicenseExists() == false) {
			// No license available for this group
			statusText.setText(context.getResources().getString(R.string.chartitemstatus_notavailable));
			statusText.setTextColor(ChartManager.COLOR_ORANGE);
			actionButton.setText(context.getResources().
					getString(R.string.chartitemactionbutton_getchartgrouplicense));
			state = CHARTGROUPLICENSENOTAVAILABLE;
		} else {
			// License available.
			// Check now if there is a license available for this chart item
			int returnValue = Settings2.dataStore.getChartItemLicenseStatus(
					chartItemLicense.getChartUID(), chartItemLicense.getChartVersion(),
					SigLicenseData.maxLongString);
			// Each status code returned for the chart item's UID and version picks a status text,
			// a button label and a state.
			switch (returnValue) {
				// This case deletes the stored item license found by UID and refreshes the chart
				// list, but sets no text and no state.
				case -1:
					// delete the stored chart item license
					long rowid = Settings2.dataStore.getChartItemLicenseIdByUid(chartItemLicense.getChartUID());
					int deletedRows = Settings2.dataStore.deleteChartItemLicense(rowid);
					logInfo("ChartItemDialog.onCreate - refreshListAndLayers called");
					ChartManager.refreshChartList();
					logMessage("ChartItemDialog.onCreate - Chart item license rowid: "
							+ String.valueOf(rowid));
					logMessage("ChartItemDialog.onCreate - Deleted licenses: " +
							String.valueOf(deletedRows));
					break;
				// No item license yet: the button offers a download.
				case 0:
					statusText.setText(context.getResources().
							getString(R.string.chartitemstatus_readytodownload));
					statusText.setTextColor(ChartManager.COLOR_BLUE);
					actionButton.setText(context.getResources().
							getString(
									R.string.chartitemactionbutton_downloadchartitem));
					state = CHARTITEMLICENSENOTAVAILABLE;
					updateAvailable = false;
					break;
				// A newer version exists: the button offers delete or update, and updateAvailable
				// is set for the later download and cancel paths.
				case 1:
					statusText.setText(context.getResources().
							getString(R.string.chartitemstatus_newversionavailable));
					statusText.setTextColor(Color.GREEN);
					actionButton.setText(context.getResources().
							getString(
									R.string.chartitemactionbutton_deleteupdatechartitem));
					state = CHARTITEMFILEUPDATEAVAILABLE;
					updateAvailable = true;
					break;
				// Both codes show the chart as available and make the button offer removal.
				case 2:
				case 4:
					statusText.setText(context.getResources().getString(R.string.chartitemstatus_available));
					statusText.setTextColor(Color.GREEN);
					actionButton.setText(context.getResources().
							getString(R.string.chartitemactionbutton_deletechartitem));
					state = CHARTITEMLICENSEAVAILABLE;
					break;
				// A download is running: its request is loaded under progressLock so the
				// ProgressThread started at the end of onCreate can poll it.
				case 3:
					statusText.setText(context.getResources().
							getString(R.string.chartitemstatus_downloading));
					statusText.setTextColor(ChartManager.COLOR_AMBER_PRIMARY);
					actionButton.setText(context.getResources().
							getString(R.string.chartitemactionbutton_canceldownloadchartitem));
					state = DOWNLOADING;
					try {
						progressLock.acquire();
					} catch (Exception e) {
						logError("ChartItemDialog.onCreate - Semaphore exception");
					}
					downloadRequest = Settings2.dataStore.getDownloadRequest(
							chartItemLicense.getChartUID());
					progressLock.release();
					break;
				default:
					break;
			}
		}
		// Passed with the buttons to applyCompactTextSizes.
		int defaultColor = Color.rgb(51, 153, 102);
		if (actionButton != null) {
			// Register ClickListener
			actionButton.setOnClickListener(new View.OnClickListener() {
				// actionLock makes the check and set of actionBusy one step, so two quick clicks
				// cannot both open a confirmation box.
				public void onClick(View view) {
					try {
						actionLock.acquire();
					} catch (Exception e) {
						logError("ChartItemDialog.setOnClickListener.onClick - Semaphore exception");
					}
					// A click that arrives while a flow is open is dropped after releasing the
					// lock.
					if (actionBusy) {
						// intent discarded. Another one is being processed
						actionLock.release();
					} else {
						// The lock is released right after setting the flag, so it covers only the
						// test-and-set and not the dialogs that follow.
						actionBusy = true;
						actionLock.release();
						switch (state) {
							case CHARTGROUPLICENSENOTAVAILABLE:
								// A group purchase is refused while a purchase thread runs; the
								// flag is cleared again so a later click is accepted.
								if (threadRunning == false) {
									confirmChartGroupPurchase();
								} else {
									actionBusy = false;
									logInfo("ChartItemDialog.setOnClickListener.onClick - " +
											"actionbutton clicked while thread running");
								}
								break;
							case CHARTITEMLICENSENOTAVAILABLE:
								confirmDownload();
								break;
							case DOWNLOADING:
								confirmCancelDownload();
								break;
							case CHARTITEMLICENSEAVAILABLE:
								confirmRemove();
								break;
							case CHARTITEMFILEUPDATEAVAILABLE:
								showUpdateOptions();
								break;
						}
					}
				}
			});
		}
		int defaultColor1 = Color.rgb(51, 153, 102);
		if (premiumButton != null) {
			// Register ClickListener
			premiumButton.setOnClickListener(new View.OnClickListener() {
				// Same test-and-set pattern as the action button, using premiumLock and
				// premiumBusy.
				public void onClick(View view) {
					try {
						premiumLock.acquire();
					} catch (Exception e) {
						logError("ChartItemDialog.setOnClickListener.onClick - Semaphore exception");
					}
					if (premiumBusy == true) {
						// intent discarded. Another one is being processed
						premiumLock.release();
					} else {
						premiumBusy = true;
						premiumLock.release();
						// A purchase already in progress blocks a second one; the flag is cleared
						// so the button works again once it ends.
						if (threadRunning == false) {
							confirmPremiumPurchase();
						} else {
							premiumBusy = false;
							logInfo("ChartItemDialog.setOnClickListener.onClick - " +
									"premiumbutton clicked while thread running");
						}
					}
				}
			});
		}
		// Adjust text size
		Settings2.applyCompactTextSizes(Settings2.bigAisItemLabelTextSize.floatValue(),
				Settings2.bigAisItemDataTextSize.floatValue(),
				Settings2.smallAisItemLabelTextSize.floatValue(),
				Settings2.smallAisItemDataTextSize.floatValue(),
				chartItemNameText,
				latitudeLabel,
				topLatText,
				bottomLatText,
				longitudeLabel,
				leftLonText,
				rightLonText,
				fileNameLabel,
				fileNameText,
				fileSizeLabel,
				fileSizeText,
				statusLabel,
				statusText,
				chartGroupNameText,
				chartNumberLabel,
				chartNumberText,
				totalGroupFileSizeLabel,
				totalGroupFileSizeText,
				actionButton,
				defaultColor,
				premiumButton,
				defaultColor1);
		// Resumes polling when the dialog opens while a download is running; the unstarted thread
		// from earlier is replaced by a started one.
		if (state == DOWNLOADING) {
			progressThread = new ProgressThread(progressHandler);
			progressThread.setName("ChartItemDialog Progress Thread");
			progressThread.setMode(progressThread.activeMode);
			progressThread.start();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a purchase thread runs, Back does not call cancel here; the key is passed to the
		// superclass in every case.
		if (threadRunning == false) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.cancel();    // cancels (closes) the dialog
			}
		} else {
			logInfo("ChartItemDialog.onKeyDown - onKeyDown clicked while thread running");
		}
		return super.onKeyDown(keyCode, event);
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onStop() {
		logMessage("ChartItemDialog.onStop - onStop");
		super.onStop();
		// Only the polling threads are told to stop; the stored download request lets a later
		// onCreate resume polling through status code 3.
		if (state == DOWNLOADING) {
			progressThread.setMode(progressThread.idleMode);
		}
		// purchaseThread is non-null whenever threadRunning is set, since both purchase
		// confirmations create it before setting the mode.
		if (threadRunning) {
			purchaseThread.setMode(purchaseThread.idleMode);
		}
		setPurchaseFlag(false);
		// The dialog closes whenever it stops, so it never comes back from the background.
		this.dismiss();                // dismiss the dialog box
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true reports every touch that reaches the dialog as handled.
		super.onTouchEvent(event);
		return true;        // event handled.
	}

	/**
	 * Runs on the thread whose looper the Handler was built on and turns PurchaseThread codes into
	 * UI changes; requestRefresh marks a final result, which clears threadRunning.
	 */
	private static Handler purchaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean requestRefresh = true;
			switch (msg.what) {
				// The premium license is installed, so the item can now be downloaded.
				case ChartItemDialog.ENUM_PURCHASE_FINISHED_AND_PREMIUM_INSTALLED:
					statusText.setText(ChartItemDialog.context.getResources().
							getString(R.string.chartitemstatus_readytodownload));
					statusText.setTextColor(ChartManager.COLOR_BLUE);
					actionButton.setText(ChartItemDialog.context.getResources().
							getString(R.string.chartitemactionbutton_downloadchartitem));
					state = CHARTITEMLICENSENOTAVAILABLE;
					// rebuild the dialog with the premium layout
					currentDialog.onCreate(savedState);
					logInfo("ChartItemDialog$Handler.handleMessage - refreshListAndLayers called");
					ChartManager.refreshChartList();
					break;
				// With the group license installed, the button now offers the download.
				case ChartItemDialog.ENUM_PURCHASE_FINISHED_AND_CHARTGROUPLICENSE_INSTALLED_ADDDOWNLOADFILE:
					statusText.setText(ChartItemDialog.context.getResources().
							getString(R.string.chartitemstatus_readytodownload));
					statusText.setTextColor(ChartManager.COLOR_BLUE);
					actionButton.setText(ChartItemDialog.context.getResources().
							getString(R.string.chartitemactionbutton_downloadchartitem));
					state = CHARTITEMLICENSENOTAVAILABLE;
					logInfo("ChartItemDialog$Handler.handleMessage - refreshListAndLayers called");
					ChartManager.refreshChartList();
					break;
				// These results change no text but still end the purchase flow through
				// requestRefresh.
				case ChartItemDialog.ENUM_PURCHASE_FINISHED_AND_PREMIUM_NOTINSTALLED:
					break;
				case ChartItemDialog.ENUM_PURCHASE_NOTBOUGHT:
					break;
				case ChartItemDialog.ENUM_PURCHASE_FINISHED_AND_CHARTGROUPLICENSE_NOTINSTALLED:
					break;
				// Purchase still pending: threadRunning stays set while PurchaseThread keeps
				// polling.
				case ChartItemDialog.ENUM_PREMIUM_PURCHASE_NOTFINISHED:
				case ChartItemDialog.ENUM_CHARTGROUP_PURCHASE_NOTFINISHED:
					requestRefresh = false;
					break;
				case ChartItemDialog.ENUM_PURCHASE_EXCEPTION_GROUPNOTFOUND:
					break;
				case ChartItemDialog.ENUM_PURCHASE_EXCEPTION_LICENSELISTNOTFOUND:
					break;
				// Unknown codes are treated like pending ones and leave threadRunning unchanged.
				default:
					requestRefresh = false;
					break;
			}
			if (requestRefresh) {
				// purchase handling has ended
				threadRunning = false;
			}
		}
	};

	/**
	 * Receives the single result of a DownloadThread; either result clears actionBusy, ending the
	 * download confirmation flow.
	 */
	private static Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean requestRefresh = false;
			switch (msg.what) {
				// Queuing failed (no network or a negative id): the button offers the download
				// again.
				case DownloadThread.ENUM_DOWNLOADMANAGER_ERROR:
					statusText.setText(ChartItemDialog.context.getResources().
							getString(R.string.chartitemstatus_downloadingerror));
					statusText.setTextColor(Color.RED);
					actionButton.setText(ChartItemDialog.context.getResources().
							getString(R.string.chartitemactionbutton_downloadchartitem));
					state = CHARTITEMLICENSENOTAVAILABLE;
					actionBusy = false;
					break;
				// The download is queued, so the button now offers cancel and the chart list is
				// refreshed.
				case DownloadThread.ENUM_DOWNLOADMANAGER_DOWNLOADING:
					statusText.setText(ChartItemDialog.context.getResources().
							getString(R.string.chartitemstatus_downloading));
					statusText.setTextColor(ChartManager.COLOR_AMBER_PRIMARY);
					actionButton.setText(ChartItemDialog.context.getResources().
							getString(R.string.chartitemactionbutton_canceldownloadchartitem));
					state = DOWNLOADING;
					actionBusy = false;
					requestRefresh = true;
					break;
				default:
					break;
			}
			if (requestRefresh) {
				ChartManager.refreshChartList();
			}
		}
	};

	/**
	 * Handles ProgressThread reports; all text and state changes happen here, on the handler's
	 * thread.
	 */
	private static Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The download failed, so the button offers a new download.
				case ProgressThread.ENUM_STATUS_FAILED:
					statusText.setText(ChartItemDialog.context.getResources().
							getString(R.string.chartitemstatus_downloadingerror));
					statusText.setTextColor(Color.RED);
					actionButton.setText(
							ChartItemDialog.context.getResources().
									getString(R.string.chartitemactionbutton_downloadchartitem));
					state = CHARTITEMLICENSENOTAVAILABLE;
					break;
				// arg1 carries the percentage and arg2 the byte count; only the percentage is
				// shown.
				case ProgressThread.ENUM_DOWNLOAD_UPDATEPROGRESS:
					logMessage("ChartItemDialog$Handler.handleMessage - Bytes: " +
							((Integer) msg.arg2).toString());
					// prevent updates when dialog box is cancelled
					try {
						bytesLock.acquire();
					} catch (Exception e) {
						logError("ChartItemDialog$Handler.handleMessage - Semaphore exception");
					}
					// Checked under bytesLock so a cancel, which has already set another state, is
					// not overwritten by a late progress message.
					if (state == DOWNLOADING) {
						statusText.setText(ChartItemDialog.context.getResources().
								getString(R.string.chartitemstatus_downloading) + " (" +
								((Integer) msg.arg1).toString() + "%)");
						statusText.setTextColor(ChartManager.COLOR_AMBER_PRIMARY);
					}
					bytesLock.release();
					break;
				case ProgressThread.ENUM_DOWNLOAD_VERIFYING:
					statusText.setText(ChartItemDialog.context.getResources().
							getString(R.string.chartitemstatus_downloadingverifying));
					statusText.setTextColor(ChartManager.COLOR_AMBER_SECONDARY);
					break;
				// The downloaded file is checked by building license data from the current license
				// fields plus the file at chartsDir followed by the license file's base name.
				case ProgressThread.ENUM_DOWNLOAD_COMPLETED:
					String pathName = Settings2.chartsDir + new File(
							chartItemLicense.getFileName()).getName();
					logInfo("ChartItemDialog$Handler.handleMessage - pathName: " +
							pathName);
					SigLicenseData item = new SigLicenseData(chartItemLicense.getChartFileName(),
							chartItemLicense.getChartUID(),
							chartItemLicense.getUniqueKey(),
							chartItemLicense.getChartGroupUID(),
							chartItemLicense.getChartGroupVersion(),
							chartItemLicense.getExpiry(),
							new File(pathName));
					// Only a file that passes isChartItemValid makes the chart available;
					// otherwise the error text is shown and the download can be retried.
					if (item.isChartItemValid() == true) {
						statusText.setText(ChartItemDialog.context.getResources().
								getString(R.string.chartitemstatus_available));
						statusText.setTextColor(Color.GREEN);
						actionButton.setText(ChartItemDialog.context.getResources().
								getString(R.string.chartitemactionbutton_deletechartitem));
						state = CHARTITEMLICENSEAVAILABLE;
					} else {
						statusText.setText(
								ChartItemDialog.context.getResources().
										getString(R.string.chartitemstatus_downloadingerror));
						statusText.setTextColor(Color.RED);
						actionButton.setText(ChartItemDialog.context.getResources().
								getString(R.string.chartitemactionbutton_downloadchartitem));
						state = CHARTITEMLICENSENOTAVAILABLE;
					}
					break;
				// Sent on each pass while downloadRequest is null, for example just after a
				// cancel; only logged.
				case ProgressThread.ENUM_DOWNLOAD_REQUEST_NOTFOUND:
					logInfo("ChartItemDialog$Handler.handleMessage - " +
							"Donwload request not found");
					break;
				default:
					break;
			}
		}
	};

	////////////////////////////////////////////////////////////////////////////
	private class DownloadThread extends Thread {
		Handler handler = null;

		DownloadThread(Handler handler) {
			this.handler = handler;
		}

		public void run() {
			// Stays NOTSET (-1) when there is no network, so that case reports the same error as a
			// failed request.
			long downloadId = NOTSET;
			int dataConnection;

			// License data is parsed again from the item hash before the chart UID is used.
			chartItemLicense = new SigLicenseData(chartItem.hash);
			dataConnection = (ChartManager.isNetworkAvailable(context)) ? 1 : -1;
			if (dataConnection > 0) {
				downloadId = ChartManager.downloadChartFile(Settings2.chartServerUrl +
								chartItem.url, chartItem.filePath,
						context.getResources().getString(
								R.string.download_manager_title)
								+ SigLicenseData.buildChartFileName(chartItemLicense.getChartUID()),
						fileName,
						chartItem,
						updateAvailable);
			}
			// Any negative id is an error; zero or above counts as a queued download.
			if (downloadId < 0) {
				Message message = handler.obtainMessage();
				message.what = DownloadThread.ENUM_DOWNLOADMANAGER_ERROR;
				handler.sendMessage(message);
			} else {
				// The downloading message goes out before the request is loaded, so the handler
				// can switch the button to cancel at once.
				Message message = handler.obtainMessage();
				message.what = DownloadThread.ENUM_DOWNLOADMANAGER_DOWNLOADING;
				handler.sendMessage(message);
				try {
					progressLock.acquire();
				} catch (Exception e) {
					logError("ChartItemDialog$º.run - ACTION_DOWNLOADCHARTITEM: " +
							"Semaphore exception");
				}
				// Loaded under progressLock before the ProgressThread starts, so its first pass
				// already sees the request.
				downloadRequest = Settings2.dataStore.getDownloadRequest(chartItemLicense.getChartUID());
				progressLock.release();
				// A new ProgressThread is needed because the one from onCreate may already have
				// run or never started; it reports through progressHandler.
				progressThread = new ProgressThread(progressHandler);
				progressThread.setName("ChartItemDialog Progress Thread");
				progressThread.setMode(progressThread.activeMode);
				progressThread.start();
			}
		}

		/**
		 * Codes sent to downloadHandler in message.what.
		 */
		private static final int ENUM_DOWNLOADMANAGER_ERROR = -1;
		private static final int ENUM_DOWNLOADMANAGER_DOWNLOADING = 0;
	}

	/////////////////////////////////////////////////////////////////////
	private class PurchaseThread extends Thread {
		Handler handler = null;
		String chartGroupId = "";
		final int idleMode = 0;
		final int activeMode = 1;
		/**
		 * Not set in the constructor, so it starts at 0 (idleMode) until setMode is called.
		 */
		int mode;

		// purchase status values returned by ChartManager
		private static final int STATUS_PURCHASE_NOTBOUGHT = -100;
		private static final int STATUS_CHARTGROUP_NOTFOUND = -3;
		private static final int STATUS_LICENSELIST_NULL = -2;
		private static final int STATUS_PURCHASE_NOTFINISHED = -1;
		private static final int STATUS_LICENSE_INSTALLED = 0;
		private static final int STATUS_LICENSE_NOTINSTALLED = 1;

		PurchaseThread(Handler handler, String chartGroupId, ChartItemDialog main) {
			this.handler = handler;
			this.chartGroupId = chartGroupId;
		}

		public void setMode(int m) {
			this.mode = m;
		}

		/**
		 * Each pass reads the status once and maps it to a purchaseHandler code.
		 */
		public void run() {
			int chartGroupLicenseStatus;

			while (mode == activeMode) {
				// The literal passed by confirmPremiumPurchase selects the premium status; any
				// other id is treated as a chart group UID.
				if (chartGroupId.compareTo("PREMIUM_PRODUCT_ID") == 0) {
					// Chart group premium license
					chartGroupLicenseStatus = ChartManager.
							getPremiumLicenseStatus();
					// Status 0 maps to message code 0 for premium and to 10 for a group license.
					if (chartGroupLicenseStatus == STATUS_LICENSE_INSTALLED) {
						Message message = handler.obtainMessage();
						message.what = ChartItemDialog.
								ENUM_PURCHASE_FINISHED_AND_PREMIUM_INSTALLED;
						handler.sendMessage(message);
						logInfo("ChartItemDialog$" +
								"PurchaseThread.run - premium license purchase " +
								"finished and premium license installed");
						setMode(idleMode);
					} else if (chartGroupLicenseStatus == STATUS_LICENSE_NOTINSTALLED) {
						Message message = handler.obtainMessage();
						message.what = ChartItemDialog.
								ENUM_PURCHASE_FINISHED_AND_PREMIUM_NOTINSTALLED;
						handler.sendMessage(message);
						logInfo("ChartItemDialog$" +
								"PurchaseThread.run - premium license purchase " +
								"finished and premium license not installed");
						setMode(idleMode);
					} else if (chartGroupLicenseStatus == STATUS_PURCHASE_NOTBOUGHT) {
						Message message = handler.obtainMessage();
						message.what = ChartItemDialog.ENUM_PURCHASE_NOTBOUGHT;
						handler.sendMessage(message);
						logInfo("ChartItemDialog$" +
								"PurchaseThread.run - premium license purchase " +
								"finished but not bought");
					} else if (chartGroupLicenseStatus == STATUS_PURCHASE_NOTFINISHED) {
						Message message = handler.obtainMessage();
						message.what = ChartItemDialog.ENUM_PREMIUM_PURCHASE_NOTFINISHED;
						handler.sendMessage(message);
						logInfo("ChartItemDialog$" +
								"PurchaseThread.run - premium license purchase " +
								"not finished yet");
					}
				} else {
					// Chart group license
					chartGroupLicenseStatus = ChartManager.getChartGroupLicenseStatus(chartGroupId);
					if (chartGroupLicenseStatus == STATUS_LICENSE_INSTALLED) {
						logInfo("ChartItemDialog$PurchaseThread.run - chart group license " +
								"purchase finished and chart group license installed");
						Message message = handler.obtainMessage();
						message.what = ChartItemDialog.ENUM_PURCHASE_FINISHED_AND_CHARTGROUPLICENSE_INSTALLED_ADDDOWNLOADFILE;
						handler.sendMessage(message);
						setMode(idleMode);
					} else if (chartGroupLicenseStatus == STATUS_LICENSE_NOTINSTALLED) {
						logInfo("ChartItemDialog$PurchaseThread.run - chart group " +
								"license purchase finished and chart group license not installed");
						Message message = handler.obtainMessage();
						message.what = ChartItemDialog.
								ENUM_PURCHASE_FINISHED_AND_CHARTGROUPLICENSE_NOTINSTALLED;
						handler.sendMessage(message);
						setMode(idleMode);
					} else if (chartGroupLicenseStatus == STATUS_PURCHASE_NOTBOUGHT) {
						logInfo("ChartItemDialog$PurchaseThread.run - chart group license " +
								"purchase finished but not bought");
						Message message = handler.obtainMessage();
						message.what = ChartItemDialog.ENUM_PURCHASE_NOTBOUGHT;
						handler.sendMessage(message);
					} else if (chartGroupLicenseStatus == STATUS_PURCHASE_NOTFINISHED) {
						logInfo("ChartItemDialog$PurchaseThread.run - chart group " +
								"license purchase not finished yet");
						Message message = handler.obtainMessage();
						message.what = ChartItemDialog.ENUM_CHARTGROUP_PURCHASE_NOTFINISHED;
						handler.sendMessage(message);
					} else if (chartGroupLicenseStatus == STATUS_LICENSELIST_NULL) {
						logInfo("ChartItemDialog$PurchaseThread.run - chartGroupListReturnPurchase == null");
						Message message = handler.obtainMessage();
						message.what = ChartItemDialog.
								ENUM_PURCHASE_EXCEPTION_LICENSELISTNOTFOUND;
						handler.sendMessage(message);
						setMode(idleMode);
					} else if (chartGroupLicenseStatus == STATUS_CHARTGROUP_NOTFOUND) {
						logInfo("ChartItemDialog$PurchaseThread.run - chart group not found");
						Message message = handler.obtainMessage();
						message.what = ChartItemDialog.ENUM_PURCHASE_EXCEPTION_GROUPNOTFOUND;
						handler.sendMessage(message);
						setMode(idleMode);
					}
				}
				// Sets the one-second polling interval; an interrupt only cuts the sleep short.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////////
	private class ProgressThread extends Thread {
		Handler handler;
		final int idleMode = 0;
		final int activeMode = 1;

		private static final int ENUM_DOWNLOAD_UPDATEPROGRESS = 0;
		private static final int ENUM_DOWNLOAD_COMPLETED = 1;
		private static final int ENUM_STATUS_FAILED = 2;
		private static final int ENUM_DOWNLOAD_VERIFYING = 3;
		private static final int ENUM_DOWNLOAD_REQUEST_NOTFOUND = 4;
		/**
		 * Volatile, so a setMode from another thread is seen by the loop on its next test.
		 */
		volatile int mode;

		ProgressThread(Handler handler) {
			this.handler = handler;
		}

		public void setMode(int m) {
			mode = m;
		}

		public void run() {
			Message message;
			while (mode == activeMode) {
				try {
					// Held for the whole pass so cancel cannot clear downloadRequest while its id
					// is being used.
					progressLock.acquire();
				} catch (Exception e) {
					logError("ChartItemDialog$ProgressThread.run - Semaphore exception");
				}
				if (downloadRequest != null) {
					logInfo("ChartItemDialog$ProgressThread.run - requestIdStatus");
					int status = ChartManager.getDownloadStatus(downloadRequest.id.longValue());
					// Pending, running and paused all count as in progress and produce a progress
					// report.
					if ((status == DownloadManager.STATUS_PENDING) ||
							(status == DownloadManager.STATUS_RUNNING) ||
							(status == DownloadManager.STATUS_PAUSED)) {
						int bytes_downloaded = ChartManager.
								getBytesDownloaded(downloadRequest.id);
						// A negative byte count sends no message for this pass.
						if (bytes_downloaded < 0) {
							logError("ChartItemDialog$ProgressThread.run - " +
									"bytes_downloaded == -1");
						} else {
							// The total size is fetched once and then kept for later passes.
							if (totalBytes < 0) {
								totalBytes = ChartManager.getDownloadingFileSize(downloadRequest.id);
							}
							message = handler.obtainMessage();
							// Percentage from bytes over total, truncated; for example 2097152 of
							// 8388608 bytes gives 25.
							message.arg1 = Float.valueOf((bytes_downloaded / (float) totalBytes) * 100).intValue();
							message.arg2 = bytes_downloaded;
							message.what = ENUM_DOWNLOAD_UPDATEPROGRESS;
							handler.sendMessage(message);
						}
					} else if (status == DownloadManager.STATUS_FAILED) {
						message = handler.obtainMessage();
						message.what = ProgressThread.ENUM_STATUS_FAILED;
						handler.sendMessage(message);
						setMode(idleMode);
					} else if (status != DownloadManager.STATUS_SUCCESSFUL) {
						logError("ChartItemDialog$ProgressThread.run - status == -1");
					} else if (status == DownloadManager.STATUS_SUCCESSFUL) {
						message = handler.obtainMessage();
						message.what = ProgressThread.ENUM_DOWNLOAD_VERIFYING;
						handler.sendMessage(message);
						progressLock.release();
						try {
							Thread.sleep(2 * 1000);
						} catch (InterruptedException e) {
						}
						try {
							progressLock.acquire();
						} catch (Exception e) {
							logError("ChartItemDialog$ProgressThread.run - Semaphore exception");
						}
						message = handler.obtainMessage();
						message.what = ProgressThread.ENUM_DOWNLOAD_COMPLETED;
						handler.sendMessage(message);
						// The loop ends after this pass; the download that was just reported
						// complete no longer counts as an update.
						setMode(idleMode);
						updateAvailable = false;
					}
				} else {
					// Reported on every pass while no request is known; the mode stays active.
					message = handler.obtainMessage();
					message.what = ProgressThread.ENUM_DOWNLOAD_REQUEST_NOTFOUND;
					handler.sendMessage(message);
				}
				// Released at the end of every pass, including those that set idleMode.
				progressLock.release();
				try {
					// Sets the one-second polling interval; an interrupt only cuts the sleep
					// short.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
