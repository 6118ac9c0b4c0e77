/*
 * Shows live sentence statistics (received, decoded, CRC errors and a per-second rate) and a row
 * of status and alarm icons that open related dialogs when touched. A background ProgressThread
 * posts a message to the shared static handler every 200 ms, and the handler reads the counters
 * from LockedValueStore slots and redraws the views bound in onCreate. Every fifth-of-a-second
 * tick refreshes the counts and icon colours, while the rate is recomputed only on ticks flagged
 * with bit 0x2000. A short tap on the dialog closes it, a press longer than 500 ms offers to zero
 * the counters, and onStop halts the thread.
 */
package net.syredor.chartitem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;

import net.syredor.adapters.ScreenLayout;
import net.syredor.activities.R;
import net.syredor.chart.AisData;
import net.syredor.chart.LockedValueStore;
import net.syredor.chart.NavigationData;
import net.syredor.chart.NavigationLog;
import net.syredor.chart.Settings2;
import net.syredor.chart.SmsData;

/**
 * Views, context and handler are static, so the single handler always writes to the views bound by
 * the most recently created dialog; until onCreate has run they are null and the handler's null
 * checks skip those updates.
 */
public class StatisticsDialog extends Dialog {

	static TextView receivedSentencesLabel;
	static TextView receivedSentences;
	static TextView decodedSentencesLabel;
	static TextView decodedSentences;
	static TextView persecondLabel;
	static TextView persecond;
	static TextView crcErrorsLabel;
	static TextView crcErrors;
	
	// Navigation Data view items
    static ImageView wifiIcon;
    static ImageView gpsIcon;
    static ImageView simIcon;
    
    // Alarms
    static ImageView recIcon;
    static ImageView smsIcon;
    static ImageView anchorAlarmIcon;
    static ImageView dangerousAisAlarmIcon;
    
	static Context context;
	/**
	 * Created and started in onCreate and stopped in onStop; onStop assumes onCreate has already
	 * assigned it.
	 */
	ProgressThread progressThread;
	
	/**
	 * Time of the last ACTION_DOWN on the dialog, compared on ACTION_UP to tell a tap from a long
	 * press.
	 */
	long touchDownTime;
	
	public StatisticsDialog(Context ctx, int theme) {
		super(ctx, theme);		
		
		context = ctx;		
	}

	private static void logError (String data) {
    }

	/*
	 *  Handler for the GUI update
	 */
	private static Handler handler = new Handler() {
		// Runs on the thread the handler was created on, so the views can be updated here although
		// the messages come from ProgressThread.
		@Override
		public void handleMessage(Message msg) {
			
			DecimalFormat decimal = new DecimalFormat("#,##0.0");
			DecimalFormat integer = new DecimalFormat("#,###");
			
			// Store slots: 0 received, 1 decoded, 2 CRC errors, 3 rate reference time, 4 rate reference count
			if (receivedSentences != null && decodedSentences != null && crcErrors != null) {					
				// The slot values are cast to Long, so the store must hold Long objects in slots 0
				// to 2 before the first tick.
				receivedSentences.setText(integer.format((Long) LockedValueStore.getValue(0)).toString());
				decodedSentences.setText(integer.format((Long) LockedValueStore.getValue(1)).toString());
				crcErrors.setText(integer.format((Long) LockedValueStore.getValue(2)).toString());
			}
			
			if (wifiIcon != null && gpsIcon != null && simIcon != null && recIcon != null && smsIcon != null && anchorAlarmIcon != null && dangerousAisAlarmIcon != null) {
                Settings2.applyIconColors(wifiIcon, gpsIcon, simIcon, recIcon, smsIcon, anchorAlarmIcon, dangerousAisAlarmIcon);
			}
			
			// Update the received data speed indicator
			if ((msg.what & 0x2000) > 0) {
			    Calendar ct = Calendar.getInstance();
				// Seconds since the reference time in slot 3, e.g. now minus a reference 50,000 ms
				// earlier gives 50.0.
				Double elapsedSeconds = (Long.valueOf(ct.getTimeInMillis()).doubleValue() - ((Long) LockedValueStore.getValue(3))) / 1000.0;
				// Sentences received since the reference count divided by elapsed seconds; with
				// 1,500 received, a reference of 1,000 and 50.0 s this shows "10.0".
				String rate = decimal.format((((Long) LockedValueStore.getValue(0)) - ((Long) LockedValueStore.getValue(4))) / elapsedSeconds);
				if (persecond != null) {
					persecond.setText(rate);
				}
        		// After more than a minute the reference point moves to the current count and
        		// time, so the rate covers at most about the last minute rather than the whole
        		// session.
        		if (elapsedSeconds > 60) {
        			LockedValueStore.setValue(4, (Long) LockedValueStore.getValue(0));
    				LockedValueStore.setValue(3, Long.valueOf(ct.getTimeInMillis()));
                }
			}

		}
	};
	
