/*
 * Builds the SMS texts that report the vessel's navigation, switch and tank status, sends them to
 * the number stored in Settings2, and shows the dialogs that turn messaging on or off or send a
 * test message. The constructor stores a Service in a static field, and buildStatusMessage,
 * sendSms and the dialog callbacks use it for resources, pending intents, receiver registration
 * and notifications, so an instance must be created before they run. sendSms puts together an
 * alarm-specific prefix, the output of buildStatusMessage and a time stamp. It then sends either
 * that text or, when debugFlag is set, the packed report from buildDataMessage. Send and delivery
 * results come back through two broadcast receivers that write to the SMS log file opened by
 * openSmsLogFile. The two stored dialogs are checked and created under Settings2.writePermit, so a
 * second copy is not built while one is still showing.
 */
package net.syredor.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.io.FileWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.syredor.adapters.GeoPosition;
import net.syredor.adapters.Notifications;
import net.syredor.adapters.NavigationState;
import net.syredor.adapters.PackedReport;
import net.syredor.adapters.UnitConverter;
import net.syredor.activities.R;

/**
 * Class that builds and sends the SMS messages<br />
 * Alarm messages are sent when an alarm is detected<br />
 */

public class SmsData
{
	/**
	 * Service stored by the constructor and read by the static methods; it stays null until a
	 * SmsData has been constructed, and each new construction replaces it.
	 */
	static Service s;
	/**
	 * Last enable/disable dialog built by showSmsDialog, kept only to tell whether it is still
	 * showing.
	 */
	private static AlertDialog smsDialog;
	/**
	 * Last test-SMS dialog built by showSendTestSmsDialog, kept only to tell whether it is still
	 * showing.
	 */
	private static AlertDialog testSmsDialog;
	/**
	 * sendSms compares this with s, so the result receivers are registered once for each distinct
	 * service instead of on every send.
	 */
	private static Context receiverContext; // service the SMS result receivers are registered on
	
	/**
	 * Append-mode writer shared by openSmsLogFile and writeSmsLog; if it is null, the write in
	 * writeSmsLog throws and the exception is caught there.
	 */
	static FileWriter logWriter; // file object for SMS log file
	
	/**
	 * Each construction replaces the shared service and reopens the log file, so the most recent
	 * service is the one used from then on.
	 */
	public SmsData(Service service)
	{
		s = service;
		// Open the SMS log file
		openSmsLogFile();
	}

