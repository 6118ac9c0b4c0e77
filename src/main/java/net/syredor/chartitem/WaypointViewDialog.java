/*
 * Shows one waypoint's name, position, summary, icon and photo in a dialog, with buttons to centre
 * the chart on it, edit it, delete it or close. While the dialog is running, a background thread
 * posts one message per second to a handler. The handler recomputes distance and relative bearing
 * from the current own position and refreshes those views on the handler's thread. onCreate starts
 * that thread and onStop clears its running flag. Deleting goes through a confirmation dialog,
 * which removes the waypoint from the shared data store and sets the shared notified flag.
 */
package net.syredor.chartitem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

import net.syredor.adapters.GeoPosition;
import net.syredor.adapters.UnitConverter;
import net.syredor.activities.R;
import net.syredor.chart.ChartOsmData;
import net.syredor.chart.NavigationData;
import net.syredor.chart.Settings2;
import net.syredor.chart.Waypoint;

public class WaypointViewDialog extends Dialog {
	Context context;
	ProgressThread progressThread;
	TextView nameView, latLabel, latView, lonLabel, lonView, summaryLabel, summaryView, distanceLabel, distanceView,
	distanceUnitsView, bearingLabel, bearingView, bearingSideView;
	ImageView iconView, imageView;
	Button findButton, editButton, deleteButton, cancelButton;
	Waypoint waypoint;
	WaypointEditDialog editDialog;
	AlertDialog deleteDialog;
	/**
	 * Reset on every tick: -1.0 means no fresh position fix and 500 means no bearing, and the
	 * display code tests against these markers.
	 */
	Double distance;
	Float bearing;
	/**
	 * Labels shown beside the bearing: starboard for zero or positive values, port for negative
	 * ones.
	 */
	String starboardText, portText;


	//----------------------------------------------------
	private class ProgressThread extends Thread {
		//---data
		Handler handler;
		final int stopValue = 0;
		final int runValue = 1;
		/**
		 * Volatile so that a value written by setRunning on the UI thread is seen by the worker
		 * loop.
		 */
		volatile int running;

		ProgressThread(Handler h) {
			super();
			handler = h;		
		}

		//---set the running flag to a value
		public void setRunning(int i) {
			running = i;
		}

