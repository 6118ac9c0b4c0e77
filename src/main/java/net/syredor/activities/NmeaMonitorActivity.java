/*
 * Shows the live NMEA monitor screen: received, decoded and CRC-error sentence counts, a
 * sentences-per-second rate and the navigation panels drawn through NavigationData. onCreate asks
 * for runtime permissions one at a time, builds the layout and starts SailDataUpdaterServiceNmea.
 * onResume starts a ProgressThread that wakes every 200 ms, builds a bit mask of what needs
 * redrawing and posts it to progressHandler, which makes the view updates on the UI thread;
 * onPause stops that thread. The counters and the rate baseline live in LockedValueStore slots 0
 * to 4, which the reset dialog also writes. The settingsPending and serviceNotRunning flags make
 * the first thread after onCreate wait for Settings2.readPermit before it draws.
 */
package net.syredor.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.syredor.adapters.ChartExpandableListAdapter;
import net.syredor.adapters.Notifications;
import net.syredor.adapters.ReleaseNotes;
import net.syredor.adapters.ScreenLayout;
import net.syredor.chart.AisData;
import net.syredor.chart.ChartOsmData;
import net.syredor.chart.LockedValueStore;
import net.syredor.chart.NavigationData;
import net.syredor.chart.NavigationLog;
import net.syredor.chart.PermissionDialog;
import net.syredor.chart.Settings2;
import net.syredor.chart.SmsData;
import net.syredor.chart.Waypoint;
import net.syredor.chartitem.StatisticsDialog;
import net.syredor.services.SailDataUpdaterServiceNmea;

