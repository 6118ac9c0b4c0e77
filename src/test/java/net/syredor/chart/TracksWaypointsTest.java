/*
 * Drives the chart screen AisNmeaActivity, its waypoint and track dialogs, and PreferencesActivity
 * under Robolectric against the running NMEA data service and decoder. Each test starts with the
 * service created and started, a fix and a heading already decoded, and the chart screen set up;
 * stop resets the static Settings2 fields that the tests change. Waiting works by polling: waitFor
 * sleeps, feeds the fix again and drains the main looper until its condition holds. Panels are
 * opened by menu id and checked through their list views, and dialogs are reached as the latest
 * one shown.
 */
package net.syredor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.syredor.activities.AisNmeaActivity;
import net.syredor.activities.PreferencesActivity;
import net.syredor.activities.R;
import net.syredor.adapters.Reminder;
import net.syredor.adapters.TimedFrame;
import net.syredor.services.SailDataUpdaterServiceNmea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Waypoints and tracks through the chart screen, its dialogs and the preferences, with the own
 * position fed as RMC sentences through the decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class TracksWaypointsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<SailDataUpdaterServiceNmea> service;
	private ActivityController<AisNmeaActivity> chart;
	/** The own position, 48°07.038'N 11°31.000'E with course 90°, sent again while waiting as a receiver would. */
	private String fix = "$GPRMC,120000,A,4807.038,N,01131.000,E,5.0,90.0,160326,,*20";

	@Before
	public void startChartScreen() {
		// The service starts and a fix is decoded before setup, so a position is already known
		// when the chart screen opens.
		service = Robolectric.buildService(SailDataUpdaterServiceNmea.class).create().startCommand(0, 1);
		feed();
		chart = Robolectric.buildActivity(AisNmeaActivity.class).setup();
	}

	@After
	public void stop() {
		// Pause comes before destroy, in lifecycle order.
		chart.pause().destroy();
		service.destroy();
		// These Settings2 fields are static and outlive a test, so the licence flag, the recording
		// state and the displayed track are cleared for the next one.
		Settings2.alarmsMuted = false;
		Settings2.trackActive = false;
		Settings2.activeRoute = null;
		Settings2.displayedTrack = null;
		Settings2.displayedTrackId = -1;
	}

	/** The position and, for the relative bearing whichever source gives it, a heading of 90°. */
	private void feed() {
		// Both sentences go straight to the decoder, with no reader service between.
		NmeaDecoder.decodeNmea(fix);
		NmeaDecoder.decodeNmea("$HCHDG,90.0,,,,*7B");
	}

	private static void idle() {
		// Runs every task queued on the main looper, so UI updates and dialog results posted by
		// the code are applied before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of 50 ms, about 20 s. Each round feeds the fix again so the service
		// keeps getting positions, then drains the main looper so that results posted from worker
		// threads appear.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			feed();
			idle();
		}
		// Checked once more after the loop, so a timeout fails the test.
		assertTrue(condition.getAsBoolean());
	}

	/** Answers Yes in the latest confirmation. */
	private static void confirm() {
		// Takes the latest alert dialog shown anywhere, so it must come straight after the action
		// that opened the confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	private static String text(Object parent, int id) {
		// parent must be a Dialog or a View; anything else fails the cast.
		View view = (parent instanceof Dialog) ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** Shows a panel of the chart screen's menu and waits until its list holds count rows. */
	private ListView showList(int menuItem, int listId, int count) throws InterruptedException {
		feed();
		ListView list = chart.get().findViewById(listId);
		// The adapter from before the menu tap is kept, so the wait ends only when a new adapter
		// is set, even when the old one already has the same count.
		Object shown = list.getAdapter();
		chart.get().onOptionsItemSelected(new RoboMenuItem(menuItem));
		waitFor(() -> list.getAdapter() != shown && list.getAdapter().getCount() == count);
		// Robolectric does not lay out ListView rows by itself; populateItems creates them so that
		// getChildAt returns them.
		shadowOf(list).populateItems();
		return list;
	}

	private Dialog openRow(ListView list) {
		// Taps the first row, so callers must have that row at the top.
		list.getChildAt(0).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void waypointIsCreatedOnTheChartListedViewedFoundEditedAndDeleted() throws Exception {
		// The empty panel shows that no waypoint exists yet.
		showList(5, R.id.waypoints_list_view, 0);
		// A long press on the chart at 48.2N 11.6E opens the create dialog there; the name is
		// left empty.
		ChartOsmData.setCenterPosition(48.2, 11.6, false);
		// A down and an up at the view centre, 1000 ms apart, make a long press at the centre
		// position that was just set.
		View map = ChartOsmData.mapView;
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2, 0));
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.waypointnameedit)).setText("  ");
		click(create, R.id.waypointcreate);
		// get(0) is the only waypoint, since the list was empty before.
		Waypoint stored = Settings2.dataStore.getAllWaypoints().get(0);
		assertEquals(app.getString(R.string.waypointcreatelabel), stored.getName());
		assertEquals(48.2, stored.getLatitude(), 1e-4);
		assertEquals(11.6, stored.getLongitude(), 1e-4);

		// 5.98 nm away, bearing 34° true: 56° to port of the heading 90°.
		Settings2.notified = true;
		ListView list = showList(5, R.id.waypoints_list_view, 1);
		// startsWith allows for whatever the row shows after 5.98.
		assertTrue(text(list.getChildAt(0), R.id.WaypointTextViewDistance).startsWith("5.98"));
		assertEquals("56\u00b0 " + app.getString(R.string.port), text(list.getChildAt(0), R.id.WaypointTextViewBearing));
		Dialog view = openRow(list);
		// The view dialog fills in its distance after it opens, so the wait lasts until more than
		// three characters are shown, here 5.983.
		waitFor(() -> text(view, R.id.waypointviewdistance).length() > 3);
		assertEquals("5.983", text(view, R.id.waypointviewdistance));
		assertEquals("56\u00b0", text(view, R.id.waypointviewbearing));
		assertEquals(app.getString(R.string.port), text(view, R.id.waypointviewbearingside));
		// The centre is moved away first, so the check after find shows that find moved it back.
		ChartOsmData.setCenterPosition(0.0, 0.0, false);
		click(view, R.id.waypointviewfindwaypoint);
		// Find centres the chart on the waypoint's 48.2 and closes the view dialog.
		assertEquals(48.2, ChartOsmData.mapView.getMapCenter().a, 1e-4);
		assertFalse(view.isShowing());

		// Edit: name, note, icon (diving, type 3), a photo picked from external storage, and the
		// position, where a latitude beyond 90° is refused and "on ship" gives the own position.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "reef.png")));
		// Edit is opened from a fresh view dialog for the same row.
		click(openRow(list), R.id.waypointviewedit);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.waypointnameedit)).setText("Reef");
		((EditText) edit.findViewById(R.id.waypointsummaryedit)).setText("Anchor in sand");
		click(edit, R.id.waypointtypebutton);
		// The third entry of the icon list is chosen, and it is stored as type 3 below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		confirm();
		click(edit, R.id.waypointimagebutton);
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The picker lists file names; choosing by the index of reef.png keeps the test
		// independent of other files in external storage.
		picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf("reef.png"));
		((EditText) edit.findViewById(R.id.waypointlatdegedit)).setText("95");
		// A latitude of 95 degrees is refused with an alert, and the stored name is still the
		// default label, so nothing was saved.
		click(edit, R.id.waypointcreate);
		assertEquals(app.getString(R.string.incorrect_lat_waypoint_alert_dialog_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(app.getString(R.string.waypointcreatelabel), Settings2.dataStore.findWaypoint(stored.getNumber()).getName());
		// On ship fills in the own fix of 4807.038 N, which is 48 + 7.038 / 60 ≈ 48.1173, the
		// value checked below.
		click(edit, R.id.waypointonship);
		click(edit, R.id.waypointcreate);
		stored = Settings2.dataStore.findWaypoint(stored.getNumber());
		assertEquals(48.1173, stored.getLatitude(), 1e-4);
		assertEquals("Reef", stored.getName());
		assertEquals("Anchor in sand", stored.getSummary());
		assertEquals(Integer.valueOf(3), stored.getType());
		assertTrue(stored.getImagePath().endsWith("/reef.png"));

		// The view shows the photo, and a tap hands it to a viewer.
		list = showList(5, R.id.waypoints_list_view, 1);
		assertEquals("Reef", text(list.getChildAt(0), R.id.WaypointTextViewName));
		Dialog photo = openRow(list);
		click(photo, R.id.waypointimage);
		// The photo tap starts an activity, not a dialog, so the shadow's next started intent is
		// checked.
		Intent shown = shadowOf(chart.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		assertEquals("image/png", shown.getType());

		// Delete is taken from the same photo view dialog and confirmed.
		click(photo, R.id.waypointviewdelete);
		confirm();
		assertTrue(Settings2.dataStore.getAllWaypoints().isEmpty());
		// The panel is back to zero rows.
		showList(5, R.id.waypoints_list_view, 0);
	}

	@Test
	public void waypointsAreSavedDeletedAndLoadedFromThePreferences() throws Exception {
		// A file with a waypoint without a name and one without a position, which is skipped.
		Files.write(new File(Settings2.waypointsDir, "marks.xml").toPath(), ("<waypoints>\n"
				+ "<newwaypoint name=\"Harbour &amp; Bay\"><waypointposition lat=\"48.1\" lon=\"11.5\"/><waypointtype>2</waypointtype></newwaypoint>\n"
				+ "<newwaypoint><waypointposition lat=\"48.3\" lon=\"11.7\"/><waypointdepth>12.5</waypointdepth></newwaypoint>\n"
				+ "<newwaypoint name=\"Lost\"><waypointposition lat=\"north\" lon=\"11.7\"/></newwaypoint>\n"
				+ "</waypoints>\n").getBytes(StandardCharsets.UTF_8));
		// The preferences screen is set up on its own; its file pickers are driven through press
		// and load.
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		load(prefs, "waypoint_load", "marks.xml");
		// The (2) counts the three entries in the file less the one whose latitude is north.
		assertEquals(app.getString(R.string.waypointloadedmessage) + " (2)", ShadowToast.getTextOfLatestToast());
		List<Waypoint> loaded = Settings2.dataStore.getAllWaypoints();
		// The entry without a name attribute gets wp???, and without a waypointtype it gets type
		// 1.
		assertEquals("wp???", loaded.get(1).getName());
		assertEquals(12.5f, loaded.get(1).getDepth(), 0f);
		assertEquals(Integer.valueOf(1), loaded.get(1).getType());

		// Saving writes one file whose name starts with Waypoints - into waypointsDir; the rest of
		// the name is not checked.
		press(prefs, "waypoint_save");
		confirm();
		File[] saved = new File(Settings2.waypointsDir).listFiles((dir, name) -> name.startsWith("Waypoints - "));
		assertEquals(1, saved.length);

		press(prefs, "waypoint_delete_all");
		confirm();
		assertTrue(Settings2.dataStore.getAllWaypoints().isEmpty());

		// Loading the saved file gives back both waypoints in their order, with &amp; decoded to &
		// and the type and position kept.
		load(prefs, "waypoint_load", saved[0].getName());
		loaded = Settings2.dataStore.getAllWaypoints();
		assertEquals(2, loaded.size());
		assertEquals("Harbour & Bay", loaded.get(0).getName());
		assertEquals(Integer.valueOf(2), loaded.get(0).getType());
		assertEquals(11.7, loaded.get(1).getLongitude(), 0);
	}

	private static void press(PreferencesActivity prefs, String key) {
		// The listener is called directly instead of by a tap, so a preference without an
		// OnPreferenceClickListener ends in a NullPointerException.
		Preference preference = prefs.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/** Opens a file picker of the preferences, chooses the file and answers Yes. */
	private void load(PreferencesActivity prefs, String key, String file) {
		press(prefs, key);
		// The file name is stored under the preference's own key after the picker opens and before
		// Yes is answered.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, file).commit();
		confirm();
	}

	@Test
	public void trackButtonRecordsPointsAtTheSetDistanceAndTheChartDrawsThem() throws Exception {
		// Showing the tracks panel puts the track button on screen.
		showList(6, R.id.tracks_list_view, 0);
		Button trackButton = chart.get().findViewById(R.id.trackcreatetrackbutton);
		// The button asks first; Yes stores track_active as true and relabels the button to stop.
		trackButton.performClick();
		confirm();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("track_active", false));
		assertEquals(app.getString(R.string.trackstoptrackbutton), trackButton.getText().toString());

		// The service starts the track at the first fix; the default interval is 0.01 nm
		// (18.5 m), so a move of 9 m adds nothing and one of 300 m adds a point.
		waitFor(() -> Settings2.activeRoute != null && Settings2.activeRoute.getTrack().getPointCount() == 1);
		// 4807.043 is 0.005' north of the first fix, 0.005 × 1852 m ≈ 9 m, which is under the 18.5
		// m interval.
		fix = rmc("4807.043");
		feed();
		// A fixed one-second sleep, not waitFor, because the check is that nothing changes.
		Thread.sleep(1000);
		assertEquals(Integer.valueOf(1), Settings2.activeRoute.getTrack().getPointCount());
		// 4807.200 is 0.162' north of the first fix, 0.162 × 1852 m ≈ 300 m, so a second point
		// follows.
		fix = rmc("4807.200");
		waitFor(() -> Settings2.activeRoute.getTrack().getPointCount() == 2);

		// The chart overlay draws the recorded line.
		ChartOsmData.setCenterPosition(48.118, 11.5167, false);
		ChartOsmData.mapView.setZoomLevel((byte) 16);
		// The overlay is taken as the chart frame's second child.
		View overlay = ((FrameLayout) chart.get().findViewById(R.id.chartframe)).getChildAt(1);
		Canvas canvas = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
		overlay.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		assertTrue(drawn.getLinePaintHistoryCount() > 0);
		assertEquals(TrackOverlay.lineColor, drawn.getDrawnLine(0).paint.getColor());
		// On screen, y shrinks upward, so stopY above startY means the line runs north from the
		// first point to the second.
		assertTrue(drawn.getDrawnLine(0).stopY < drawn.getDrawnLine(0).startY);

		// A second tap and Yes end the recording: activeRoute is cleared, the button reads create
		// again, and the stored track keeps both points.
		trackButton.performClick();
		confirm();
		assertNull(Settings2.activeRoute);
		assertEquals(app.getString(R.string.trackcreatetrackbutton), trackButton.getText().toString());
		Reminder track = Settings2.dataStore.getAllTracks().get(0);
		assertEquals(Integer.valueOf(2), track.getPointCount());
		List<TimedFrame> points = Settings2.dataStore.getTrackPoints(track.getId());
		// The first point is 48 + 7.038 / 60 ≈ 48.1173 and the second is 48 + 7.2 / 60 = 48.12.
		assertEquals(48.1173, points.get(0).getLatitude(), 1e-4);
		assertEquals(48.12, points.get(1).getLatitude(), 1e-4);
	}

	@Test
	public void trackFileIsLoadedListedViewedFoundSavedContinuedAndDeleted() throws Exception {
		// Loading and deleting all tracks are premium functions.
		Settings2.alarmsMuted = true;
		// Two points whose time attributes lie 60000 ms, one minute, apart.
		Files.write(new File(Settings2.tracksDir, "trip.xml").toPath(), ("<tracks>\n"
				+ "<newtrack pointcount=\"2\" time=\"1773662400000\">\n<trackname>Trip</trackname>\n<points>\n"
				+ "<newtrackpoint order=\"0\" lat=\"48.1\" lon=\"11.5\" time=\"1773662400000\"/>\n"
				+ "<newtrackpoint order=\"1\" lat=\"48.11\" lon=\"11.52\" time=\"1773662460000\"/>\n"
				+ "</points>\n</newtrack>\n</tracks>\n").getBytes(StandardCharsets.UTF_8));
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		load(prefs, "track_load", "trip.xml");
		assertEquals(app.getString(R.string.trackloadedmessage), ShadowToast.getTextOfLatestToast());

		ListView list = showList(6, R.id.tracks_list_view, 1);
		assertEquals("Trip", text(list.getChildAt(0), R.id.TrackTextViewName));
		assertEquals("2", text(list.getChildAt(0), R.id.TrackTextViewPointCount));
		// A long press shows the statistics, with the sentences fed so far.
		list.getChildAt(0).performLongClick();
		Dialog statistics = ShadowDialog.getLatestDialog();
		// The sentence count is filled in after the dialog shows, so the wait lasts until it has
		// text; grouping commas are removed before parsing.
		waitFor(() -> text(statistics, R.id.decodedsentences).length() > 0);
		assertTrue(Long.parseLong(text(statistics, R.id.decodedsentences).replace(",", "")) > 0);
		statistics.dismiss();

		// The view lists the points; find shows the track and centres the chart on its last point.
		Dialog view = openRow(list);
		// The name, then two spaces, then the point count in brackets.
		assertEquals("Trip  (2)", text(view, R.id.tracknamelabel));
		ListView points = view.findViewById(R.id.trackview_pathpointlist);
		shadowOf(points).populateItems();
		// Orders are shown from 1, while the file's order attributes start at 0.
		assertEquals("1", text(points.getChildAt(0), R.id.TrackPointTextViewOrder));
		assertEquals("2", text(points.getChildAt(1), R.id.TrackPointTextViewOrder));
		click(view, R.id.trackviewfindtrack);
		long id = Settings2.dataStore.getAllTracks().get(0).getId();
		// Find makes this track the overlay's active one and centres the chart on 48.11, the
		// latitude of the last point.
		assertEquals(id, TrackOverlay.getActiveTrackId().longValue());
		assertEquals(48.11, ChartOsmData.mapView.getMapCenter().a, 1e-4);
		// Only the first line's colour is checked, so a small canvas is enough: a displayed track
		// draws with startColor, while the recording test drew with lineColor.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		((FrameLayout) chart.get().findViewById(R.id.chartframe)).getChildAt(1).draw(canvas);
		assertEquals(TrackOverlay.startColor, shadowOf(canvas).getDrawnLine(0).paint.getColor());

		// Saved under its start time in GMT, in the format that it was loaded from; the view stays.
		view = openRow(list);
		click(view, R.id.trackviewsavetrack);
		confirm();
		assertEquals(app.getString(R.string.tracksavemessage), ShadowToast.getTextOfLatestToast());
		// The file name comes from the track's time attribute in GMT, and the saved point line
		// must match the loaded one character for character.
		String saved = new String(Files.readAllBytes(new File(Settings2.tracksDir, "20260316-120000.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("<newtrackpoint order=\"1\" lat=\"48.11\" lon=\"11.52\" time=\"1773662460000\"/>"));

		// Continue: recording goes on in this track from the own position.
		click(view, R.id.trackviewcontinue);
		// Yes starts recording into this track and clears the displayed track.
		confirm();
		assertTrue(TrackOverlay.isRecording());
		assertNull(Settings2.displayedTrack);
		// The third point, index 2, is the own fix at 48.1173, which the service adds while the
		// wait feeds it.
		waitFor(() -> Settings2.dataStore.getTrack(id).getPointCount() == 3);
		assertEquals(48.1173, Settings2.dataStore.getTrackPoint(id, 2).getLat(), 1e-4);

		// The panel is shown again to get a fresh row, and delete is confirmed in that row's view
		// dialog.
		click(openRow(showList(6, R.id.tracks_list_view, 1)), R.id.trackviewdelete);
		confirm();
		// Deleting the track that is being recorded also stops the recording and removes its
		// points.
		assertFalse(TrackOverlay.isRecording());
		assertTrue(Settings2.dataStore.getAllTracks().isEmpty());
		assertTrue(Settings2.dataStore.getTrackPoints(id).isEmpty());

		// The saved file loads back as a track of two points.
		load(prefs, "track_load", "20260316-120000.xml");
		assertEquals(Integer.valueOf(2), Settings2.dataStore.getAllTracks().get(0).getPointCount());
		// Delete all works here because alarmsMuted was set at the start.
		press(prefs, "track_delete_all");
		confirm();
		assertTrue(Settings2.dataStore.getAllTracks().isEmpty());
	}

	private static String rmc(String latitude) {
		// Heading 0° and the same time, date and longitude for every call; only the latitude
		// changes.
		String body = "GPRMC,120100,A," + latitude + ",N,01131.000,E,5.0,0.0,160326,,";
		int sum = 0;
		// The NMEA checksum is the XOR of every character between $ and *, printed as two
		// upper-case hex digits.
		for (char c : body.toCharArray()) {
			sum ^= c;
		}
		return String.format("$%s*%02X", body, sum);
	}
}
