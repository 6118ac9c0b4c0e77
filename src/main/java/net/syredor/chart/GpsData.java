package net.syredor.chart;

import android.app.Activity;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import net.syredor.activities.R;
import net.syredor.adapters.GeoPoint;
import net.syredor.adapters.GeoPosition;
import net.syredor.adapters.UnitConverter;

public class GpsData {

	// Maintains GPS and other navigation data and its display.

	// Constants for display slot numbers
	public final int SLOT_ZERO = 0;
	public final int SLOT_ONE = 1;
	public final int SLOT_TWO = 2;
	public final int SLOT_THREE = 3;
	public final int SLOT_FOUR = 4;

	/**
	 * Non-negative keys hold navigation values, and negative keys hold timing and status. The
	 * trailing note gives the boxed type setValue casts to and getValue returns.
	 */
	public final int KEY_LATITUDE = 0;					// double
	public final int KEY_LONGITUDE = 1;					// double
	public final int KEY_HEADING = 2;					// float
	public final int KEY_SPEED = 3;						// float
	public final int KEY_GMT_TIME = 4;					// Long
	public final int KEY_GMT_DATE = 5;					// boolean
	public final int KEY_ANCHOR_LATITUDE = 6;			// double
	public final int KEY_ANCHOR_LONGITUDE = 7;			// double
	public final int KEY_ANCHOR_TIME = 8;				// Long
	public final int KEY_ANCHOR_DISTANCE = 9;			// double
	public final int KEY_SPARE = 10;
	public final int KEY_FRESHNESS = -(1);				// how fresh is "fresh"?
	public final int KEY_DISPLAY_TIMEOUT = -(2);		// display timeout
	public final int KEY_SPARE_MINUS_THREE = -(3);		// spare
	public final int KEY_POSITION_UPDATED = -(10);			// Long
	public final int KEY_COG_UPDATED = -(11);			// Long
	public final int KEY_GMT_UPDATED = -(13);		// Long
	public final int KEY_POSITION_FRESH = -(14);		// boolean
	public final int KEY_COG_FRESH = -(15);			// boolean
	public final int KEY_GMT_FRESH = -(16);			// boolean
	public final int KEY_ANCHOR_SET = -(17);			// boolean
	public final int KEY_TRACKING = -(18);				// boolean
	public final int KEY_NAV_VALID = -(19);				// boolean
	public final int KEY_HEADING_VALID = -(20);			// boolean

	private List<GeoPoint> samples;
	private Semaphore lock;

	private String anchorFrameLabel;
	private String lonLabel;
	private String cogLabel;
	private String sogLabel;
	private String gmtTimeLabel;
	private String gmtDateLabel;

	private Integer freshnessLimit;		// live data older than this no longer held
	private Integer displayTimeout;		// live data older than this shown as stale
	private Boolean sampling = false;

	private int colorHeld;
	private int colorValid;
	private int colorStale;

	private Boolean headingValid = true;
	private Double latitude = (double) 0;
	private Double longitude = (double) 0;
	private Long positionUpdated = 0L;		// when
	private Boolean positionFresh = false;
	private Float heading = (float) 0;
	private Float speed = (float) 0;
	private Long cogUpdated = 0L;
	private Boolean cogFresh = false;

	private Long gmtTimeMillis = 0L;
	private Boolean gmtDateShown = false;
	private Long gmtUpdated = 0L;
	private Boolean gmtFresh = false;

	private Long anchorTime = 0L;			// time anchor was set

	private Boolean trackingActive = false;

	private Double anchorLatitude = (double) 0;
	private Double anchorLongitude = (double) 0;
	private Boolean anchorSet = false;
	private Double anchorDistance = (double) 0;
	private Boolean hasAnchorIcon;

	private Double targetX;				// base and current position of anchor icon
	private Double targetY;
	private Double currentX;
	private Double currentY;

	private Boolean navValid = false;	// set if position relatively current

	private Boolean latLonVisible;		// position fields visible to user?
	private TextView latView;
	private TextView lonView;

	private Boolean cogVisible;			// course over ground fields visible to user?
	private TextView cogView;
	private TextView sogView;
	private TextView sogUnitsView;

	private Boolean engineLatLonVisible;	// engine position fields visible to user?
	private TextView engineLatView;
	private TextView engineLonView;

	private Boolean engineCogVisible;		// course over ground fields visible to user?
	private TextView engineCogView;
	private TextView engineSogView;
	private TextView engineSogUnitsView;

	private Boolean localTimeVisible;		// Local time fields visible to user?
	private TextView localTimeView;
	private TextView localDateView;

	private Boolean gmtTimeVisible;			// GMT time fields visible to user?
	private TextView gmtTimeView;
	private TextView gmtDateView;

	private Boolean engineGmtTimeVisible;	// engine GMT time fields visible to user?
	private TextView engineGmtTimeView;
	private TextView engineGmtDateView;

	private Boolean anchorCurrentLatLonVisible;	// Lat/Lon fields in current anchor position
	private TextView anchorCurrentLatView;
	private TextView anchorCurrentLonView;

	private Boolean anchorCurrentTimeVisible;	// Time now field in anchor fact
	private TextView anchorCurrentTimeView;
	private TextView anchorCurrentDateView;

	private Boolean distanceVisible;		// anchor distance fields visible to user?
	private TextView anchorDistanceView;	// distance to boat
	private TextView anchorDistanceUnitsView;
	private TextView anchorViewTextView;	// Label showing scope of anchor view

