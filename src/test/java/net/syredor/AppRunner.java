package net.syredor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syredor.activities.NmeaMonitorActivity;
import net.syredor.adapters.DownloadRequest;
import net.syredor.chart.Settings2;
import net.syredor.stubs.ChartServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, the Android host here, the way a phone would: the launcher
 * NmeaMonitorActivity with its permissions granted and a 'com.google' account present, and every
 * service and activity that the app asks to start. It lets the main looper run, takes the user
 * actions it is given, prints the texts the screen shows and writes a screenshot.
 *
 * System properties: app.seconds (run time before the actions, default 10), app.prefs (preferences
 * set before the start: key=value,... where true/false are booleans), app.actions (comma list of
 * menu:ID (a resource id name, or the number of an item built in code), tap:ID, longpress:ID, back, ok, cancel, wait:SECONDS), app.screenshot (PNG path),
 * app.charts (chart files that the stub chart server serves as one chart group; the runner then also
 * does the download manager's part).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private long downloads;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppRunner.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.SEND_SMS);
		shadowOf(AccountManager.get(app)).addAccount(new Account("skipper@example.com", "com.google"));
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (String pref : System.getProperty("app.prefs", "").split(",")) {
			String[] keyValue = pref.split("=", 2);
			if (keyValue.length == 2 && (keyValue[1].equals("true") || keyValue[1].equals("false"))) {
				editor.putBoolean(keyValue[0], Boolean.parseBoolean(keyValue[1]));
			} else if (keyValue.length == 2) {
				editor.putString(keyValue[0], keyValue[1]);
			}
		}
		String charts = System.getProperty("app.charts", "");
		if (!charts.isEmpty()) {
			ChartServer server = new ChartServer(0);
			server.addGroup("Charts", "000000000000000", "000000000000001");
			for (String chart : charts.split(",")) {
				server.addChart(1, new File(chart).getName(), String.format("%05d0000000000", ++downloads), "000000000000001",
						new File(chart));
			}
			downloads = 0;
			editor.putString("chart_server_url", server.getUrl());
		}
		editor.commit();
		activities.add(Robolectric.buildActivity(NmeaMonitorActivity.class).setup());
		run(Double.parseDouble(System.getProperty("app.seconds", "10")));
		for (String action : System.getProperty("app.actions", "").split(",")) {
			if (!action.isEmpty()) {
				act(action.trim());
				run(2);
			}
		}
		report(System.getProperty("app.screenshot", "target/screen.png"));
		while (!activities.isEmpty()) {
			activities.remove(activities.size() - 1).get().finish();
		}
		run(1);
	}

	/** Lets the main looper and the app's threads run for this many seconds of real time. */
	private void run(double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			startRequested();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(0);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * The host's part: services and activities that the app asked to start are started (the screen
	 * below is paused and stopped), a finished screen is destroyed and the one below gets its result
	 * and resumes, a stopped service is destroyed, and each download that the app enqueued and
	 * recorded is fetched, marked done and announced.
	 */
	@SuppressWarnings("unchecked")
	private void startRequested() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		if (manager.getRequest(downloads) != null && recorded(downloads)) {
			ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(downloads));
			try (InputStream in = new URL(request.getUri().toString()).openStream()) {
				Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			} catch (Exception e) {
				System.out.println("Download failed: " + request.getUri() + " " + e);
				request.setStatus(DownloadManager.STATUS_FAILED);
			}
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloads++));
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			stopService(intent.getComponent().getClassName());
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			try {
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
				}
				services.get(name).withIntent(intent).startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				System.out.println("No such service: " + intent.getComponent());
			}
		}
		if (activities.isEmpty()) {
			return;
		}
		ActivityController<? extends Activity> current = activities.get(activities.size() - 1);
		Activity top = current.get();
		intent = shadowOf(top).getNextStartedActivity();
		if (intent != null) {
			ComponentName component = intent.getComponent();
			if (component != null && component.getPackageName().equals(app.getPackageName())) {
				try {
					Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(component.getClassName());
					current.pause().stop();
					activities.add(Robolectric.buildActivity(activity, intent).setup());
				} catch (ClassNotFoundException e) {
					System.out.println("No such activity: " + component);
				}
			} else {
				System.out.println("Started outside the app: " + intent);
			}
		}
		if (activities.size() > 1 && top.isFinishing() && activities.get(activities.size() - 1) != current) {
			// It finished as it started the screen now on top (e.g. a screen that reopens itself),
			// so it was stopped already and the screen below it stays stopped.
			activities.remove(current);
			current.destroy();
		} else if (activities.size() > 1 && top.isFinishing()) {
			activities.remove(current);
			current.pause().stop().destroy();
			ActivityController<? extends Activity> parent = activities.get(activities.size() - 1);
			shadowOf(parent.get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(),
					shadowOf(top).getResultIntent());
			parent.restart().resume();
		}
	}

	private void stopService(String name) {
		ServiceController<? extends Service> service = services.remove(name);
		if (service != null) {
			service.destroy();
		}
	}

	private static boolean recorded(long id) {
		for (DownloadRequest request : Settings2.dataStore.getAllDownloadRequests()) {
			if (request.id == id) {
				return true;
			}
		}
		return false;
	}

	private void act(String action) {
		System.out.println("> " + action);
		Activity top = activities.get(activities.size() - 1).get();
		String[] parts = action.split(":", 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		switch (parts[0]) {
		case "menu":
			shadowOf(top).clickMenuItem(id(top, parts[1]));
			break;
		case "tap":
		case "longpress":
			View view = top.findViewById(id(top, parts[1]));
			long down = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
			if (parts[0].equals("longpress")) {
				run(0.8);
			}
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
			break;
		case "back":
			if (dialog != null && dialog.isShowing()) {
				dialog.onBackPressed();
			} else {
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			break;
		case "ok":
		case "cancel":
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				((AlertDialog) dialog).getButton(parts[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE
						: AlertDialog.BUTTON_NEGATIVE).performClick();
			}
			break;
		case "wait":
			run(Double.parseDouble(parts[1]));
			break;
		default:
			System.out.println("Unknown action: " + action);
		}
	}

	private static int id(Activity activity, String name) {
		return name.matches("[0-9]+") ? Integer.parseInt(name) : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** Prints the texts that the top screen and any open dialog show, and draws the screen to a PNG. */
	private void report(String screenshot) throws Exception {
		Activity top = activities.get(activities.size() - 1).get();
		System.out.println("== Screen: " + top.getClass().getSimpleName() + " - " + top.getTitle()
				+ (top.getActionBar() != null ? " / " + top.getActionBar().getTitle() : ""));
		printTexts(top.getWindow().getDecorView());
		draw(top.getWindow().getDecorView(), screenshot);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog:");
			printTexts(dialog.getWindow().getDecorView());
			draw(dialog.getWindow().getDecorView(), screenshot.replace(".png", "-dialog.png"));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== Last toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void draw(View root, String screenshot) throws Exception {
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(screenshot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screenshot: " + screenshot + " (" + width + "x" + height + ")");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(name + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
