package net.syredor.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.SparseArray;
import android.util.TypedValue;
import android.util.Xml;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import net.syredor.adapters.AisListAdapter;
import net.syredor.adapters.AisListItem;
import net.syredor.adapters.AisMessage;
import net.syredor.adapters.DoubleKeySorter;
import net.syredor.adapters.GeoPosition;
import net.syredor.adapters.TrackVector;
import net.syredor.adapters.UnitConverter;
import net.syredor.activities.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shared static store for up to MAX_TARGETS AIS targets. Slot 0 is reserved for the own ship:
 * findFreeEntry, refreshAisView and drawCourseVectors start at 1, and views[0] is drawn only by
 * refreshOwn. A slot whose mmsi is -1 is free. A latitude or longitude of 500, and a cog or sog of
 * -1, mean the value is not known.
 */
public class AisData {

	private static int							iconSize;

	private static Boolean[]					placed;
	private static ImageView[]					views;
	private static Integer[]					ownPixel;

	// Bitmaps for target types
	private static Bitmap						aisIcon;
	private static Bitmap						buddyIcon;
	private static Bitmap						dangerousIcon;
	private static Bitmap						aisIconAlt;
	private static Bitmap						dangerousBuddyIcon;
	private static Bitmap						buddyIconAlt;
	private static Bitmap						ownIcon;
	private static Bitmap						sarIcon;

	// Resized target Bitmaps
	public static Bitmap						scaledAisIcon;
	public static Bitmap						scaledBuddyIcon;
	public static Bitmap						scaledDangerousIcon;
	public static Bitmap						scaledAisIconAlt;
	public static Bitmap						scaledDangerousBuddyIcon;
	public static Bitmap						scaledBuddyIconAlt;
	public static Bitmap						scaledOwnIcon;
	public static Bitmap						scaledSarIcon;

	// List view items
	public static AisListAdapter				aisListAdapter;

	private static boolean						enabled					= false;
	private static boolean						running					= false;
	private static Semaphore					targetLock;
	private static Semaphore					listLock;
	private static Semaphore					refreshLock;
	private static Context						context;
	private static int							listSize				= 0;
	
	private static FileWriter					logWriter;
	public static int							accentColor				= Color.rgb(255, 153, 0);

	private static final int					MAX_TARGETS				= 500;

	// Data storage
	private static String[]						names					= new String[MAX_TARGETS];
	private static Double[]						distances				= new Double[MAX_TARGETS];
	private static Integer						ownMmsi;
	private static AlertDialog					dangerousDialog			= null;
	private static SparseArray<AisListItem>		aisList;
	private static Boolean						listVisible;

	private static AisTarget[]					targets					= new AisTarget[MAX_TARGETS];
	private static AisListItem[]				listItems				= new AisListItem[MAX_TARGETS];
	private static Integer[]					visibleMmsis;
	private static Integer[]					alarmMmsis;

	private static String[]						buddyNames;
	private static Integer[]					buddyMmsis;
	private static Integer						buddyCount;
	private static boolean						loadingBuddies			= false;

	/* Initialize the AIS data */
	public AisData(Context sc) {

		// The constructor resets all static state. A second instance discards every target, buddy
		// and view held so far.
		enabled = false;
		running = false;
		listSize = 0;
		placed = new Boolean[MAX_TARGETS];
		views = new ImageView[MAX_TARGETS];
		visibleMmsis = new Integer[MAX_TARGETS];
		alarmMmsis = new Integer[MAX_TARGETS];
		buddyMmsis = new Integer[MAX_TARGETS];
		buddyNames = new String[MAX_TARGETS];
		buddyCount = 0;

		listVisible = true;

		for (int i = 0; i < MAX_TARGETS; ++i) {
			targets[i] = new AisTarget();
			placed[i] = false;
			views[i] = null;
			visibleMmsis[i] = -1;

			alarmMmsis[i] = -1;
			alarmMmsis[i] = -1;

			buddyMmsis[i] = -1;
			buddyNames[i] = null;

		}

		if (targetLock == null) targetLock = new Semaphore(1);
		if (listLock == null) listLock = new Semaphore(1);
		if (refreshLock == null) refreshLock = new Semaphore(1);

		listSize = 0;

		ownPixel = new Integer[2];
		// Starts the own icon off screen until the first fix is drawn.
		ownPixel[0] = -300;
		ownPixel[1] = -300;

		ownMmsi = -1;

		context = sc;

		Resources res = context.getApplicationContext().getResources();

		// Set icon size
		iconSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, Settings2.iconSizeDefault.intValue(),
				context.getApplicationContext().getResources().getDisplayMetrics());

		// Load AIS symbols
		aisIcon = BitmapFactory.decodeResource(res, R.drawable.ais);

		buddyIcon = BitmapFactory.decodeResource(res, R.drawable.buddyais);

		dangerousIcon = BitmapFactory.decodeResource(res, R.drawable.dangerousais);

		aisIconAlt = BitmapFactory.decodeResource(res, R.drawable.ais);

		dangerousBuddyIcon = BitmapFactory.decodeResource(res, R.drawable.dangerousbuddyais);

		buddyIconAlt = BitmapFactory.decodeResource(res, R.drawable.buddyais);

		ownIcon = BitmapFactory.decodeResource(res, R.drawable.own);

		sarIcon = BitmapFactory.decodeResource(res, R.drawable.sar);

		scaledAisIcon = Bitmap.createScaledBitmap(aisIcon, iconSize, iconSize,
				true);

		scaledBuddyIcon = Bitmap.createScaledBitmap(buddyIcon, iconSize,
				iconSize, true);

		scaledDangerousIcon = Bitmap.createScaledBitmap(dangerousIcon,
				iconSize, iconSize, true);

		scaledAisIconAlt = Bitmap.createScaledBitmap(aisIconAlt, iconSize,
				iconSize, true);

		scaledDangerousBuddyIcon = Bitmap.createScaledBitmap(dangerousBuddyIcon,
				iconSize, iconSize, true);

		scaledBuddyIconAlt = Bitmap.createScaledBitmap(buddyIconAlt, iconSize,
				iconSize, true);

		scaledOwnIcon = Bitmap.createScaledBitmap(ownIcon, iconSize, iconSize,
				true);

		scaledSarIcon = Bitmap.createScaledBitmap(sarIcon, iconSize, iconSize,
				true);
		