	private Boolean anchorInitialLatLonVisible;	// Lat/Lon fields in anchor fact
	private TextView anchorInitialLatView;
	private TextView anchorInitialLonView;

	private Boolean anchorInitialTimeVisible;	// Time anchor set field in anchor fact
	private TextView anchorInitialTimeView;
	private TextView anchorInitialDateView;

	private ImageView anchorIcon;

	/**
	 * The Calendar is lenient by default, so day 0 and year 0 are normalised rather than rejected.
	 * The result is a point far in the past that stands for "no GMT time yet". MILLISECOND is not
	 * cleared, so the current millisecond carries over.
	 */
	public GpsData() {

		super();

		// opening balance
		gmtTimeMillis = 0L;
		gmtDateShown = false;

		positionFresh = false;
		cogFresh = false;
		trackingActive = false;
		anchorSet = false;
		gmtFresh = false;

		headingValid = true;
		freshnessLimit = Settings2.staleTimeout;
		displayTimeout = Settings2.lostTimeout;

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.YEAR, 0);
		gmtTimeMillis = calendar.getTimeInMillis();	// save time-opening balance thats blank

		gmtDateShown = false;
		sampling = false;
		// A one-permit semaphore serves as a mutex around the sample list and setValue. getValue
		// reads without it.
		lock = new Semaphore(1);		// sync session object manipulation via mutual exclusion semaphore
		samples = new ArrayList<GeoPoint>();


	}

	/**
	 * The window is never shorter than 10 seconds. For example, meanCogSogSeconds = 30 with
	 * averaging on gives a 30000 ms window. A setting of 5, or averaging switched off, gives 10000
	 * ms.
	 */
	public Float[] getAverageSamples() {
		// return averages over sample period

		// Note need 10 seconds minimum:
		if (Settings2.meanCogSogSeconds * 1000 <= 10000 || !Settings2.useMeanCogSog)
			return averageSamplesWithin(10000);

		return averageConfiguredSamples();
	}

	private Float[] averageConfiguredSamples() {
		// return averages over configured sample period
		return averageSamplesWithin(Settings2.meanCogSogSeconds * 1000);
	}

	/**
	 * Averages heading and speed over samples newer than the window and drops the rest, all under
	 * the lock. The heading is averaged as a direction, so 359 and 1 give 0. A negative reading is
	 * left out of its average. With no usable reading the heading comes back as 500 and the speed
	 * as -1, and updateDisplay tests for those values.
	 */
	private Float[] averageSamplesWithin(Integer milliseconds) {

		// return averages over sample period

		Long now = Calendar.getInstance().getTimeInMillis();

		try {
			lock.acquire();
		} catch (Exception e) {
		}

		Float[] result = new Float[2];
		int i = 0, j = 0, sampleLatCount = 0, sampleLonCount = 0;
		double sinSum = 0, cosSum = 0;

		result[0] = 0f;
		result[1] = 0f;

		Iterator<GeoPoint> iterator = samples.iterator();
		while (iterator.hasNext()) {
			GeoPoint g = iterator.next();
			// Kept when the sample time plus the window is not before now. With a 10000 ms window,
			// a sample 9000 ms old is averaged and one 11000 ms old is counted for removal.
			if (g.timestamp + milliseconds >= now) {
				// yes - fresh enough to include in calc
				if (g.latitude >= 0f && g.latitude >= 0f) {
					sinSum += Math.sin(Math.toRadians(g.latitude));
					cosSum += Math.cos(Math.toRadians(g.latitude));
					sampleLatCount += 1;
				}
				if (g.longitude >= 0f) {
					// filter out negative values
					result[1] += g.longitude;
					sampleLonCount += 1;
				}
			} else
				i++;	// count samples too old to keep
		}
		// purge the old samples
		for (j = 0; j < i; j++) samples.remove(0);

		// A zero count gives 0f/0f for the speed, which is NaN rather than an exception. The checks
		// below then replace both averages with the 500 / -1 markers.
		result[0] = (float) (Math.toDegrees(Math.atan2(sinSum, cosSum)) + 360.0) % 360f;
		result[1] /= sampleLonCount;

		lock.release();

		if (sampleLatCount == 0)
			// backstop for caller - illegal value
			result[0] = 500f;		// iffy value -- caller will deal with
		if (sampleLonCount == 0)
			// backstop for caller - illegal value
			result[1] = -1f;		// iffy value -- caller will deal with

		return result;

	}

	/**
	 * The sample is appended to the end of the list, which keeps the time order the purge in
	 * averageSamplesWithin depends on.
	 */
	public void addSample(Float latitude, Float longitude) {
		// add course and speed sample

		try {
			lock.acquire();
		} catch (Exception e) {
		}

		GeoPoint g = new GeoPoint(latitude, longitude);
		samples.add(g);
		lock.release();

	}


	/**
	 * Drops each lock flag once its last update is older than freshnessLimit, compared in
	 * milliseconds. For example, a limit of 5000 with an update at t releases the lock from t +
	 * 5001. The displayed text is left for applyColors to age out.
	 */
	public void updateDataAge() {
		// make stale values unavailable
		Calendar c = Calendar.getInstance();

		if (c.getTimeInMillis() > positionUpdated + freshnessLimit)
			positionFresh = false;				// go stale on time exceeded
		if (c.getTimeInMillis() > cogUpdated + freshnessLimit)
			cogFresh = false;					// go stale on time exceeded
		if (c.getTimeInMillis() > gmtUpdated + freshnessLimit) {
			gmtFresh = false;					// go stale on time exceeded
			gmtDateShown = false;
		}

	}

	/**
	 * Each slot has three display states. Held colour while the value is fresh. Valid colour once
	 * the lock has lapsed. After displayTimeout, the stale colour plus the placeholder label. The
	 * *Visible and hasAnchorIcon fields are Boolean objects that are null until bindViews /
	 * setAnchorIcon run. Calling this earlier fails on unboxing with a NullPointerException.
	 */
	public void applyColors(int key) {
		// update view colours to reflect current state of associated data
		Calendar c = Calendar.getInstance();
		switch (key) {
			case SLOT_ZERO:
				if (positionFresh) {
					// handle active positioning
					if (latLonVisible) {
						lonView.setTextColor(colorHeld);
						latView.setTextColor(colorHeld);
					}
					if (engineLatLonVisible) {
						engineLonView.setTextColor(colorHeld);
						engineLatView.setTextColor(colorHeld);
					}
					if (anchorCurrentLatLonVisible) {
						anchorCurrentLonView.setTextColor(colorHeld);
						anchorCurrentLatView.setTextColor(colorHeld);
					}
				} else {
					// handle lack of updated position
					if (latLonVisible) {
						lonView.setTextColor(colorValid);
						latView.setTextColor(colorValid);
					}
					if (engineLatLonVisible) {
						engineLonView.setTextColor(colorValid);
						engineLatView.setTextColor(colorValid);
					}
					if (anchorCurrentLatLonVisible) {
						anchorCurrentLonView.setTextColor(colorValid);
						anchorCurrentLatView.setTextColor(colorValid);
					}
					// The valid colour is set just above and overwritten here, so stale wins once
					// the timeout has passed.
					if (c.getTimeInMillis() > positionUpdated + displayTimeout) {
						if (latLonVisible) {
							lonView.setTextColor(colorStale);
							latView.setTextColor(colorStale);
							lonView.setText(lonLabel);
							latView.setText(lonLabel);
						}
						if (engineLatLonVisible) {
							engineLonView.setTextColor(colorStale);
							engineLatView.setTextColor(colorStale);
							engineLonView.setText(lonLabel);
							engineLatView.setText(lonLabel);
						}
						if (anchorCurrentLatLonVisible) {
							anchorCurrentLonView.setTextColor(colorStale);
							anchorCurrentLatView.setTextColor(colorStale);
							anchorCurrentLonView.setText(lonLabel);
							anchorCurrentLatView.setText(lonLabel);
						}
					}
				}
				break;
			case SLOT_ONE:
				if (cogVisible) {
					if (cogFresh) {
						cogView.setTextColor(colorHeld);
						sogView.setTextColor(colorHeld);
						sogUnitsView.setTextColor(colorHeld);
					} else {
						cogView.setTextColor(colorValid);
						sogView.setTextColor(colorValid);
						sogUnitsView.setTextColor(colorValid);
						if (c.getTimeInMillis() > cogUpdated + displayTimeout) {
							cogView.setTextColor(colorStale);
							sogView.setTextColor(colorStale);
							sogUnitsView.setTextColor(colorStale);
							cogView.setText(cogLabel);
							sogView.setText(sogLabel);
						}
					}
				}
				if (engineCogVisible) {
					if (cogFresh) {
						engineCogView.setTextColor(colorHeld);
						engineSogView.setTextColor(colorHeld);
						engineSogUnitsView.setTextColor(colorHeld);
					} else {
						engineCogView.setTextColor(colorValid);
						engineSogView.setTextColor(colorValid);
						engineSogUnitsView.setTextColor(colorValid);
						if (c.getTimeInMillis() > cogUpdated + displayTimeout) {
							engineCogView.setTextColor(colorStale);
							engineSogView.setTextColor(colorStale);
							engineSogUnitsView.setTextColor(colorStale);
							engineCogView.setText(cogLabel);
							engineSogView.setText(sogLabel);
						}
					}
				}
				break;
			case SLOT_THREE:
				if (gmtTimeVisible) {
					if (gmtFresh) {
						gmtTimeView.setTextColor(colorHeld);
						if (gmtDateShown) gmtDateView.setTextColor(colorHeld);
					} else {
						gmtTimeView.setTextColor(colorValid);
						gmtDateView.setTextColor(colorValid);
						if (c.getTimeInMillis() > gmtUpdated + displayTimeout) {
							gmtTimeView.setTextColor(colorStale);
							gmtTimeView.setText(gmtTimeLabel);
							gmtDateView.setTextColor(colorStale);
							gmtDateView.setText(gmtDateLabel);
						}
					}
				}
				if (engineGmtTimeVisible) {
					if (gmtFresh) {
						engineGmtTimeView.setTextColor(colorHeld);
						if (gmtDateShown) engineGmtDateView.setTextColor(colorHeld);
					} else {
						engineGmtTimeView.setTextColor(colorValid);
						engineGmtDateView.setTextColor(colorValid);
						if (c.getTimeInMillis() > gmtUpdated + displayTimeout) {
							engineGmtTimeView.setTextColor(colorStale);
							engineGmtTimeView.setText(gmtTimeLabel);
							engineGmtDateView.setTextColor(colorStale);
							engineGmtDateView.setText(gmtDateLabel);
						}
					}
				}
				break;
			// This slot also sets navValid, which updateDisplay(SLOT_FOUR) reads. Running this
			// first keeps the distance display in step with position freshness.
			case SLOT_FOUR:
				// update anchor distance display
				if (positionFresh && anchorSet) {
					navValid = true;
				} else {
					if (!positionFresh) {
						// handle lack of updated position
						if (distanceVisible) {
							anchorDistanceView.setTextColor(colorValid);
							anchorDistanceUnitsView.setTextColor(colorValid);
						}
						if (hasAnchorIcon) anchorIcon.setColorFilter(colorValid);
					}
					// not yet timed out
					if (c.getTimeInMillis() <= positionUpdated + displayTimeout && anchorSet)
						return;
					// show time out
					if (distanceVisible) {
						anchorDistanceView.setTextColor(colorStale);
						anchorDistanceView.setText(sogLabel);
						anchorDistanceUnitsView.setTextColor(colorStale);
					}
					if (hasAnchorIcon) anchorIcon.setColorFilter(colorStale);
					navValid = false;
				}
				break;
			default:
		}
	}

	public void updateDisplay(int key, Float scaleFactor) {
		// update view to reflect current state of associated data
		Date now = new Date();
		GeoPosition p;
		DecimalFormat df;
		df = new DecimalFormat("#,##0.0");
		switch (key) {
			case SLOT_ZERO:
				p = new GeoPosition((Double) getValue(KEY_LATITUDE), (Double) getValue(KEY_LONGITUDE));
				if (latLonVisible) {
					latView.setText(p.formatLatitude());
					lonView.setText(p.formatLongitude());
				}
				if (engineLatLonVisible) {
					engineLatView.setText(p.formatLatitude());
					engineLonView.setText(p.formatLongitude());
				}
				if (anchorCurrentLatLonVisible) {
					anchorCurrentLatView.setText(p.formatLatitude());
					anchorCurrentLonView.setText(p.formatLongitude());
				}
				break;
			case SLOT_ONE:
				if (cogVisible) {
					Float[] y = getHeadingSpeed();			// get session average or raw depending on options
					int x = Math.round(y[0]);
					// A heading of 500 or more is the "no heading" marker. The old text stays on
					// screen instead.
					if (x < 500) {
						// literal for indicating illegal value
						cogView.setText(Integer.toString(x) + '\u00B0');
					}
					// A negative speed is the "no speed" marker, and the old text stays on screen.
					if (y[1] >= 0f) {
						// value signalling illegal value
						sogView.setText(df.format(UnitConverter.convertSpeed(y[1])));
						sogUnitsView.setText(UnitConverter.getSpeedUnitLabel());
					}
				}
				if (engineCogVisible) {
					Float[] y = getHeadingSpeed();			// get session average or raw depending on options
					int x = Math.round(y[0]);
					if (x < 500) {
						// literal for indicating illegal value
						engineCogView.setText(Integer.toString(x) + '\u00B0');
					}
					if (y[1] >= 0f) {
						// value signalling illegal value
						engineSogView.setText(df.format(UnitConverter.convertSpeed(y[1])));
						engineSogUnitsView.setText(UnitConverter.getSpeedUnitLabel());
					}
				}
				break;
			case SLOT_TWO:
				if (localTimeVisible) {
					// get the cell phone local time now
					DateFormat df1 = java.text.DateFormat.getTimeInstance(DateFormat.MEDIUM);
					localTimeView.setText(df1.format(now));
					DateFormat df2 = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM);
					localDateView.setText(df2.format(now));
				}
				if (anchorCurrentTimeVisible) {
					// get the cell phone local time now
					DateFormat df1 = java.text.DateFormat.getTimeInstance(DateFormat.MEDIUM);
					anchorCurrentTimeView.setText(df1.format(now));
					DateFormat df2 = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM);
					anchorCurrentDateView.setText(df2.format(now));
				}
				break;
			case SLOT_THREE:
				if (gmtTimeVisible) {
					// get the GMT time for most recent fix
					DateFormat df1 = java.text.DateFormat.getTimeInstance(DateFormat.MEDIUM);
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis((Long) getValue(KEY_GMT_TIME));
					Date date = c.getTime();
					TimeZone timeZone = TimeZone.getTimeZone("GMT");  // define GMT time zone
					df1.setTimeZone(timeZone);
					gmtTimeView.setText(df1.format(date));

					if ((Boolean) getValue(KEY_GMT_DATE)) {
						DateFormat df2 = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM);
						df2.setTimeZone(timeZone);
						gmtDateView.setText(df2.format(date));
					}
				}
				if (engineGmtTimeVisible) {
					// get the GMT time for most recent fix
					DateFormat df1 = java.text.DateFormat.getTimeInstance(DateFormat.MEDIUM);
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis((Long) getValue(KEY_GMT_TIME));
					Date date = c.getTime();
					TimeZone timeZone = TimeZone.getTimeZone("GMT");  // define GMT time zone
					df1.setTimeZone(timeZone);
					engineGmtTimeView.setText(df1.format(date));

					if ((Boolean) getValue(KEY_GMT_DATE)) {
						DateFormat df2 = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM);
						df2.setTimeZone(timeZone);
						engineGmtDateView.setText(df2.format(date));
					}
				}
				break;
			// The boat's offset from the anchor is split into an east-west leg and a north-south
			// leg, in metres. calculateDistance returns km, hence the factor of 1000. West gives
			// negative x. North gives negative y, matching screen coordinates where y grows
			// downward.
			case SLOT_FOUR:
				// update anchor distance display
				double xIncrement = 0;
				double yIncrement = 0;
				Boolean flag = false;
				if (distanceVisible && navValid && anchorSet) {
					// calculate boat position relative to anchor, in metres
					double j = calculateDistance(latitude, anchorLongitude, latitude, longitude) * 1000;
					if (longitude < anchorLongitude) {
						// boat position is to the left (west) of anchor
						xIncrement = -j;
					} else {
						// boat position is to the right (east) of anchor
						xIncrement = j;
					}
					// The north-south leg is measured along the boat's own longitude, between the
					// anchor's latitude and the boat's.
					j = calculateDistance(anchorLatitude, longitude, latitude, longitude) * 1000;
					if (anchorLatitude < latitude) {
						// boat position is to the north of anchor
						yIncrement = -j;
					} else {
						// boat position is to the south of anchor
						yIncrement = j;
					}

					anchorDistanceUnitsView.setText(UnitConverter.getDepthUnitLabel());
					anchorDistanceView.setText(df.format(UnitConverter.convertDepth(anchorDistance)));
					// fill in the frame label
					anchorViewTextView.setText(anchorFrameLabel +
							df.format(UnitConverter.convertDepth(Settings2.anchorAlarmDistanceConverted.doubleValue())).toString() + ' ' +
							UnitConverter.getDepthUnitLabel());

					if (hasAnchorIcon) {
						// At or inside the alarm distance the held colour is used; beyond it, the
						// valid colour.
						if (anchorDistance <= Settings2.anchorAlarmDistanceConverted.floatValue()) {
							anchorDistanceView.setTextColor(colorHeld);
							anchorDistanceUnitsView.setTextColor(colorHeld);
							anchorIcon.setColorFilter(colorHeld);
						} else {
							anchorDistanceView.setTextColor(colorValid);
							anchorDistanceUnitsView.setTextColor(colorValid);
							anchorIcon.setColorFilter(colorValid);
						}
					}
					// A NaN offset leaves the icon where it is, because the method returns before
					// animateAnchor.
					if (Double.isNaN(xIncrement) || Double.isNaN(yIncrement)) {
						logError("GpsData.updateNavGPSData - distance is NaN");
						return;
					}
					flag = true;
				}
				// If nothing qualified above, flag stays false and the icon is sent back to its
				// base position.
				animateAnchor(xIncrement, yIncrement, flag, scaleFactor);
				break;
		}
	}

	/**
	 * Returns null for keys with no case here, such as KEY_SPARE. A caller that casts and unboxes
	 * would then throw NullPointerException.
	 */
	public Object getValue(int key) {
		// Access to internal values ...extending read access to main activity
		switch (key) {
			case KEY_LATITUDE:
				return latitude;
			case KEY_LONGITUDE:
				return longitude;
			case KEY_HEADING:
				return heading;
			case KEY_SPEED:
				return speed;
			case KEY_GMT_TIME:
				return gmtTimeMillis;
			case KEY_GMT_DATE:
				return gmtDateShown;
			case KEY_ANCHOR_LATITUDE:
				return anchorLatitude;
			case KEY_ANCHOR_LONGITUDE:
				return anchorLongitude;
			case KEY_ANCHOR_TIME:
				return anchorTime;
			case KEY_ANCHOR_DISTANCE:
				return anchorDistance;
			case KEY_FRESHNESS:
				return freshnessLimit;
			case KEY_DISPLAY_TIMEOUT:
				return displayTimeout;
			case KEY_POSITION_UPDATED:
				return positionUpdated;
			case KEY_COG_UPDATED:
				return cogUpdated;
			case KEY_GMT_UPDATED:
				return gmtUpdated;
			case KEY_POSITION_FRESH:
				return positionFresh;
			case KEY_COG_FRESH:
				return cogFresh;
			case KEY_GMT_FRESH:
				return gmtFresh;
			case KEY_ANCHOR_SET:
				return anchorSet;
			case KEY_TRACKING:
				return trackingActive;
			case KEY_NAV_VALID:
				return navValid;
			case KEY_HEADING_VALID:
				return headingValid;
		}
		return null;
	}

	/**
	 * v must be exactly the boxed type noted beside the key. For example,
	 * setValue(KEY_ANCHOR_DISTANCE, 0.0) passes a Double, while a Float would throw
	 * ClassCastException. Unknown keys are ignored.
	 */
	public void setValue(int key, Object v) {
		// Setter for various data

		try {
			lock.acquire();
		} catch (Exception e) {
		}

		switch (key) {
			case KEY_LATITUDE:
				latitude = (Double) v;
				break;
			case KEY_LONGITUDE:
				longitude = (Double) v;
				break;
			case KEY_HEADING:
				heading = (Float) v;
				break;
			case KEY_SPEED:
				speed = (Float) v;
				break;
			case KEY_GMT_TIME:
				gmtTimeMillis = (Long) v;
				break;
			case KEY_GMT_DATE:
				gmtDateShown = (Boolean) v;
				break;
			case KEY_ANCHOR_LATITUDE:
				anchorLatitude = (Double) v;
				break;
			case KEY_ANCHOR_LONGITUDE:
				anchorLongitude = (Double) v;
				break;
			case KEY_ANCHOR_TIME:
				anchorTime = (Long) v;
				break;
			case KEY_ANCHOR_DISTANCE:
				anchorDistance = (Double) v;
				break;
			case KEY_FRESHNESS:
				freshnessLimit = (Integer) v;
				break;
			case KEY_DISPLAY_TIMEOUT:
				displayTimeout = (Integer) v;
				break;
			case KEY_POSITION_UPDATED:
				positionUpdated = (Long) v;
				break;
			case KEY_COG_UPDATED:
				cogUpdated = (Long) v;
				break;
			case KEY_GMT_UPDATED:
				gmtUpdated = (Long) v;
				break;
			case KEY_POSITION_FRESH:
				positionFresh = (Boolean) v;
				break;
			case KEY_COG_FRESH:
				cogFresh = (Boolean) v;
				break;
			case KEY_GMT_FRESH:
				gmtFresh = (Boolean) v;
				break;
			case KEY_ANCHOR_SET:
				anchorSet = (Boolean) v;
				break;
			case KEY_TRACKING:
				trackingActive = (Boolean) v;
				break;
			case KEY_NAV_VALID:
				navValid = (Boolean) v;
				break;
			case KEY_HEADING_VALID:
				headingValid = (Boolean) v;
				break;
		}

		lock.release();
	}

	/**
	 * Each group is detected by its first view only. The companion views are taken to exist in the
	 * same layout whenever the first one does. The colour scheme is picked from simulationMode here, so
	 * a change of mode takes effect only on the next bind.
	 */
	public void bindViews(Activity activity) {
		// bind to associated layout elements in front end

		TextView gmtTime = (TextView) activity.findViewById(R.id.gmttime);
		TextView gmtDate = (TextView) activity.findViewById(R.id.gmtdate);
		TextView engineGmtTime = (TextView) activity.findViewById(R.id.enginegmttime);
		TextView engineGmtDate = (TextView) activity.findViewById(R.id.enginegmtdate);
		TextView lat = (TextView) activity.findViewById(R.id.lat);
		TextView lon = (TextView) activity.findViewById(R.id.lon);
		TextView engineLat = (TextView) activity.findViewById(R.id.enginelat);
		TextView engineLon = (TextView) activity.findViewById(R.id.enginelon);
		TextView localTime = (TextView) activity.findViewById(R.id.localtime);
		TextView localDate = (TextView) activity.findViewById(R.id.localdate);
		TextView cog = (TextView) activity.findViewById(R.id.cog);
		TextView sog = (TextView) activity.findViewById(R.id.sog);
		TextView sogUnits = (TextView) activity.findViewById(R.id.sogunits);
		TextView engineCog = (TextView) activity.findViewById(R.id.enginecog);
		TextView engineSog = (TextView) activity.findViewById(R.id.enginesog);
		TextView engineSogUnits = (TextView) activity.findViewById(R.id.enginesogunits);
		TextView anchorCurrentLat = (TextView) activity.findViewById(R.id.anchorcurrentlat);
		TextView anchorCurrentLon = (TextView) activity.findViewById(R.id.anchorcurrentlon);
		TextView anchorCurrentTime = (TextView) activity.findViewById(R.id.anchorcurrentgmttime);
		TextView anchorCurrentDate = (TextView) activity.findViewById(R.id.anchorcurrentgmtdate);
		TextView anchorInitialLat = (TextView) activity.findViewById(R.id.anchorinitiallat);
		TextView anchorInitialLon = (TextView) activity.findViewById(R.id.anchorinitiallon);
		TextView anchorInitialLocalTime = (TextView) activity.findViewById(R.id.anchorinitiallocaltime);
		TextView anchorInitialLocalDate = (TextView) activity.findViewById(R.id.anchorinitiallocaldate);
		TextView anchorCurrentDistance = (TextView) activity.findViewById(R.id.anchorcurrentdistance);
		TextView anchorDistanceUnits = (TextView) activity.findViewById(R.id.anchordistanceunits);
		TextView anchorViewText = (TextView) activity.findViewById(R.id.anchor_view_text);

		anchorFrameLabel = activity.getResources().getString(R.string.anchorframelabel);
		lonLabel = activity.getResources().getString(R.string.lon);
		cogLabel = activity.getResources().getString(R.string.cog);
		sogLabel = activity.getResources().getString(R.string.sog);
		gmtTimeLabel = activity.getResources().getString(R.string.gmttime);
		gmtDateLabel = activity.getResources().getString(R.string.gmtdate);

		if (Settings2.simulationMode)
			colorHeld = Settings2.colorPaleRed;
		else
			colorHeld = Settings2.colorLime;

		colorValid = Settings2.colorOrange;
		colorStale = Settings2.staleDataColor;

		if (lat != null) {
			latView = lat;                // connect
			lonView = lon;
			latLonVisible = true;
		} else
			latLonVisible = false;
		if (engineLat != null) {
			engineLatView = engineLat;                // connect
			engineLonView = engineLon;
			engineLatLonVisible = true;
		} else
			engineLatLonVisible = false;
		if (cog != null) {
			cogView = cog;
			sogView = sog;
			sogUnitsView = sogUnits;
			cogVisible = true;
		} else
			cogVisible = false;
		if (engineCog != null) {
			engineCogView = engineCog;
			engineSogView = engineSog;
			engineSogUnitsView = engineSogUnits;
			engineCogVisible = true;
		} else
			engineCogVisible = false;
		if (localTime != null) {
			localTimeView = localTime;
			localDateView = localDate;
			localTimeVisible = true;
		} else
			localTimeVisible = false;

		if (gmtTime != null) {
			gmtTimeView = gmtTime;
			gmtDateView = gmtDate;
			gmtTimeVisible = true;
		} else
			gmtTimeVisible = false;
		if (engineGmtTime != null) {
			engineGmtTimeView = engineGmtTime;
			engineGmtDateView = engineGmtDate;
			engineGmtTimeVisible = true;
		} else
			engineGmtTimeVisible = false;
		if (anchorCurrentLat != null) {
			anchorCurrentLatView = anchorCurrentLat;
			anchorCurrentLonView = anchorCurrentLon;
			anchorCurrentLatLonVisible = true;
		} else
			anchorCurrentLatLonVisible = false;
		if (anchorCurrentTime != null) {
			anchorCurrentTimeView = anchorCurrentTime;
			anchorCurrentDateView = anchorCurrentDate;
			anchorCurrentTimeVisible = true;
		} else
			anchorCurrentTimeVisible = false;
		if (anchorCurrentDistance != null) {
			anchorDistanceView = anchorCurrentDistance;
			anchorDistanceUnitsView = anchorDistanceUnits;
			anchorViewTextView = anchorViewText;
			distanceVisible = true;
		} else
			distanceVisible = false;
		if (anchorInitialLat != null) {
			anchorInitialLatView = anchorInitialLat;
			anchorInitialLonView = anchorInitialLon;
			anchorInitialLatLonVisible = true;
		} else
			anchorInitialLatLonVisible = false;
		if (anchorInitialLocalTime != null) {
			anchorInitialTimeView = anchorInitialLocalTime;
			anchorInitialDateView = anchorInitialLocalDate;
			anchorInitialTimeVisible = true;
		} else
			anchorInitialTimeVisible = false;
	}

	/**
	 * An anchor time of 0 means none is set, and the shown time is then left unchanged.
	 */
	public void updateAnchorDisplay() {

		// anchor initial position display
		if (anchorSet) {
			if (anchorInitialLatLonVisible) {
				GeoPosition p = new GeoPosition((Double) getValue(KEY_ANCHOR_LATITUDE),
						(Double) getValue(KEY_ANCHOR_LONGITUDE));
				anchorInitialLatView.setText(p.formatLatitude());
				anchorInitialLonView.setText(p.formatLongitude());
			}
		}
		// anchor time set display
		if (anchorInitialTimeVisible) {
			if ((Long) getValue(KEY_ANCHOR_TIME) > 0) {
				Calendar c = Calendar.getInstance();
				DateFormat df = java.text.DateFormat.getTimeInstance(DateFormat.MEDIUM);
				c.setTimeInMillis((Long) getValue(KEY_ANCHOR_TIME));
				Date date = c.getTime();
				anchorInitialTimeView.setText(df.format(date));
				DateFormat df2 = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM);
				anchorInitialDateView.setText(df2.format(date));
			}
		}
	}

	/**
	 * The anchor is only placed when the position is fresh, and TRACK_ON (4) tells the caller so.
	 * Tracking is switched on and the anchor time stamped either way, so TRACK_OFF (0) means
	 * tracking is on with no anchor fix yet.
	 */
	public Integer setAnchor() {

		// return codes are what caller should do
		final int TRACK_OFF = 0;
		final int TRACK_ON = 4;

		Date now;
		DateFormat df1;

		// set anchor position
		if (positionFresh) {
			// can only set anchor if position is at least up to date
			anchorSet = true;
			anchorLatitude = latitude;
			anchorLongitude = longitude;
			// Goes through setValue so the distance is written under the lock.
			setValue(KEY_ANCHOR_DISTANCE, 0.0);
			Settings2.maxAnchorDistance = 0.0F;
			// display anchor position
			GeoPosition gp = new GeoPosition(anchorLatitude, anchorLongitude);
			if (anchorInitialLatLonVisible) {
				anchorInitialLatView.setText(gp.formatLatitude());
				anchorInitialLonView.setText(gp.formatLongitude());
			}
			// display a distance calc of 0
			if (distanceVisible) {
				String formattedDepth = new DecimalFormat("0.0").format(0L);
				anchorDistanceView.setText(formattedDepth);
			}
		}
		// always set anchor time (time now)
		trackingActive = true;
		anchorTime = Calendar.getInstance().getTimeInMillis();	// save time anchor set in anchor fact
		now = new Date();                           							// start with local time
		df1 = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		// display anchor time
		if (anchorInitialTimeVisible) {
			anchorInitialTimeView.setText(df1.format(now));
			DateFormat df2 = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM);
			anchorInitialDateView.setText(df2.format(now));
		}
		if (positionFresh)
			return TRACK_ON;
		return TRACK_OFF;
	}

	public void clearAnchor() {
		// turn off anchoring and tracking
		anchorSet = false;

		// clear the text fields the user sees.  state is still retained internally
		if (anchorInitialLatLonVisible) {
			anchorInitialLatView.setText(lonLabel);
			anchorInitialLonView.setText(lonLabel);
		}

		trackingActive = false;
		if (anchorInitialTimeVisible) {
			setValue(KEY_ANCHOR_TIME, 0L);
			anchorInitialTimeView.setText(gmtTimeLabel);	// disarm
			anchorInitialDateView.setText(gmtDateLabel);    // disarm
		}
	}

	/**
	 * Angle between the two points from the spherical law of cosines on colatitudes, times 6371
	 * km. For example, one degree of latitude along a meridian gives about 111.19 km. Rounding can
	 * push the cosine just past 1 for identical points, which is returned as 0. Rounding below -1
	 * makes acos return NaN, which is logged and returned.
	 */
	public double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
		// great circle distance in km via the spherical law of cosines

		double colat1 = 90.0 - lat1;
		double distance = -1.0;

		try {
			double colat2 = 90.0 - lat2;
			double cosAngle = Math.cos(Math.toRadians(colat1)) * Math.cos(Math.toRadians(colat2))
					+ Math.sin(Math.toRadians(colat1)) * Math.sin(Math.toRadians(colat2))
					* Math.cos(Math.toRadians(lon1 - lon2));
			if (cosAngle > 1.0) {
				// rounding error - same point
				return 0.0;
			}
			distance = Math.acos(cosAngle) * 6371.0;        // mean earth radius/km
			if (Double.valueOf(distance).isNaN()) {
				logError("GpsData.calculateDistance - distance is NaN - StartLat: " + Double.valueOf(lat1).toString()
						+ " StartLon: " + Double.valueOf(lon1).toString() + " EndLat: " + Double.valueOf(lat2).toString()
						+ " EndLon: " + Double.valueOf(lon2).toString());
			}
			return distance;

		} catch (Exception e) {
			e.printStackTrace();
			return distance;
		}
	}

	/**
	 * Initial bearing from point 1 to point 2 in degrees. atan2 keeps it within -180..180, so
	 * westerly bearings are negative. For example, due east along the equator gives 90. The 500
	 * fallback uses the same "no heading" marker as the averaging code.
	 */
	public double calculateBearing(double Lat1, double Lon1, double Lat2, double Lon2) {

		double sinRadLonDelta = Math.sin(Math.toRadians(Lon2 - Lon1));
		double cosRadLat2 = Math.cos(Math.toRadians(Lat2));
		double cosRadLat1 = Math.cos(Math.toRadians(Lat1));
		double sinRadLat2 = Math.sin(Math.toRadians(Lat2));
		double sinRadLat1 = Math.sin(Math.toRadians(Lat1));
		double cosRadLonDelta = Math.cos(Math.toRadians(Lon2 - Lon1));

		try {
			return Math.toDegrees(
					Math.atan2(
							sinRadLonDelta * cosRadLat2,
							cosRadLat1 * sinRadLat2 -
									sinRadLat1 * cosRadLat2 * cosRadLonDelta));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 500; // iffy - caller deals
	}

	/**
	 * The values are read through NavigationData.navSource, not through this instance. The raw branch
	 * passes heading and speed through untouched. The averaged branch can return the 500 / -1
	 * markers.
	 */
	public Float[] getHeadingSpeed() {
		// get heading and speed, averaged or raw per settings
		// Caller responsible to access sane values

		Float[] result = new Float[2];

		if (!Settings2.useMeanCogSog) {
			result[0] = (Float) NavigationData.navSource.getValue(KEY_HEADING);
			result[1] = (Float) NavigationData.navSource.getValue(KEY_SPEED);
			return result;
		}

		// Calc values based on average over distributed samples:
		return NavigationData.navSource.getAverageSamples();
	}

	/**
	 * Rotation and translation run together. Fill-after keeps the icon at the end state.
	 * currentX/currentY record that end state, so the next call starts from where this one
	 * stopped.
	 */
	public void animateAnchor(double xIncrement, double yIncrement, boolean shouldAnimate, Float scale) {
		// animate the anchor icon to show boat position movements - scaled if necessary

		if (hasAnchorIcon) {
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setFillEnabled(true);
			animationSet.setFillAfter(true);
			animationSet.setFillBefore(true);
			// The rotation starts from the value stored by the previous call.
			float oldHeading = (Float) NavigationData.getValue(9);
			Float newHeading;
			if ((Boolean) NavigationData.getValue(-17)) {
				logDebug("GPSData.anchorAnimation - Heading available");
				newHeading = (Float) NavigationData.getValue(1);
			} else {
				logDebug("GPSData.anchorAnimation - Heading not available");
				newHeading = (Float) NavigationData.navSource.getValue(KEY_HEADING);
			}

			// remember previous and new rotation
			NavigationData.setValue(8, oldHeading);
			NavigationData.setValue(9, newHeading.floatValue());

			RotateAnimation rotAnim = new RotateAnimation(oldHeading, newHeading,
					anchorIcon.getWidth() / 2, anchorIcon.getHeight() / 2);
			animationSet.addAnimation(rotAnim);

			// The offset is scaled so that a boat exactly at the alarm distance moves the icon by
			// scale. For example, 25 with an alarm distance of 50 and scale 100 gives 50.
			Double incrementX = xIncrement * (scale / Settings2.anchorAlarmDistanceConverted);
			Double incrementY = yIncrement * (scale / Settings2.anchorAlarmDistanceConverted);

			TranslateAnimation translateAnimation;
			if (shouldAnimate) {
				translateAnimation = new TranslateAnimation(currentX.floatValue(),
						targetX.floatValue() + incrementX.floatValue(), currentY.floatValue(),
						targetY.floatValue() + incrementY.floatValue());
				currentX = targetX + incrementX;
				currentY = targetY + incrementY;
				// A short duration while the boat is tracked; the long one below for the return to
				// base.
				animationSet.setDuration(1500);		// look smooth
			} else {
				translateAnimation = new TranslateAnimation(currentX.floatValue(),
						targetX.floatValue(), currentY.floatValue(),
						targetY.floatValue());
				currentX = targetX;
				currentY = targetY;
				animationSet.setDuration(5000);	// look dead in the water
			}
			animationSet.addAnimation(translateAnimation);
			anchorIcon.startAnimation(animationSet);
		}
	}

	/**
	 * Fixes the icon's base position, which every later translation is relative to. Resetting
	 * current to target means the next animation starts from the base.
	 */
	public void setAnchorIcon(ImageView icon, Float radius, Float centre) {
		// link the anchor icon and specify its initial position
		anchorIcon = icon;
		if (anchorIcon != null) {
			hasAnchorIcon = true;
			targetX = radius - Settings2.anchorIconWidth / 2.0;
			targetY = centre - Settings2.anchorIconHeight / 2.0;
			currentX = targetX;
			currentY = targetY;
		} else hasAnchorIcon = false;
	}

	private static void logDebug(String m) {
	}

	private static void logError(String m) {
	}

} // GpsData
