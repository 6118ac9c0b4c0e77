/*
 * Static helpers that build, post and cancel Android status-bar notifications through
 * NotificationManager, keyed by fixed ids. Id 1000 is the foreground notice, 900 the SMS notice
 * and 901 the forwarding notice. updateForegroundNotification reposts these three according to
 * flags in Settings2, and the cancel methods remove them by the same ids. Failures from notify are
 * swallowed, so the caller never learns that a notice did not appear. Tapping a notice opens
 * whatever activity class Settings2.currentActivityClass holds when the notice is built.
 */
package net.syredor.adapters;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.text.DateFormat;
import java.util.Date;

import net.syredor.activities.R;
import net.syredor.chart.Settings2;

public class Notifications {
	
	/**
	 * Cancels only id 900, the SMS notice, just as cancelSmsNotification does; ids 901, 1000 and
	 * the ranges in cancelAll stay posted.
	 */
	public static void cancelAllNotifications(Context context) {
		NotificationManager mn = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		int RVC_NOTIFICATION_ID = 900;
		// CANCEL EXISTING NOTIFICATION
		mn.cancel(RVC_NOTIFICATION_ID);
	}
	
	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager mn;
		mn = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mn.cancel(notificationId);
	}

	/**
	 * Priority 2 is the builder's maximum. The shown time comes from postTime, but the text is
	 * stamped with the current clock time in the medium time format, so the two can differ.
	 */
	public static void showMessageNotification(Context context, int notificationId, int icon, long postTime, String contentText, String summaryText, Uri alert) {
		// create a builder
    	NotificationManager mn = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    	Date date = new Date();
    	
    	
    	Notification.Builder builder = new Notification.Builder(context)
    	.setPriority(2)
    	.setSmallIcon(icon)
    	.setWhen(postTime)
    	.setTicker(contentText)
    	.setContentText(contentText + " (" + df.format(date).toString() + ")")
    	.setContentTitle(summaryText)
    	.setSound(alert);
    	
    	// build and post the notification
        try {
        	mn.notify(notificationId, builder.build());
        }
       	catch(Exception e) {
       		;
       	}
	}
	
	public static void updateForegroundNotification(Context context, Boolean showIntent) {
        // intent to be used if the user selects the notification in the notification bar
        Intent notificationIntent = new Intent(context, Settings2.currentActivityClass);

    	NotificationManager mn = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Notification.Builder arrived in API 11, so on older systems this method posts nothing at
    	// all.
    	if(Build.VERSION.SDK_INT < 11) {
    		return;
    	}
    	PendingIntent intent = null;
    	// When showIntent is false, the content intent stays null and tapping a notice opens
    	// nothing. When it is true, the activity's declared parent stack is added so that Back
    	// walks up to its parents, and FLAG_UPDATE_CURRENT reuses the pending intent for request
    	// code 0 with the new extras.
    	if(showIntent) {
    		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    		stackBuilder.addParentStack(Settings2.currentActivityClass);
    		stackBuilder.addNextIntent(notificationIntent);
    		intent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    	}
        Notification.Builder builder = new Notification.Builder(context)
            .setSmallIcon(R.drawable.icononly)
        	.setContentTitle(context.getResources().getString(R.string.foreground_notification_title))
        	.setTicker(context.getResources().getString(R.string.foreground_notification_ticker))
        	.setContentText(context.getResources().getString(R.string.foreground_notification_contenttext))
        	.setContentIntent(intent);
        // build and post the notification
        try {
        	// Every call posts under the same id 1000, so repeated calls replace the notice
        	// instead of stacking new ones.
        	mn.notify(1000, builder.build());
        }
       	catch(Exception e) {
       		;
       	}
        
        // MODULE SPECIFIC NOTIFICATIONS
        if(Settings2.messagesOk != null && Settings2.messagesOk == true) {
        	// Built like showSmsNotification but carrying the same content intent as the
        	// foreground notice; the LED blinks 300 ms on and 10000 ms off.
        	Notification.Builder smsBuilder = new Notification.Builder(context)
        		.setOngoing(true)
        		.setPriority(32)
        		.setLights(0xFF0000FF, 300, 10000)
        		.setSmallIcon(R.drawable.smson)
        		.setTicker(context.getResources().getString(R.string.sms_notification_message))
        		.setContentText(context.getResources().getString(R.string.sms_notification_message))
        		.setContentTitle(context.getResources().getString(R.string.sms_notification_title))
        		.setContentIntent(intent)
        		;
        	try {
            	mn.notify(900,  smsBuilder.build());
            }
           	catch(Exception e) {
           		;
           	}
        }
        
        // The forwarding notice, id 901, follows Settings2.autoRotate; when that flag is off,
        // nothing here removes an existing 901 notice.
        if(Settings2.autoRotate != null && Settings2.autoRotate == true) {
           	Notification.Builder forwardingBuilder = new Notification.Builder(context)
        		.setOngoing(true)
        		.setPriority(32)
        		.setSmallIcon(R.drawable.forwardingicon)
        		.setTicker(context.getResources().getString(R.string.forwarding_notification_message))
        		.setContentText(context.getResources().getString(R.string.forwarding_notification_message))
        		.setContentTitle(context.getResources().getString(R.string.forwarding_notification_title))
        		.setContentIntent(intent)
        		;
        		
        	try {
            	mn.notify(901,  forwardingBuilder.build());
            }
           	catch(Exception e) {
           		;
           	}
        }
	}
	
	/**
	 * Posts id 900 with no content intent, so tapping it does nothing, and it replaces any SMS
	 * notice posted by updateForegroundNotification.
	 */
	public static void showSmsNotification(Context context) {
		NotificationManager mn = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getResources().getString(R.string.sms_notification_title);
		String text  = context.getResources().getString(R.string.sms_notification_message);
		
    	Notification.Builder builder = new Notification.Builder(context)
    		.setOngoing(true)
    		.setPriority(32)
    		.setLights(0xFF0000FF, 300, 10000)
    		.setSmallIcon(R.drawable.smson)
    		.setTicker(text)
    		.setContentText(text)
    		.setContentTitle(title);
    		
    	try {
        	mn.notify(900,  builder.build());
        }
       	catch(Exception e) {
       		;
       	}
	}
	
	public static void cancelSmsNotification(Context context) {
		cancelNotification(context, 900);
	}
	
	public static void cancelForwardingNotification(Context context) {
		NotificationManager mn = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Unlike cancelNotification, this method swallows exceptions thrown by cancel.
		try {
			mn.cancel(901);
		}
		catch(Exception e) {
			;
		}
	}
	
	public static void showForwardingNotification(Context context) {
		NotificationManager mn = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getResources().getString(R.string.forwarding_notification_title);
		String text = context.getResources().getString(R.string.forwarding_notification_message);
		
		Notification.Builder builder = new Notification.Builder(context)
			.setOngoing(true)
			.setPriority(32)
			.setSmallIcon(R.drawable.forwardingicon)
			.setTicker(text)
			.setContentText(text)
			.setContentTitle(title);
		
		try {
			mn.notify(901, builder.build());
		}
		catch(Exception e){
			;
		}
	}

	/**
	 * Cancels ids 1..15, 100..107, 200..207, 300..307, 400..511, 600..711 and 800..803. Ids 900,
	 * 901 and 1000 are left in place.
	 */
	public static void cancelAll(Context context) {
		for(int i=1; i<=15; i++) {
			cancelNotification(context, i);
		}
		for(int i=0; i<8; i++) {
			cancelNotification(context, i+100);
			cancelNotification(context, i+200);
			cancelNotification(context, i+300);
		}
		for(int zone=0; zone<4; zone++) {
			for(int i=0; i<28; i++) {
				// Each of four zones owns 28 consecutive ids in both the 400 and the 600 block.
				// For example, zone 2 with i 5 gives offset 61, so ids 661 and 461.
				int offset = zone*28 + i;
				cancelNotification(context, offset+600);
				cancelNotification(context, offset+400);
			}
			cancelNotification(context, zone+800);
		}
	}
		
	/**
	 * Builds the foreground notice without posting it, always with a plain activity intent and no
	 * back stack, and without the API 11 check that updateForegroundNotification makes.
	 */
	public static Notification buildForegroundNotification(Context context) {
		
		Notification.Builder thisBuilder = null;
		
 		thisBuilder = new Notification.Builder(context)
 			   		               .setSmallIcon(R.drawable.icononly) 
 				   		           .setContentTitle(context.getResources().getString(R.string.foreground_notification_title)) 
 				   		           .setTicker(context.getResources().getString(R.string.foreground_notification_ticker)) 
 				   		           .setContentText(context.getResources().getString(R.string.foreground_notification_contenttext));
		// specify a response intent: the screen last shown (the caller is a service)
 		PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, Settings2.currentActivityClass), 0);
 		thisBuilder.setContentIntent(intent);
 		return thisBuilder.build();
	}
}