		createSarLog();

	}

	/*
	 * Return the index of a target whose pixel position is close to the x,y pair
	 * Return -1 when no target is close
	 */
	public static Integer findTarget(Integer x, Integer y, Integer limitPx) {

		// Returns the first used slot in index order whose pixel is within range. Overlapping
		// targets resolve to the lowest slot.
		for (int i = 0; i < MAX_TARGETS; i++) {

			try {
				AisData.targetLock.acquire();
			} catch (InterruptedException e) {

			}
			if (targets[i].mmsi.compareTo(-1) > 0 && targets[i].isNearPixel(x, y, limitPx)) {
				AisData.targetLock.release();
				return i; // Found close the target
			}

			AisData.targetLock.release();
		}

		return -1; // No target found close to this point
	}

	/**
	 * Find the index of the targets in the buddy list
	 * 
	 * @param mmsi the MMSI number to look for in the buddy list
	 * @return the index in the buddy list or -1
	 */
	private static int indexOfBuddy(Integer mmsi) {

		// Returns the slot in buddyMmsis holding mmsi, or -1. Free slots hold -1, so an argument
		// of -1 matches the first free slot.
		int free = 0;

		for (int i = 0; i < MAX_TARGETS || free > buddyCount; ++i) {
			if (buddyMmsis[i].equals(mmsi)) {
				return i;
			}

			if (buddyMmsis[i].compareTo(-1) < 0) {
				++free;
			}
		}

		return -1;
	}

	/**
	 * Add a buddy to the list
	 * 
	 * @param mmsi the MMSI number to use as buddy
	 * @param name the name of the buddy
	 * @return 0 when added, -1 when the list is full
	 */
	private static Integer addBuddy(Integer mmsi, String name) {

		// Appends at buddyCount and saves the whole list on every add outside a load. There is no duplicate
		// check, so adding the same MMSI twice stores two entries. A null or blank name is stored
		// as the MMSI text.
		if (buddyCount < MAX_TARGETS) {

			// Add the buddy
			buddyMmsis[buddyCount] = mmsi;
			++buddyCount;

			if (name != null && name.trim().length() != 0) {
				buddyNames[buddyCount - 1] = name;
			} else {
				buddyNames[buddyCount - 1] = mmsi.toString();
			}
			
			if (!loadingBuddies)
				saveBuddyList();

			return 0;
		}

		return -1;
	}

	/**
	 * Remove a buddy from the list
	 * 
	 * @param mmsi
	 * @return 0 when removed, -1 when not found
	 */
	private static Integer removeBuddy(Integer mmsi) {

		// Shifts later MMSIs up by one, so saveBuddyList can write the first buddyCount entries.
		int bIndex = indexOfBuddy(mmsi);

		if (bIndex >= 0) {

			// Move other items up
			if (bIndex < buddyCount - 1) {
				for (int i = bIndex; i < buddyCount - 1; ++i) {
					buddyMmsis[i] = buddyMmsis[i + 1];
				}
				buddyMmsis[buddyCount - 1] = -1;
			} else {
				buddyMmsis[bIndex] = -1;
			}

			--buddyCount;
			
			saveBuddyList();

			return 0;
		}

		return -1;
	}

	/**
	 * Mark a target as positioned and add its MMSI to the removal list
	 * 
	 * @param index
	 */
	private static void markVisible(int index, int vIndex) {

		// vIndex is 1-based because element 0 of visibleMmsis holds the count. Setting
		// lastPlotTime here starts the 60 s before collectOldTargets clears the slot.
		markPositioned(index);
		visibleMmsis[vIndex] = targets[index].mmsi;
		Long now = Calendar.getInstance().getTimeInMillis();
		targets[index].lastPlotTime = now;
	}

	/**
	 * Mark a target as a buddy
	 * 
	 * @param index
	 * @param isBuddy
	 */
	public static void setBuddy(int index, Boolean isBuddy) {

		// The target flag is set before the list changes. The list entries drive the flag again on
		// the next update for this MMSI.
		targets[index].buddy = isBuddy;

		// Build or empty buddy list
		if (isBuddy) {
			addBuddy(targets[index].mmsi, null);
		} else {
			removeBuddy(targets[index].mmsi);
		}

	}

	/**
	 * Mark the message as read when the timestamp matches
	 * 
	 * @param index
	 * @param timeStamp
	 */
	public static void markMessageRead(int index, Long timeStamp) {

		try {
			Settings2.writePermit.acquire();
		} catch (InterruptedException e1) {

		}

		// Marks the message read only when the timestamp still matches. A newer message that
		// arrived meanwhile stays unread.
		if (targets[index].messageTime.longValue() == timeStamp.longValue()) {
			targets[index].messageRead = true;
		}

		Settings2.writePermit.release();
	}

	/**
	 * Create the image views of the targets in the layout
	 */
	public static void initViews(Activity a, FrameLayout layout) {

		try {
			AisData.refreshLock.acquire();
		} catch (InterruptedException e) {
		}

		for (int i = 0; i < MAX_TARGETS; i++) {

			// Slots marked -2 become free again. Every view is replaced, and its id is its slot
			// index.
			if (targets[i].mmsi == -2) {
				targets[i].mmsi = -1;
			}

			if (views[i] != null) {
				layout.removeView(views[i]);
			}

			placed[i] = false;
			views[i] = new ImageView(context.getApplicationContext());
			views[i].setId(i);
			views[i].setImageBitmap(null);
			layout.addView(views[i], iconSize, iconSize);
		}

		AisData.refreshLock.release();

	}

	/**
	 * Update the location and orientation of the AIS targets
	 */
	public static void refreshAisView(Activity a, Boolean clear) {

		Integer hs = iconSize / 2;

		if (!AisData.running) {
			return;
		}

		// Only place the targets when a chart or a map is loaded
		if ((ChartOsmData.getChartBitmap() != null && ChartOsmData.isRegionChart())
				|| (ChartOsmData.getMapView() != null && !ChartOsmData.isRegionChart())) {

			// Slot 0 is the own ship, drawn by refreshOwn.
			for (int i = 1; i < MAX_TARGETS; i++) {
				try {
					// The lock is taken per slot, so searchAndSetTarget can store messages between
					// slots. copyTarget then takes targetLock inside it, in the order refreshLock
					// then targetLock. No path may take them in the reverse order.
					AisData.refreshLock.acquire();
				} catch (InterruptedException e) {

					logError("AISData.refreshAIS - semrefresh interrupted exception");

				}

				// Copy the target data
				AisMessage ai = copyTarget(i);
				Integer mmsi = ai.mmsi;

				if (mmsi >= 0) {

					// In the copy, course is the target distance, and flagged (own) targets are
					// never drawn here.
					if (Math.abs(ai.latitude) <= 90 && Math.abs(ai.longitude) <= 180 && !ai.flagged) {

						Integer[] position = new Integer[2];

						// Write initial location
						if (!placed[i]) {

							// First placement: the icon is put straight at its pixel, without
							// animation, so it does not slide in from a stale position.
							placed[i] = true;

							// 1st time, calculate on chart
							position = ChartOsmData.geoToPixel(ai.latitude, ai.longitude);

							// Check if location is valid
							if (position == null) {
								// The lock is released before the early return, so later callers
								// are not blocked.
								AisData.refreshLock.release();
								logError("AISData.refreshAIS - Null point returned from onMap (1)");
								return;
							}

							// geoToPixel gives the icon centre. The stored screen position is the
							// top-left corner, half an icon up and left.
							position[0] -= hs;
							position[1] -= hs;

							// Store position on chart
							setScreenPosition(i, position);

							// Set heading
							Integer headTemp = ai.heading;
							// A heading of -1 or 500 and above counts as unknown, and course over
							// ground is used instead.
							if (headTemp <= -1 || headTemp >= 500) {
								headTemp = ai.courseOverGround.intValue();
							}

							setHeading(i, headTemp.floatValue());
						}

						// Test if position is in the map
						if (!ChartOsmData.isInMap(ai.latitude, ai.longitude)) {

							// Clearing placed makes the target be placed again, without animation,
							// when it re-enters the map.
							views[i].setImageBitmap(null);
							placed[i] = false;

						} else {

							/* Ship is in map */

							// Refresh the target image
							ImageView v = views[i];

							Integer[] pp = ChartOsmData.geoToPixel(ai.latitude, ai.longitude);
							if (pp == null) {
								AisData.refreshLock.release();
								logError("AISData.refreshAIS - Null point returned from onMap (2)");
								return;
							}

							// Set target image
							if (isSarMmsi(ai.mmsi)) {

								// SAR position message
								v.setColorFilter(Settings2.colorAlertRed);
								v.setImageBitmap(sarIcon);

							} else {

								Bitmap img;

								if (ai.valid) {

									// The distance test needs course ≥ 0 because -1 means the
									// distance is unknown.
									v.setColorFilter(((ai.course.doubleValue() >= 0 && ai.course.doubleValue() < Settings2.dangerousTargetAisAlarmDistanceConverted && Settings2.dangerousTargetAisAlarm) || (ai.dangerous && Settings2.dangerousTargetAisCpaAlarm)) ? Settings2.colorWarnBg
											: Settings2.colorHighlight);

									if ((ai.course >= 0 && ai.course < Settings2.dangerousTargetAisAlarmDistanceConverted && Settings2.dangerousTargetAisAlarm) || (ai.dangerous && Settings2.dangerousTargetAisCpaAlarm)) {

										if (!ai.active) {
											img = ai.visible ? AisData.dangerousIcon : AisData.aisIconAlt;
										} else {
											img = ai.visible ? AisData.dangerousBuddyIcon : buddyIconAlt;
										}

									} else {

										if (AisData.getOwnMmsi().equals(ai.mmsi)) {
											img = ai.active ? AisData.buddyIcon : AisData.aisIcon;
										} else {
											img = ai.active ? AisData.buddyIcon : AisData.aisIcon;
										}
									}
								} else {

									// Set the primary colour
									if ((ai.course >= 0 && ai.course < Settings2.dangerousTargetAisAlarmDistanceConverted && Settings2.dangerousTargetAisAlarm) || (ai.dangerous && Settings2.dangerousTargetAisCpaAlarm)) {

										if (!ai.active) {
											v.setColorFilter(Settings2.colorAlertRed);
											img = ai.visible ? AisData.dangerousIcon : AisData.aisIconAlt;
										} else {
											v.setColorFilter(Settings2.colorAlertRedAlt);
											img = ai.visible ? AisData.dangerousBuddyIcon : AisData.buddyIconAlt;
										}

									} else {

										Integer color;
										if (AisData.getOwnMmsi().equals(ai.mmsi)) {
											color = ai.active ? Settings2.colorNavyBg : Settings2.colorNavyBg;
										} else {
											color = ai.active ? Settings2.colorOkGreen : Settings2.colorAlarmBg;
										}

										v.setColorFilter(color);

										img = ai.active ? AisData.buddyIcon : AisData.aisIcon;
									}

								}

								// Update the sprite image
								v.setImageBitmap(img);
							}

							// Use the accent colour when there is an unread message
							if (ai.text != null) {

								// An unread message (accurate holds messageRead) overrides the
								// colour with the accent colour, except for SAR MMSIs.
								if (!isSarMmsi(ai.mmsi)) {
									if (!ai.accurate) {
										v.setColorFilter(AisData.accentColor);
									}
								}
							}

							// Animate
							Integer hd = ai.heading;

							try {
								// Get previous heading
								Float ph = getHeading(i);

								// Use course over ground when the heading is not valid
								if (hd <= -1 || hd >= 500) {
									hd = ai.courseOverGround.intValue();
								}

								// Rotates from the last stored heading and moves from the stored
								// top-left to the new centre pixel. The returned top-left becomes
								// the next start.
								position = animateTarget(v, getScreenPosition(i), pp, ph.intValue(), hd, true);
							} catch (Exception ex) {
								logError("AISData.refreshAIS - aisShipAnimation exception - MMSI: " + mmsi + " - i: " + i);
							}

							setScreenPosition(i, position);
							// Set the true heading
							setHeading(i, hd.floatValue());
						}

					} else if (!ai.flagged) {

						// Remove the target when out of range
						views[i].setImageBitmap(null);
						placed[i] = false;
					}

				} else {

					// Empty when no reference
					views[i].setImageBitmap(null);
					placed[i] = false;
				}

				// Release the lock for following iteration
				AisData.refreshLock.release();
			}
		}

		// Only when clear is set is the list rebuilt, with a new adapter. The previous selection
		// position is restored.
		if (clear && AisData.listVisible) {
			// Update the list adapter
			try {

				ListView aisListView = (ListView) a.findViewById(R.id.ais_list_view);

				AisData.rebuildList();
				
				AisData.aisListAdapter = new AisListAdapter(a, aisList);
				
				aisListView.setAdapter(AisData.aisListAdapter);
				if (AisListAdapter.selectedPosition >= 0) {
					aisListView.setSelection(AisListAdapter.selectedPosition);
				} else {
					aisListView.setSelection(0);
				}
			} catch (Exception ex) {
				logError("AISData.refreshAIS - ship list update exception");
			}
		}
	}

	/**
	 * Show dangerous targets dialog
	 */
	public static void showDangerousDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (Settings2.dangerousTargetAisAlarm || Settings2.dangerousTargetAisCpaAlarm) {
			if (Settings2.dangerousTargetAisGeneralAlarm && Settings2.aisAlarm) {
				builder.setMessage(context.getResources().getString(
						R.string.dangerous_ais_alarm_alert_dialog_off_message));
			} else {
				builder.setMessage(context.getResources().getString(
						R.string.dangerous_ais_alarm_alert_dialog_on_message));
			}
		} else {
			builder.setMessage(context.getResources().getString(
					R.string.dangerous_ais_alarm_alert_dialog_on_message));
		}

		builder.setCancelable(false).setPositiveButton(
				context.getResources().getString(
						R.string.dangerous_ais_alarm_dialog_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// When all alarm switches are on, Yes turns the distance and CPA alarms
						// off. Otherwise Yes turns all four switches on. The dialog text above is
						// chosen by the same test.
						if ((Settings2.dangerousTargetAisAlarm || Settings2.dangerousTargetAisCpaAlarm)
								&& Settings2.aisAlarm
								&& Settings2.dangerousTargetAisGeneralAlarm) {
							Settings2.dangerousTargetAisCpaAlarm = false;
							Settings2.dangerousTargetAisAlarm = false;
						} else {
							Settings2.dangerousTargetAisAlarm = true;
							Settings2.dangerousTargetAisCpaAlarm = true;
							Settings2.dangerousTargetAisGeneralAlarm = true;
							Settings2.aisAlarm = true;
						}

						Settings2.saveAisAlarms(context);

					}
				}).setNegativeButton(
				context.getResources().getString(
						R.string.dangerous_ais_alarm_dialog_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// User cancelled the dialog
						dialog.cancel();
					}
				});

		// writePermit serialises the check and create, so only one dangerous dialog is shown at a
		// time.
		try {
			Settings2.writePermit.acquire();
		} catch (InterruptedException e1) {

		}

		// Show the dialog unless it is already showing
		if (dangerousDialog == null || !dangerousDialog.isShowing()) {
			dangerousDialog = builder.create();

			try {
				dangerousDialog.show();
			} catch (Exception ex) {
				logError("net.syredor.data.AISData.showDangerousAisDialog - Exception: " + ex);
			}
		}

		Settings2.writePermit.release();
	}

	/**
	 * Draw lines to the CPA points and the SOG, COG and CPA labels of the targets
	 */
	public static void drawTargetLabels(Canvas c) {

		Paint p = new Paint();
		Paint pt = new Paint();
		DecimalFormat df = new DecimalFormat("0.0");

		p.setStrokeWidth(5);
		// The text size doubles as the line step: the CPA line at 789 is drawn this far below the
		// SOG line.
		pt.setTextSize(Settings2.chartLabelTextSize.intValue());

		for (int i = 0; i < MAX_TARGETS; i++) {

			try {
				AisData.targetLock.acquire();
			} catch (InterruptedException e) {
			}

			// Use black text color
			pt.setColor(Color.BLACK);

			Integer p1[];

			if ((targets[i].showCpaVector || targets[i].showSog) && Math.abs(targets[i].latitude) <= 90 && Math.abs(targets[i].longitude) <= 180) {

				p1 = ChartOsmData.geoToPixel(targets[i].latitude, targets[i].longitude);

				if (p1 == null) {
					AisData.targetLock.release();
					continue;
				}

				if (targets[i].showCpaVector) {

					// Check if cpa was calculated, own position (-14: valid)
					if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH) && targets[i].cpaTime >= 0 && targets[i].cpaDistance >= 0 && !targets[i].own) {

						PorterDuffColorFilter filterCPA;
						int posColorCPA;

						// The CPA mark is drawn at the own position offset by the deltas from
						// checkAlarms.
						Integer[] p2 = ChartOsmData.geoToPixel(((Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE)) - targets[i].deltaLat,
								((Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE)) - targets[i].deltaLon);

						// CPA point is in the chart bounds?
						if (p2 != null) {

							if (targets[i].cpaDangerous == true) {
								filterCPA = new PorterDuffColorFilter(Color.rgb(255, 0, 0), PorterDuff.Mode.SRC_ATOP);
								posColorCPA = Color.rgb(255, 0, 0);
							} else {
								filterCPA = new PorterDuffColorFilter(Color.rgb(180, 180, 180), PorterDuff.Mode.SRC_ATOP);
								posColorCPA = Color.rgb(180, 180, 180);
							}
							p.setColor(posColorCPA);
							p.setColorFilter(filterCPA);

							// Draw a line to the CPA point of the target
							c.drawLine(p1[0], p1[1], p2[0], p2[1], p);

							// Draw a square at the CPA point
							c.drawBitmap(Settings2.trackStartBitmap, p2[0] - Settings2.trackStartPx / 2, p2[1] - Settings2.trackStartPx / 2, p);

							c.drawText(
									TrackVector.formatValueWithUnit(targets[i].cpaDistance) + " - " + TrackVector.toHms(targets[i].cpaTime),
									p2[0] + Settings2.trackStartPx / 2, p2[1] + Settings2.trackStartPx / 2, pt);
						}
					}
				}

				if (targets[i].showSog) {

					if (targets[i].sog >= 0.0f && targets[i].cog >= 0.0f) {

						String distString;

						Float sog = UnitConverter.convertSpeed(targets[i].sog);
						String label = UnitConverter.getSpeedUnitLabel();

						if (targets[i].own)
							pt.setColor(Waypoint.orangeColor);

						c.drawText(
								"SOG: " + df.format(sog) + " " + label + " - COG: " + Math.round(targets[i].cog.floatValue()) + "\u00b0", p1[0]
										+ Settings2.trackStartPx, p1[1] + Settings2.trackStartPx / 2, pt);

						if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH) && targets[i].cpaTime >= 0 && targets[i].cpaDistance >= 0) {

							distString = TrackVector.formatValueWithUnit(targets[i].cpaDistance) + " - " + TrackVector.toHms(targets[i].cpaTime);

							c.drawText("CPA: " + distString, p1[0] + Settings2.trackStartPx, p1[1] + Settings2.trackStartPx / 2
									+ Settings2.chartLabelTextSize, pt);
						}
					}

				}

			}

			AisData.targetLock.release();
		}

	}

	public static void setEnabled(Boolean isEnabled) {
		enabled = isEnabled;
	}

	public static void setOwnMmsi(Integer mmsi) {
		ownMmsi = mmsi;
	}

	/**
	 * Store the true heading angle
	 * 
	 * @param i
	 * @param heading
	 */
	private static void setHeading(Integer i, Float heading) {
		targets[i].heading = heading;

	}

	/**
	 * Store the current screen position
	 * 
	 * @param i
	 * @param pos
	 */
	private static void setScreenPosition(Integer i, Integer[] pos) {
		targets[i].screenPosition[0] = pos[0];
		targets[i].screenPosition[1] = pos[1];
	}

	/*
	 * Log SAR messages
	 */
	public static void writeSarLog(String sarMessage) {

		String logMessage = "";		
		
		DecimalFormat tf2 = new DecimalFormat("00");
		DecimalFormat tf3 = new DecimalFormat("000");		
		DecimalFormat tf4 = new DecimalFormat("0000");		

		Calendar c = Calendar.getInstance();		
		
		Integer year = c.get(Calendar.YEAR);
		// Calendar months start at 0, hence +1. The stamp reads yyyyMMdd-HH:mm:ss.SSS, for example
		// millis 7 → "007".
		Integer month = c.get(Calendar.MONTH)+1;
		Integer day = c.get(Calendar.DAY_OF_MONTH);
		
		Integer hour = c.get(Calendar.HOUR_OF_DAY);
		Integer minute = c.get(Calendar.MINUTE);
		Integer second = c.get(Calendar.SECOND);
		Integer millis = c.get(Calendar.MILLISECOND);
	
		String timeString = tf4.format(year)+
							tf2.format(month)+
							tf2.format(day)+"-"+
							tf2.format(hour)+":"+
							tf2.format(minute)+":"+
							tf2.format(second)+"."+
							tf3.format(millis);
		
		logMessage = timeString+"\n\n"+sarMessage+"\n";
		 
		// When createSarLog failed, logWriter is null and the write ends in the catch.
		try 
		{
		    logWriter.write("----------------------------\n");
			logWriter.write(logMessage);
			logWriter.flush();
		}
		catch (Exception ex) {
			logError("net.syredor.data.AISData.writeSarLogFile Exception writing sar message log file: "+ex);
		}
		
	}
	
	private static void storeTarget(AisMessage ai, int index) {
		// Store the new data of this target
		targets[index].update(ai);
	}

	/**
	 * Search the list for the given AIS target, if not found, search a free
	 * entry. If all full, return.
	 * 
	 * @param ship
	 */
	public static void searchAndSetTarget(AisMessage ship, boolean ownReception) {

		// findIndex runs before refreshLock is taken. Only the store below is serialised with
		// refreshAisView.
		int index = 0;
		Boolean searchAisTarget;

		int foundIndex = findIndex(ship.mmsi);

		if (!ownReception) {

			// Check if own mmsi is set
			AisMessage own = copyTarget(0);

			// For messages not received as own, an MMSI equal to the one in slot 0 is flagged as
			// own. That routes it to slot 0 below.
			if (isShipMmsi(own.mmsi)) {
				searchAisTarget = true;
				ship.flagged = own.mmsi.equals(ship.mmsi) ? true : false;
			} else {
				if (foundIndex > 0)
					ship.flagged = false;
				searchAisTarget = true;
			}

		} else {
			searchAisTarget = true;
		}

		// Search AIS data list
		if (searchAisTarget) {

			try {
				AisData.refreshLock.acquire();
			} catch (InterruptedException e) {
			}

			// A flagged message never replaces its found slot. index stays 0, so it is stored in
			// the own-ship slot 0.
			if (ship.flagged) {
				if (foundIndex > 0)
					logError("AISData.searchAndSetAIS - AIS target MMSI equals own MMSI - position: " + foundIndex);
			} else {
				index = foundIndex;
			}

			// No slot holds this MMSI yet, so a free one from slot 1 up is taken. When all are
			// used, the message is dropped.
			if (index < 0) {

				index = findFreeEntry();

				if (index > -1) {
					storeTarget(ship, index);
					incListSize();
				} else {
					logError("AISData.searchAndSetAIS - free entry not found - ai.MMSI: " + ship.mmsi);
				}
			} else {
				storeTarget(ship, index);
			}

			AisData.refreshLock.release();

		}

	}

	public static boolean getEnabled() {
		return enabled;
	}

	/**
	 * Test whether the supplied MMSI is a shipborne MMSI
	 * 
	 * @param mmsi
	 * @return true if the mmsi is a ship MMSI otherwise false
	 */
	public static boolean isShipMmsi(int mmsi) {

		// Any MMSI of 10000000 or more counts as a ship.
		if (mmsi >= 10000000) {
			return true;
		} else {
			return false;
		}

	}

	/*
	 * Animate the ship for the position and heading
	 */
	private static Integer[] animateTarget(ImageView i, Integer[] p1, Integer[] p2, Integer h1, Integer h2, boolean moveToTarget) {

		// The rotation pivots on the icon centre (hs, hs). The translation ends at p2 minus half
		// an icon, so p2 is treated as the icon centre and the result is a top-left corner.
		Integer[] lastPosition = new Integer[2];

		AnimationSet st = new AnimationSet(true);
		RotateAnimation ranim;

		Integer hs = iconSize / 2;

		// Fill-after keeps the final rotation and offset on screen after the 100 ms animation
		// ends.
		st.setFillEnabled(true);
		st.setFillAfter(true);
		st.setFillBefore(true);

		// First rotate the image to the new direction
		ranim = new RotateAnimation(h1, h2, hs, hs);
		st.addAnimation(ranim);

		TranslateAnimation ta;
		if (moveToTarget) {
			ta = new TranslateAnimation(p1[0], p2[0] - hs, p1[1], p2[1] - hs);
			lastPosition[0] = p2[0] - hs;
			lastPosition[1] = p2[1] - hs;
		} else {
			// With moveToTarget false the icon stays at p1 and only rotates. lastPosition is then
			// p1 unchanged.
			ta = new TranslateAnimation(p1[0], p1[0], p1[1], p1[1]);
			lastPosition[0] = p1[0];
			lastPosition[1] = p1[1];
		}
		st.addAnimation(ta);

		st.setDuration(100);
		i.startAnimation(st);

		return lastPosition;
	}

	/*
	 * Check ship data to send alarm
	 */
	public static Integer[] getDangerousTargets(Integer[] polyType, Boolean[] newWarning) {

		// Fills alarmMmsis and polyType in parallel. Element 0 holds the count, and 1..count hold
		// the MMSI and the kind: 0 for distance, 1 for CPA. Both arrays are the shared static one
		// and the caller's, overwritten on every call. On interrupt the count is 0.
		newWarning[0] = false;
		newWarning[1] = false;

		Double ownLatitude = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE);
		Double ownLongitude = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE);
		Float[] ownData = NavigationData.navSource.getAverageSamples();
		Float ownCog = ownData[0];
		Float ownSog = ownData[1];

		int warnIndex = 0;

		TrackVector ownVector = new TrackVector();

		ownVector = new TrackVector(ownLatitude, ownLongitude, ownSog, ownCog);

		for (int i = 0; i < MAX_TARGETS; i++) {

			try {
				AisData.targetLock.acquire();
			} catch (InterruptedException e) {

				alarmMmsis[0] = 0;
				polyType[0] = 0;
				return alarmMmsis;
			}

			// Refreshes distance and inDistanceRange before the alarm tests below, which read them
			// in the same pass.
			if (targets[i].mmsi.compareTo(-1) > 0) {

				targets[i].updateDistanceBearing();
			}

			// Only calculate CPA when own and target speed and course are known
			if (ownSog >= 0.0f && ownCog >= 0.0f && Math.abs(targets[i].latitude) <= 90 && Math.abs(targets[i].longitude) <= 180
					&& targets[i].sog >= 0.0f && targets[i].cog >= 0.0f && !targets[i].own) {

				TrackVector targetVector = new TrackVector(targets[i].latitude, targets[i].longitude, targets[i].sog, targets[i].cog);

				Double tcpa = TrackVector.cpaTime(ownVector, targetVector);

				// Direction of vectors is NOT diverging
				if (tcpa >= 0) {

					targets[i].cpaTime = tcpa;

					// projectPosition results are read as [1] latitude and [0] longitude. This
					// matches the argument order (lat, lon, lat, lon) given to calculateDistance
					// elsewhere. The result is scaled by 1000, like distance in
					// updateDistanceBearing.
					Double[] ownCpaPoint = TrackVector.projectPosition(ownVector, tcpa);
					Double[] targetCpaPoint = TrackVector.projectPosition(targetVector, tcpa);

					// Calculate CPA point distance
					targets[i].cpaDistance = NavigationData.navSource.calculateDistance(ownCpaPoint[1], ownCpaPoint[0], targetCpaPoint[1], targetCpaPoint[0]) * 1000.0;

					// Calculate deltas between target and own, at CPA
					targets[i].deltaLat = ownCpaPoint[1] - targetCpaPoint[1];
					targets[i].deltaLon = ownCpaPoint[0] - targetCpaPoint[0];

					// cpaTime is scaled by 60 before comparison with the CPA alarm time setting.
					// Both distance and time must be below their limits for the target to count as
					// dangerous.
					if (targets[i].cpaDistance < Settings2.dangerousTargetAisCpaAlarmDistanceConverted && ((targets[i].cpaTime) * 60) < Settings2.dangerousTargetAisCpaAlarmTime) {

						// The initial values are set only on the first dangerous pass. Later
						// passes keep them, so the warning steps measure from that point.
						if (targets[i].initialCpaDistance < 0) {
							targets[i].initialCpaDistance = targets[i].cpaDistance;
						}
						if (targets[i].initialCpaTime < 0) {
							targets[i].initialCpaTime = targets[i].cpaTime;
						}

						targets[i].cpaDangerous = true;

					} else {

						// While not dangerous, the baselines follow the current CPA, so a later
						// alarm starts stepping from the values at that moment.
						targets[i].cpaDangerous = false;
						targets[i].initialCpaDistance = targets[i].cpaDistance;
						targets[i].initialCpaTime = targets[i].cpaTime;

						targets[i].cpaWarnCount = 0;
						targets[i].timeWarnCount = 0;
					}
				} else {

					// No CPA could be calculated
					targets[i].cpaTime = -1.0;
					// When the target moves away (negative time to CPA), the current distance
					// stands in for the CPA distance.
					targets[i].cpaDistance = targets[i].distance;
					targets[i].cpaDangerous = false;
					targets[i].initialCpaDistance = -1.0;
					targets[i].initialCpaTime = -1.0;

					targets[i].cpaWarnCount = 0;
					targets[i].timeWarnCount = 0;					
					
				}
			} else {
				// No CPA could be calculated
				targets[i].cpaTime = -1.0;
			}

			if ((targets[i].inDistanceRange && Settings2.dangerousTargetAisAlarm) || (targets[i].cpaDangerous && Settings2.dangerousTargetAisCpaAlarm)) {

				// Warn again each time the distance dropped by another 10 percent
				if (targets[i].inDistanceRange && Settings2.dangerousTargetAisAlarm) {

					// Repeats the warning each time the distance falls another warningCount × 10 %
					// below the distance of the last warning. Example: start 1000 m, count 0,
					// warns at once. Count 1 then warns at ≤ 900 m, and count 2 at ≤ 720 m. From
					// count 10 the factor is zero or negative, so no further distance warnings
					// follow.
					if (targets[i].distance <= (targets[i].previousDistance * (1 - (targets[i].warningCount * 0.1))) && targets[i].enabled) {

						warnIndex++;

						alarmMmsis[warnIndex] = targets[i].mmsi;
						polyType[warnIndex] = 0;

						targets[i].warningCount++;
						targets[i].previousDistance = targets[i].distance;

						newWarning[0] = true;

					}
				}

				if (targets[i].cpaDangerous && Settings2.dangerousTargetAisCpaAlarm) {

					Boolean distanceTested = false;

					// Same stepping as the distance warning, but based on initialCpaDistance. That
					// value is fixed when the target first became CPA-dangerous and is then moved
					// to the CPA distance of each warning.
					if (targets[i].cpaDistance <= (targets[i].initialCpaDistance * (1 - (targets[i].cpaWarnCount * 0.1))) && targets[i].enabled) {

						if (Settings2.dangerousTargetAisCpaAlarmShowCpaVector)
							targets[i].showCpaVector = true;

						warnIndex++;

						alarmMmsis[warnIndex] = targets[i].mmsi;
						polyType[warnIndex] = 1;

						distanceTested = true;

						targets[i].cpaWarnCount++;
						targets[i].initialCpaDistance = targets[i].cpaDistance;

						newWarning[1] = true;

					}

					if (targets[i].cpaTime <= (targets[i].initialCpaTime * (1 - (targets[i].timeWarnCount * 0.1))) && targets[i].enabled) {

						if (Settings2.dangerousTargetAisCpaAlarmShowCpaVector)
							targets[i].showCpaVector = true;

						// When the distance test already added this target in this pass, the time
						// test only advances its counter. A target then gets at most one CPA entry
						// per pass.
						if (!distanceTested) {

							warnIndex++;

							alarmMmsis[warnIndex] = targets[i].mmsi;
							polyType[warnIndex] = 1;

							newWarning[1] = true;
						}
						targets[i].timeWarnCount++;
						targets[i].initialCpaTime = targets[i].cpaTime;
					}
				}
			}

			// Released per slot, so other threads can take the lock between targets.
			AisData.targetLock.release();
		}

		alarmMmsis[0] = warnIndex;
		polyType[0] = warnIndex;
		return alarmMmsis;

	}
	
	/*
	 * Open the file writer for writing the SAR log
	 */
	public static FileWriter createSarLog() {

		try {			
			// Opened in append mode, so entries from earlier runs are kept.
			FileWriter previousWriter = logWriter;
			logWriter = new FileWriter(Settings2.configDir+Settings2.sarLogFileName, true);
			if (previousWriter != null)
				previousWriter.close();
			return logWriter;
		} catch (Exception ex) {
			logError("net.syredor.data.AISData.createSarLogFile Exception creating sar message log file: "+ex);
			return null;
		}
	}	

	/**
	 * Find the position in the list of the ship with the given MMSI number
	 * 
	 * @param mmsi
	 * @return the index or -1
	 */
	public static Integer findIndex(Integer mmsi) {

		for (int i = 0; i < MAX_TARGETS; i++) {

			try {
				targetLock.acquire();
			} catch (InterruptedException e) {

			}

			if (targets[i].mmsi.equals(mmsi)) {

				AisData.targetLock.release();
				return i;
			}

			AisData.targetLock.release();
		}

		// Target was not found
		return -1;
	}

	/**
	 * The target with this index will fire alert events
	 * 
	 * @param index
	 * @param isEnabled
	 */
	public static void setAlarmEnabled(int index, Boolean isEnabled) {
		targets[index].enabled = isEnabled; // When false, target will not
											// trigger alarms
	}

	/**
	 * Draw course vectors
	 */
	public static void drawCourseVectors(Canvas canvas) {

		int radius = iconSize;
		int arrowRadius = iconSize / 4;

		Paint p = new Paint();
		p.setColor(Color.rgb(255, 128, 0));
		p.setStrokeWidth(3f);

		// Slot 0 (own ship) has no course vector.
		for (int i = 1; i < MAX_TARGETS; i++) {

			try {
				AisData.targetLock.acquire();
			} catch (InterruptedException e) {

			}

			// Skip when course or speed are not initialized
			// Skip when ais target latitude and longitude are not initialized
			// Skip when ais target mmsi is sar
			// Skip when length of vector is too small
			if (targets[i].cog < 0 || targets[i].sog < 0 || Math.abs(targets[i].latitude) > 90 || Math.abs(targets[i].longitude) > 180 || isSarMmsi(targets[i].mmsi)
					|| !ChartOsmData.isInMap(targets[i].latitude, targets[i].longitude) || targets[i].sog <= 0.1f) {

				AisData.targetLock.release();
				continue;
			}

			Integer[] point = ChartOsmData.geoToPixel(targets[i].latitude, targets[i].longitude);
			if (point == null) {
				AisData.targetLock.release();
				continue;
			}

			p.setColor(getTargetColor(i));

			// Draw course vector of ship
			if (Math.abs(targets[i].rateOfTurn) < 128 && targets[i].rateOfTurn != 0) {

				// A rate of turn of 0, or of magnitude 128 and above (including the unknown 500),
				// draws a straight vector. Otherwise a hook is added on the side given by the
				// sign.
				if (targets[i].rateOfTurn > 0) {

					// Draw the vector with a hook to the turning side
					float[] pts = new float[6];
					// The unrotated vector points straight up, iconSize long, whatever the speed.
					// Rotating by cog about its start turns it clockwise from screen up.
					pts[0] = point[0];
					pts[1] = point[1];
					pts[2] = point[0];
					pts[3] = point[1] - radius;
					pts[4] = point[0] + arrowRadius;
					pts[5] = point[1] - radius;

					Matrix m = new Matrix();
					m.setRotate(targets[i].cog, point[0], point[1]); // Rotate around the start of the
																// vector
					m.mapPoints(pts);

					canvas.drawLine(pts[0], pts[1], pts[2], pts[3], p);
					canvas.drawLine(pts[2], pts[3], pts[4], pts[5], p);

				} else if (targets[i].rateOfTurn < 0) {

					// Draw the vector with a hook to the turning side
					float[] pts = new float[6];
					pts[0] = point[0];
					pts[1] = point[1];
					pts[2] = point[0];
					pts[3] = point[1] - radius;
					pts[4] = point[0] - arrowRadius;
					pts[5] = point[1] - radius;

					Matrix m = new Matrix();
					m.setRotate(targets[i].cog, point[0], point[1]); // Rotate around the start of the
																// vector
					m.mapPoints(pts);

					canvas.drawLine(pts[0], pts[1], pts[2], pts[3], p);
					canvas.drawLine(pts[2], pts[3], pts[4], pts[5], p);

				}

			} else {

				float[] pts = new float[4];
				pts[0] = point[0];
				pts[1] = point[1];
				pts[2] = point[0];
				pts[3] = point[1] - radius;

				Matrix m = new Matrix();
				m.setRotate(targets[i].cog, point[0], point[1]); // Rotate around the start of the
															// vector
				m.mapPoints(pts);

				canvas.drawLine(pts[0], pts[1], pts[2], pts[3], p);
			}

			AisData.targetLock.release();
		}

	}

	/**
	 * Test whether the supplied MMSI is a SAR MMSI
	 * 
	 * @param mmsi
	 * @return true if the mmsi is a SAR MMSI otherwise false
	 */
	public static boolean isSarMmsi(int mmsi) {

		// Accepts only nine-digit MMSIs from 970000000 to 979999999.
		if (mmsi >= 970000000 && mmsi < 980000000) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Copy a target from the list
	 * 
	 * @param index
	 * @return a copy of the target data
	 */
	public static AisMessage copyTarget(int index) {

		AisMessage target = new AisMessage();

		try {
			AisData.targetLock.acquire();
		} catch (InterruptedException e) {

		}

		// The AisMessage fields are reused with other meanings. flagged is own, valid is reported,
		// course is distance, active is buddy, visible is enabled, text is sarMessage, accurate is
		// messageRead and dangerous is cpaDangerous. Readers of the copy must use this mapping.
		target.mmsi = targets[index].mmsi;
		target.flagged = targets[index].own;
		target.valid = targets[index].reported;

		target.imoNumber = targets[index].shipType;

		target.latitude = targets[index].latitude;
		target.longitude = targets[index].longitude;
		target.courseOverGround = targets[index].cog;
		target.speedOverGround = targets[index].sog;
		target.heading = targets[index].trueHeading;		
		target.rateOfTurn = targets[index].rateOfTurn;

		target.shipName = targets[index].name;
		target.callSign = targets[index].callSign;
		target.dimensionA = targets[index].navStatus;
		target.dimensionB = targets[index].shipCategory;
		target.dimensionC = targets[index].shipTypeCode;
		target.dimensionD = targets[index].statusCode;
		target.draught = targets[index].draught;

		target.text = targets[index].sarMessage;
		target.accurate = targets[index].messageRead;
		target.rangeMin = targets[index].sarLatitude;
		target.rangeMax = targets[index].sarLongitude;
		target.textTimestamp = targets[index].messageTime;
		target.alarm = targets[index].messageNotified;

		target.course = targets[index].distance;
		target.maxSpeed = targets[index].relativeBearing;

		target.range = new Integer[2];		
		target.range[0] = targets[index].screenPosition[0];
		target.range[1] = targets[index].screenPosition[1];

		target.timestamp = targets[index].lastSeenTime;
		target.lastUpdate = targets[index].lastPlotTime;
		target.active = targets[index].buddy;
		target.visible = targets[index].enabled;
		target.tracked = targets[index].inDistanceRange;

		target.cpaTime = targets[index].cpaTime;
		target.cpaDistance = targets[index].cpaDistance;
		target.bearingRange[0] = targets[index].cpaPoint[0];
		target.bearingRange[1] = targets[index].cpaPoint[1];
		target.lowerBound = targets[index].deltaLat;
		target.upperBound = targets[index].deltaLon;
		target.sarTarget = targets[index].showCpaVector;
		target.warned = targets[index].showSog;
		target.dangerous = targets[index].cpaDangerous;			
		
		AisData.targetLock.release();

		return target;
	}

	public static void setShowCpaVector(int index, Boolean isAlarmed) {

		targets[index].showCpaVector = isAlarmed;

	}

	private static void logError(String errorText) {
	}

	/**
	 * Collect targets that are not positioned yet and have timed out, and
	 * remove positioned targets that have timed out. Returns the MMSI numbers
	 * of the collected targets, the count in the first element
	 * 
	 * @return
	 */
	public static Integer[] getLostTargets() {

		int removeIndex = 0;

		for (int i = 0; i < MAX_TARGETS; i++) {

			try {
				AisData.targetLock.acquire();
			} catch (InterruptedException e) {
			}

			if (targets[i].mmsi.compareTo(-1) > 0) {

				Long now = Calendar.getInstance().getTimeInMillis();

				// Two-phase removal. A silent target is first marked reported and listed for the
				// caller. That resets lastPlotTime, and the slot is cleared once that time is 60 s
				// old.
				if (!targets[i].reported) {
					// The lifetime depends on the speed of the target
					if (targets[i].sog < 3.0f ? now > targets[i].lastSeenTime + 360000L
							: targets[i].sog < 14.0f ? now > targets[i].lastSeenTime + 60000L
							: targets[i].sog < 23.0f ? now > targets[i].lastSeenTime + 30000L
							: now > targets[i].lastSeenTime + 20000L) {
						// Silence limits by speed: below 3 → 6 min, below 14 → 60 s, below 23 → 30
						// s, otherwise 20 s. An unknown sog of -1 falls in the first band.
						++removeIndex;
						markVisible(i, removeIndex);
					}
				} else {

					if (now > (targets[i].lastPlotTime + 60000L)) {
						// Remove it from the list
						clearTarget(i);
					}
				}
			}

			AisData.targetLock.release();
		}

		// Add removable items
		visibleMmsis[0] = removeIndex;

		// visibleMmsis[0] holds the count, and entries 1..count are this pass's MMSIs. Entries
		// past the count keep values from earlier calls. The array is the shared field, not a
		// copy.
		return visibleMmsis;
	}

	/**
	 * Build a SAR message details string
	 * 
	 * @param index
	 * @return the details, empty when there is no message
	 */
	public static String buildSarMessage(int index) {

		String sarDetails = "";

		try {
			AisData.targetLock.acquire();
		} catch (InterruptedException e) {

		}

		// Only build message details for targets with a SAR message
		if (targets[index].sarMessage != null) {

			String shipName = (targets[index].name != null && targets[index].name.trim().length() > 0) ? " ("
					+ targets[index].name.trim() + ")"
					: "";

			// Build the from string
			String fromString = context.getResources().getString(
					R.string.aissarmsg_fromlabel)
					+ " "
					+ targets[index].mmsi.toString() + shipName;

			// Format the last position value
			String position;

			position = context.getResources().getString(
					R.string.no_position);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(targets[index].messageTime);
			Date d = calendar.getTime();

			// The time and the date are formatted in GMT.
			DateFormat dfTime = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			dfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			String formattedTime = dfTime.format(d);

			DateFormat dfDate = DateFormat.getDateInstance(DateFormat.MEDIUM);
			dfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
			String formattedDate = dfDate.format(d);

			String timeString = formattedDate + " - " + formattedTime;

			// Build the time received string
			String timeReceivedString = context.getResources().getString(
					R.string.aissarmsg_timereceivedlabel)
					+ " "
					+ timeString;

			// Check if position was set, if so, update
			if (Math.abs(targets[index].sarLatitude) <= 90 && Math.abs(targets[index].sarLongitude) <= 180) {
				// A SAR position of 500 means no position was known, and the "no position" text
				// stays.
				GeoPosition gp = new GeoPosition(targets[index].sarLatitude.doubleValue(), targets[index].sarLongitude.doubleValue());
				position = context.getResources().getString(R.string.positionlabel) + ": "
						+ gp.formatLatitude() + " / " + gp.formatLongitude();
			}

			// Build the SAR message details string
			sarDetails = fromString + "\n\n" + timeReceivedString + "\n\n" + position + "\n\n"
					+ context.getResources().getString(R.string.aissarmsg_messagelabel) + " "
					+ targets[index].sarMessage;

		}

		AisData.targetLock.release();

		return sarDetails;
	}

	/**
	 * Get a list of MMSI numbers of ships that have sent messages, if it has
	 * been checked, mark it as notified
	 * 
	 * @return the MMSI numbers, null when interrupted
	 */
	public static List<Integer> getNewMessages() {

		// Each MMSI is returned once, because messageNotified is set as it is collected.
		List<Integer> newAlarmMmsi = new ArrayList<Integer>();

		for (int i = 0; i < MAX_TARGETS; i++) {

			try {
				AisData.targetLock.acquire();
			} catch (InterruptedException e) {
				return null;
			}

			if (targets[i].sarMessage != null && targets[i].sarMessage.trim().length() > 0) {
				if (!targets[i].messageNotified) {
					newAlarmMmsi.add(targets[i].mmsi);
					targets[i].messageNotified = true;
				}
			}

			AisData.targetLock.release();
		}

		return newAlarmMmsi;

	}

	public static void setShowSog(int index, Boolean isWarned) {
		targets[index].showSog = isWarned;
	}

	/**
	 * Build a SAR message string with one item per line
	 * 
	 * @param index
	 * @return the message, empty when there is no message
	 */
	public static String buildSarLogMessage(int index) {

		String sarDetails = "";

		try {
			AisData.targetLock.acquire();
		} catch (InterruptedException e) {

		}

		if (targets[index].sarMessage != null) {

			String shipName = (targets[index].name != null && targets[index].name.trim().length() > 0) ? " ("
					+ targets[index].name.trim() + ")"
					: "";

			// Build the from string
			String fromString = context.getResources().getString(
					R.string.aissarmsg_fromlabel)
					+ " "
					+ targets[index].mmsi.toString() + shipName;

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(targets[index].messageTime);
			Date d = calendar.getTime();

			DateFormat dfTime = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			dfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			String formattedTime = dfTime.format(d);

			DateFormat dfDate = DateFormat.getDateInstance(DateFormat.MEDIUM);
			dfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
			String timeString = dfDate.format(d) + " - " + formattedTime;

			// Build the time received string
			String timeReceivedString = context.getResources().getString(
					R.string.aissarmsg_timereceivedlabel)
					+ " "
					+ timeString;

			sarDetails = "* " + fromString + "\n* " + timeReceivedString + "\n* "
					+ context.getResources().getString(R.string.aissarmsg_messagelabel) + " "
					+ targets[index].sarMessage;
		}

		AisData.targetLock.release();

		return sarDetails;
	}

	/**
	 * Update the location and orientation of the own ship
	 */
	public static void refreshOwn() {

		if (!AisData.running) {
			return;
		}

		try {
			AisData.refreshLock.acquire();
		} catch (InterruptedException e) {
			logError("AISData.refreshOWN - semrefresh interrupted exception");
		}

		ImageView v = views[0];

		if ((ChartOsmData.getChartBitmap() != null && ChartOsmData.isRegionChart())
				|| (ChartOsmData.getMapView() != null && !ChartOsmData.isRegionChart())) {

			// Own position, key -14 tells whether it is valid
			if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH)) {

				if (ChartOsmData.isInMap((Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE), (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE))) {

					Integer[] pp = ChartOsmData.geoToPixel((Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE),
							(Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE));

					if (pp == null) {
						AisData.refreshLock.release();
						logError("AISData.refreshOWN - Null point returned from onMap");
						return;
					}

					views[0].setImageBitmap(ownIcon);
					views[0].setColorFilter(Settings2.colorBlack);

					Float heading;
					if ((Boolean) NavigationData.getValue(-17)) {
						heading = (Float) NavigationData.getValue(1);
					} else {
						heading = NavigationData.navSource.getHeadingSpeed()[0];
					}

					// Rotate from the last drawn heading to the new heading
					ownPixel = animateTarget(v, ownPixel, pp, ((Float) NavigationData.getValue(9)).intValue(),
							heading.intValue(), true);

					// The drawn heading is stored as value 9. The next refresh rotates from it.
					NavigationData.setValue(9, heading);

				} else {
					views[0].setImageBitmap(null);
				}

			} else {
				views[0].setImageBitmap(null);
			}

		} else {

			// Keep the own ship out of sight
			Integer[] pp = { -300, -300 };
			// Moves the own icon to (-300, -300), the same off-screen point set in the
			// constructor, while no chart or map is loaded.
			ownPixel = animateTarget(v, ownPixel, pp, ((Float) NavigationData.getValue(9)).intValue(),
					((Float) NavigationData.getValue(1)).intValue(), true);
		}

		AisData.refreshLock.release();
	}

	/**
	 * Read the list of buddies from the XML file
	 * 
	 * @return 0 when read, -1 when the file was not found, -2 when the list is full
	 */
	public static Integer loadBuddyList() throws IOException, XmlPullParserException {

		// Clears the in-memory list only after the file opened, so a missing file keeps the
		// current list. The file is not rewritten while it is read.
		int result = -1;
		XmlPullParser parser;

		FileInputStream stream;
		try {
			stream = new FileInputStream(Settings2.buddiesXmlPath);
			parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
		} catch (FileNotFoundException e) {
			logError("AISData.XMLBuddyAISReader - FileNotFoundException - AISBuddyListFileName: " + Settings2.buddiesXmlPath);
			return result;
		}

		for (int i = 0; i < MAX_TARGETS; i++) {
			buddyMmsis[i] = -1;
			buddyNames[i] = null;
			buddyCount = 0;
		}

		Integer mmsi = -1;
		Boolean inTarget = false;
		Boolean mmsiRead = false;
		String name = null;

		try {
		loadingBuddies = true;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {

			if (eventType == XmlPullParser.START_TAG) {

				String tag = parser.getName();

				// A second opening newaistarget without a close toggles inTarget off, so that
				// entry is not added.
				if (tag.compareTo("newaistarget") == 0) {
					mmsiRead = false;
					if (!inTarget) {
						inTarget = true;
					} else {
						inTarget = false;
					}
					mmsi = -1;
					name = null;
				} else if (tag.compareTo("mmsi") == 0) {
					// An MMSI that does not parse leaves mmsiRead false, and the entry is skipped.
					if (parser.next() == XmlPullParser.TEXT) {
						try {
							mmsi = Integer.parseInt(parser.getText());
							mmsiRead = true;
						} catch (Exception e) {
							logError("AISData.XMLBuddyAISReader - parseInt Exception - mmsi: " + parser.getText());
						}
					}
				} else if (tag.compareTo("name") == 0 && parser.next() == XmlPullParser.TEXT) {
					name = parser.getText();
				}

			} else if (eventType == XmlPullParser.END_TAG && parser.getName().compareTo("newaistarget") == 0) {

				// When the list fills, reading stops with -2, and the entries read so far stay
				// loaded.
				if (inTarget && mmsiRead && addBuddy(mmsi, name).intValue() < 0) {
					result = -2;
					return result;
				}
				inTarget = false;
			}
		}
		} finally {
			loadingBuddies = false;
			stream.close();
		}

		return 0;
	}

	private class AisTarget {

		private Integer mmsi;
		private Boolean own;
		private Boolean reported;
		private Integer shipType;
		private Double latitude;
		private Double longitude;
		private Float cog;
		private Float sog;
		private Integer trueHeading;
		private Integer rateOfTurn;
		private String name;
		private String callSign;
		private Integer navStatus;
		private Integer shipCategory;
		private Integer shipTypeCode;
		private Integer statusCode;
		private Float draught;

		private String sarMessage; // The last SAR message of a ship

		private Boolean messageRead;
		private Double sarLatitude; // SAR message receive position
		private Double sarLongitude;
		private Long messageTime; // Time the SAR message was received
		private Boolean messageNotified; // Set the status of the message to
											// checked

		private Double distance; // Distance to own ship in meters
		private Double previousDistance;
		private Float relativeBearing; // Bearing relative to own heading
		private Integer[] screenPosition = new Integer[2];
		private Float heading;
		private Long lastSeenTime;
		private Long lastPlotTime;
		private Boolean buddy;
		private Boolean enabled;
		private Boolean inDistanceRange;
		private Integer warningCount;

		private Double cpaTime; // Time to closest point of approach
		private Double cpaDistance; // Distance at closest point of approach
		private Double[] cpaPoint;
		private Double deltaLat; // Latitude difference to own ship at CPA
		private Double deltaLon; // Longitude difference to own ship at CPA
		private Boolean showCpaVector;
		private Boolean showSog; // Show SOG and COG labels
		private Double initialCpaDistance;
		private Double initialCpaTime;
		private Boolean cpaDangerous;
		private Integer cpaWarnCount;
		private Integer timeWarnCount;

		private AisTarget() {

			mmsi = -1;
			own = false;
			reported = false;
			shipType = -1;
			latitude = 500.0;
			longitude = 500.0;
			cog = -1.0f;
			sog = -1.0f;
			trueHeading = -1;
			rateOfTurn = 500;
			name = null;
			callSign = null;
			navStatus = -1;
			shipCategory = -1;
			shipTypeCode = -1;
			statusCode = -1;
			draught = -1.0f;

			sarMessage = null;
			messageRead = false;
			sarLatitude = 500.0;
			sarLongitude = 500.0;
			messageTime = 0L;
			messageNotified = false;

			distance = -1.0;
			previousDistance = -1.0;
			relativeBearing = 500.0f;
			screenPosition[0] = 0;
			screenPosition[1] = 0;
			heading = 0.0f;
			lastSeenTime = 0L;
			lastPlotTime = 0L;
			buddy = false;
			enabled = true; // When false, target will not trigger alarms
			inDistanceRange = false;
			warningCount = 0;

			cpaTime = -1.0;
			cpaDistance = -1.0;
			cpaPoint = new Double[2];
			cpaPoint[0] = 500.0;
			cpaPoint[1] = 500.0;
			deltaLat = 500.0;
			deltaLon = 500.0;
			showCpaVector = false;
			showSog = false;
			initialCpaDistance = -1.0;
			initialCpaTime = -1.0;
			cpaDangerous = false;
			cpaWarnCount = 0;
			timeWarnCount = 0;
		}

		/**
		 * Test whether the target is close to the given x, y point
		 * 
		 * @param x
		 * @param y
		 * @param limit
		 * @return true when close
		 */
		private Boolean isNearPixel(Integer x, Integer y, Integer limit) {

			// Exit immediately if the AIS reception is stopped
			if (!AisData.running)
				return false;

			if (ChartOsmData.isInMap(latitude, longitude)) {

				// The hit area is a square of ±limit/1.5 pixels around the target's pixel. For
				// example, a limit of 30 accepts clicks within 20 px on both axes.
				float thresholdX = limit / 1.5f;

				Integer[] pp = ChartOsmData.geoToPixel(latitude, longitude);

				if (pp == null)
					return false;

				// Check if the click is close to the position on the bitmap
				if ((pp[0] <= (x + thresholdX) && pp[0] >= (x - thresholdX)) && (pp[1] <= (y + thresholdX) && pp[1] >= (y - thresholdX))) {

					return true;

				}
			}
			return false;
		}

		/**
		 * Reset all ship data elements to the initial values
		 */
		private void reset() {

			reported = false;

			mmsi = -1;
			shipType = -1;
			latitude = 500.0;
			longitude = 500.0;
			cog = -1.0f;
			sog = -1.0f;
			trueHeading = -1;
			rateOfTurn = 500;
			name = null;
			callSign = null;
			navStatus = -1;
			shipCategory = -1;
			shipTypeCode = -1;
			statusCode = -1;
			draught = -1.0f;

			sarMessage = null;
			messageRead = false;
			sarLatitude = 500.0;
			sarLongitude = 500.0;
			messageTime = 0L;
			messageNotified = false;

			distance = -1.0;
			previousDistance = -1.0;
			relativeBearing = 500.0f;
			// screenPosition gets a new array, so a reference obtained through getScreenPosition
			// before the reset no longer follows the slot.
			screenPosition = new Integer[2];
			screenPosition[0] = 0;
			screenPosition[1] = 0;
			heading = 0.0f;
			lastSeenTime = 0L;
			lastPlotTime = 0L;
			buddy = false;
			enabled = true; // When false, target will not trigger alarms
			inDistanceRange = false;
			warningCount = 0;

			cpaTime = -1.0;
			cpaDistance = -1.0;
			cpaPoint[0] = 500.0;
			cpaPoint[1] = 500.0;
			deltaLat = 500.0;
			deltaLon = 500.0;
			showCpaVector = false;
			showSog = false;
			initialCpaDistance = -1.0;
			initialCpaTime = -1.0;
			cpaDangerous = false;
			cpaWarnCount = 0;
			timeWarnCount = 0;

		}

		/**
		 * Store the data of a message in this target
		 * 
		 * @param ai
		 */
		private void update(AisMessage ai) {

			try {
				// Takes targetLock itself. Never call update while holding targetLock: a
				// Semaphore(1) is not reentrant, so the thread would block on itself. The caller
				// searchAndSetTarget holds only refreshLock, which keeps the lock order
				// refreshLock before targetLock.
				AisData.targetLock.acquire();
			} catch (InterruptedException e) {

				AisData.logError("AISData.setAISItem - Semaphore exception");
			}

			if (ai.mmsi > -1) {

				reported = ai.valid;

				own = ai.flagged;
				mmsi = ai.mmsi;
				lastSeenTime = ai.timestamp;

				if (ai.imoNumber > -1)
					shipType = ai.imoNumber;

				// Latitude and longitude are assigned together when either one is in range and
				// differs. An out-of-range component in the message is copied with the valid one.
				if (((Math.abs(ai.latitude) <= 90 && latitude != ai.latitude) || (Math.abs(ai.longitude) <= 180 && longitude != ai.longitude))) {

					latitude = ai.latitude;
					longitude = ai.longitude;

					if (ai.flagged) {
						distance = 0.0;
						relativeBearing = 0.0f;
					} else {
						// Calculate the distance and bearing to this ship
						updateDistanceBearing();
					}

				}
				// Only fields that carry a value overwrite stored data: > -1 and below AIS's "not
				// available" 360 and 102.3, below 500 for rate of turn, or non-null. A partial
				// message keeps earlier values.
				if (ai.courseOverGround > -1.0f && ai.courseOverGround < 360.0f)
					cog = ai.courseOverGround;
				if (ai.speedOverGround > -1.0f && ai.speedOverGround < 102.3f)
					sog = ai.speedOverGround;
				if (ai.heading > -1)
					trueHeading = ai.heading;
				if (ai.rateOfTurn < 500)
					rateOfTurn = ai.rateOfTurn;

				if (ai.shipName != null)
					name = ai.shipName;

				if (ai.callSign != null)
					callSign = ai.callSign;

				if (ai.dimensionA > -1)
					navStatus = ai.dimensionA;

				if (ai.dimensionB > -1)
					shipCategory = ai.dimensionB;

				if (ai.dimensionC > -1)
					shipTypeCode = ai.dimensionC;

				if (ai.dimensionD > -1)
					statusCode = ai.dimensionD;

				if (ai.draught > -1.0f)
					draught = ai.draught;

				if (ai.text != null) {

					messageNotified = ai.alarm;
					messageRead = false; // Indicate that the message was not
											// read yet
					sarMessage = ai.text;
					// The SAR position is the target position after this message's position was
					// applied.
					sarLatitude = latitude; // SAR position report location
					sarLongitude = longitude;

					// A message without a positive timestamp keeps the previous messageTime.
					if (ai.textTimestamp > 0) {
						messageTime = ai.textTimestamp;
					}
				}

				// Buddy status is recomputed from the buddy list on every message.
				buddy = indexOfBuddy(mmsi) >= 0 ? true : false;

			}

			AisData.targetLock.release();
		}

		/**
		 * Update the distance and relative bearing to this ship
		 */
		private void updateDistanceBearing() {

			Float bearing;
			Boolean inRange = false;

			if (own) {

				distance = 0.0;
				bearing = 0.0f;

			} else if (latitude >= 500.0 || longitude >= 500.0
					|| !(Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH)) {

				// The unknown-position sentinel and a missing own fix both reset the warning
				// state, so the first fix after that starts a new series.
				distance = -1.0;
				previousDistance = -1.0;
				warningCount = 0;
				bearing = 500.0f;

			} else {

				// Set distance
				distance = NavigationData.navSource.calculateDistance((Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE),
						(Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE), latitude, longitude) * 1000.0;

				if (distance.isNaN()) {
					AisData.logError("net.syredor.data.AISData.setDistanceBearing - Distance is NaN");
				}

				// Calculate relative bearing between heading and true bearing
				if (((Boolean) NavigationData.getValue(-17) || (Boolean) NavigationData.navSource
						.getValue(-15))) {

					Double trueBearing = (NavigationData.navSource.calculateBearing((Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE),
							(Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE), latitude, longitude) + 360.0) % 360.0;

					// Gives true bearing minus heading, folded into (-180, 180]. Example: heading
					// 10, bearing 350 gives 360 - (10 - 350) = 700, then 340, then -20.
					Double abs = 360.0
							- (((Boolean) NavigationData.getValue(-17) ? (Float) NavigationData
									.getValue(1) : NavigationData.navSource.getHeadingSpeed()[0]).intValue() - trueBearing);

					while (abs > 180)
						abs -= 360;

					bearing = abs.floatValue();

				} else {
					bearing = 500.0f;
				}

				// Decide whether we are in range for warnings
				if (!own && distance < Settings2.dangerousTargetAisAlarmDistanceConverted) {

					// previousDistance is seeded only on entering range, so the first distance
					// warning fires at the entry distance.
					if (previousDistance < 0)
						previousDistance = distance;
					inRange = true;
				} else {
					warningCount = 0; // No need to warn
					previousDistance = distance;
					inRange = false;
				}

			}

			relativeBearing = bearing;
			inDistanceRange = inRange;
		}

	}

	private static void incListSize() {

		try {
			AisData.listLock.acquire();
		} catch (InterruptedException e) {
			AisData.logError("AISData.incListSize - Semaphore exception");
		}

		++listSize;

		AisData.listLock.release();
	}

	private static void decListSize() {

		try {
			AisData.listLock.acquire();
		} catch (InterruptedException e) {
			AisData.logError("AISData.decListSize - Semaphore exception");
		}

		--listSize;

		AisData.listLock.release();
	}

	private static Integer findFreeEntry() {

		// Find the first free spot, the first entry is kept for the own ship
		for (int i = 1; i < MAX_TARGETS; i++) {

			try {
				AisData.targetLock.acquire();
			} catch (InterruptedException e) {
				AisData.logError("AISData.foundFreeEntry - Semaphore exception");
			}
			if (targets[i].mmsi.equals(-1)) {
				AisData.targetLock.release();
				return i;
			}

			AisData.targetLock.release();
		}

		return -1;
	}

	/**
	 * Remove a target from the list
	 * 
	 * @param index
	 */
	private static void clearTarget(int index) {

		// placed is cleared so a reused slot is placed again without animation.
		targets[index].reset();
		placed[index] = false;
		AisData.decListSize();

	}

	/**
	 * Return the current screen position of the ship
	 * 
	 * @param i
	 * @return
	 */
	private static Integer[] getScreenPosition(Integer i) {

		return targets[i].screenPosition;
	}

	/**
	 * Return the color depending on certain properties
	 * 
	 * @param i
	 * @return
	 */
	private static int getTargetColor(int i) {

		// Precedence: own ship, then an unread message (returns the accent colour at once), then
		// SAR, then reported, then danger or buddy colours.
		int lineColor;

		if (targets[i].own) {
			lineColor = Settings2.colorBlack;
		} else if (targets[i].sarMessage != null && !targets[i].messageRead) {

			return AisData.accentColor;

		} else if (isSarMmsi(targets[i].mmsi)) {
			lineColor = Settings2.colorAlertRed;
		} else if (targets[i].reported) {
			lineColor = (targets[i].inDistanceRange && Settings2.dangerousTargetAisAlarm) || (targets[i].cpaDangerous && Settings2.dangerousTargetAisCpaAlarm) ? Settings2.colorWarnBg
					: Settings2.colorHighlight;
		} else {

			if ((targets[i].inDistanceRange && Settings2.dangerousTargetAisAlarm) || (targets[i].cpaDangerous && Settings2.dangerousTargetAisCpaAlarm)) {
				if (targets[i].buddy) {
					lineColor = Settings2.colorAlertRedAlt;
				} else {
					lineColor = Settings2.colorAlertRed;
				}
			} else {
				if (targets[i].buddy) {
					lineColor = Settings2.colorOkGreen;
				} else {
					lineColor = Settings2.colorAlarmBg;
				}
			}

		}

		return lineColor;
	}

	/**
	 * Get the last heading of the ship
	 * 
	 * @param i
	 * @return
	 */
	private static Float getHeading(Integer i) {
		return targets[i].heading;
	}

	/*
	 * Save the list of buddies to an XML file
	 */
	public static void saveBuddyList() {
		try {

			// The file is rewritten from scratch with the first buddyCount entries.
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(Settings2.buddiesXmlPath), "UTF-8");

			osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			osw.write("<buddies>\n");

			for (int i = 0; i < buddyCount; ++i) {

				osw.write("\t<newaistarget>\n");
				osw.write("\t\t<mmsi>");
				osw.write(buddyMmsis[i].toString());
				osw.write("</mmsi>\n");
				// Names are written as empty elements. readBuddyList then gets no text for them,
				// and addBuddy stores the MMSI text as the name.
				osw.write("\t\t<name>");
				osw.write("</name>\n");
				osw.write("\t</newaistarget>\n");
			}

			osw.write("</buddies>\n");
			osw.flush();
			osw.close();

		} catch (Exception e) {
			AisData.logError("AISData.XMLBuddyAISWriter - Exception");
		}

	}

	public static void start() {

		running = true;

	}

	/*
	 * Mark the target as positioned
	 */
	private static void markPositioned(int index) {
		targets[index].reported = true;
	}

	public static void stop() {

		running = false;

	}

	public static boolean isRunning() {
		return running;
	}

	public static String getOwnName() {

		return targets[0].name;
	}

	/**
	 * Rebuild the list
	 */
	private static void rebuildList() {

		try {
			AisData.targetLock.acquire();
		} catch (InterruptedException e) {
			AisData.logError("AISData.createAisData - Semaphore exception");
		}

		int listIndex = 0;
		double distance = -1.0;

		for (int i = 0; i < MAX_TARGETS; i++) {
			// Add the item to the list if it has a MMSI number
			if (targets[i].mmsi.compareTo(-1) > 0) {

				String distanceLabel = null;
				String textLine = "";

				// Unknown distances (-1) get the key 999999, so they sort after every real
				// distance.
				if (targets[i].distance > -1) {

					switch (Settings2.distanceUnits) {

					case 1:
						distance = targets[i].distance / Settings2.nauticalMileMeters;
						distanceLabel = "nm";
						break;
					case 2:
						distance = targets[i].distance / 1000.0;
						distanceLabel = "km";
						break;
					default:
						break;
					}

					distances[listIndex] = distance;

					// Build the distance text of the list line

					DecimalFormat twoDecimals = new DecimalFormat("0.00");
					DecimalFormat threeDecimals = new DecimalFormat("0.000");
					DecimalFormat noDecimals = new DecimalFormat("0");

					String sortDistance;

					// The number of decimals shrinks as the value grows: 3.2 gives "3.200", 45.678
					// gives "45.68", 123.45 gives "123.5" and 1500 gives "1500".
					if (distance == 0.0) {
						sortDistance = (noDecimals.format(distance)).toString() + "\t\t\t";
					} else if (distance < 10.0) {
						sortDistance = (threeDecimals.format(distance)).toString() + "\t";
					} else if (distance < 100.0) {
						sortDistance = (twoDecimals.format(distance)).toString() + "\t";
					} else if (distance < 1000.0) {
						sortDistance = (new DecimalFormat("0.0")).format(distance).toString() + "\t";
					} else {
						sortDistance = noDecimals.format(distance).toString() + "\t";
					}

					textLine = sortDistance + distanceLabel;

				} else {
					// Place this item later in the sort
					distances[listIndex] = 999999.0;
				}

				// Collect lists
				boolean aisReported = targets[i].reported;

				boolean aisIsBuddy = targets[i].buddy;

				boolean isVisible = targets[i].enabled;

				boolean warn = false; // Switch to indicate that a target is
										// shown as warning
				if (targets[i].distance >= 0 && targets[i].distance < Settings2.dangerousTargetAisAlarmDistanceConverted && Settings2.dangerousTargetAisAlarm) {
					warn = true;
				}

				boolean cpaWarn = false; // Switch to indicate that a target is
											// shown as warning
				if (targets[i].cpaDangerous && Settings2.dangerousTargetAisCpaAlarm) {
					cpaWarn = true;
				}

				// isSelf marks an entry whose MMSI matches ownMmsi but was not flagged as own.
				boolean isSelf = AisData.getOwnMmsi().equals(targets[i].mmsi) && !targets[i].own;

				boolean isPlayer = targets[i].own;
				String nameMmsi = targets[i].mmsi.toString();
				String shipName = (targets[i].name == null) ? "" : targets[i].name;

				boolean hasMessage = targets[i].sarMessage != null ? true : false;
				boolean isRead = targets[i].messageRead;

				AisListItem itemLine = new AisListItem(aisReported, aisIsBuddy, isVisible, warn, cpaWarn, isSelf,
						isPlayer, nameMmsi, textLine, shipName, hasMessage, isRead);

				listItems[listIndex] = itemLine;

				++listIndex;
			}
		}

		AisData.targetLock.release();

		// Sort the list items by distance
		DoubleKeySorter.sortByKeys(distances, 0, listIndex - 1, listItems);

		// Put the list items in a sparse array
		aisList = new SparseArray<AisListItem>();

		// Keys run 0..listIndex-1 in sorted order, which is the row order of the adapter.
		for (int i = 0; i < listIndex; ++i) {
			AisListItem aisItem = new AisListItem(listItems[i]);
			aisList.append(i, aisItem);
		}

	}

	private static Integer getOwnMmsi() {

		return ownMmsi;
	}

}