	/*
	 * class to generate a system tick to update the TextViews through Handler
	 */
	private class ProgressThread extends Thread {
		
		Handler handler;
		final int stoppedState = 0;
		final int runningState = 1;
		/**
		 * Volatile so the stop request written from the UI thread in onStop is seen by the loop in
		 * run.
		 */
		volatile int state;

		ProgressThread(Handler h) {
			handler = h;
		}
		
		public void setState(int newState) {
			state = newState;
		}
		
		public void run() {
			
			final int intervals = 200; // milliseconds
			// Starting at 20 means the first increment reaches 21 and the very first message
			// already asks for a rate update; afterwards the counter restarts at 0, so the rate
			// refreshes every 21 ticks, about every 4.2 s.
			int timeElapsed = 20; // start out immediately for the first time
			Message msg = handler.obtainMessage();
			// Only the first message starts from this preset value; later ones start from 0 before
			// the rate bit is possibly added.
			msg.what = 131072;
			
			// The state is checked only here, so after a stop request the current iteration still
			// sleeps and sends one last message before the thread ends.
			while (state == runningState) {

    			try {
    				Thread.sleep(intervals);
    			} catch (InterruptedException e) {
    				// An interrupt does not end the loop; only a state change does.
    				Log.e("ERROR", "Thread Interrupted");
    			}

    			// Request a data speed update every 21 ticks
    			++timeElapsed;
    			if (timeElapsed > 20) {
    				msg.what |= 0x2000;
    				timeElapsed = 0;
    			}

				handler.sendMessage(msg);
				// A fresh Message is obtained for each tick because a message handed to
				// sendMessage belongs to the queue and must not be changed or resent.
				msg = handler.obtainMessage();
				msg.what = 0;
			}
		}
	}
	