		//---this method runs when the thread is started
		@Override
		public void run() {		    
			// The loop ends only when running differs from runValue. Interrupts are swallowed, so
			// stopping waits up to one sleep of one second.
			while (running == runValue) {
				//---send a message to the calling dialog
				//   using a Handler object
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);

				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {}

			}
		}
	}

	/**
	 * Yes deletes by waypoint number, raises the notified flag and closes both this dialog and the
	 * confirmation; No closes only the confirmation.
	 */
	private void showDeleteConfirmation() {
		String alertMessage = context.getString(R.string.verify_delete_waypoint_alert_dialog_message);
		AlertDialog.Builder verifyBuilder = new AlertDialog.Builder(context);
		verifyBuilder.setMessage(alertMessage)
		.setCancelable(false)
		.setPositiveButton(context.getResources().getString(R.string.alert_dialog_yes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Settings2.dataStore.deleteWaypoint(waypoint.getNumber());
				Settings2.notified = true;
				dialog.cancel();
				WaypointViewDialog.this.cancel();
				return;
			}
		})
		.setNegativeButton(context.getResources().getString(R.string.alert_dialog_no),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				return;
			}
		});

		// A second tap while the confirmation is showing does nothing, so confirmations never
		// stack.
		if (deleteDialog != null && deleteDialog.isShowing())
			return;
		deleteDialog = verifyBuilder.create();
		// Any exception from show is ignored, and the user then just sees no confirmation.
		try {
			deleteDialog.show();
		} catch (Exception e) {
		}
	}
	/**
	 * Only stores its arguments; the views are bound later, in onCreate.
	 */
	public WaypointViewDialog(Context c, int style, Waypoint wp, String stbText, String pText) {
		super(c, style);
		this.context = c;
		this.waypoint = wp;
		this.starboardText = stbText;
		this.portText = pText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.waypoint_view_main);

		nameView = (TextView) findViewById(R.id.waypointnamelabel);
		latLabel = (TextView) findViewById(R.id.waypointlatlabel);
		latView = (TextView) findViewById(R.id.waypointviewlat);
		lonLabel = (TextView) findViewById(R.id.waypointlonlabel);
		lonView = (TextView) findViewById(R.id.waypointviewlon);
		summaryLabel = (TextView) findViewById(R.id.waypointsummary);
		summaryView = (TextView) findViewById(R.id.waypointviewsummary);
		distanceLabel = (TextView) findViewById(R.id.waypointdistancelabel);
		distanceView = (TextView) findViewById(R.id.waypointviewdistance);
		distanceUnitsView = (TextView) findViewById(R.id.waypointviewdistanceunits);
		bearingLabel = (TextView) findViewById(R.id.waypointbearinglabel);
		bearingView = (TextView) findViewById(R.id.waypointviewbearing);
		bearingSideView = (TextView) findViewById(R.id.waypointviewbearingside);
		iconView = (ImageView) findViewById(R.id.waypointiconview);
		imageView = (ImageView) findViewById(R.id.waypointimage);

		nameView.setText(waypoint.getName().trim());
		
		GeoPosition position = new GeoPosition(waypoint.getLatitude(), waypoint.getLongitude());
		latView.setText(position.formatLatitude());
		lonView.setText(position.formatLongitude());
		
		summaryView.setText(waypoint.getSummary().trim());
		// Waypoint types 5 and 6 are tinted opaque red; every other type is tinted orange.
		iconView.setColorFilter(waypoint.getType() == 5 || waypoint.getType() == 6 ? 0xffff0000 : Waypoint.orangeColor);
		iconView.setImageDrawable(context.getResources().getDrawable(waypoint.getImageResourceForType()));

		findButton = (Button) findViewById(R.id.waypointviewfindwaypoint);
		editButton = (Button) findViewById(R.id.waypointviewedit);
		deleteButton = (Button) findViewById(R.id.waypointviewdelete);
		cancelButton = (Button) findViewById(R.id.waypointviewcancel);

		// Each button is styled and wired only if the layout provides it.
		if (findButton != null) {
			findButton.setBackgroundColor(Settings2.colorDeepGreen);
			findButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Coordinates of 500 or more are treated as no usable position: the chart is
					// not recentred and the dialog stays open.
					if (waypoint.getLatitude() < 500.0  && waypoint.getLongitude() < 500.0) {
						ChartOsmData.setCenterPosition(waypoint.getLatitude(), waypoint.getLongitude(), false);
						WaypointViewDialog.this.cancel();
					}
				}
			});
		}

		if (editButton != null) {
			editButton.setBackgroundColor(Settings2.colorDeepGreen);
			editButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens a new edit dialog unless one is already showing; this dialog closes in
					// either case.
					if (editDialog == null || !editDialog.isShowing()) {
						editDialog = new WaypointEditDialog(context, R.style.aisitemdialogtheme, waypoint);
						try {
							editDialog.show();
						} catch (Exception e) {						
						}
					}
					WaypointViewDialog.this.cancel();
				}
			});
		}
		if (deleteButton != null) {
			deleteButton.setBackgroundColor(Settings2.colorDeepGreen);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDeleteConfirmation();
				}
			});
		}

		if (cancelButton != null) {
			cancelButton.setBackgroundColor(Settings2.colorDeepGreen);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					WaypointViewDialog.this.cancel();
				}
			});
		}

		if (imageView != null) {
			File imageFile = null;
			if (waypoint.getImagePath() != null) {
				imageFile = new File(waypoint.getImagePath());
			}
			if (imageFile != null && imageFile.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes at one sixteenth of the width and height, so a 4000 x 3000 photo becomes
				// about 250 x 187 for the thumbnail.
				opts.inSampleSize = 16;
				Bitmap bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
				imageView.setImageBitmap(bm);				
			}
			// The tap checks the path again when it happens and hands the full file to an external
			// viewer; if the file is gone, the tap does nothing.
			imageView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					File imageFile = null;
					if (waypoint.getImagePath() != null) {
						imageFile = new File(waypoint.getImagePath());
					}
					if (imageFile != null && imageFile.exists()) {						
						// Any path containing ".jpg" or ".jpeg" anywhere, in any letter case, is sent as JPEG;
						// everything else is sent as PNG.
						final String fileType = (waypoint.getImagePath().toLowerCase(Locale.ROOT).contains(".jpg") || waypoint.getImagePath().toLowerCase(Locale.ROOT).contains(".jpeg")) ?
								"image/jpeg" :  "image/png";
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(waypoint.getImagePath())), fileType);
						context.startActivity(intent);						
					}
				}
			});
		}

		Settings2.applyCompactTextSizes(
				Settings2.bigAisItemLabelTextSize, Settings2.bigAisItemDataTextSize, Settings2.bigAisItemUnitTextSize, Settings2.smallAisItemLabelTextSize, Settings2.smallAisItemDataTextSize, Settings2.smallAisItemUnitTextSize,
				nameView, latLabel, latView, lonLabel, lonView, summaryLabel, summaryView, distanceLabel, distanceView, distanceUnitsView, bearingLabel, bearingView, bearingSideView,
				findButton, editButton, deleteButton, cancelButton
				);

		// Started last, so the first tick finds every view already bound.
		progressThread =  new ProgressThread(progressHandler);
		progressThread.setName("WaypointViewDialog Progress Thread");
		progressThread.setRunning(progressThread.runValue);
		progressThread.start();
	}

	// Define the Handler that receives messages from the thread and update the progress
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { //  run code that needs to be synchronized with UI in here
			distance = -1.0;
			bearing = 500.0f;
			// distance and relative bearing from the own position (values 0 and 1) to the waypoint
			if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH)) {
				distance = NavigationData.navSource.calculateDistance(
						(Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE),
						(Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE),
						waypoint.getLatitude(), waypoint.getLongitude()) * 1000.0;
				if ((Boolean) NavigationData.getValue(-17) || (Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_COG_FRESH)) {
					// Adding 360 and taking the remainder maps a bearing in (-360, 360) into [0,
					// 360).
					Double rvB = (NavigationData.navSource.calculateBearing(
							(Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE),
							(Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE),
							waypoint.getLatitude(), waypoint.getLongitude()) + 360.0) % 360.0;
					// Takes the heading from getValue(1) when the flag is set; otherwise it uses
					// the first element of getHeadingSpeed.
					float tempvalue = ((Boolean) NavigationData.getValue(-17)) ?
							(Float) NavigationData.getValue(1) :
							NavigationData.navSource.getHeadingSpeed()[0];
					// Example: heading 350 and bearing 10 give 360 - 340 = 20, which is 20 to
					// starboard. Heading 10 and bearing 350 give 700, and the loop reduces it to
					// -20, which is 20 to port. The heading is truncated to an int first.
					Double rv = 360.0 - ((int) tempvalue - rvB);
					while (rv > 180.0)
						rv = rv - 360.0;
					bearing = rv.floatValue();
				} else {
					bearing = 500.0f;
				}
			}

			// Distances are scaled to the user's range unit, with fewer decimals as the value
			// grows.
			if (distance > -1) {
				double rangeValue = UnitConverter.convertRange(distance);
				distanceUnitsView.setText(UnitConverter.getRangeUnitLabel());
				// Worked outputs: exactly 0 gives "0", 3.14159 gives "3.142", 42.1 gives "42.10",
				// 512.34 gives "512.3", and 12345.6 falls through to this grouped pattern as
				// "12,346".
				DecimalFormat df = new DecimalFormat("0,000");
				if (rangeValue == 0.0)
					df = new DecimalFormat("0");
				else if (rangeValue < 10.0)
					df = new DecimalFormat("0.000");
				else if (rangeValue < 100.0)
					df = new DecimalFormat("0.00");
				else if (rangeValue < 1000.0)
					df = new DecimalFormat("0.0");
				distanceView.setText(df.format(rangeValue));
			} else {
				distanceView.setText("-.-");
			}
			// Negative values are shown as their absolute value with the port label. intValue
			// truncates toward zero, so -20.7 is shown as 20 to port.
			if (bearing < 500.0) {
				if (bearing >= 0.0) {
					bearingView.setText(((Integer) bearing.intValue()).toString() + '\u00b0');
					bearingSideView.setText(starboardText);
				} else {
					bearingView.setText(((Integer) (-bearing.intValue())).toString() + '\u00b0');
					bearingSideView.setText(portText);
				}
			} else {
				bearingView.setText("-.-");
			}
		}
	};
	@Override
	public void onStop() {
		super.onStop();
		// The worker stops after its current sleep, so the handler may still receive one more
		// message.
		progressThread.setRunning(progressThread.stopValue);
	}
}