	/**
	 * Each section is added only when its freshness flag is true. A stale section adds its label
	 * to NotAvn instead, and the collected labels end up on one trailing "not available" line. For
	 * example, with only position and wind fresh, the text is the latitude, longitude and wind
	 * lines followed by the SOG, COG, depth, speed, heading and anchor labels, joined by commas,
	 * then the not-available word.
	 */
	public static String buildStatusMessage()
	{
		String lm;  	// latitude "
		String ln;  	// longitude "
		String co;		// course over ground "
		String so;  	// speed over ground "
		String wd;		// wind "
		String sp;		// maximum speed "
		String ti;		// heading "
		String avd;		// anchor alarm distance "
		Double la;	// latitude double
		Double lo;	// longitude double
		String WtSd;
		String WtWd;
		String WtSp;
		String WtTi;
		String WtDp;
		String WtHs;
		String PhM;
		String TankM;
		String SwitchM;
		String NotAvn; // Not available messages
		Float[] cogsog;	// cog sog values
		String dp; 	// depth value
		
		String textMessage;  // message text built
		DecimalFormat df; // formatter
		// One decimal with thousands grouping, e.g. 1234.56 becomes "1,234.6"; the separators
		// follow the default locale.
		df = new DecimalFormat("#,##0.0");
		textMessage = "";
		// String literals:
		WtSd = s.getResources().getString(R.string.periodic_sms_depth);
		WtWd = s.getResources().getString(R.string.periodic_sms_wind);
		WtSp = s.getResources().getString(R.string.periodic_sms_speed);
		WtTi = s.getResources().getString(R.string.periodic_sms_heading);
		WtDp = s.getResources().getString(R.string.periodic_sms_anchor);
		WtHs = s.getResources().getString(R.string.periodic_sms_cog);
		PhM = s.getResources().getString(R.string.periodic_sms_sog);
		TankM = s.getResources().getString(R.string.periodic_sms_tank);
		SwitchM = s.getResources().getString(R.string.periodic_sms_switch);
		
		// Stays empty while every section is fresh, and the final line is then left out.
		NotAvn = "";
		// Position
		la = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE); 
		lo = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE);
		GeoPosition position = new GeoPosition(la, lo);
		// The flags are unboxed from Object values, so a null flag throws NullPointerException
		// here and ends the whole message build.
		if((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH))
		{
			lm = position.formatLatitudeCompact() + "\n";
			ln = position.formatLongitudeCompact() + "\n";
		}
		else
		{
			lm = "";
			ln = "";
			// This is the first label that can be collected, so it needs no leading comma.
			NotAvn = NotAvn + s.getResources().getString(R.string.periodic_sms_position);
		}
		// Course and speed over ground
		if((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_COG_FRESH))
		{
			// Index 0 is rounded to whole degrees for the course line (123.6 gives "124"), and
			// index 1 goes through convertSpeed for the speed line.
			cogsog = NavigationData.navSource.getHeadingSpeed();
			so = PhM + ": " + df.format(UnitConverter.convertSpeed(cogsog[1]));
			so = so + " " + UnitConverter.getSpeedUnitLabel() + "\n";
			co = Integer.toString(Math.round(cogsog[0].floatValue()));
			co = WtHs + ": " + co + " " + s.getResources().getString(R.string.periodic_sms_degree) + "\n";				
		}
		else
		{
			so = "";
			co = "";
			// A separator is added only when something has already been collected, so the stale
			// labels come out as "A, B, C" with no leading comma.
			if(NotAvn.length() > 1)
				NotAvn = NotAvn + ", ";
			NotAvn = NotAvn + PhM + ", " + WtHs;
		}
		// Depth
		if((Boolean) NavigationData.getValue(-15))
		{
			dp = df.format(UnitConverter.getDepthValue(0));
			dp = WtSd + ": " + dp + " " + UnitConverter.getDepthUnitLabel() + "\n";
		}
		else
		{
			dp = "";	
			if(NotAvn.length() > 1)
				NotAvn = NotAvn + ", ";
			NotAvn = NotAvn + WtSd;
		}
		// Wind
		if((Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyGwFresh))
		{
			wd = df.format(UnitConverter.getSpeedValue(5)); 		
			wd = WtWd + ": " + wd + " " + UnitConverter.getWindSpeedUnitLabel();
			// Speed and angle share one line joined by " -- ", e.g. "<wind label>: 12.3 <unit> --
			// 45 <degree label>".
			wd = wd + " -- " + ((Integer) NavigationData.windPanel.getValue(NavigationData.windPanel.keyGwAngle)).toString();
			wd = wd + " " + s.getResources().getString(R.string.periodic_sms_degree) + "\n";
		}
		else 
		{
			wd = "";
			if(NotAvn.length() > 1)
				NotAvn = NotAvn + ", ";
			NotAvn = NotAvn + WtWd;
		}
		// Maximum speed
		if((Boolean) NavigationData.getValue(-19))
		{
			sp = df.format(UnitConverter.getConvertedWaterSpeed());
			sp = WtSp + ": " + sp + " " + UnitConverter.getSpeedUnitLabel() + "\n";
		}
		else
		{
			sp = "";
			if(NotAvn.length() > 1)
				NotAvn = NotAvn + ", ";
			NotAvn = NotAvn + WtSp;
		}
		// Heading
		if((Boolean) NavigationData.getValue(-17)) 
		{
			ti = Integer.toString(Math
					.round(((Float) NavigationData.getValue(1)).floatValue()));
			ti = WtTi + ": " + ti + " " + s.getResources().getString(R.string.periodic_sms_degree) + "\n";
		}
		else 
		{
			ti = "";
			if(NotAvn.length() > 1)
				NotAvn = NotAvn + ", ";
			NotAvn = NotAvn + WtTi;
		}
		// Anchor alarm
		if((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_NAV_VALID)) 
		{
			// The value read here is passed through convertDepth and labelled with the depth unit,
			// the same as the depth section.
			avd = df.format(UnitConverter.convertDepth((Double) NavigationData.navSource
							.getValue(9)));
			avd = WtDp + ": " + avd + " " + UnitConverter.getDepthUnitLabel() + "\n";
		}
		else 
		{
			avd = "";
			if(NotAvn.length() > 1)
				NotAvn = NotAvn + ", ";
			NotAvn = NotAvn + WtDp;
		}
		// Switches
		if(Settings2.switchPeriodicMessages == true)
		{
			// Adds the header colon to the loaded label; this is why the label is loaded again
			// further down.
			SwitchM = SwitchM + ":\n";
			boolean x = false;
			for(int b = 0;b < 4;b++)
			{
				if(SwitchBank.banks[b].getActive() == true)
				{
					for(int ch = 0;ch < 28;ch++)
					{
						if(SwitchBank.banks[b].getChannel(ch).enabled == true)
						{
							x = true;
							String alarmInfo = "";
							// Channels with repeat set get " (*)" after their state; the no-data
							// case leaves the marker out.
							if(SwitchBank.banks[b].getChannel(ch).repeat == true) 
							{
								alarmInfo = " (*)";
							}
							// The text in parentheses is the switch-off string when vibrate is
							// true and the switch-on string when it is false.
							String triggerState = s.getResources()
									.getString(R.string.switchoff_alarm_notification_info);
							if(SwitchBank.banks[b].getChannel(ch).vibrate == false) 
							{
								triggerState = s.getResources()
											.getString(R.string.switchon_alarm_notification_info);
							}
							// State 0 prints the off text and state 1 the on text; any other value
							// prints the no-data text.
							switch(SwitchBank.banks[b].getChannel(ch).state)
							{
								case 0:
									SwitchM = SwitchM
											+ SwitchBank.banks[b].getChannel(ch).label.trim()
											+ " (" + triggerState + "): "
											+ s.getResources().getString(R.string.switchoff_alarm_notification_info)
											+ alarmInfo;
									break;
								case 1:
									SwitchM = SwitchM 
											+ SwitchBank.banks[b].getChannel(ch).label.trim() 
											+ " (" + triggerState + "): " 
											+ s.getResources().getString(R.string.switchon_alarm_notification_info) 
											+ alarmInfo; 
									break;
								default:
									SwitchM = SwitchM 
											+ SwitchBank.banks[b].getChannel(ch).label.trim() 
											+ " (" + triggerState + "): " 
											+ s.getResources().getString(R.string.switchnodata_alarm_notification_info); 
									break;
							}
							SwitchM = SwitchM + "\n";
						}
					}
				}
			}
			// If no channel was enabled, the whole section becomes one more entry in NotAvn.
			if(x == false)
			{
				// Loaded again because SwitchM now holds the header and any partial text.
				SwitchM = s.getResources().getString(R.string.periodic_sms_switch);
				if(NotAvn.length() > 1)
					NotAvn = NotAvn + ", ";
				NotAvn = NotAvn + SwitchM;
				SwitchM = "";
			}
		}
		else SwitchM = "";
		// Tanks
		boolean y = false;
		DecimalFormat df1 = new DecimalFormat("0.0");
		if(Settings2.tankPeriodicMessages == true)
		{
			TankM = TankM + ":\n";
			for(int t = 0;t < 8;t++)
			{
				if(TankBank.tanks[t].getActive() == true)
				{
					y = true;
					// A level is printed only when the tank is heard and the level lies within 0
					// to 100; otherwise the tank is listed as not available. The "0.0" pattern
					// gives one decimal, e.g. 72.46 becomes "72.5 %".
					if(TankBank.tanks[t].getHeard() == true 
							&& TankBank.tanks[t].getLevel() <= 100 
							&& TankBank.tanks[t].getLevel() >= 0)
					{
						String n = "";
						// The " (*)" marker is added when getSensorOk returns true.
						if(TankBank.tanks[t].getSensorOk() == true)
						{
							n = " (*)";
						}
						TankM = TankM + TankBank.tanks[t].getName().trim() + ": " + 
								df1.format(TankBank.tanks[t].getLevel()).toString() + " %" + n + "\n";
					}
					else 
					{
						TankM = TankM + TankBank.tanks[t].getName().trim() + ": " + 
								s.getResources().getString(R.string.periodic_sms_not_available) + "\n";
					}
				} 
			}
			if(y == false) 
			{
				// Loaded again for the same reason as the switch label: TankM already holds the
				// header.
				TankM = s.getResources().getString(R.string.periodic_sms_tank);
				if(NotAvn.length() > 1)
					NotAvn = NotAvn + ", ";
				NotAvn = NotAvn + TankM;
				TankM = "";
			}
		}
		else TankM = "";
		// The not-available word is added once, after all the labels.
		if(NotAvn.length() > 1)
		{
			NotAvn = NotAvn + " " + s.getResources().getString(R.string.periodic_sms_not_available);
		}
		else NotAvn = "";
			// The sections are joined in a fixed order, and every stale section adds an empty
			// string.
			textMessage = textMessage 
							+ lm 
							+ ln 
							+ so
							+ co
							+ dp
							+ wd
							+ sp
							+ ti
							+ avd
							+ SwitchM
							+ TankM
							+ NotAvn;
			return textMessage;		
	}

	/**
	 * Shows a dialog that asks to send a test SMS message<br />
	 * 
	 * @param context
	 */
	public static void showSendTestSmsDialog(Context context) {
		// When SMS is available, the Yes button sends a test message and No closes the dialog.
		// Otherwise an information dialog with a single button is shown.
		AlertDialog.Builder builder;
		if (Settings2.smsAvailable) 
		{
			builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getResources()
					.getString(R.string.sms_sendtestsms_dialog_message));
			builder.setCancelable(false)
					.setPositiveButton(
							context.getResources().getString(
									R.string.sms_sendtestsms_dialog_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									// Type 15 passes the messagesOk gate in sendSms and takes the
									// test string instead of the alarm text, so the null text is
									// never used.
									sendSms(15, null);
								}
							})
					.setNegativeButton(
							context.getResources().getString(
									R.string.sms_sendtestsms_dialog_no),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
		} 
		else 
		{
			builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getResources()
					.getString(R.string.smsnosms_alert_dialog_on_message));
			builder.setCancelable(false)
					.setPositiveButton(
							context.getResources().getString(
									R.string.smsnophonenumber_alert_dialog_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
		}
		// Write permit (threads synchronization)
		try
		{
			// The permit is held around the check-and-create below; an InterruptedException is
			// ignored and the code goes on.
			Settings2.writePermit.acquire();		
		}
		catch(InterruptedException e)
		{
		}	
		// While an earlier test dialog is still showing, the builder prepared above is dropped and
		// no new dialog appears.
		if (testSmsDialog == null || testSmsDialog.isShowing() == false) 
		{
			testSmsDialog = builder.create();
			try 
			{
				// An exception from show is caught and passed to logError, and the permit is still
				// released afterwards.
				testSmsDialog.show();
			} 
			catch (Exception e) 
			{
				logError("SmsData.showSendTestSMSDialog - Exception: " + e);
			}
		}
		Settings2.writePermit.release();			
	}

	/**
	 * Shows a dialog to warn the use that no phone number was set in the
	 * settings that a CheckBoxPreference is represented by the parameter
	 * preference.<br />
	 * 
	 * @param context
	 * @param preference
	 */
	public static void showNoPhoneNumberDialog(Context context,
			CheckBoxPreference preference) {
		// Jump the warning if it is not necessary
		if (preference != null && preference.isChecked() == false)
		{
			// With no preference given, the warning is always shown. A preference that is
			// unchecked skips it.
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(
				R.string.smsnophonenumber_alert_dialog_message));
		builder.setCancelable(false)
				.setPositiveButton(
						context.getResources().getString(
								R.string.smsnophonenumber_alert_dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// Close the warning
								if (preference != null)
								{
									// Acknowledging the warning also unchecks the preference that
									// triggered it.
									preference.setChecked(false);
								}
								dialog.cancel();
							}
						});
			// No reference is kept and writePermit is not taken here, so each call builds and
			// shows a new dialog.
			AlertDialog inDialog = builder.create();
			try 
			{
				inDialog.show();
			} 
			catch (Exception e) 
			{
				logError("SmsData.showNoPhoneNumberDialog - Exception: " + e);
			}
	}
	
	/**
	 * Does nothing unless messagesOk is true or alarmType is 15. The text is the alarm prefix,
	 * then the status message, then the time. It is sent only when a phone number is set and the
	 * message limit has not been reached. alarmType is unboxed, so it must not be null.
	 */
	public static void sendSms(Integer alarmType, String text)
	{
		// Send the SMS
		SmsManager smsManager = SmsManager.getDefault();
		// Starts empty, so type 14 and any type not listed below add no prefix before the status
		// text.
		String message = new String();
		
		if (Settings2.messagesOk || alarmType == 15)	
		{
			// Declaration and initialization of the SMS intent receiver
			String SENT = "SMS_SENT";
			String DELIVERED = "SMS_DELIVERED";
			// Request code 0 and identical actions give every call the same pending intents. The
			// receivers below are registered once per service.
			PendingIntent sentPI = PendingIntent.getBroadcast(s, 0, new Intent(
							SENT), 0);
			PendingIntent deliveredPI = 
					PendingIntent.getBroadcast(s, 0, new Intent(DELIVERED), 0);

			// Registers the SMS intent receivers
			if (receiverContext != s)
			{
			// Because every pending intent is the same, this one receiver gets every part's sent
			// result. A message split into three parts writes three result lines to the log.
			s.registerReceiver(new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context arg0, Intent arg1) 
				{
					// RESULT_OK is logged as sent, and any other code goes to the inner switch. A
					// code that the inner switch does not list writes nothing.
					switch (getResultCode()) 
					{
						case Activity.RESULT_OK: 
							logInfo("SmsData.onReceive - SMS sent");
							writeSmsLog(" - "
									+ s.getResources().getString(
											R.string.sms_sent_result_ok));
							break;
						default:
							switch (getResultCode()) 
							{
								case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
										 logInfo("SmsData.onReceive - " 
												 + "Error sending SMS: Generic failure");
										 writeSmsLog(" - "
												+ s.getResources().getString(
												R.string.sms_sent_result_error_generic_failure));
										 break;
								case SmsManager.RESULT_ERROR_RADIO_OFF:
										 logInfo("SmsData.onReceive - " 
										         + "Error sending SMS: Radio off");
										 writeSmsLog(" - "
												+ s.getResources().getString(
														R.string.sms_sent_result_error_radio_off));
								break;
								case SmsManager.RESULT_ERROR_NO_SERVICE:
									 logInfo("SmsData.onReceive - " 
											 + "Error sending SMS: No service");
									 writeSmsLog(" - "
													 + s.getResources().getString(
													R.string.sms_sent_result_error_no_service));
									 break;
								case SmsManager.RESULT_ERROR_NULL_PDU:
									 logInfo("SmsData.onReceive - " 
											 + "Error sending SMS: Null PDU");
									 writeSmsLog(" - "
															 + s.getResources().getString(
											R.string.sms_sent_result_error_null_PDU));
									 break;										
							}
							break;
					}
				}
			}, new IntentFilter(SENT));

			s.registerReceiver(new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context arg0, Intent arg1) 
				{
					// Only RESULT_OK and RESULT_CANCELED are logged; any other delivery code is
					// ignored.
					switch (getResultCode()) 
					{
						case Activity.RESULT_OK:
							logInfo("SmsData.onReceive - SMS delivered");
							writeSmsLog(" - "
									+ s.getResources().getString(R.string.sms_delivery_result_ok));
							break;
						case Activity.RESULT_CANCELED:
							logInfo("SmsData.onReceive - SMS not delivered");
							writeSmsLog(" - "
									+ s.getResources().getString(R.string.sms_delivery_result_canceled));
							break;
					}
				}
			}, new IntentFilter(DELIVERED));
			// Set inside the branch, so later calls with the same service skip registration.
			receiverContext = s;
			}

			// Select the alarm notification
			switch (alarmType) 
			{
			  // Each alarm prefix has the form " - <alarm string>\n<text>\n\n". For example, type
			  // 13 with text "Distance 52 m" gives " - <anchor string>\nDistance 52 m\n\n". A null
			  // text appears as the word "null".
			  case 9:  message = message + " - "
					  + s.getResources().getString(
							  R.string.shallow_water_alarm_notification_message)
							  + "\n" + text + "\n\n";
					  break;
			  case 10: message = message + " - "
					  + s.getResources().getString(
							  R.string.deep_water_alarm_notification_message)
							  + "\n" + text + "\n\n";
					  break;
			  case 13: message = message + " - "
					  + s.getResources().getString(
							  R.string.anchor_alarm_notification_message)
							  + "\n" + text + "\n\n";
					  break;
			  case 400: message = message + " - "
					  + s.getResources().getString(
							  R.string.switchon_alarm_notification_message)
							  + "\n" + text + "\n\n";
					  break;
			  case 600: message = message + " - "
					  + s.getResources().getString(
							  R.string.switchoff_alarm_notification_message)
							  + "\n" + text + "\n\n";
					  break;
			  case 2: message = message + " - "
					  + s.getResources().getString(
							  R.string.dangerous_target_alarm_notification_message)
							  + "\n" + text + "\n\n";
					  break;
			  case 3: message = message + " - "
					  + s.getResources().getString(
							  R.string.dangerous_target_cpa_alarm_notification_message)
							  + "\n" + text + "\n\n";
					  break;
			  // The test message ignores text and uses only the test string plus a newline.
			  case 15:
				  message = message + s.getResources().getString(
						  R.string.test_sms_message) + "\n";
				  break;
			  // Types 5 to 8 and 800 fall through to the same lost-data prefix.
			  case 5:
			  case 6:
			  case 7:
			  case 8:
			  case 800: message = message + " - "
					  + s.getResources().getString(
							  R.string.lost_data_alarm_notification_message)
							  + "\n" + text + "\n\n";
					  break;
			  case 14:
				  break;
			}
			// Get current time and date
			DateFormat formatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			Date date = new Date();
			String dateString = formatter.format(date).toString();
			// Build the part of the message from the navigation data
			message = message + 
					  buildStatusMessage() + 
					  "\n(" + dateString + ")";
			try 
     		{
     			// A blank or whitespace-only number sends and logs nothing. A null number throws
     			// here, and the catch below shows a toast.
     			if(Settings2.messagesNumber.trim().length() > 0)
				{
     				// When messageNumberSet is true, selectedIndex counts the messages sent. Once
     				// it reaches maxMessageNumber (for example index 10 with a maximum of 10), the
     				// text becomes the limit warning, which is shown as a toast and logged, and
     				// nothing is sent.
     				if (Settings2.messageNumberSet == true
     						&& (!(Settings2.selectedIndex.intValue()
     								< Settings2.maxMessageNumber.intValue()))) 
     				{
     					message =
     							s.getResources().getString(R.string.max_message_number_reached_message);
     					Toast toast = Toast
     							.makeText(s.getApplicationContext(),
     									message, Toast.LENGTH_LONG);
     					toast.show();
     				} 
     				else {
     					// Send the SMS if it is not enabled the data communication
     					if(Settings2.debugFlag == false)
     					{
							// Divide the message text into parts
							ArrayList<String> parts = smsManager.divideMessage(message);
							// divideMessage splits the text into SMS-sized parts. One sent intent
							// and one delivery intent are added per part, because
							// sendMultipartTextMessage takes lists that match the parts. Every
							// entry is the same shared PendingIntent.
							ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
							ArrayList<PendingIntent> deliveryPendingIntents = new ArrayList<PendingIntent>();
							for (String part : parts) 
							{
								sentPendingIntents.add(sentPI);
								deliveryPendingIntents.add(deliveredPI);
							}
	
							// Send the messages
							Toast toast1 = Toast
									.makeText(s.getApplicationContext(),
											"SMS (" + Settings2.messagesNumber + "): "
													+ "\n\n" + message, Toast.LENGTH_LONG);
							// The toast shows the number and the full text before the send.
							toast1.show();
							// A null service-centre address leaves the choice of centre to the
							// platform.
							smsManager.sendMultipartTextMessage(
									Settings2.messagesNumber, null, parts,
									sentPendingIntents, deliveryPendingIntents);
							// The counter goes up once per call, whatever the number of parts, and
							// only when the send call returns without throwing. A failure reported
							// later to the receiver still counts.
							if (Settings2.messageNumberSet == true) {
								Settings2.selectedIndex = Settings2.selectedIndex + 1;
							}
					    } 
     					else 
     					{
     						// Counts the parts of the packed report so the log line can record it.
     						int n = 0;
     						// Send the data to the remote receiver
							// Add the status of every panel enabled
     						String dataMessage = buildDataMessage();
							// Divide the message text into parts
							ArrayList<String> parts = smsManager.divideMessage(dataMessage);
							ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
							ArrayList<PendingIntent> deliveryPendingIntents = new ArrayList<PendingIntent>();
							for (String part : parts) 
							{
								n++;
								sentPendingIntents.add(sentPI);
								deliveryPendingIntents.add(deliveredPI);
							}
							Toast toast1 = Toast
									.makeText(s.getApplicationContext(),
											"SMS (" + Settings2.messagesNumber + "): "
													+ "\n\n" + dataMessage, Toast.LENGTH_LONG);
							toast1.show();
							// Send report to remote receiver
							smsManager.sendMultipartTextMessage(
									Settings2.messagesNumber, null, parts,
									sentPendingIntents, deliveryPendingIntents);
							// Write report info to log file
							writeSmsLog(message);
							// In this branch the full status text has just been logged. The log
							// then gets a second entry, " - <packed report>-<part count>", from
							// the write after the if; for example, a two-part report ends in "-2".
							message = " - " + dataMessage + "-" + n;
							if (Settings2.messageNumberSet == true) {
								Settings2.selectedIndex = Settings2.selectedIndex + 1;
							}
     					}
					} 
     				// Write message to log file
    				writeSmsLog(message);
     			} 
				else 
				{
					// Do nothing if no phone number is present
					logInfo("SMSData.generateSMS - phoneNumber length 0");
				}
			} 
			catch (Exception e) 
     		{
				// Warn the user if there is an impossible to send the SMS
				Toast toast = Toast
						.makeText(s.getApplicationContext(), "SMS Exception: sending a message",
								Toast.LENGTH_LONG);
				// Any exception in the try, including one from buildDataMessage or divideMessage,
				// lands here. If it is thrown before the increment, selectedIndex is left
				// unchanged and nothing is written to the log.
				toast.show();
				logError("SMSData.generateSMS - Exception - phoneNumber: " + Settings2.messagesNumber);
			}
		}
	}
	
	/**
	 * Creates a message to send to a remote receiver<br />
	 *  Each field contains a panel status information.<br />
	 *  
	 *  @return a String with the message
	 */
	public static String buildDataMessage() 
	{
		// Each freshness check guards the reads inside it, so fields of stale sources keep
		// whatever value NavigationState starts with. The report encodes the state as it is after
		// all the checks.
		NavigationState ns = new NavigationState();
		//----------------------------------------------------------------
		// Get data for the message to send
		//----------------------------------------------------------------
		if((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_GMT_FRESH))
		{
			ns.deadline = (Long) NavigationData.navSource.getValue(NavigationData.navSource.KEY_GMT_TIME);
		}
		if((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH))
		{
			ns.lastLatitude = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE);
			ns.lastLongitude = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE);
		}
		if((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_COG_FRESH))
		{
			// The same two-element array as in buildStatusMessage: element 0 goes into maxHeading
			// and element 1 into offset.
			Float[] hs = NavigationData.navSource.getHeadingSpeed();
			ns.maxHeading = hs[0];
			ns.offset = hs[1];
		}
		if((Boolean) NavigationData.getValue(-17))
		{
			ns.maxCourse = (Float) NavigationData.getValue(1);
		}
		if((Boolean) NavigationData.getValue(-19))
		{
			ns.minHeading = (Float) NavigationData.getValue(3);
		}
		if((Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyAwFresh))
		{
			// Wind speeds are stored as Double and narrowed to float; angles are stored as
			// Integer.
			ns.minCourse = ((Double) NavigationData.windPanel.getValue(NavigationData.windPanel.keyAwSpeed)).floatValue();
			ns.maxSpeed = (Integer) NavigationData.windPanel.getValue(NavigationData.windPanel.keyAwAngle);
		}
		if((Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyTwFresh))
		{
			ns.minSpeed = ((Double) NavigationData.windPanel.getValue(NavigationData.windPanel.keyTwSpeed)).floatValue();
			ns.maxWind = (Integer) NavigationData.windPanel.getValue(NavigationData.windPanel.keyTwAngle);
		}
		if((Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyGwFresh))
		{
			ns.minWind = ((Double) NavigationData.windPanel.getValue(NavigationData.windPanel.keyGwSpeed)).floatValue();
			ns.maxDepth = (Integer) NavigationData.windPanel.getValue(NavigationData.windPanel.keyGwAngle);
		}
		if((Boolean) NavigationData.getValue(-15))
		{
			ns.minDepth = (Float) NavigationData.getValue(0);
		}
		if((Boolean) NavigationData.getValue(-20))
		{
			ns.sensitivity = (Float) NavigationData.getValue(2);
		}
		// The anchor alarm state is read but not added to the report
		((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_NAV_VALID)).booleanValue();
		//----------------------------------------------------------------
		// Build a navigation state record
		//----------------------------------------------------------------
		PackedReport report = new PackedReport(ns);
		// sendSms splits and sends this encoded text when debugFlag is set.
		return report.encodedText;
	}
	
	/**
	 * Shows the enable/disable messages dialog<br />
	 * Depending on the messagesOk value, the dialog shown exposes the option to enable
	 * or disable the messages functionality.<br />
	 * If messages are not available, a warning dialog is shown.<br />
	 * 
	 * @param context
	 * @param preference
	 */
	public static void showSmsDialog(Context context,
			CheckBoxPreference preference) {
		// Jump the dialog if it is not necessary
		if (preference != null && preference.isChecked() == false) 
		{
			// With no preference given, the dialog is always shown. An unchecked preference skips
			// it.
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The message text depends on messagesOk and smsAvailable, but the buttons below depend
		// only on smsAvailable.
		if (Settings2.messagesOk) 
		{
			// Dialog to disable messages
			builder.setMessage(context.getResources().getString(
					R.string.sms_alert_dialog_off_message));
		} 
		else 
		{
			// Dialog to enable messages
			if (Settings2.smsAvailable) 
			{
				// Dialog to enable messages normally
				builder.setMessage(context.getResources().getString(
						R.string.sms_alert_dialog_on_message));
			} 
			else 
			{
				// Dialog to warn that messages are not available
				builder.setMessage(context.getResources().getString(
						R.string.smsnosms_alert_dialog_on_message));
			}
		}
		// The buttons depend only on smsAvailable. With SMS available there are Yes and No
		// buttons; without it there is a single button that forces messaging off.
		if (Settings2.smsAvailable) 
		{
			builder.setCancelable(false)
					.setPositiveButton(
							context.getResources().getString(
									R.string.sms_alert_dialog_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									// Yes toggles messagesOk. Turning it off clears
									// smsDialogPending and cancels the notification, and turning
									// it on shows the notification.
									if (Settings2.messagesOk)
									{
										Settings2.messagesOk = false;
										Settings2.smsDialogPending = false;
										// Remove the messages notification
										Notifications.cancelSmsNotification(s);
									}
									else 
									{ // The flag isOn was false
										Settings2.messagesOk = true;
										// Launch the notification of messages activation
										Notifications.showSmsNotification(s);
									}
									// Save the selected enable/disable state
									Settings2.saveMessagesOk(context);
									// Both outcomes save the new state and then reload the message
									// preferences, in that order.
									Settings2.reloadMessagePreferences(context);
								}
							})
					.setNegativeButton(
							context.getResources().getString(
									R.string.sms_alert_dialog_no),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									// No leaves messagesOk unchanged. It unchecks a given
									// preference when messaging is off, and re-shows the
									// notification when no preference was given and messaging is
									// on.
									Settings2.smsDialogPending = false;
									if (preference != null
											&& Settings2.messagesOk == false)
									{
										preference.setChecked(false);
									}
									else if (preference == null
											&& Settings2.messagesOk == true) 
									{
										// Launch notification
										Notifications.showSmsNotification(s);
									}
									dialog.cancel();
								}
							});
		}
		else 
		{
			// Warning dialog: messages cannot be enabled
			builder.setCancelable(false)
					.setPositiveButton(
							context.getResources().getString(
									R.string.smsnophonenumber_alert_dialog_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									// The notification is cancelled only if messaging was on.
									// messagesOk is then forced to false, saved, reloaded, and any
									// given preference is unchecked.
									if (Settings2.messagesOk == true) 
									{
										Settings2.smsDialogPending = false;
										// Remove the messages notification
										Notifications.cancelSmsNotification(s);
									}
									Settings2.messagesOk = false;
									// Save the selected enable/disable state
									Settings2.saveMessagesOk(context);
									Settings2.reloadMessagePreferences(context);
									if (preference != null)
									{
										preference.setChecked(false);
									}
									dialog.cancel();
								}
							});
		}
		// Write permit (threads synchronization)
		try
		{
			// Same permit pattern as the test dialog: an earlier dialog that is still showing
			// blocks creating a new one.
			Settings2.writePermit.acquire();		
		}
		catch(InterruptedException e)
		{
		}	
		if (smsDialog == null || smsDialog.isShowing() == false) 
		{
			smsDialog = builder.create();
			try 
			{
				smsDialog.show();
			} 
			catch (Exception e) 
			{
				logError("SmsData.showDialog - Exception: "
						+ e);
			}
		}
		Settings2.writePermit.release();		
	}

	/**
	 * Opens the SMS log file in append mode.<br />
	 */
	public static FileWriter openSmsLogFile()
	{
		// The new writer is opened before the old one is closed. If opening fails, the previous
		// writer stays in logWriter and null is returned. If only the close fails, the new writer
		// is kept but null is still returned.
		try
		{
			FileWriter previousWriter = logWriter;
			// The directory and file name are joined as-is, with no separator added between them.
			// The second argument opens the file in append mode.
			logWriter = new FileWriter(Settings2.backupDir + Settings2.smsLogFileName, true);
			if (previousWriter != null)
				previousWriter.close();
		}
		catch(Exception e)
		{
			logError("SmsData.createSmsLogFile Exception creating SMS log file: " + e);
			return null;
		}
		return logWriter;
	}
	
	private static void writeSmsLog(String message)
	{	
		DecimalFormat f2 = new DecimalFormat("00");
		DecimalFormat f3 = new DecimalFormat("000");
		DecimalFormat f4 = new DecimalFormat("0000");
		
    	// Append line to file
    	Calendar now = Calendar.getInstance();
		Integer year = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
		Integer month = now.get(Calendar.MONTH) +1; 
		Integer day = now.get(Calendar.DAY_OF_MONTH);
		Integer hour = now.get(Calendar.HOUR_OF_DAY);
		Integer minu = now.get(Calendar.MINUTE);
		Integer sec = now.get(Calendar.SECOND);
		Integer msec = now.get(Calendar.MILLISECOND);
		// The entry is written only when messageLog is true; the time is read either way.
		if(Settings2.messageLog == true)
		{
			// The fixed widths give a stamp of the form yyyyMMdd-HH:mm:ss.SSS; for example, hour
			// 9, minute 5, second 7 and 42 ms come out as "09:05:07.042".
			String sdatetime = f4.format(year) + f2.format(month) + f2.format(day) + "-" +
				  			   f2.format(hour) + ":" +
					  		   f2.format(minu) + ":" + f2.format(sec) + "." +
					  		   f3.format(msec);   
			// The message follows the stamp directly, so callers supply their own leading " - "
			// where one is wanted.
			String line = sdatetime + message + "\n";
			try
			{
				// A dashed separator line goes before each entry, and the writer is flushed after
				// every entry.
				logWriter.write("----------------------------" + "\n");				
				logWriter.write(line);
				logWriter.flush();
			} 
			catch(Exception e)
			{
				logError("SmsData.writeSmsLogFile Exception writing SMS log file: " + e);
			}
		}
	}
	
	private static void logInfo(String s) 
	{
	}
	
	private static void logError(String s) 
	{
	}	
}