	/*
	 * onCreate to running the activity after it has been created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	        		
		
		// The layout must be set before the findViewById calls below, which otherwise return null.
		setContentView(R.layout.statistics_main);
		
		receivedSentencesLabel = (TextView) findViewById(R.id.receivedsentenceslabel);
		receivedSentences = (TextView) findViewById(R.id.receivedsentences);
		decodedSentencesLabel = (TextView) findViewById(R.id.decodedsentenceslabel);
		decodedSentences = (TextView) findViewById(R.id.decodedsentences);
		crcErrorsLabel = (TextView) findViewById(R.id.CRCerrorslabel);
		crcErrors = (TextView) findViewById(R.id.CRCerrors);
		persecondLabel = (TextView) findViewById(R.id.persecondlabel);
		persecond = (TextView) findViewById(R.id.persecond);
		
		wifiIcon = (ImageView) findViewById(R.id.wifiicon);
		if (wifiIcon != null) {
			wifiIcon.setOnTouchListener(new View.OnTouchListener() {
            	public boolean onTouch(View view, MotionEvent event) {
            		// Each icon opens its dialog on ACTION_DOWN and consumes ACTION_UP; returning
            		// false for other actions leaves them unhandled by the listener.
            		switch (event.getAction() & MotionEvent.ACTION_MASK) {
            			case MotionEvent.ACTION_DOWN:{
            				NavigationData.showWifiDialog(context);
            				return true;
            			}
            			case MotionEvent.ACTION_UP:{            			
            		        return true;
            			}
            			default: return false;
            		}
            	}
            });
		}
		
		gpsIcon = (ImageView) findViewById(R.id.gpsicon);
		if (gpsIcon != null) {
			gpsIcon.setOnTouchListener(new View.OnTouchListener() {
            	public boolean onTouch(View view, MotionEvent event) {
            		switch (event.getAction() & MotionEvent.ACTION_MASK) {
            			case MotionEvent.ACTION_DOWN:{
            				NavigationData.showGpsAlertDialog(context);
            				return true;
            			}
            			case MotionEvent.ACTION_UP:{            			
            		        return true;
            			}
            			default: return false;
            		}
            	}
            });
		}

		simIcon = (ImageView) findViewById(R.id.simicon);
		if (simIcon != null) {
			simIcon.setOnTouchListener(new View.OnTouchListener() {
            	public boolean onTouch(View view, MotionEvent event) {
            		switch (event.getAction() & MotionEvent.ACTION_MASK) {
            			case MotionEvent.ACTION_DOWN:{
            				NavigationData.showSimulationDialog(context);
            				return true;
            			}
            			case MotionEvent.ACTION_UP:{            			
            		        return true;
            			}
            			default: return false;
            		}
            	}
            });
		}
		
		recIcon = (ImageView) findViewById(R.id.recicon);
		if (recIcon != null) {
			recIcon.setOnTouchListener(new View.OnTouchListener() {
            	public boolean onTouch(View view, MotionEvent event) {
            		switch (event.getAction() & MotionEvent.ACTION_MASK) {
            			case MotionEvent.ACTION_DOWN:{
    						// For this and the other alarm icons, an unmuted state asks for
    						// feature activation instead of opening the icon's own dialog.
    						if (!Settings2.alarmsMuted) {
    							Settings2.requestFeatureActivation(context, null);
    						} else {
    							NavigationLog.showInitialDialog(context);
    						}
            				return true;
            			}
            			case MotionEvent.ACTION_UP:{            			
            		        return true;
            			}
            			default: return false;
            		}
            	}
            });
		}

		smsIcon = (ImageView) findViewById(R.id.smsicon);
		if (smsIcon != null) {
			smsIcon.setOnTouchListener(new View.OnTouchListener() {
            	public boolean onTouch(View view, MotionEvent event) {
            		switch (event.getAction() & MotionEvent.ACTION_MASK) {
            			case MotionEvent.ACTION_DOWN:{
    						if (!Settings2.alarmsMuted) {
    							Settings2.requestFeatureActivation(context, null);
    						} else {
	    						// Both clauses require messagesOk to be false; the trim in the
	    						// second clause is reached only when the first clause has already
	    						// shown that the number is not null. When messagesOk is true, the
	    						// SMS dialog opens even without a number.
	    						if ((!Settings2.messagesOk && Settings2.messagesNumber == null) || (!Settings2.messagesOk && Settings2.messagesNumber.trim().length() == 0)) {
	    							SmsData.showNoPhoneNumberDialog(context, null);
	    						} else {
	    							SmsData.showSmsDialog(context, null);
	    						}
    						}
            				return true;
            			}
            			case MotionEvent.ACTION_UP:{            			
            		        return true;
            			}
            			default: return false;
            		}
            	}
            });
		}

		anchorAlarmIcon = (ImageView) findViewById(R.id.anchoralarmicon);
		if (anchorAlarmIcon != null) {
			anchorAlarmIcon.setOnTouchListener(new View.OnTouchListener() {
            	public boolean onTouch(View view, MotionEvent event) {
            		switch (event.getAction() & MotionEvent.ACTION_MASK) {
            			case MotionEvent.ACTION_DOWN:{
    						if (!Settings2.alarmsMuted) {
    							Settings2.requestFeatureActivation(context, null);
    						} else {
    							NavigationData.showAnchorAlarmDialog(context);
    						}
    						return true;
    					}
    					case MotionEvent.ACTION_UP:{            			
    		                return true;
    					}
    					default: return false;
    				}
    			}
    		});
		}

		dangerousAisAlarmIcon = (ImageView) findViewById(R.id.dangerousaisalarmicon);
		if (dangerousAisAlarmIcon != null) {
			dangerousAisAlarmIcon.setOnTouchListener(new View.OnTouchListener() {
        		public boolean onTouch(View view, MotionEvent event) {
        			switch (event.getAction() & MotionEvent.ACTION_MASK) {
        				case MotionEvent.ACTION_DOWN: {
    						if (!Settings2.alarmsMuted) {
    							Settings2.requestFeatureActivation(context, null);
    						} else {
    							AisData.showDangerousDialog(context);
    						}
        					return true;
        				}
        				case MotionEvent.ACTION_UP: {            			
        	                return true;
        				}
        				default: return false;
        			}
        		}
        	});
		}
		
		// Text sizes and layout are applied after every view has been bound, so they reach the
		// finished view tree.
		ScreenLayout.applyMainTextSizes(this, 
				Settings2.bigAisItemLabelTextSize, 
				Settings2.bigAisItemDataTextSize, 
				Settings2.bigAisItemUnitTextSize, 
				Settings2.smallAisItemLabelTextSize, 
				Settings2.smallAisItemDataTextSize, 
				true);
		
		/*
		 * Initialize the layout arrangements
		 */
		ScreenLayout.setStatisticsLayout(this,
				true);
		
