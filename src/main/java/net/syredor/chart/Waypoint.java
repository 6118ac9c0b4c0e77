/*
 * Holds one chart waypoint (position, depth, icon type, name, summary, photo path, number) and
 * static helpers for the waypoint screen and chart. Waypoints are created from the MOB and SAR
 * confirmation dialogs or by importing an XML file, are written out by exportWaypoints, and are
 * stored in Settings2.dataStore. loadWaypointList runs refreshWaypointList on a worker thread,
 * which computes each waypoint's distance and bearing from the current fix and fills the
 * distance-sorted waypointItems before the adapter is built and posted to the list view. Shared
 * static state (waypointItems, distances, sortedItems, infoDialog, enabled) is shared by every
 * caller, and infoDialog is checked and replaced only while Settings2.writePermit is held.
 */
package net.syredor.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import net.syredor.adapters.AisMessage;
import net.syredor.adapters.DoubleKeySorter;
import net.syredor.adapters.WaypointItem;
import net.syredor.adapters.WaypointListAdapter;
import net.syredor.activities.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Waypoint {
	/**
	 * Rebuilt by each refreshWaypointList call with keys 0..n-1 in sorted distance order, then
	 * handed to the new WaypointListAdapter.
	 */
	private static SparseArray<WaypointItem> waypointItems;
	/**
	 * Looked up on the loader thread and read by the handler when the adapter is posted.
	 */
	private static ListView waypointsListView;
	public static WaypointListAdapter waypointsAdapter;
	/**
	 * Sort keys parallel to sortedItems: the distance in the chosen unit, or 999999 when no
	 * distance is known.
	 */
	private static Double[] distances;
	private static WaypointItem[] sortedItems;
	/**
	 * Only stored and returned by setSelectedIndex and getSelectedIndex here.
	 */
	private static Integer selectedIndex = -1;
	/**
	 * The MOB or SAR confirmation dialog last created; a new one is built only when this is null
	 * or not showing.
	 */
	public static AlertDialog infoDialog;
	/**
	 * When false, loadWaypointList returns without building the list.
	 */
	private static boolean enabled = true;
	public static final int orangeColor = Color.rgb(255, 153, 0);
	public static final int defaultColorId = Settings2.colorNavyBg;
	public static final int defaultColorIdAlt = Settings2.colorPaleRed;
	public static final int yellowColor = Color.rgb(233, 246, 64);
	
	// data start

	private Double latitude;
	private Double longitude;
	/**
	 * A negative depth means unknown; writeWaypoint omits the depth element in that case.
	 */
	private Float depth;
	/**
	 * Icon variant: 1 to 6 pick a matching drawable or bitmap, and any other value falls back to
	 * variant 1.
	 */
	private Integer type;
	private String name;
	private String summary;
	private String imagePath;
	/**
	 * getNumber unboxes this, so it must be set by the id constructor or setId before getNumber is
	 * called.
	 */
	private Integer number;
	
	// data end
	
	public Waypoint () {
		// A latitude and longitude of 500 mean no position; computeDistanceBearing and
		// importWaypoints treat any value of 500 or more that way. Name, summary, image path and
		// number stay null.
		latitude = 500.0;
		longitude = 500.0;
		depth = -1.0f;
		type = 1;
	}

	/**
	 * Leaves number null, so getNumber cannot be used on this instance until setId has run.
	 */
	public Waypoint (String name, Double latitude, Double longitude, Float depth, String summary, String imagePath, Integer type) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.depth = depth;
		this.summary = summary;
		this.imagePath = imagePath;
		this.type = type;
	}

	public Waypoint (Integer id, String name, Double latitude, Double longitude, Float depth, String summary, String imagePath, Integer type) {
		this.number = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.depth = depth;
		this.summary = summary;
		this.imagePath = imagePath;
		this.type = type;
	}
	
	public int getNumber() {
		return this.number;
	}
	
	public void setId(int id) {
		this.number = id;
	}
	
	public void setLatitude(Double filterValue) {
		latitude = filterValue;
	}
	
	public void setDepth(Float filterValue) {
		depth = filterValue;
	}
	
	public void setType(Integer filterValue) {
		type = filterValue;
	}
	
	public void setName(String filterValue) {
		name = filterValue;
	}

	public String getName() {
		return name;
	}

	public void setLongitude(Double filterValue) {
		longitude = filterValue;
	}

	public void setSummary(String filterValue) {
		summary = filterValue;
	}

	public Double getLatitude() {
		return latitude;
	}
	public void setImagePath(String filterValue) {
		imagePath = filterValue;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Float getDepth() {
		return depth;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	public Integer getType() {
		return type;
	}
	
	public int getImageResourceForType() {
		return getImageResource(getType(), getImagePath());
	}

	public Bitmap getImageForType() {
		return getImage(getType(), getImagePath());
	}
	
	/**
	 * The photo variant is chosen only when imagePath is non-null and names an existing file. For
	 * example, type 3 with an existing photo gives wpcam3, and type 9 without a photo gives wp1.
	 */
	public static int getImageResource(int number, String imagePath) {
		File file = null;
		if (imagePath != null) 
			file = new File(imagePath);
		// if a photo exists, return the camera variant of the icon
		if (file != null && file.exists()) {
			switch (number) {
			case 1 :
				return R.drawable.wpcam1;
			case 2:
				return R.drawable.wpcam2;
			case 3: 
				return R.drawable.wpcam3;
			case 4: 
				return R.drawable.wpcam4;
			case 5: 
				return R.drawable.wpcam5;
			case 6: 
				return R.drawable.wpcam6;
			default:
				return R.drawable.wpcam1;
			}
		}
		switch (number) {
		case 1 :
			return R.drawable.wp1;
		case 2:
			return R.drawable.wp2;
		case 3: 
			return R.drawable.wp3;
		case 4: 
			return R.drawable.wp4;
		case 5: 
			return R.drawable.wp5;
		case 6: 
			return R.drawable.wp6;
		default:
			return R.drawable.wp1;
		}
	}

	/**
	 * Makes the same photo and type decision as getImageResource, but returns the preloaded
	 * bitmaps held in Settings2.
	 */
	public static Bitmap getImage(int number, String imagePath) {
		File file = null;
		if (imagePath != null) 
			file = new File(imagePath);
		// if a photo exists, return the camera variant of the icon
		if (file != null && file.exists()) {
			switch (number) {
			case 1 :
				return Settings2.cameraWaypointIcon1;
			case 2:
				return Settings2.cameraWaypointIcon2;
			case 3: 
				return Settings2.cameraWaypointIcon3;
			case 4: 
				return Settings2.cameraWaypointIcon4;
			case 5: 
				return Settings2.cameraWaypointIcon5;
			case 6: 
				return Settings2.cameraWaypointIcon6;
			default:
				return Settings2.cameraWaypointIcon1;
			}
		}
		switch (number) {
		case 1 :
			return Settings2.waypointIcon1;
		case 2:
			return Settings2.waypointIcon2;
		case 3: 
			return Settings2.waypointIcon3;
		case 4: 
			return Settings2.waypointIcon4;
		case 5: 
			return Settings2.waypointIcon5;
		case 6: 
			return Settings2.waypointIcon6;
		default:
			return Settings2.waypointIcon1;
		}
	}
	
	/**
	 * Checks waypoints in store order and returns the first one whose pixel lies inside a square
	 * around x, y, not the nearest. With rangeMs 30 the half-width is 20, so for x = 100 a
	 * waypoint matches when its pixel x is between 80 and 120, with the same test on y.
	 */
	public static Waypoint findWaypointNear(Integer x, Integer y, Integer rangeMs) {
		for(Waypoint waypoint: Settings2.dataStore.getAllWaypoints()) {
			if (!ChartOsmData.isInMap(waypoint.getLatitude(), waypoint.getLongitude()))
				continue;
			float range = rangeMs / 1.5f;
			Integer[] xy = ChartOsmData.geoToPixel(waypoint.getLatitude(), waypoint.getLongitude());
			// A null pixel result ends the whole search with null, so waypoints later in the list
			// are not checked.
			if (xy == null) return null;
			// waypoint matches when its pixel position lies within the range box around x, y
			if (xy[0] <= x + range && xy[0] >= x - range && xy[1] <= y + range && xy[1] >= y - range)
				return waypoint;
		}
		return null;
	}

	public static void loadWaypointList(Activity callerActivity) {
		// Does nothing unless Settings2.flagDv is set and waypoints are enabled.
		if (!Settings2.flagDv || !isEnabled()) return;
		// The Handler is built when this Runnable is constructed on the calling thread, so
		// handleMessage runs on that thread's Looper, and the caller must have one.
		Thread loadAdapterThread = new Thread(new Runnable() {
			private Handler handler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
					if (msg.what == 0) {
						waypointsListView.setAdapter(waypointsAdapter);
						// Restores the adapter's remembered selection, or scrolls to the top when
						// there is none.
						if (WaypointListAdapter.selectedPosition >= 0) {
							waypointsListView.setSelection(WaypointListAdapter.selectedPosition);
						} else {
							waypointsListView.setSelection(0);
						}
					}
				}
			};
			@Override
			public void run() {
				try {
					waypointsListView = (ListView) callerActivity.findViewById(R.id.waypoints_list_view);
					// Must run before the adapter is built, because the adapter is given the
					// waypointItems this call replaces.
					refreshWaypointList();
					waypointsAdapter = new WaypointListAdapter(callerActivity, waypointItems);
					Message msg = handler.obtainMessage();
					msg.what= 0;
					// If any step above throws, nothing is posted and the list view keeps its
					// previous adapter.
					handler.sendMessage(msg);
				} catch(Exception e) { }
			}	
		});
		loadAdapterThread.start();
	}
	
	public static void showMobDialog(Context callerActivity) {
		// Freshness is checked again when the user confirms, because the fix can be lost while the
		// dialog is open.
		if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH)) {
			showCreateMobWaypointDialog(callerActivity);
		} else {
			showNoPositionDialog(callerActivity);
		}
	}
	
	public static void showSarDialog(Context callerActivity, int mmsi) {
		// only offer a SAR waypoint when the target has a valid position
		AisMessage target = AisData.copyTarget(mmsi);
		// rangeMin and rangeMax of the copied target are tested against the latitude and longitude
		// limits, so for example 91.0 in rangeMin leads to the no-position dialog.
		if (Math.abs(target.rangeMin) <= 90.0 && Math.abs(target.rangeMax) <= 180.0) {
			showCreateSarWaypointDialog(callerActivity, mmsi);
		} else {
			showNoPositionDialog(callerActivity);
		}
	}
	
	/**
	 * Writes one newwaypoint element in the format importWaypoints reads, with name and summary
	 * trimmed and HTML-encoded. A null name throws before anything is written, so that waypoint is
	 * skipped and export continues with the next.
	 */
	private static void writeWaypoint(Waypoint currentWaypoint, OutputStreamWriter osWriter) {
		try {
			osWriter.write("\t<newwaypoint name=\"" + TextUtils.htmlEncode(currentWaypoint.getName().trim()) + "\">\n");
			osWriter.write("\t\t<waypointposition lat=\"" + currentWaypoint.getLatitude().toString() + "\" lon=\"" + currentWaypoint.getLongitude().toString() + "\"/>\n");
			// Depth -1 is omitted, and import defaults a missing depth to -1, so unknown depths
			// survive a round trip.
			if (currentWaypoint.getDepth() >= 0) {
				osWriter.write("\t\t<waypointdepth>\n");
				osWriter.write("\t\t\t" + currentWaypoint.getDepth().toString().trim() + "\n");
				osWriter.write("\t\t</waypointdepth>\n");
			}
			if (currentWaypoint.getSummary() != null && currentWaypoint.getSummary().trim().length() > 0) {
				osWriter.write("\t\t<waypointsummary>\n");
				osWriter.write("\t\t\t" + TextUtils.htmlEncode(currentWaypoint.getSummary().trim()) + "\n");
				osWriter.write("\t\t</waypointsummary>\n");
			}
			osWriter.write("\t\t<waypointtype>\n");
			osWriter.write("\t\t\t" + currentWaypoint.getType().toString().trim() + "\n");
			osWriter.write("\t\t</waypointtype>\n");
			osWriter.write("\t</newwaypoint>\n");
		} catch (Exception e) {
		}
	}

	public static void setEnabled(boolean filterValue) {
		enabled = filterValue;
	}

	/**
	 * Returns {distance, relative bearing}. The distance is calculateDistance's result times 1000,
	 * which refreshWaypointList treats as metres, and is -1 without a usable position. The bearing
	 * is 500 when unknown.
	 */
	private static Double[] computeDistanceBearing(Waypoint currentWaypoint) {
		Double[] distanceBearingResult  = new Double[2];
		boolean locHasFix = false;
		double curLat;
		double curLon;
		// Both coordinates must be below the 500 marker before the fix is even consulted.
		if (currentWaypoint.getLatitude() < 500.0 && currentWaypoint.getLongitude() < 500.0) {
			if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH)) {
				locHasFix = true;
			}
		}
		if (locHasFix) {
			curLat = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE);
			curLon = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE);
			distanceBearingResult[0] = NavigationData.navSource.calculateDistance(curLat, curLon, currentWaypoint.getLatitude(), currentWaypoint.getLongitude()) * 1000.0;
			if ((Boolean) NavigationData.getValue(-17) || (Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_COG_FRESH)) { 
				curLat = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE);
				curLon = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE);
				distanceBearingResult[1] = NavigationData.navSource.calculateBearing(curLat, curLon, currentWaypoint.getLatitude(), currentWaypoint.getLongitude());
				// Brings the bearing into 0..360, so -30 becomes 330.
				distanceBearingResult[1] = (distanceBearingResult[1] + 360) % 360;
				if ((Boolean) NavigationData.getValue(-17)) {
					// Makes the bearing relative to a reference: bearing 100 with reference 10
					// gives 360 - (10 - 100) = 450, and the loop below lowers it to 90. For a
					// reference between 0 and 360 the result ends up in -180..180.
					distanceBearingResult[1] = 360.0 - (((Float)NavigationData.getValue(1)).intValue() - distanceBearingResult[1]);
				} else {
					distanceBearingResult[1] = 360.0 - (NavigationData.navSource.getHeadingSpeed()[0].intValue() - distanceBearingResult[1]);
				}
				while(distanceBearingResult[1] > 180) {
					distanceBearingResult[1] = distanceBearingResult[1] - 360;
				}
			} else {
				// 500 marks a bearing that cannot be computed because neither source is fresh.
				distanceBearingResult[1] = 500.0;
			}
		} else {
			distanceBearingResult[0] = -1.0;
			distanceBearingResult[1] = 500.0;
		}
		return distanceBearingResult;
	}
	
	/**
	 * The SAR waypoint is made from the target as copied at the moment the user confirms, not when
	 * the dialog opened. It gets type 6, depth -1 and no photo.
	 */
	private static void showCreateSarWaypointDialog(Context callerActivity, int mmsi) {
		final Context caller = callerActivity;
        final int sarMmsi = mmsi;
        AlertDialog.Builder builder = new AlertDialog.Builder(callerActivity);
		builder.setMessage(callerActivity.getString(R.string.verify_crete_sar_wp_alert_dialog_message))
        .setCancelable(false)
        .setPositiveButton(callerActivity.getResources().getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	AisMessage target = AisData.copyTarget(sarMmsi);
            	try {
        			// Settings2.writePermit is held while the copy's position and summary are read,
        			// and released before the position check.
        			Settings2.writePermit.acquire();
            	} catch(InterruptedException e){}
        		Double latitude = target.rangeMin;
            	Double longitude = target.rangeMax;
            	String summary = AisData.buildSarLogMessage(sarMmsi);
            	Settings2.writePermit.release();
            	// The same position limits as in showSarDialog are checked again on the fresh
            	// copy.
            	if (Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0) {
            		String name = caller.getResources().getString(R.string.aissarmsg_waypoint_name);
                	Waypoint newWaypoint = new Waypoint(name, latitude, longitude, -1.0f, summary.trim(), null, 6);
                	Settings2.dataStore.addWaypoint(newWaypoint);
                	dialog.cancel();
            	} else {
            		showNoPositionDialog(caller);
            	}
            }
        })
        .setNegativeButton(callerActivity.getResources().getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Only one info dialog exists at a time: if one is already showing, this request is
        // dropped. The check and the create both happen under Settings2.writePermit.
        try {
			Settings2.writePermit.acquire();
		} catch (InterruptedException e) { }
        if (infoDialog == null || !infoDialog.isShowing()) {
        	infoDialog = builder.create();
        	try {
    			// If show fails, infoDialog still holds the dialog that is not showing, so the
    			// next request replaces it.
    			infoDialog.show();
    		} catch (Exception e) { }
        }
        Settings2.writePermit.release();
	}


	public static void setSelectedIndex(Integer filterValue) {
		selectedIndex = filterValue;
	}

	/**
	 * Builds a MOB confirmation; on yes, the fix is read again and a type 6 waypoint is stored
	 * with the resource summary plus an optional GMT time and date.
	 */
	private static void showCreateMobWaypointDialog(Context callerActivity) {
		final Context caller = callerActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(callerActivity);
		builder.setMessage(callerActivity.getString(R.string.verify_crete_mob_wp_alert_dialog_message))
        .setCancelable(false)
        .setPositiveButton(callerActivity.getResources().getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH)) {
            		String summary = caller.getResources().getString(R.string.mobsummary);
	        		Double latitude = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE);
	        		Double longitude = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE);
	        		// When flag -16 is true, the time from value 4 is appended in GMT using
	        		// DateFormat style 2. When value 5 is also true, the GMT date is appended as well.
	        		if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_GMT_FRESH)) {
		        			// Style 2 is DateFormat.MEDIUM in the default locale.
		        			DateFormat timeFormat = DateFormat.getTimeInstance(2);
		        		    Calendar calendar = Calendar.getInstance();
		        		    /* time is formatted in GMT */
		        		    calendar.setTimeInMillis((Long) NavigationData.navSource.getValue(NavigationData.navSource.KEY_GMT_TIME));
		        		    Date date = calendar.getTime();
		        		    // The GMT zone is set on the formatter; the calendar only turns the
		        		    // stored milliseconds into a Date.
		        		    timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		        			summary += "\n" + timeFormat.format(date);
		        		    if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_GMT_DATE)) {
		        		    	DateFormat dateFormat = DateFormat.getDateInstance(2);
		        		    	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		        		    	summary += " - " + dateFormat.format(date);
		        		    }
	        		}
	        		String name = caller.getResources().getString(R.string.mobname);
	        		Waypoint newWaypoint = new Waypoint(name, latitude, longitude, -1.0f, summary.trim(), null, 6);
	        		Settings2.dataStore.addWaypoint(newWaypoint);
            	} else {
            		showNoPositionDialog(caller);
            	}
            	// The dialog is cancelled in both branches, after the waypoint is stored or the
            	// no-position dialog is shown.
            	dialog.cancel();
            }
        })
        .setNegativeButton(callerActivity.getResources().getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        try {
			Settings2.writePermit.acquire();
		} catch (InterruptedException e) { }
        if (infoDialog == null || !infoDialog.isShowing()) {
        	infoDialog = builder.create();
        	try {
    			infoDialog.show();
    		} catch (Exception e) { }
        }
        Settings2.writePermit.release();
	}

	/**
	 * Reads the format writeWaypoint produces from Settings2.waypointsDir. Returns -1 if the file
	 * is missing, otherwise the number of waypoints added. Parser and I/O errors propagate, and
	 * waypoints already added stay in the store.
	 */
	public static Integer importWaypoints(String fileName) throws IOException, XmlPullParserException {
		// Parser state is kept per newwaypoint element: tags inside it fill these values, and its
		// end tag decides whether a waypoint is added and then resets them.
		Integer counted = 0;
		String nm = "wp???";
		Double ltd = 500.0;
		Double lgd = 500.0;
		Float dpt = -1.0f;
		Integer typ = -1;
		String sum = "";
		Boolean foundWaypointData = false;
		Boolean inWaypoint = false;
		Waypoint currentWaypoint = new Waypoint();
		Boolean hasWaypointPosition = false;
		Boolean hasWaypointType = false;
		XmlPullParser uParser;
		FileInputStream fIn = null;
		try {
		try {
            // fileName is appended directly to Settings2.waypointsDir with no separator added.
            fIn = new FileInputStream(Settings2.waypointsDir + fileName);
            uParser = Xml.newPullParser();
            uParser.setInput(fIn, "UTF-8");
		} catch(FileNotFoundException fnfe) {
			// Only a missing file gives -1; the finally below still runs with fIn null.
			return -1;
		}
		int event = uParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
		     if(event == XmlPullParser.START_TAG) {
		        String name=uParser.getName();
		        // compareTo is 0 only for an exact, case-sensitive match, so WAYPOINTS would not
		        // count.
		        if (name.compareTo("waypoints") == 0) {
		        	foundWaypointData = true;
		        } else if (name.compareTo("newwaypoint") == 0) {
		        	inWaypoint = true;
		        	try {
		        		// A missing name attribute falls back to wp???.
		        		nm = uParser.getAttributeValue(null, "name");
		        		if (nm == null) {
		        			nm = "wp???";
		        		}
		        	} catch (Exception e) {
		        		nm = "wp???";
					}
		        } else if (name.compareTo("waypointposition") == 0) {
		        	ltd = 500.0;
		        	lgd = 500.0;
		        	hasWaypointPosition = false;
		        	try {
		        		// A missing attribute makes parseDouble throw, so the catch marks the
		        		// position as absent.
		        		ltd = Double.parseDouble(uParser.getAttributeValue(null, "lat"));
		        		lgd = Double.parseDouble(uParser.getAttributeValue(null, "lon"));
		        		if (ltd == null || lgd == null) {
			        		ltd = 500.0;
			        		lgd = 500.0;
			        		hasWaypointPosition = false;
		        		} else {
			        		hasWaypointPosition = true;
		        		}
		        	} catch (Exception e) {
		        		ltd = 500.0;
		        		lgd = 500.0;
		        		hasWaypointPosition = false;
					}
		        } else if (name.compareTo("waypointdepth") == 0) {
		        	dpt = -1.0f;
		        	String depthS = "-1.0";
		        	// Moves to the element's text. Surrounding whitespace from the export layout
		        	// is trimmed, so text of newline, tabs, 12.5, newline reads as 12.5.
		        	// Unparsable text leaves -1.
		        	if (uParser.next() == XmlPullParser.TEXT) {
		        		try {
		        			depthS = uParser.getText().trim();
		        			dpt = Float.parseFloat(depthS);
		        		} catch (Exception e) {
		        			dpt = -1.0f;
						}
		        	}
		        } else if (name.compareTo("waypointsummary") == 0) {
		        	sum = "";
		        	if (uParser.next() == XmlPullParser.TEXT) {
		        		try {
		        			sum = uParser.getText().trim();
		        		} catch (Exception e) {
						}
		        	}
		        } else if (name.compareTo("waypointtype") == 0) {
		        	typ = -1;
		        	hasWaypointType = false;
		        	// A type is recorded only when the text parses as an integer; otherwise the
		        	// default below applies.
		        	if (uParser.next() == XmlPullParser.TEXT) {
		        		try {
		        			String typeS = uParser.getText().trim();
		            		typ = Integer.parseInt(typeS);
		        			hasWaypointType = true;
		        		} catch (Exception e) {
		        			typ = -1;
		        			hasWaypointType = false;
						}
		        	}
		        }
		    } else if(event == XmlPullParser.END_TAG) {
		        String name=uParser.getName();
		        if (name.compareTo("newwaypoint") == 0) {
		        	// A waypoint is added only after a waypoints start tag has been seen, inside a
		        	// newwaypoint, with a parsed position whose coordinates are both below 500. A
		        	// file without the waypoints element therefore imports 0.
		        	if (foundWaypointData == true && inWaypoint == true && hasWaypointPosition == true && nm != null && ltd < 500.0 && lgd < 500.0) {
		        		if (!hasWaypointType) {
		        			typ = 1;
		        		}
		        		// Photos are not part of the format, so imported waypoints have no image
		        		// path.
		        		currentWaypoint = new Waypoint(nm, ltd, lgd, dpt, sum, null, typ);
		        		Settings2.dataStore.addWaypoint(currentWaypoint);
		        		counted++;
		        	}
		        	// Values are cleared so a later waypoint with missing elements does not
		        	// inherit this one's depth, summary or type.
		        	inWaypoint = false;
		        	hasWaypointPosition = false;
		        	hasWaypointType = false;
		        	nm = "wp???";
		        	ltd = 500.0;
		        	lgd = 500.0;
		        	dpt = -1.0f;
		        	typ = -1;
		        	sum = "";
		        }
		    }
		    event = uParser.next();
		} 
		// The count is returned only after the whole document is read; the finally still closes
		// the stream.
		return counted;
		} finally {
			if (fIn != null) fIn.close();
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Not stored in infoDialog, so it is shown even while a confirmation dialog is open.
	 */
	private static void showNoPositionDialog(Context callerActivity) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(callerActivity);
		builder.setMessage(callerActivity.getString(R.string.no_position_available_mob_wp_alert_dialog_message))
        .setCancelable(false)
        .setPositiveButton(callerActivity.getResources().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.cancel();
            }
        });
    	AlertDialog noPosAlert = builder.create();
    	try {
			noPosAlert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Names the file Waypoints - then a zero-padded four-digit year, month and day, a dash, and
	 * hour, minute and second in GMT, plus .xml. The month adds 1 because Calendar months start at
	 * 0.
	 */
	public static void exportWaypoints() {
		DecimalFormat nf2 = new DecimalFormat("00");
		DecimalFormat nf4 = new DecimalFormat("0000");
		Calendar calendar = Calendar.getInstance();
		calendar.getTime();
	    // All fields are read after the zone change, so they are GMT values.
	    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	    Integer year = calendar.get(Calendar.YEAR);
	    Integer month = calendar.get(Calendar.MONTH) + 1;
	    Integer day = calendar.get(Calendar.DAY_OF_MONTH);
	    Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
	    Integer minute = calendar.get(Calendar.MINUTE);
	    Integer second = calendar.get(Calendar.SECOND);
	    String fileName = "Waypoints - " + nf4.format(year) + nf2.format(month) + nf2.format(day) + "-" + nf2.format(hour) + nf2.format(minute) + nf2.format(second);
		List<Waypoint> waypoints = Settings2.dataStore.getAllWaypoints();
		Waypoint currentWaypoint;
		OutputStreamWriter osWriter = null;
		try {
			// Any exception ends writing without notice; the writer is still closed, so a partly
			// written file can remain.
			osWriter = new OutputStreamWriter(new FileOutputStream(Settings2.waypointsDir + fileName + ".xml"), "UTF-8");
			osWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			osWriter.write("<waypoints>\n");
			for (Iterator<Waypoint> iter = waypoints.iterator(); iter.hasNext();) {
				currentWaypoint = iter.next();
				writeWaypoint(currentWaypoint, osWriter);
			}
			osWriter.write("</waypoints>\n");
			osWriter.flush();
		} catch (Exception e) {
		} finally {
			if (osWriter != null) {
				try {
					osWriter.close();
				} catch (IOException e) { }
			}
		}
	}

	public static Integer getSelectedIndex() {
		return selectedIndex;
	}
	/**
	 * Builds one list item per stored waypoint with formatted distance, relative bearing, name,
	 * type and image path, sorts them by distance and copies them into a new waypointItems.
	 */
	private static void refreshWaypointList() {
		List<Waypoint> waypoints = Settings2.dataStore.getAllWaypoints();
		Iterator<Waypoint> iter = waypoints.iterator();
		Waypoint currentWaypoint;
		distances = new Double[waypoints.size()];
		sortedItems = new WaypointItem[waypoints.size()];
		String dunits = null;
		String duistance = "";
		Double dles = -1.0;
		int i = 0;
		Double[] distanceBearingResult;
		while (iter.hasNext()) {
			currentWaypoint = iter.next();
			dunits = null;
			duistance = "";
			distanceBearingResult = computeDistanceBearing(currentWaypoint);
			// Only a known distance is converted and formatted; otherwise the distance text stays
			// empty.
			if (distanceBearingResult[0] > -1.0) {
				switch (Settings2.distanceUnits) {
				case 1: 
					// nautical miles
					dunits = "nm";
					dles = distanceBearingResult[0] / Settings2.nauticalMileMeters;
					break;
				case 2: 
					// km
					dunits = "km";
					// For example 2500 m gives 2.5 km.
					dles = distanceBearingResult[0] / 1000.0;
					break;
				}
				distances[i] = dles;
				// An exact zero prints as 0 followed by three tabs; other values get one tab
				// before the unit.
				if (dles == 0.0) {
					NumberFormat wptNumberFormat = new DecimalFormat("0");
					duistance = wptNumberFormat.format(dles).toString();
					duistance  += "\t\t\t" + dunits;
				} else {
					NumberFormat wptNumberFormat;
					// Precision drops as distance grows: 2.5 gives 2.500, 12.3456 gives 12.35,
					// 250.04 gives 250.0, and 1234.7 gives 1,235, with the default locale's
					// grouping separator.
					if (dles < 10.0) {
						wptNumberFormat = new DecimalFormat("0.000");
					} else 	if (dles < 100.0) {
						wptNumberFormat = new DecimalFormat("0.00");
					} else 	if (dles < 1000.0) {
						wptNumberFormat = new DecimalFormat("0.0");
					} else {
						wptNumberFormat = new DecimalFormat("0,000");
					}
					duistance = wptNumberFormat.format(dles).toString();
					duistance  += "\t" + dunits;
				}
			} else {
				// 999999 keeps waypoints without a distance after those with one when sorted.
				distances[i] = 999999.0;
			}
			// The bearing is passed as a float and stays 500 when unknown.
			sortedItems[i] = new WaypointItem(currentWaypoint.getNumber(), duistance, distanceBearingResult[1].floatValue(), currentWaypoint.getName(), currentWaypoint.getType(), (String)currentWaypoint.getImagePath());
			i++;
		}
		// Sorts the inclusive range 0..i-1 of distances with sortedItems as the parallel array;
		// with no waypoints the range is 0..-1.
		DoubleKeySorter.sortByKeys(distances, 0, i - 1, sortedItems);
		// A new array is built on each refresh, with each item copied and keyed by its sorted
		// position.
		waypointItems = new SparseArray<WaypointItem>();
		int x;
		for (x = 0; x < i; x++) {
			WaypointItem wpItem = new WaypointItem(sortedItems[x]);
			waypointItems.append(x, wpItem);
		}
		
	}
}