public class NmeaMonitorActivity extends Activity
{
	/**
	 * Context used for dialogs shown from the handler and menu; showDisclaimerDialog casts it to
	 * Activity, so it must stay this activity.
	 */
	Context activityContext;
	/**
	 * Held so onPause can dismiss a StatisticsDialog opened by long press before the activity
	 * leaves the screen.
	 */
	StatisticsDialog longPressDialog;
	/**
	 * Language preference read in onCreate; onResume compares it with the stored value and
	 * restarts the activity when the two differ.
	 */
	String language;
	/**
	 * Set true once onResume has started a thread and false when ProgressThread.run exits.
	 */
	boolean isResumed;
	/**
	 * Replaced by a new thread on each onResume, because a finished Thread cannot be started
	 * again.
	 */
	ProgressThread progressThread;
	Intent sailDataServiceIntent;
	/**
	 * True when onCreate found the service stopped; the first ProgressThread then acquires
	 * readPermit once and clears it.
	 */
	boolean serviceNotRunning;
	/**
	 * True from onCreate until the first handler message applies text sizes and the screen-on
	 * flag, or until any activity result clears it; while true, onResume leaves that work to the
	 * handler.
	 */
	boolean settingsPending;
	LinearLayout touchArea;
	LinearLayout monitorLayout;
	ImageView wifiIcon;
	ImageView gpsIcon;
	ImageView simIcon;
	ImageView recIcon;
	ImageView smsIcon;
    ImageView anchorAlarmIcon;
    ImageView dangerousAisAlarmIcon;
	TextView decodedSentencesLabel;
	TextView decodedSentences;
	TextView receivedSentencesLabel;
	TextView receivedSentences;
	TextView crcErrorsLabel;
	TextView crcErrors;
	TextView perSecondLabel;
	TextView perSecond;
	/**
	 * Request codes for onRequestPermissionsResult; each permission has its own code, although all
	 * five cases are handled the same way.
	 */
	private static final int SEND_SMS_REQ_CODE = 1;
	private static final int READ_PHONE_STATE_REQ_CODE = 2;
	private static final int ACCESS_FINE_LOCATION_REQ_CODE = 3;
	private static final int WRITE_EXTERNAL_STORAGE_REQ_CODE = 4;
	private static final int GET_ACCOUNTS_REQ_CODE = 5;
	/**
	 * Prefix for log messages; logError and logMessage discard them.
	 */
	private final String className = "net.syredor.activities.NmeaMonitorActivity";
	private final boolean DEBUG_DISPLAY2 = false;
	private final boolean DEBUG_DISPLAY3 = false;
	private final boolean DEBUG_DISPLAY4 = false;
	/**
	 * Cleared before leaving for another activity or exiting, so that onStop does not raise the
	 * status bar notification; onResume sets it again.
	 */
	private boolean bIsActive = true;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread; msg.what is a bit mask in which each set bit names one redraw job.
	 */
	private Handler progressHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Half the gauge size, passed as both centre coordinates to every wind panel update.
			Float fHalfGaugeSize = Settings2.gaugeSize / 2f;
			Float f1 = (float)(Settings2.listWidth.intValue());
			// Converts the list width from dp to pixels for the navSource updates; for example 100
			// dp on a 2.0 density screen gives 200 px.
			Float fListWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f1, getResources().getDisplayMetrics());
			// df gives one decimal with grouping, so 1234.56 shows as "1,234.6"; df2 gives whole
			// numbers, so 12345 shows as "12,345".
			DecimalFormat df = new DecimalFormat("#,##0.0");
			DecimalFormat df2 = new DecimalFormat("#,###");
			// The counters are refreshed on every message, whatever bits are set; views missing
			// from the layout are skipped.
			if((receivedSentences != null) && (decodedSentences != null) && (crcErrors != null))
			{
				receivedSentences.setText(df2.format((Long)LockedValueStore.getValue(0)).toString());
				decodedSentences.setText(df2.format((Long)LockedValueStore.getValue(1)).toString());
				crcErrors.setText(df2.format((Long)LockedValueStore.getValue(2)).toString());
			}
			// First message after onCreate: text sizes are loaded, applied and saved back only
			// now, after the thread has waited for the settings to be read.
			if(settingsPending)
			{
				settingsPending = false;
				Settings2.loadTextSizes(getApplicationContext());
				ScreenLayout.applyMainTextSizes(NmeaMonitorActivity.this, Settings2.sailLabelTextSize, Settings2.sailDataTextSize,
					Settings2.sailUnitTextSize, Settings2.statisticsLabelTextSize, Settings2.statisticsDataTextSize, false);
				Settings2.saveTextSizes(getApplicationContext());
				if(Settings2.screenOnEnabled)
				{
					getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else
				{
					getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
			boolean isTrue = false;
			// Bit 0x20000 is set only on the first message of each thread run, so these startup
			// dialogs are offered once per onResume while their pending flags stay set.
			if((msg.what & 0x20000) > 0)
			{
				isTrue = true;
			}
			if(isTrue)
			{
				if(Settings2.disclaimerPending)
				{
					showDisclaimerDialog(activityContext);
				}
				if(Settings2.messagesOk)
				{
					if(Settings2.smsDialogPending)
					{
						SmsData.showSmsDialog(activityContext, null);
					}
				}
				if(Settings2.navigationLogConnection)
				{
					if(Settings2.offerNavigationLog)
					{
						NavigationLog.showInitialDialog(activityContext);
					}
				}
			}
			// Bit 0x2000 fires about every 4.2 s: it updates the rate, the action bar title and
			// rebinds the NavigationData views.
			if((msg.what & 0x2000) > 0)
			{
				Calendar mCal = Calendar.getInstance();
				// Seconds since the baseline time in slot 3; the rate is the count in slot 0 minus
				// the baseline count in slot 4, divided by that time, so 300 new sentences over 30
				// s shows "10.0".
				Double dSeconds = (Long.valueOf(mCal.getTimeInMillis()).doubleValue() -
					((Long)LockedValueStore.getValue(3)).doubleValue()) / 1000.0;
				String sPerSecond = df.format(Double.valueOf((((Long)LockedValueStore.getValue(0)).longValue() -
					((Long)LockedValueStore.getValue(4)).longValue()) / dSeconds));
				if(perSecond != null)
				{
					perSecond.setText(sPerSecond);
				}
				// Once the window passes 60 s the baseline moves to the current count and time, so
				// the rate covers at most about the last minute.
				if(dSeconds > 60)
				{
					LockedValueStore.setValue(4,
						(Long)(LockedValueStore.getValue(0)));
					LockedValueStore.setValue(3,
						Long.valueOf(mCal.getTimeInMillis()));
				}
				String sName = "";
				// A non-null own-vessel name from AisData is trimmed and prefixed to the title
				// with " - "; a blank name falls back to the plain app name.
				if(AisData.getOwnName() != null)
				{
					sName = AisData.getOwnName().trim() + " - ";
				}
				// The action bar exists from API 11, so older devices keep their default title.
				if(Build.VERSION.SDK_INT >= 11)
				{
					if(Settings2.simulationMode)
					{
						if(sName.trim().length() > 0)
						{
							getActionBar().setTitle((sName + getBaseContext().getResources().getString(R.string.ais_alarm_activity_name_simulation)));
						}
						else
						{
							getActionBar().setTitle(getBaseContext().getResources().getString(R.string.app_name_simulation));
						}
					}
					else
					{
						if(sName.trim().length() > 0)
						{
							getActionBar().setTitle((sName + getBaseContext().getResources().getString(R.string.ais_alarm_activity_name)));
						}
						else
						{
							getActionBar().setTitle(getBaseContext().getResources().getString(R.string.app_name));
						}
					}
				}
				// Views are rebound here on each statistics tick; the ProgressThread also binds
				// them once before its loop.
				NavigationData.bindViews(NmeaMonitorActivity.this);
				NavigationData.windPanel.bindViews(NmeaMonitorActivity.this);
				NavigationData.navSource.bindViews(NmeaMonitorActivity.this);
			}
			// Bits 0x1 to 0x800 come from NavigationData.collectChanges, except 0x2 and 0x800,
			// which the thread also sets on its own timers.
			if((msg.what & 0x1) > 0)
			{
				NavigationData.refreshTexts(0);
			}
			if((msg.what & 0x2) > 0)
			{
				NavigationData.windPanel.updateDisplay(0, fHalfGaugeSize, fHalfGaugeSize);
			}
			if((msg.what & 0x4) > 0)
			{
				NavigationData.windPanel.updateDisplay(1, fHalfGaugeSize, fHalfGaugeSize);
			}
			if((msg.what & 0x8) > 0)
			{
				NavigationData.windPanel.updateDisplay(2, fHalfGaugeSize, fHalfGaugeSize);
			}
			if((msg.what & 0x10) > 0)
			{
				NavigationData.windPanel.updateDisplay(4, fHalfGaugeSize, fHalfGaugeSize);
			}
			if((msg.what & 0x20) > 0)
			{
				NavigationData.navSource.updateDisplay(0, fListWidth);
			}
			if((msg.what & 0x40) > 0)
			{
				NavigationData.refreshTexts(1);
			}
			if((msg.what & 0x80) > 0)
			{
				NavigationData.navSource.updateDisplay(1, fListWidth);
			}
			if((msg.what & 0x400) > 0)
			{
				NavigationData.navSource.updateDisplay(3, fListWidth);
			}
			if((msg.what & 0x800) > 0)
			{
				NavigationData.navSource.updateDisplay(2, fListWidth);
			}
			if((msg.what & 0x100) > 0)
			{
				NavigationData.refreshTexts(3);
			}
			if((msg.what & 0x200) > 0)
			{
				NavigationData.refreshTexts(2);
			}
			// Bit 0x1000 comes every 6 ticks (about 1.2 s) and reapplies colours to each panel
			// group.
			if((msg.what & 0x1000) > 0)
			{
				NavigationData.navSource.applyColors(0);
				NavigationData.navSource.applyColors(1);
				NavigationData.navSource.applyColors(3);
				NavigationData.windPanel.applyColors(0);
				NavigationData.windPanel.applyColors(1);
				NavigationData.windPanel.applyColors(2);
				NavigationData.windPanel.applyColors(3);
				NavigationData.windPanel.applyColors(4);
				NavigationData.windPanel.applyColors(5);
				NavigationData.applyColors(0);
				NavigationData.applyColors(1);
				NavigationData.applyColors(3);
				NavigationData.applyColors(2);
				NavigationData.applyColors(12);
			}
			// Bit 0x4000 comes every 11 ticks (about 2.2 s); icon colours are applied only when
			// the five status icons are all present, while the anchor and AIS alarm icons are
			// passed without a null check.
			if((msg.what & 0x4000) > 0)
			{
				if((wifiIcon != null) && (gpsIcon != null) && (simIcon != null) && (recIcon != null) &&
						(smsIcon != null))
				{
					Settings2.applyIconColors(wifiIcon, gpsIcon, simIcon, recIcon, smsIcon, anchorAlarmIcon,
					    dangerousAisAlarmIcon);
				}
			}
		}
	};
	/**
	 * Timer thread that never touches views itself; it only decides which bits to post to the UI
	 * handler.
	 */
	private class ProgressThread extends Thread
	{
		Handler uiHandler;
		/**
		 * volatile so onPause, running on the UI thread, can stop the loop through setState and
		 * the loop sees the change on its next check.
		 */
		volatile int state;
		final int stoppedState = 0;
		final int runningState = 1;

		ProgressThread(Handler uiHandler)
		{
			this.uiHandler = uiHandler;
		}

		public void setState(int state)
		{
			this.state = state;
		}

		public void run()
		{
			// Set on the first thread after onCreate; later threads start drawing at once.
			if(settingsPending)
			{
				// Wait until the service has set up the semaphore and the settings are read.
				while((Settings2.readPermit == null) || (Settings2.simulationMode == null))
				{
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException e)
					{
						logError(className + "$ProgressThread.run - Thread Interrupted");
					}
				}
				// Only the thread of an activity that found the service stopped takes the permit,
				// and it clears the flag so it is taken only once.
				if(serviceNotRunning)
				{
					serviceNotRunning = false;
					try
					{
						// This will block until we get control.
						Settings2.readPermit.acquire();
					}
					catch(Exception e)
					{
						logError(className + "$ProgressThread.run - Semaphore exception");
					}
				}
			}
			NavigationData.bindViews(NmeaMonitorActivity.this);
			NavigationData.windPanel.bindViews(NmeaMonitorActivity.this);
			NavigationData.navSource.bindViews(NmeaMonitorActivity.this);
			NavigationData.resetTrackers();
			// Clearing these pending flags keeps the first message from offering the SMS or
			// navigation log dialogs when those features are off.
			if(!Settings2.messagesOk)
			{
				Settings2.smsDialogPending = false;
			}
			if(!Settings2.navigationLogConnection)
			{
				Settings2.offerNavigationLog = false;
			}
			int robustFlags;
			int veryFastFlags = 0;
			int fastFlags = 0;
			int refreshFlags = 0;
			int slowFlags = 0;
			// statisticsFlags starts at 20, so the first tick already passes the "> 20" test and
			// the first message also carries 0x2000.
			int statisticsFlags = 20;
			// 100 = 20 secs, 50 = 10 secs, 25 = 5 secs, 20 = 4 secs, 10 = 2 secs, 5 = 1 sec.
			Message msg = uiHandler.obtainMessage();
			msg.what = 0x20000;
			while(state == runningState)
			{
				try
				{
					Thread.sleep(200);
				}
				catch(InterruptedException e)
				{
					Log.e("ERROR", "Thread Interrupted");
				}
				// Each counter fires when it passes its limit and then resets to 0; with 200 ms
				// ticks, "> 7" fires every 8 ticks (1.6 s), "> 1" every 2 (0.4 s), "> 20" every 21
				// (4.2 s).
				veryFastFlags++;
				fastFlags++;
				refreshFlags++;
				slowFlags++;
				statisticsFlags++;
				robustFlags = 0;
				if(veryFastFlags > 7)
				{
					// Apparent wind is redrawn on this timer only while the wind panel marks it
					// fresh.
					if((Boolean)NavigationData.windPanel.getValue(NavigationData.windPanel.keyAwFresh))
					{
						robustFlags |= 0x2;
					}
					veryFastFlags = 0;
				}
				if(statisticsFlags > 20)
				{
					robustFlags |= 0x2000;
					statisticsFlags = 0;
				}
				if(fastFlags > 1)
				{
					robustFlags |= 0x800;
					fastFlags = 0;
				}
				if(refreshFlags > 5)
				{
					robustFlags |= 0x1000;
					refreshFlags = 0;
				}
				if(slowFlags > 10)
				{
					robustFlags |= 0x4000;
					slowFlags = 0;
				}
				// Adds the change bits reported by NavigationData to the timer bits.
				robustFlags |= NavigationData.collectChanges();
				msg.what |= robustFlags;
				// No message is posted when no bit is set; the flags used stay below the sign bit,
				// so any set bit makes the value positive.
				if(msg.what > 0)
				{
					// State is checked again because onPause may have stopped the thread during
					// the sleep; flags gathered in that last tick are dropped.
					if(state == runningState)
					{
						uiHandler.sendMessage(msg);
					}
				}
				// A fresh Message is needed after each send, because the handler now owns the one
				// sent.
				msg = uiHandler.obtainMessage();
				msg.what = 0;
			}
			isResumed = false;
		}
	}
	/**
	 * Confirmation for resetting statistics: the three counters go to 0, the baseline time to now
	 * and the baseline count to 0, so the rate starts again from zero.
	 */
	private void showStatisticsDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(NmeaMonitorActivity.this);
		builder.setMessage(getResources().getString(R.string.monitor_alert_dialog_message)).setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.monitor_alert_dialog_yes),
			new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				LockedValueStore.setValue(0, Long.valueOf(0));
				LockedValueStore.setValue(1, Long.valueOf(0));
				LockedValueStore.setValue(2, Long.valueOf(0));
				LockedValueStore.setValue(3,
					Long.valueOf(Calendar.getInstance().getTimeInMillis()));
				LockedValueStore.setValue(4, Long.valueOf(0));
				dialog.cancel();
			}
		})
		.setNeutralButton(getResources().getString(R.string.monitor_alert_dialog_neutral),
			new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		try
		{
			alert.show();
		}
		catch(Exception e)
		{
			logError(className + ".showStatisticsDialog - Exception: " + e);
		}
	}
	/**
	 * Confirmed exit: frees the chart bitmap, stops the service, clears notifications and
	 * finishes; the neutral button only closes the dialog.
	 */
	private void showExitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(NmeaMonitorActivity.this);
		builder.setMessage(getResources().getString(R.string.exit_alert_dialog_message)).setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.exit_alert_dialog_yes),
			new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				if(ChartOsmData.getChartBitmap() != null)
				{
					ChartOsmData.getChartBitmap().recycle();
				}
				// Define not active so onStop does not put up the status bar notification.
				bIsActive = false;
				dialog.cancel();
				stopService(sailDataServiceIntent);
				Notifications.cancelAllNotifications(getApplicationContext());
				finish();
			}
		})
		.setNeutralButton(getResources().getString(R.string.exit_alert_dialog_neutral),
			new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		try
		{
			alert.show();
		}
		catch(Exception e)
		{
			logError(className + ".showExitDialog - Exception: " + e);
		}
	}
	/**
	 * Chooses by resultCode, not requestCode: 2222 restarts the service and activity, 9999 exits,
	 * and any other result only clears settingsPending so onResume applies text sizes itself.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == 2222)
		{
			Settings2.preferencesPending = false;
			// Stopping the service before relaunching lets the new onCreate find it stopped and
			// wait for the permit again.
			stopService(sailDataServiceIntent);
			Intent i = getIntent();
			finish();
			startActivity(i);
		}
		else if(resultCode == 9999)
		{
			stopService(sailDataServiceIntent);
			Notifications.cancelAllNotifications(getApplicationContext());
			finish();
		}
		else
		{
			settingsPending = false;
		}
	}
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Makes the first ProgressThread wait for the settings and the first handler message apply
		// text sizes.
		settingsPending = true;
		logMessage(className + ".onCreate - Create activity - " + Build.VERSION.RELEASE + " - " + Build.VERSION.SDK_INT);
		// Debug build switches are shown as toasts so they are visible at start.
		if(Settings2.debugMode)
		{
			Toast.makeText(NmeaMonitorActivity.this, "Create activity - ******** RenderDebug TRUE!!! ********", Toast.LENGTH_SHORT).show();
		}
		if(Settings2.debugFlag)
		{
			Toast.makeText(NmeaMonitorActivity.this, "Create activity - ******** DebugFlag TRUE!!! ********", Toast.LENGTH_SHORT).show();
		}
		if(Settings2.errorFlag)
		{
			Toast.makeText(NmeaMonitorActivity.this, "Create activity - ******** ErrorFlag TRUE!!! ********", Toast.LENGTH_SHORT).show();
		}
		if(Settings2.noAutoPremiumDebug)
		{
			Toast.makeText(NmeaMonitorActivity.this, "Create activity - ******** NoAutoPremiumDebug TRUE!!! ********", Toast.LENGTH_SHORT).show();
		}
		if(Settings2.connected)
		{
			Toast.makeText(NmeaMonitorActivity.this, "Create activity - ******** DebugLicenseId TRUE!!! ********", Toast.LENGTH_SHORT).show();
		}
		// Without SMS support the messages feature is forced off, which also stops the SMS dialog
		// from being offered.
		if(!Settings2.smsAvailable)
		{
			Settings2.messagesOk = false;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		activityContext = this;
		boolean allPermissions = true;
		// From API 23 the permissions are checked in order and only the first missing one is
		// requested; onRequestPermissionsResult restarts the activity on a grant, so each onCreate
		// asks for one more, e.g. storage first, then location after a restart.
		if(Build.VERSION.SDK_INT >= 23)
		{
			// Support for a newer versions of Android.
			if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				allPermissions = false;
				PermissionDialog.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					WRITE_EXTERNAL_STORAGE_REQ_CODE, activityContext.getResources().getString(R.string.writeexternalstorage_permission));
			}
			else if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				allPermissions = false;
				PermissionDialog.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
					ACCESS_FINE_LOCATION_REQ_CODE, activityContext.getResources().getString(R.string.accessfinelocation_permission));
			}
			else if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			{
				allPermissions = false;
				PermissionDialog.requestPermission(this, Manifest.permission.READ_PHONE_STATE,
					READ_PHONE_STATE_REQ_CODE, activityContext.getResources().getString(R.string.readphonestate_permission));
			}
			else if(checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
			{
				allPermissions = false;
				PermissionDialog.requestPermission(this, Manifest.permission.GET_ACCOUNTS,
					GET_ACCOUNTS_REQ_CODE, activityContext.getResources().getString(R.string.getaccounts_permission));
			}
			else if(Settings2.smsAvailable)
			{
				if(checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
					PermissionDialog.requestPermission(this, Manifest.permission.SEND_SMS,
						SEND_SMS_REQ_CODE, activityContext.getResources().getString(R.string.sendsms_permission));
				}
			}
		}
		// With a permission still missing, setup ends here: no layout, no service and, because
		// onResume repeats the check, no progress thread.
		if(!allPermissions)
		{
			return;
		}
		AccountManager accountManager = AccountManager.get(activityContext);
		// With no Google account on the device the account chooser is opened with request code
		// 9999.
		Account[] accounts = accountManager.getAccountsByType("com.google");
		if(accounts.length == 0)
		{
			// Ask the user to choose an account.
			Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null, null, null);
			startActivityForResult(intent, 9999);
		}
		// "def" keeps the system locale; any other value, such as "fr", becomes the default Locale
		// and the resource configuration.
		language = prefs.getString("language_selection", "def");
		if(!language.equals("def"))
		{
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		isResumed = false;
		setContentView(R.layout.monitor_view_main);
		if(Build.VERSION.SDK_INT >= 11)
		{
			getActionBar().setBackgroundDrawable(new ColorDrawable(Settings2.blackColor));
		}
		// Layouts that have the row4 view get the reset-counters dialog on a long press; other
		// layouts put a StatisticsDialog on the whole monitor view.
		touchArea = (LinearLayout)findViewById(R.id.row4);
		if(touchArea != null)
		{
			touchArea.setOnTouchListener(new View.OnTouchListener()
			{
				long startTime;
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch(event.getAction() & MotionEvent.ACTION_MASK)
					{
					// ACTION_DOWN is consumed so that the matching ACTION_UP reaches this
					// listener.
					case MotionEvent.ACTION_DOWN:
						startTime = Calendar.getInstance().getTimeInMillis();
						return true;
					case MotionEvent.ACTION_UP:
						long timeDown = Calendar.getInstance().getTimeInMillis() - startTime;
						// A hold of more than 500 ms counts as a long press: down at 1000 ms and
						// up at 1600 ms gives 600 and opens the dialog, while a 400 ms tap is
						// consumed and does nothing.
						if(timeDown > 500)
						{
							showStatisticsDialog();
						}
						return true;
					}
					return false;
				}
			});
		}
		else
		{
			monitorLayout = (LinearLayout)findViewById(R.id.monitor);
			monitorLayout.setOnTouchListener(new View.OnTouchListener()
			{
				long startTime;
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch(event.getAction() & MotionEvent.ACTION_MASK)
					{
					case MotionEvent.ACTION_DOWN:
						startTime = Calendar.getInstance().getTimeInMillis();
						return true;
					case MotionEvent.ACTION_UP:
						long timeDown = Calendar.getInstance().getTimeInMillis() - startTime;
						if(timeDown > 500)
						{
							// No dialog is shown on a finishing activity; the event is then left
							// unconsumed.
							if(!isFinishing())
							{
								longPressDialog = new StatisticsDialog(NmeaMonitorActivity.this, R.style.customnotitledialogtheme);
								try
								{
									longPressDialog.show();
								}
								catch(Exception e)
								{
									logError(className + ".onCreate$setOnTouchListener$onTouch - Exception: " + e);
								}
								return true;
							}
							else
							{
								return false;
							}
						}
						return true;
					}
					return false;
				}
			});
		}
		wifiIcon = (ImageView)findViewById(R.id.wifiicon);
		gpsIcon = (ImageView)findViewById(R.id.gpsicon);
		simIcon = (ImageView)findViewById(R.id.simicon);
		recIcon = (ImageView)findViewById(R.id.recicon);
		smsIcon = (ImageView)findViewById(R.id.smsicon);
		anchorAlarmIcon = (ImageView)findViewById(R.id.anchoralarmicon);
		dangerousAisAlarmIcon = (ImageView)findViewById(R.id.dangerousaisalarmicon);
		receivedSentencesLabel = (TextView)findViewById(R.id.receivedsentenceslabel);
		receivedSentences = (TextView)findViewById(R.id.receivedsentences);
		decodedSentencesLabel = (TextView)findViewById(R.id.decodedsentenceslabel);
		decodedSentences = (TextView)findViewById(R.id.decodedsentences);
		crcErrorsLabel = (TextView)findViewById(R.id.CRCerrorslabel);
		crcErrors = (TextView)findViewById(R.id.CRCerrors);
		perSecondLabel = (TextView)findViewById(R.id.persecondlabel);
		perSecond = (TextView)findViewById(R.id.persecond);
		// Reset to 0 first, so a platform without the status_bar_height resource (getIdentifier
		// returns 0) leaves the height at 0.
		Settings2.statusBarHeightPx = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0)
		{
			Settings2.statusBarHeightPx = getResources().getDimensionPixelSize(resourceId);
		}
		View viewContent = (View)getWindow().findViewById(android.R.id.content);
		int contentViewTop = viewContent.getTop();
		// When subtracting the status bar height gives a negative offset, e.g. top 0 and bar 63 px
		// gives -63, the raw content top is used.
		Settings2.contentTopOffset = contentViewTop - Settings2.statusBarHeightPx;
		if(Settings2.contentTopOffset < 0)
		{
			Settings2.contentTopOffset = contentViewTop;
		}
		TypedValue tv = new TypedValue();
		// actionBarHeight is written only when the theme resolves actionBarSize.
		if(getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			Settings2.actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		// Runs after the status bar, content offset and action bar values have been stored in
		// Settings2.
		ScreenLayout.setupMainLayout(this);
		// When the service is stopped, readPermit is cleared so the ProgressThread waits until a
		// new one appears before taking it.
		if(Settings2.isServiceRunning(SailDataUpdaterServiceNmea.class.getName(), getApplicationContext()) == false)
		{
			// Service is not running.
			Settings2.readPermit = null;
			serviceNotRunning = true;
			logMessage(className + ".onCreate - Service net.syredor.services.SailDataUpdaterServiceNmea is NOT running");
		}
		else
		{
			serviceNotRunning = false;
			logMessage(className + ".onCreate - Service net.syredor.services.SailDataUpdaterServiceNmea is running");
		}
		ReleaseNotes releaseNotes = new ReleaseNotes(this);
		if(releaseNotes.isFirstRun())
		{
			releaseNotes.getLogDialog().show();
		}
		// Start update service.
		sailDataServiceIntent = new Intent(this, SailDataUpdaterServiceNmea.class);
		startService(sailDataServiceIntent);
	}
	public void onStart()
	{
		super.onStart();
		activityContext = this;
		logMessage(className + ".onStart - Start activity");
	}
	public void onRestart()
	{
		super.onRestart();
		logMessage(className + ".onRestart - Restart activity");
	}
	public void onResume()
	{
		super.onResume();
		logMessage(className + ".onResume - Resume activity");
		// Same permissions as onCreate asks for, with SEND_SMS only when SMS is available; any one
		// missing skips the whole resume work, so no thread is started.
		boolean allPermissions = true;
		if(Build.VERSION.SDK_INT >= 23)
		{
			// Support for a newer versions of Android.
			if(Settings2.smsAvailable)
			{
				if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
			}
			else
			{
				if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
			}
		}
		if(allPermissions)
		{
			Settings2.currentActivityClass = getClass();
			bIsActive = true;
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String tmpLanguage = sharedPref.getString("language_selection", "def");
			// A language changed elsewhere, for instance in preferences, restarts the activity so
			// the new locale is used when the layout is built.
			if(!tmpLanguage.equals(language))
			{
				Intent i = getIntent();
				finish();
				startActivity(i);
			}
			language = sharedPref.getString("language_selection", "def");
			if(!language.equals("def"))
			{
				Locale locale = new Locale(language);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			}
			// After returning from another activity settingsPending is already false, so text
			// sizes and the screen-on flag are applied here instead of by the handler.
			if(!settingsPending)
			{
				Settings2.loadTextSizes(getApplicationContext());
				ScreenLayout.applyMainTextSizes(this, Settings2.sailLabelTextSize, Settings2.sailDataTextSize,
					Settings2.sailUnitTextSize, Settings2.statisticsLabelTextSize, Settings2.statisticsDataTextSize, false);
				Settings2.saveTextSizes(getApplicationContext());
				if(Settings2.screenOnEnabled)
				{
					getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else
				{
					getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
			// Called with false here and with true in onStop, when the monitor goes to the
			// background.
			Notifications.updateForegroundNotification(getApplicationContext(), false);
			progressThread = new ProgressThread(progressHandler);
			progressThread.setState(progressThread.runningState);
			progressThread.setName("Progress Thread");
			progressThread.start();
			isResumed = true;
			// Opens preferences with request code 1111; the result comes back through
			// onActivityResult.
			if(Settings2.preferencesPending)
			{
				startActivityForResult(new Intent(this, PreferencesActivity.class), 1111);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Every code is handled alike: a grant restarts the activity through its own intent so
		// onCreate asks for the next missing permission, and a denial or cancelled request (empty
		// results) finishes the activity.
		switch(requestCode)
		{
			case SEND_SMS_REQ_CODE:
			{
				// If request is cancelled, the result arrays are empty.
				if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					Intent i = getIntent();
					finish();
					startActivity(i);
				}
				else
				{
					finish();
				}
			}
			break;
			case READ_PHONE_STATE_REQ_CODE:
			{
				// If request is cancelled, the result arrays are empty.
				if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					Intent i = getIntent();
					finish();
					startActivity(i);
				}
				else
				{
					finish();
				}
			}
			break;
			case ACCESS_FINE_LOCATION_REQ_CODE:
			{
				// If request is cancelled, the result arrays are empty.
				if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					Intent i = getIntent();
					finish();
					startActivity(i);
				}
				else
				{
					finish();
				}
			}
			break;
			case WRITE_EXTERNAL_STORAGE_REQ_CODE:
			{
				// If request is cancelled, the result arrays are empty.
				if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					Intent i = getIntent();
					finish();
					startActivity(i);
				}
				else
				{
					finish();
				}
			}
			break;
			case GET_ACCOUNTS_REQ_CODE:
			{
				// If request is cancelled, the result arrays are empty.
				if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					Intent i = getIntent();
					finish();
					startActivity(i);
				}
				else
				{
					finish();
				}
			}
			break;
			default:
		}
	}
	public void onPause()
	{
		super.onPause();
		logMessage(className + ".onPause - Pause activity");
		boolean allPermissions = true;
		if(Build.VERSION.SDK_INT >= 23)
		{
			// Support for a newer versions of Android.
			if(Settings2.smsAvailable)
			{
				if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
			}
			else
			{
				if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
			}
		}
		// Same gate as onResume, which is where progressThread is created, so it is set when this
		// branch runs.
		if(allPermissions)
		{
			if(longPressDialog != null)
			{
				if(longPressDialog.isShowing())
				{
					longPressDialog.dismiss();
				}
			}
			// The thread leaves its loop after the current 200 ms sleep and posts nothing more.
			progressThread.setState(progressThread.stoppedState);
		}
	}
	public void onStop()
	{
		super.onStop();
		logMessage(className + ".onStop - Stop activity");
		boolean allPermissions = true;
		if(Build.VERSION.SDK_INT >= 23)
		{
			// Support for a newer versions of Android.
			if(Settings2.smsAvailable)
			{
				if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
			}
			else
			{
				if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
				else if(checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
				{
					allPermissions = false;
				}
			}
		}
		if(allPermissions)
		{
			// The notification is raised only when the monitor itself goes to the background, not
			// when leaving for the chart or preferences screens, or on exit.
			if(bIsActive)
			{
				if(!Settings2.preferencesPending)
				{
					// The user is not going to some other activity.
					Notifications.updateForegroundNotification(getApplicationContext(), true);
				}
			}
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		logMessage(className + ".onDestroy - Destroy activity");
	}
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		// Back opens the exit confirmation instead of closing the activity, so the service is
		// stopped only by choice.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menunmeamonitoractivity, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent i;
		switch (item.getItemId())
		{
		case R.id.chart:
			// Chart list state is reset before the chart activity opens; its result returns
			// through onActivityResult with request code 1111.
			ChartExpandableListAdapter.resetState(false);
			i = new Intent(this, AisNmeaActivity.class);
			startActivityForResult(i, 1111);
			// Main display no longer active. This prevents the status bar notification
			// from being displayed when another activity is opened.
			bIsActive = false;
			return true;
		// Tracks is consumed without doing anything.
		case R.id.tracks:
			return true;
		case R.id.mob:
			Waypoint.showMobDialog(activityContext);
			return true;
		case R.id.preferences:
			i = new Intent(this, PreferencesActivity.class);
			startActivityForResult(i, 1111);
			// Main display no longer active. This prevents the status bar notification
			// from being displayed when another activity is opened.
			bIsActive = false;
			return true;
		case R.id.help:
			File file = new File(Settings2.helpPdfPath);
			if(file.exists())
			{
				// The file is shared through the FileProvider with authority packageName +
				// ".provider", and read access goes to the viewer through
				// FLAG_GRANT_READ_URI_PERMISSION.
				Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				PackageManager packageManager = this.getPackageManager();
				// Checks that some app can open a PDF before starting, so a device with no viewer
				// gets a toast instead of an ActivityNotFoundException.
				List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
				if(list.size() > 0)
				{
					startActivity(intent);
				}
				else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_pdf_app_found), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_help_file_found), Toast.LENGTH_SHORT).show();
			}
			return true;
		case R.id.changelog:
			ReleaseNotes releaseNotes = new ReleaseNotes(this);
			releaseNotes.getFullLogDialog().show();
			return true;
		case R.id.exit:
			showExitDialog();
			return true;
		default:
			// Unknown items are also reported as handled.
			return true;
		}
	}
	/**
	 * Not cancelable, so the user must choose. Accepting clears disclaimerPending, so the handler
	 * does not offer the dialog again. Ending stops the service and finishes. currentContext must
	 * be an Activity for the inflater cast.
	 */
	private void showDisclaimerDialog(Context currentContext)
	{
		// UI alert dialogs MUST BE TRIGGERED ONLY BY THE UI thread!!!
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentContext);
		// The inflater comes from the activity so the disclaimer layout picks up its theme.
		LayoutInflater inflater = ((Activity)currentContext).getLayoutInflater();
		// The two branches differ only in the layout inflated: SMS-capable devices get
		// disclaimer_main, others disclaimernosms_main.
		if(Settings2.smsAvailable)
		{
			alertDialogBuilder.setView(inflater.inflate(R.layout.disclaimer_main, null)).setPositiveButton(
				getResources().getString(R.string.disclaimer_dialog_ok),
				new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Disclaimer accepted - mark this.
					Settings2.disclaimerPending = false;
				}
			}).setNegativeButton(getResources().getString(R.string.disclaimer_dialog_end), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Ending from the disclaimer stops the service, clears notifications and
					// finishes like the exit dialog, but leaves the chart bitmap alone.
					bIsActive = false;
					stopService(sailDataServiceIntent);
					Notifications.cancelAllNotifications(getApplicationContext());
					NmeaMonitorActivity.this.finish();
				}
			});
		}
		else
		{
			alertDialogBuilder.setView(inflater.inflate(R.layout.disclaimernosms_main, null)).setPositiveButton(
				getResources().getString(R.string.disclaimer_dialog_ok),
				new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Disclaimer accepted - mark this.
					Settings2.disclaimerPending = false;
				}
			}).setNegativeButton(getResources().getString(R.string.disclaimer_dialog_end), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					bIsActive = false;
					stopService(sailDataServiceIntent);
					Notifications.cancelAllNotifications(getApplicationContext());
					NmeaMonitorActivity.this.finish();
				}
			});
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCancelable(false);
		// A failure to show goes to logError, which discards it, so the disclaimer stays pending
		// and is offered again on the next resume.
		try
		{
			alertDialog.show();
		}
		catch(Exception e)
		{
			logError(className + "$Handler.showDisclaimerDialog - Exception: " + e);
		}
	}
	/**
	 * Every error path in this class, including failed dialog shows and semaphore errors, goes
	 * through here, so none of them are reported.
	 */
	private void logError(String s)
	{
		// Intentionally empty: logging is disabled.
	}
	private void logMessage(String s)
	{
		// Intentionally empty: logging is disabled.
	}
}