		/*
		 * Start the progress indicator thread.
		 */
		progressThread = new ProgressThread(handler);
		progressThread.setName("Statistics Progress Thread");
		// The state must be running before start(), or run() would find the loop condition false
		// and return at once.
		progressThread.setState(progressThread.runningState);
		progressThread.start();
	}
	
	/*
	 * A short tap closes the dialog, a long press offers to reset the statistics
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Be sure to call the superclass implementation
	    super.onTouchEvent(event);

	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:{
				touchDownTime = Calendar.getInstance().getTimeInMillis();
				return true;
			}
	        case MotionEvent.ACTION_UP:{            		        	
	        	// E.g. down at 10,000 ms and up at 10,700 ms is 700 ms, longer than 500, so the
	        	// reset prompt opens; a 300 ms tap dismisses the dialog.
	        	if (Calendar.getInstance().getTimeInMillis() - touchDownTime > 500) {
	        		showResetDialog();
	        	} else {
	                // Close the dialog
	                this.dismiss();
	        	}
	            return true;
	        }
	        default: return false;
	    }
	}
	
	/**
	 * Kept so onStop can close a reset prompt that is still open.
	 */
	AlertDialog resetDialog;

	private void showResetDialog() {
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setMessage(context.getResources().getString(R.string.monitor_alert_dialog_message))
               .setCancelable(false)
               .setPositiveButton(context.getResources().getString(R.string.monitor_alert_dialog_yes), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
       				// Reset the monitor statistics
                	   LockedValueStore.setValue(0, Long.valueOf(0));
                	   LockedValueStore.setValue(1, Long.valueOf(0));
                	   LockedValueStore.setValue(2, Long.valueOf(0));
                	   LockedValueStore.setValue(3, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
                       LockedValueStore.setValue(4, Long.valueOf(0));
                       dialog.cancel();
                   }
               })
               .setNeutralButton(context.getResources().getString(R.string.monitor_alert_dialog_neutral), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   dialog.cancel();
                   }
               });

		resetDialog = builder.create();
		// Any failure to show the prompt is caught and passed to logError so the touch handling
		// carries on.
		try {
			resetDialog.show();
		} catch (Exception e) {
			logError("SmsData.showDialog - Exception: " + e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The reset prompt is closed first so it does not outlive the statistics dialog.
		if (resetDialog != null && resetDialog.isShowing()) {
			resetDialog.dismiss();
		}
		progressThread.setState(progressThread.stoppedState);
		this.dismiss();		
	}
}
