/*
 * Robolectric tests that drive the chart manager against a stub chart server. Setup points the
 * server-URL preference at the stub, registers two groups with one chart each, opens the chart
 * screen from the menu and completes the index download. Each test then works the chart dialogs or
 * calls ChartManager directly, and finishes every enqueued download with completeDownload. The
 * `downloads` counter must track every enqueue in order, because it supplies the id of the next
 * request. Static Settings2 flags are reset after each test so that the next setup loads the index
 * again.
 */
package net.syredor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import net.syredor.activities.AisNmeaActivity;
import net.syredor.activities.R;
import net.syredor.adapters.ChartItem;
import net.syredor.adapters.DownloadRequest;
import net.syredor.chartitem.CustomProgressDialog;
import net.syredor.services.SailDataUpdaterServiceNmea;
import net.syredor.stubs.ChartServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The chart manager on the chart screen, with the stub chart server on 127.0.0.1. The test plays
 * the phone's download manager: it fetches what the app enqueued, marks it done and broadcasts
 * ACTION_DOWNLOAD_COMPLETE. The free group is the world chart group, whose licence the service
 * installs; the other group has none.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartManagerTest {
	/**
	 * Chart uid of the first chart, uid of the second group, and the version every entry is served
	 * with; the second chart's uid is written inline.
	 */
	private static final String FREE_CHART = "111110000000000", LOCKED_GROUP = "222220000000000", VERSION = "000000000000001";

	private ChartServer server;
	private ServiceController<SailDataUpdaterServiceNmea> service;
	private ActivityController<AisNmeaActivity> screen;
	private AisNmeaActivity activity;
	/**
	 * Adapter of the chart list; it is fetched again whenever the index is reloaded.
	 */
	private ExpandableListAdapter list;
	/**
	 * Number of downloads finished so far, which is also the id that completeDownload expects
	 * next: the index is 0, the first chart download 1.
	 */
	private int downloads;

	@Before
	public void openChartList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		server = new ChartServer(0);
		// Committed before the service and activity are built so they read the stub's URL.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("chart_server_url", server.getUrl()).commit();
		service = Robolectric.buildService(SailDataUpdaterServiceNmea.class).create();
		// One existing chart file is served as the content of both charts.
		File chart = new File(Settings2.chartsDir + SigLicenseData.buildChartFileName("000000000000000"));
		server.addGroup("World charts", "000000000000000", VERSION);
		server.addGroup("Locked charts", LOCKED_GROUP, VERSION);
		server.addChart(1, "free.map", FREE_CHART, VERSION, chart);
		server.addChart(2, "locked.map", "333330000000000", VERSION, chart);
		// Groups and charts are added before the screen is set up so the served index already
		// lists them.
		screen = Robolectric.buildActivity(AisNmeaActivity.class).setup();
		activity = screen.get();
		// Opening the chart manager enqueues the index download, which the next call finishes as
		// id 0.
		shadowOf(activity).clickMenuItem(9);
		completeDownload();
		// Read only after the index is processed, since the list is filled from it.
		list = ChartManager.chartListView.getExpandableListAdapter();
	}

	@After
	public void tearDown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		screen.pause().stop().destroy();
		server.stop();
		service.destroy();
		// Clearing this makes the next setup, and the reload in the update test, fetch the index
		// again.
		Settings2.chartIndexLoaded = false;
		Settings2.alarmsMuted = false;
	}

	/** Does the system's part of the next download that the app enqueues. */
	private void completeDownload() throws Exception {
		ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		// Assumes the shadow assigns ids 0, 1, 2 in enqueue order.
		long id = downloads++;
		// The app records the request after enqueueing it; the download completes after that.
		for (int i = 0; i < 100 && !recorded(id); i++) {
			// At most 100 polls of 50 ms, about 5 s in all.
			idle(50);
		}
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
		// Copies the file from the request's URI on the stub server to the app's chosen
		// destination, overwriting any earlier file there.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Set before the broadcast so the app's query of the download sees it succeeded.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Runs the main-thread work posted by the receiver.
		idle(0);
	}

	private boolean recorded(long id) {
		// Linear scan of the stored requests for the one with this download id.
		for (DownloadRequest request : Settings2.dataStore.getAllDownloadRequests()) {
			if (request.id == id) {
				return true;
			}
		}
		return false;
	}

	private void idle(long millis) throws InterruptedException {
		// The real sleep lets background threads progress; advancing the main looper by the same
		// time runs delayed posts due in that window. With 0 only work due now runs.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Opens the chart's dialog with a long press on its row, as the chart list does. */
	private Dialog openChart(int group) {
		// The group's first child row, built fresh because no view is passed to reuse.
		list.getChildView(group, 0, true, null, ChartManager.chartListView).performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	private void confirm(Dialog dialog, int button) throws InterruptedException {
		// The action opens a confirmation alert; its positive button is pressed and the result
		// processed.
		dialog.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	@Test
	public void servedIndexFillsTheChartListAndNoPurchaseIsRestored() {
		// The first dialog shown is the index progress dialog, closed once the index is loaded.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof CustomProgressDialog);
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		// Groups appear in the order the server registered them.
		assertEquals(2, list.getGroupCount());
		assertEquals("World charts", text(list.getGroupView(0, false, null, ChartManager.chartListView)));
		assertEquals("Locked charts", text(list.getGroupView(1, false, null, ChartManager.chartListView)));
		assertEquals("free.map", text(list.getChildView(0, 0, true, null, ChartManager.chartListView).findViewById(R.id.textView1)));
		assertEquals("locked.map", text(list.getChildView(1, 0, true, null, ChartManager.chartListView).findViewById(R.id.textView1)));
		assertFalse(Settings2.dataStore.premiumLicenseExists());
		assertNull(Settings2.dataStore.getCheckedChartGroupLicense(LOCKED_GROUP));
	}

	@Test
	public void freeChartDownloadsShowsAsInstalledAndIsDeleted() throws Exception {
		Dialog dialog = openChart(0);
		TextView status = (TextView) dialog.findViewById(R.id.chartitemstatus);
		assertEquals("Ready to download", text(status));
		confirm(dialog, R.id.chartitemactionbutton);
		completeDownload();
		// Polls up to 60 times at 100 ms while the installed chart is processed.
		for (int i = 0; i < 60 && !text(status).equals("Available"); i++) {
			idle(100);
		}
		assertEquals("Available", text(status));
		// Status 2 after installing, 0 after the same button deletes the chart.
		assertEquals(2, Settings2.dataStore.getChartItemLicenseStatus(FREE_CHART, VERSION, SigLicenseData.maxLongString));

		confirm(dialog, R.id.chartitemactionbutton);
		assertEquals("Ready to download", text(status));
		assertEquals(0, Settings2.dataStore.getChartItemLicenseStatus(FREE_CHART, VERSION, SigLicenseData.maxLongString));
		assertFalse(new File(Settings2.chartsDir + SigLicenseData.buildChartFileName(FREE_CHART)).exists());
	}

	@Test
	public void chartDownloadIsCancelled() throws Exception {
		Dialog dialog = openChart(0);
		confirm(dialog, R.id.chartitemactionbutton);
		// The button reads "Cancel download" once the download is enqueued; waits up to about 5 s.
		for (int i = 0; i < 50 && !text(dialog.findViewById(R.id.chartitemactionbutton)).equals("Cancel download"); i++) {
			idle(100);
		}
		confirm(dialog, R.id.chartitemactionbutton);
		assertEquals("Ready to download", text(dialog.findViewById(R.id.chartitemstatus)));
		assertNull(Settings2.dataStore.getDownloadRequest(FREE_CHART));
		// Id 1 is the chart download, since the index took id 0; it was never completed, so
		// `downloads` stays at 1.
		assertNull(shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(1));
	}

	@Test
	public void newerChartVersionInTheIndexIsUpdated() throws Exception {
		String fileName = SigLicenseData.buildChartFileName(FREE_CHART);
		// Installs version 1 directly as download 1, without the dialog.
		ChartManager.downloadChartFile(Settings2.chartServerUrl + "free.map", "", "", fileName, Settings2.dataStore.findChartItem(1), false);
		completeDownload();
		// The installed file is re-served as version 2 of the same chart.
		server.addChart(1, "free.map", FREE_CHART, "000000000000002", new File(Settings2.chartsDir + fileName));
		Settings2.chartIndexLoaded = false;
		// Reloading fetches the index as download 2, so the list adapter must be fetched again.
		ChartManager.initChartManager(activity, ChartManager.chartListView);
		completeDownload();
		list = ChartManager.chartListView.getExpandableListAdapter();

		Dialog dialog = openChart(0);
		assertEquals("New version available", text(dialog.findViewById(R.id.chartitemstatus)));
		dialog.findViewById(R.id.chartitemactionbutton).performClick();
		// The first prompt is answered with its negative button and the one that follows with its
		// positive button, which enqueues download 3.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		completeDownload();
		assertEquals(2, Settings2.dataStore.getChartItemLicenseStatus(FREE_CHART, "000000000000002", SigLicenseData.maxLongString));
		// After the update only version 2 is licensed, and no file with the NEW prefix remains.
		assertFalse(new File(Settings2.chartsDir + "NEW" + fileName).exists());
	}

	@Test
	public void lockedChartAndItsPurchasesAreRefused() throws Exception {
		Dialog dialog = openChart(1);
		TextView status = (TextView) dialog.findViewById(R.id.chartitemstatus);
		assertEquals("Not available (no licence)", text(status));
		assertEquals("Get licence", text(dialog.findViewById(R.id.chartitemactionbutton)));

		confirm(dialog, R.id.chartitemactionbutton);
		// Neither the group licence nor the premium request succeeds; both end at -100 and nothing
		// is stored.
		assertEquals(Integer.valueOf(-100), ChartManager.getChartGroupLicenseStatus(LOCKED_GROUP));
		confirm(dialog, R.id.chartitempremiumbutton);
		assertEquals(Integer.valueOf(-100), ChartManager.getPremiumLicenseStatus());
		assertEquals("Not available (no licence)", text(status));
		assertNull(Settings2.dataStore.getCheckedChartGroupLicense(LOCKED_GROUP));
		assertFalse(Settings2.dataStore.premiumLicenseExists());
	}

	@Test
	public void downloadedFileOfALockedChartGetsNoLicence() throws Exception {
		ChartItem locked = Settings2.dataStore.findChartItem(2);
		String fileName = SigLicenseData.buildChartFileName("333330000000000");
		// A positive result is the download id, 1 here.
		assertTrue(ChartManager.downloadChartFile(Settings2.chartServerUrl + locked.url, "", "", fileName, locked, false) > 0);
		completeDownload();
		assertTrue(new File(Settings2.chartsDir + fileName).exists());
		// The file arrives, but no licence is recorded for its uid.
		assertNull(Settings2.dataStore.getChartItemLicenseByChartItemUid("333330000000000"));
	}
}
