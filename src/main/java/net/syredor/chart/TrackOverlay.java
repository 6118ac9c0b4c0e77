/*
 * Records and draws a ship's track on the chart, and moves tracks between the data store and XML
 * files. A recording instance takes positions in addPoint, stores each one through
 * Settings2.dataStore, and keeps the newest trackMaxPoints coordinates in memory plus one sample
 * per sampleStep points. drawTrack and drawScrolledTrack turn those lists into solid and dashed
 * lines, using lastPixel as the running pen position; both drawing methods and addPoint hold the
 * same Semaphore while they touch the point list. Static members handle the track list, the start
 * and stop dialogs, file import and export, and the interval test that decides when a point is
 * due.
 */
package net.syredor.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;
import android.widget.Button;
import android.widget.ListView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

import net.syredor.adapters.Coordinate;
import net.syredor.adapters.IndexedCoordinate;
import net.syredor.adapters.Reminder;
import net.syredor.adapters.TimedFrame;
import net.syredor.adapters.TrackEntry;
import net.syredor.adapters.TrackListAdapter;
import net.syredor.activities.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Draws one track on the chart and records new points into it. Only the newest trackMaxPoints
 * points are held in points. Older ones survive as samples taken every sampleStep points and are
 * drawn dashed. Static fields, including lastLat, lastLon and the track list, are shared by all
 * instances.
 */
public class TrackOverlay {
	/**
	 * Built by loadTrackList with keys 0 to n-1 in store order, then handed to TrackListAdapter.
	 */
	private static SparseArray<TrackEntry> trackItemMap;
	/**
	 * Filled from dataStore.getAllTracks, one entry per stored track, and then copied entry by
	 * entry into trackItemMap.
	 */
	private static TrackEntry[] trackItems;
	
	/**
	 * 500.0 serves as "not set", because it lies outside every valid latitude and longitude;
	 * addPoint replaces it with the first recorded position, and drawTrack puts the start marker
	 * there.
	 */
	private Double firstLat;
	private Double firstLon;
	/**
	 * Two slots, x then y, holding the pixel of the last vertex drawn; each segment is drawn from
	 * here to the next point's pixel. The slots stay null until updatePixel first succeeds.
	 */
	private Integer lastPixel[];
	
	/**
	 * -1 means nothing has been cut from points yet; addPoint adds the number of points it
	 * removes. drawTrack only draws samples whose index is at or below this value.
	 */
	private Long droppedCount;
	
	/**
	 * Set once older points have left the points list; tells drawTrack to draw the dashed part
	 * through samples.
	 */
	private Boolean trimmed;
	/**
	 * True when a stored track with points was reopened for recording; it enables the resume and
	 * end markers.
	 */
	private Boolean closed;
	/**
	 * The resume marker, which is the first point added after reopening; markEnd holds the last
	 * stored point.
	 */
	private Double markStartLat;
	private Double markStartLon;
	private Double markEndLat;
	private Double markEndLon;
	
	/**
	 * One coordinate per sampleStep points, each tagged with its index in the whole track. Samples
	 * stay when points is trimmed, so older stretches can still be drawn coarsely.
	 */
	private List<IndexedCoordinate> samples;
	/**
	 * With 100, samples fall at point indices 0, 100, 200 and so on.
	 */
	private Integer sampleStep = 100;
	
	/**
	 * The track's store record; addPoint advances its point count and stamps each new point with
	 * its id.
	 */
	private Reminder track;
	/**
	 * Index of the window that drawScrolledTrack draws solid; window k covers points
	 * k*trackMaxPoints to (k+1)*trackMaxPoints.
	 */
	private int phase;
	
	/**
	 * Coordinates kept in memory, oldest first; addPoint and loadPoints replace or change the list
	 * while holding lock.
	 */
	private List<Coordinate> points;
	
	/**
	 * Static, so every instance shares one last recorded position; addPoint uses it to skip
	 * repeats, and computeDistance measures from it.
	 */
	private static Double lastLat;
	private static Double lastLon;
	
	/**
	 * linePaint draws the 3 px solid line; dashedPaint draws the 1 px dashed line through samples.
	 */
	private Paint linePaint;
	private Paint dashedPaint;
	public static final int orangeColor = Color.rgb(255, 153, 0);
	public static final int startColor = Settings2.colorNavyBg;
	public static final int lineColor = Color.rgb(0, 102, 51);
	public static final int yellowColor = Color.rgb(233, 246, 64);
	public static final int fallbackColor = Settings2.colorPaleRed;
	/**
	 * Dash pattern of 10 px drawn and 5 px gap, shared by every dashed paint.
	 */
	private static DashPathEffect dashEffect = new DashPathEffect(
            new float[] { 10, 5 }, 0);
	
	/**
	 * One permit, so at most one of addPoint, a draw method or loadPoints works on points at a
	 * time.
	 */
	private Semaphore lock;
	
	/**
	 * Shared by confirmCreateTrack and confirmStopTrack so that only one of their dialogs is open
	 * at once.
	 */
	private static AlertDialog dialog;
	
	private static ListView trackListView;
	public static TrackListAdapter trackAdapter;
	
	/**
	 * When false, initTrackList does nothing.
	 */
	private static boolean enabled = true;
	
	/**
	 * Starts a new recording: names the track after its creation date and time, inserts the track
	 * row, and starts with empty lists.
	 */
	public TrackOverlay() {
		// Track name is the date and time of creation
    	Calendar calendar;
        // Fresh GPS time that carries a date wins; otherwise the device clock is used.
        if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_GMT_FRESH) && (Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_GMT_DATE)) {
        	calendar = Calendar.getInstance();
        	calendar.setTimeInMillis((Long) NavigationData.navSource.getValue(NavigationData.navSource.KEY_GMT_TIME));
        } else {
        	calendar = Calendar.getInstance();
        }
    	Date date = calendar.getTime();
    	DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    	// Date and time of day are formatted in GMT, and saveTrack also names the file from GMT time.
    	timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    	String timeString = timeFormat.format(date);
    	DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    	String trackString = dateFormat.format(date) + "-" + timeString;
		phase = 0;
		lock = new Semaphore(1);
    	linePaint = new Paint();
    	linePaint.setColor(lineColor);
    	linePaint.setStrokeWidth(3);
    	linePaint.setStyle(Paint.Style.STROKE);
    	dashedPaint = new Paint();
    	dashedPaint.setColor(lineColor);
    	dashedPaint.setStrokeWidth(1);
    	dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setPathEffect(dashEffect);
    	track = new Reminder(trackString, calendar.getTimeInMillis(), 0, 0);
    	// Resetting the shared last position to the 500.0 sentinel makes the first addPoint pass
    	// the repeat check.
    	lastLat = 500.0;
    	lastLon = 500.0;
    	firstLat = 500.0;
    	firstLon = 500.0;
    	// The id comes back from the insert and must be set before addPoint, because every stored
    	// point carries it.
    	track.setId(Settings2.dataStore.insertTrack(track));
    	points = new ArrayList<Coordinate>();
        lastPixel = new Integer[2];
        droppedCount = -1L;
        samples = new ArrayList<IndexedCoordinate>();
        trimmed = false;
        closed = false;
        markStartLat = null;
        markStartLon = null;
        markEndLat = null;
        markEndLon = null;
	}
	
	/**
	 * Opens a stored track for viewing. The lines use startColor, and all of its points are loaded
	 * into memory.
	 */
	public TrackOverlay(Long trackId) {
		phase = 0;
		lock = new Semaphore(1);
    	linePaint = new Paint();
    	linePaint.setColor(startColor);
    	linePaint.setStrokeWidth(3);
    	linePaint.setStyle(Paint.Style.STROKE);
    	dashedPaint = new Paint();
    	dashedPaint.setColor(startColor);
    	dashedPaint.setStrokeWidth(1);
    	dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setPathEffect(dashEffect);
    	// If the store has no such track, the copy gets id -1 and the rest of its fields stay as
    	// new Reminder() leaves them.
    	Reminder stored = Settings2.dataStore.getTrack(trackId);
    	// Work on a copy of the stored track
    	track = new Reminder();
    	if (stored != null) {
	    	track.setId(stored.getId());
	    	track.setLabel(stored.getLabel());
	    	track.setStartTime(stored.getStartTime());
	    	track.setInterval(stored.getInterval());
	    	track.setPointCount(stored.getPointCount());
    	} else {
    		track.setId(-1L);
    	}
    	points = new ArrayList<Coordinate>();
        lastPixel = new Integer[2];
        // A negative offset makes loadPoints fetch every point of the track.
        loadPoints(trackId, -1L);
        samples = new ArrayList<IndexedCoordinate>();
        // Takes every sampleStep-th point; with 250 points the samples sit at indices 0, 100 and
        // 200.
        for (int i = 0; i < points.size(); i += sampleStep) {
        	samples.add(new IndexedCoordinate(points.get(i).getLat(), points.get(i).getLon(), i));
        }
        // Appends the last point with index size-1 so the sample chain reaches the newest point;
        // 250 points then give samples 0, 100, 200 and 249.
        if (!samples.isEmpty() && (samples.get(samples.size()-1).getIndex() < points.size())) {
        	samples.add(new IndexedCoordinate(points.get(points.size()-1).getLat(), 
        			points.get(points.size()-1).getLon(), points.size()-1));
        }
        trimmed = false;
        closed = false;
        markStartLat = null;
        markStartLon = null;
        markEndLat = null;
        markEndLon = null;
	}
	
	/**
	 * Reopens a stored track so recording can continue on it. pointCount sets the offset of the
	 * in-memory window, and the markers show where the old part ends and the new part starts.
	 */
	public TrackOverlay(Long trackId, Integer pointCount) {
		phase = 0;
		lock = new Semaphore(1);
    	linePaint = new Paint();
    	linePaint.setColor(lineColor);
    	linePaint.setStrokeWidth(3);
    	linePaint.setStyle(Paint.Style.STROKE);
    	dashedPaint = new Paint();
    	dashedPaint.setColor(lineColor);
    	dashedPaint.setStrokeWidth(1);
    	dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setPathEffect(dashEffect);
    	Reminder stored = Settings2.dataStore.getTrack(trackId);
    	// Work on a copy of the stored track
    	track = new Reminder();
    	if (stored != null) {
	    	track.setId(stored.getId());
	    	track.setLabel(stored.getLabel());
	    	track.setStartTime(stored.getStartTime());
	    	track.setInterval(stored.getInterval());
	    	track.setPointCount(stored.getPointCount());
    	} else {
    		track.setId(-1L);
    	}
    	// Resets the shared last position so the first new addPoint is never taken for a repeat.
    	lastLat = 500.0;
    	lastLon = 500.0;
    	points = new ArrayList<Coordinate>();
        lastPixel = new Integer[2];
        // Loads the full track first so samples and the first point cover its whole length; the
        // window may be reloaded below.
        loadPoints(trackId, -1L);
        samples = new ArrayList<IndexedCoordinate>();
        for (int i = 0; i < points.size(); i += sampleStep) {
        	samples.add(new IndexedCoordinate(points.get(i).getLat(), points.get(i).getLon(), i));
        }
        // Start marker at the very first stored point, even when that point is later dropped from
        // memory.
        firstLat = 500.0;
        firstLon = 500.0;
        if (points.size() > 0) {
        	firstLat = points.get(0).getLat();
        	firstLon = points.get(0).getLon();
        }
        droppedCount = -1L;
        // The test uses the stored count, but the offset uses the pointCount argument. For
        // example, with 1200 points and trackMaxPoints 500, points 700 to 1199 are loaded and
        // droppedCount becomes 700.
        if ((stored != null) && (stored.getPointCount().intValue() > Settings2.trackMaxPoints)) {
        	// Only the newest trackMaxPoints points are kept, loaded from offset pointCount minus
        	// trackMaxPoints. The same offset is stored in droppedCount.
        	loadPoints(trackId, Integer.valueOf(pointCount-Settings2.trackMaxPoints).longValue());
        	droppedCount = Integer.valueOf(pointCount-Settings2.trackMaxPoints).longValue();
        }
        // Uses the index points.size()-1 of the current, possibly reloaded, list.
        if (!samples.isEmpty() && (samples.get(samples.size()-1).getIndex() < points.size())) {
        	samples.add(new IndexedCoordinate(points.get(points.size()-1).getLat(), 
        			points.get(points.size()-1).getLon(), points.size()-1));
        }
        // Set only when the reload above took place, because droppedCount is otherwise still -1.
        trimmed = droppedCount >= 0;
        // The end marker is fixed at the last stored point, and addPoint sets the resume marker on
        // the first new point. A track with no points has no end marker.
        closed = points.size() > 0;
        markStartLat = null;
        markStartLon = null;
        markEndLat = null;
        markEndLon = null;
        if (closed) {
        	markEndLat = points.get(points.size()-1).getLat();
        	markEndLon = points.get(points.size()-1).getLon();
        }
	}
	
	/**
	 * Moves to the next window of trackMaxPoints points, but only when viewPorts is above 8, and
	 * returns whether it moved. For example, a window of 500 and 1200 points gives 1200/500 - 0.5
	 * = 1.9, which rounds to 2. Phase then runs 0, 1, 2 and wraps to 0.
	 */
	public Boolean advanceCursor(int viewPorts) {
		if (viewPorts > 8) {
			phase++;
			// Same formula as in drawScrolledTrack. For exactly 1000 points and a window of 500 it
			// gives 1.5, which Math.round rounds up to 2, so phase can still reach 2.
			Float lastMark = (track.getPointCount().floatValue()/Settings2.trackMaxPoints) - 0.5F;
			if (phase > Math.round(lastMark.floatValue())) {
				phase = 0;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the field itself, so a caller's changes are seen by addPoint and by the store
	 * updates.
	 */
	public Reminder getTrack() {
		return track;
	}
	
	/**
	 * Records one position. It appends the position in memory, takes a sample when due, trims the
	 * list to trackMaxPoints, stores the point, and finally writes the new point count to the
	 * track row.
	 */
	public void addPoint(double lat, double lon) {
		// Compared with the static last position, so a repeat of the last point recorded by any
		// instance is dropped.
		if ((lastLat != lat) || (lastLon != lon)) {
			Long timeStamp;
			try {
				lock.acquire();
			} catch(Exception e) {}
			if ((firstLat == 500.0) || (firstLon == 500.0)) {
				firstLat = lat;
				firstLon = lon;
			}
	        // Same time source rule as the first constructor: fresh GPS time with a date, or else
	        // the device clock.
	        if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_GMT_FRESH) && (Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_GMT_DATE)) {
	        	timeStamp = (Long) NavigationData.navSource.getValue(NavigationData.navSource.KEY_GMT_TIME);
	        } else {
	        	timeStamp= Calendar.getInstance().getTimeInMillis();
	        }
	        // The sequence number is the count before the increment below, so points are numbered
	        // 0, 1, 2 and so on within the track.
	        TimedFrame newPoint = new TimedFrame(track.getId(), track.getPointCount(), timeStamp, lat, lon);
	        points.add(new Coordinate(lat, lon));
	        // Only the first point after reopening sets the marker; after that markStartLat is no
	        // longer null.
	        if (closed && (markStartLat == null)) {
	        	markStartLat = lat;
	        	markStartLon = lon;
	        }
	        // Samples use the index within the whole track, not within points, so they stay
	        // comparable with droppedCount after trimming.
	        if (track.getPointCount()%sampleStep == 0) {
	        	samples.add(new IndexedCoordinate(lat, lon, track.getPointCount()));
	        }
	        track.setPointCount(track.getPointCount()+1);
	        // Keep at most trackMaxPoints points in memory
	        if (points.size() > Settings2.trackMaxPoints) {
	        	int diff = points.size()-Settings2.trackMaxPoints;
	        	if (diff > 1) {
	        		points = points.subList(diff, points.size());
	        	} else {
	        		points.remove(0);
	        	}
	        	trimmed = true;
	        	// From -1, dropping one point gives 0, then 1, and so on.
	        	droppedCount += diff;
	        }
	        // Moves lastPixel to the new point so drawing can continue from it.
	        updatePixel(newPoint.getLatitude(), newPoint.getLongitude());
	        lastLat = lat;
	        lastLon = lon;
	        // The point is stored while the lock is held; the track row is updated after the
	        // release.
	        Settings2.dataStore.insertTrackPoint(newPoint);
            lock.release();
            Settings2.dataStore.updateTrack(track);
		}
	}
	
	/**
	 * Draws a track being recorded. It draws the start marker, the resume and end markers, then a
	 * dashed line through samples of dropped points, a solid line through points, and finally a
	 * segment to the live position. Everything runs under lock.
	 */
	public void drawTrack(Canvas canvas, Boolean keepFirst) {
		Paint paintTile = new Paint();
		Paint paintText = new Paint();
		Double viewportLat = 500.0;
		Double viewportLon = 500.0;
		try {
			lock.acquire();
		} catch(Exception e) {}
		if (points.size() > 0) {
			// The SRC_ATOP filter tints the marker bitmap with lineColor.
			paintTile.setColorFilter(new PorterDuffColorFilter(lineColor, PorterDuff.Mode.SRC_ATOP));
			// The marker is centred on the first point, and the label is drawn at its lower right
			// corner.
			if (ChartOsmData.isVisible(firstLat, firstLon)) {
				Integer startPixel[] = ChartOsmData.toPixel(firstLat, firstLon);
				if (startPixel != null) {
					canvas.drawBitmap(Settings2.trackStartBitmap, startPixel[0]-Settings2.trackStartPx/2, startPixel[1]-Settings2.trackStartPx/2, paintTile);
					if (Settings2.showTrackNames) {
						paintText.setColor(Color.BLACK);
						paintText.setTextSize(Settings2.chartLabelTextSize);
						canvas.drawText(track.getLabel(), startPixel[0]+Settings2.trackStartPx/2, startPixel[1]+Settings2.trackStartPx/2, paintText);
					}
				}
			}
		}
		// The resume marker is orange and the end marker, at the last stored point, uses
		// lineColor.
		if (closed && (markStartLat != null)) {
			if (ChartOsmData.isVisible(markStartLat, markStartLon)) {
				Integer startPixel[] = ChartOsmData.toPixel(markStartLat, markStartLon);
				if (startPixel != null) {
					paintTile.setColorFilter(new PorterDuffColorFilter(orangeColor, PorterDuff.Mode.SRC_ATOP));
					canvas.drawBitmap(Settings2.trackStartBitmap, startPixel[0]-Settings2.trackStartPx/2, startPixel[1]-Settings2.trackStartPx/2, paintTile);
				}
			}
			if (ChartOsmData.isVisible(markEndLat, markEndLon)) {
				Integer endPixel[] = ChartOsmData.toPixel(markEndLat, markEndLon);
				if (endPixel != null) {
					paintTile.setColorFilter(new PorterDuffColorFilter(lineColor, PorterDuff.Mode.SRC_ATOP));
					canvas.drawBitmap(Settings2.trackEndBitmap, endPixel[0]-Settings2.trackStartPx/2, endPixel[1]-Settings2.trackStartPx/2, paintTile);
				}
			}
		}
		// Until a vertex gets a pixel, each vertex only sets lastPixel; later vertices draw a
		// segment from it. The flag is shared by both loops, so the solid line carries on from the
		// last dashed vertex.
		Boolean skipFirst = false;
		// Dashed line through the samples of points no longer held in memory
		if (trimmed) {
			// Samples with an index above droppedCount are still in points and are drawn solid
			// below.
			for (IndexedCoordinate point : samples) {
				if (point.getIndex() > droppedCount) {
					continue;
				}
				if (!skipFirst) {
					skipFirst = updatePixel(point.getLat(), point.getLon());
					continue;
				}
				viewportLat = point.getLat();
				viewportLon = point.getLon();
				Integer newPixel[] = ChartOsmData.toPixel(viewportLat, viewportLon);
				if (newPixel != null) {
			        canvas.drawLine(lastPixel[0], lastPixel[1], newPixel[0], newPixel[1], dashedPaint);
			        lastPixel[0] = newPixel[0];
			        lastPixel[1] = newPixel[1];
				}
			}
			// Joins the last dashed sample to the oldest point still in memory.
			viewportLat = points.get(0).getLat();
			viewportLon = points.get(0).getLon();
			Integer newPixel[] = ChartOsmData.toPixel(viewportLat, viewportLon);
			if (newPixel != null) {
		        canvas.drawLine(lastPixel[0], lastPixel[1], newPixel[0], newPixel[1], dashedPaint);
		        lastPixel[0] = newPixel[0];
		        lastPixel[1] = newPixel[1];
			}
		}
		for (Coordinate point : points) {
			if (!skipFirst) {
				skipFirst = updatePixel(point.getLat(), point.getLon());
				continue;
			}
			viewportLat = point.getLat();
			viewportLon = point.getLon();
			Integer newPixel[] = ChartOsmData.toPixel(viewportLat, viewportLon);
			if (newPixel != null) {
		        canvas.drawLine(lastPixel[0], lastPixel[1], newPixel[0], newPixel[1], linePaint);
		        lastPixel[0] = newPixel[0];
		        lastPixel[1] = newPixel[1];
			}
		}
		// Runs only with a fresh fix and once lastPixel has been set, since both slots start null.
		if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH)) {
			Integer newPixel[] = ChartOsmData.toPixel((Double)NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE), 
					(Double)NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE));
			if ((newPixel != null) && (lastPixel[0] != null) && (lastPixel[1] != null)) {
			    canvas.drawLine(lastPixel[0], lastPixel[1], newPixel[0], newPixel[1], linePaint);
			}
		}
        lock.release();
	}
	
	/**
	 * Draws a stored track one window at a time. Markers with labels go at both ends; the current
	 * phase window is drawn solid, and the samples before and after it are dashed.
	 */
	public void drawScrolledTrack(Canvas canvas, Boolean keepFirst) {
		Paint paintTile = new Paint();
		Paint paintText = new Paint();
		Double viewportLat = 500.0;
		Double viewportLon = 500.0;
		try {
			lock.acquire();
		} catch(Exception e) {}
	    if (points.size() > 0) {
	    	// One startColor filter tints both the start and the end marker.
	    	paintTile.setColorFilter(new PorterDuffColorFilter(startColor, PorterDuff.Mode.SRC_ATOP));
	    	if (ChartOsmData.isVisible(points.get(0).getLat(), points.get(0).getLon())) {
		    	Integer startPixel[] = ChartOsmData.toPixel(points.get(0).getLat(), points.get(0).getLon());
				if (startPixel != null) {
			    	canvas.drawBitmap(Settings2.trackStartBitmap, startPixel[0]-Settings2.trackStartPx/2, startPixel[1]-Settings2.trackStartPx/2, paintTile);
					if (Settings2.showTrackNames) {
						paintText.setColor(Color.BLACK);
						paintText.setTextSize(Settings2.chartLabelTextSize);
						canvas.drawText(track.getLabel(), startPixel[0]+Settings2.trackStartPx/2, startPixel[1]+Settings2.trackStartPx/2, paintText);
					}
				}
	    	}
	    	if (ChartOsmData.isVisible(points.get(points.size()-1).getLat(), points.get(points.size()-1).getLon())) {
		    	Integer endPixel[] = ChartOsmData.toPixel(points.get(points.size()-1).getLat(), points.get(points.size()-1).getLon());
				if (endPixel != null) {
			    	canvas.drawBitmap(Settings2.trackEndBitmap, endPixel[0]-Settings2.trackStartPx/2, endPixel[1]-Settings2.trackStartPx/2, paintTile);
					if (Settings2.showTrackNames) {
						paintText.setColor(Color.BLACK);
						paintText.setTextSize(Settings2.chartLabelTextSize);
						canvas.drawText(track.getLabel(), endPixel[0]+Settings2.trackStartPx/2, endPixel[1]+Settings2.trackStartPx/2, paintText);
					}
				}
	    	}
	    }
	    Boolean skipFirst = false;
	    // Window of points drawn solid for the current phase
	    int start = (phase*Settings2.trackMaxPoints);
	    if (start >= points.size()) {
	         start = points.size()-1;
	    }
	    int end = start+Settings2.trackMaxPoints;
	    if (end >= points.size()) {
	         end = points.size()-1;
	    }
	    // Ends as the index of the last sample at or before start, where the dashed run stops.
	    int startSample = 0;
	    if (phase > 0) {
	    	for (IndexedCoordinate point : samples) {
				if (point.getIndex() > start) {
					continue;
				}
			    startSample = point.getIndex();
				if (!skipFirst) {
					skipFirst = updatePixel(point.getLat(), point.getLon());
					continue;
				}
				viewportLat = point.getLat();
				viewportLon = point.getLon();
				Integer newPixel[] = ChartOsmData.toPixel(viewportLat, viewportLon);
				if (newPixel != null) {
			        canvas.drawLine(lastPixel[0], lastPixel[1], newPixel[0], newPixel[1], dashedPaint);
			        lastPixel[0] = newPixel[0];
			        lastPixel[1] = newPixel[1];
				}
			}
	    }
	    // Dashed link from that sample's position in points to the window start. In phase 0 both
	    // are index 0, so nothing visible is drawn.
	    Integer startPixel[] = ChartOsmData.toPixel(points.get(startSample).getLat(), points.get(startSample).getLon());
	    Integer endPixel[] = ChartOsmData.toPixel(points.get(start).getLat(), points.get(start).getLon());
	    if ((startPixel != null) && (endPixel != null)) {
	    	canvas.drawLine(startPixel[0], startPixel[1], endPixel[0], endPixel[1], dashedPaint);
	    }
	    // Reset so the first window point only sets lastPixel; the link above already reaches it.
	    skipFirst = false;
	    for (int k= start; k <= end; k++) {
			if (!skipFirst) {
				skipFirst = updatePixel(points.get(k).getLat(), points.get(k).getLon());
				continue;
			}
			viewportLat = points.get(k).getLat();
			viewportLon = points.get(k).getLon();
			Integer newPixel[] = ChartOsmData.toPixel(viewportLat, viewportLon);
			if (newPixel != null) {
		        canvas.drawLine(lastPixel[0], lastPixel[1], newPixel[0], newPixel[1], linePaint);
		        lastPixel[0] = newPixel[0];
		        lastPixel[1] = newPixel[1];
			}
	    }
	    // The dashed tail is drawn only while phase is below the last window index that
	    // advanceCursor allows.
	    Float lastMark = (track.getPointCount().floatValue()/Settings2.trackMaxPoints) - 0.5F;
	    if (phase < Math.round(lastMark.floatValue())) {
	    	for (IndexedCoordinate point : samples) {
				if (point.getIndex() < end) {
					continue;
				}
				// skipFirst is already true if the window had a drawable point, so the tail
				// continues from the window's last vertex.
				if (skipFirst) {
					viewportLat = point.getLat();
					viewportLon = point.getLon();
					Integer newPixel[] = ChartOsmData.toPixel(viewportLat, viewportLon);
					if (newPixel != null) {
						canvas.drawLine(lastPixel[0], lastPixel[1], newPixel[0], newPixel[1], dashedPaint);
						lastPixel[0] = newPixel[0];
						lastPixel[1] = newPixel[1];
					}
				} else {
					skipFirst = updatePixel(point.getLat(), point.getLon());
					continue;
				}
			}
	    }
        lock.release();
	}
	
	/**
	 * Moves lastPixel to the point and returns true. If toPixel returns null or throws, it returns
	 * false and leaves lastPixel as it was.
	 */
	private Boolean updatePixel(Double lat, Double lon) {
		Integer newPixel[] = null;
		try {
			newPixel = ChartOsmData.toPixel(lat, lon);
		} catch (Exception e) {}
		if (newPixel != null) {
			lastPixel[0] = newPixel[0];
			lastPixel[1] = newPixel[1];
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Imports a file from tracksDir in the format saveTrack writes. Each newtrack needs a tracks
	 * root, valid pointcount and time attributes and a trackname, and each point needs valid
	 * attributes; otherwise it returns -1. Tracks and points inserted before a failure stay in the
	 * store. Returns 0 on success.
	 */
	public static Integer loadTrack(String data) throws IOException, XmlPullParserException {
		FileInputStream istr = null;
		XmlPullParser parser = null;
		try {
		// Open track file
		istr = new FileInputStream(Settings2.tracksDir+data);
		parser = Xml.newPullParser();
		parser.setInput(istr, "UTF-8");
		} catch (FileNotFoundException e) {
			return -1;
		}
		try {
		Integer pointTotalCount;
		Long timeStamp;
		Double newLat;
		Double newLon;
		Long newOrder;
		Long newTime;
		String trackName = null;
        int eventType = -1;
        Boolean foundTracks = false;
        Boolean foundTrack = false;
		pointTotalCount = -1;
		timeStamp = -1L;
		newOrder = -1L;
		newTime = -1L;
		Reminder track = new Reminder();
		Integer counter;
		counter = 0;
	    eventType = parser.getEventType();
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	         switch (eventType){
	         case XmlPullParser.START_DOCUMENT:
	             break;
	         case XmlPullParser.START_TAG:
	             String name = parser.getName();
	             if (name.compareTo("tracks") == 0){
	            	 foundTracks = true;
	             } else if (name.compareTo("newtrack") == 0){
	            	 foundTrack = false;
					pointTotalCount = -1;
					timeStamp = -1L;
					counter = 0;
	            	 try {
	    				pointTotalCount = Integer.parseInt(parser.getAttributeValue(null, "pointcount"));
	    				timeStamp = Long.parseLong(parser.getAttributeValue(null, "time"));
	    			} catch (Exception e) {
	    				pointTotalCount = -1;
	    				timeStamp = -1L;
	    				return -1;
	    			}
	    			// Consumes one extra event here; together with the loop's own next(), two
	    			// events pass.
	    			eventType = parser.next();
	    			trackName = null;
	             } else if (name.compareTo("trackname") == 0){
	  				// The name is trimmed because saveTrack writes it on its own line between tabs
	  				// and newlines.
	  				if (parser.next() == XmlPullParser.TEXT) {
						trackName = parser.getText().trim();
		            	if ((pointTotalCount >= 0) && (timeStamp >= 0) && (trackName != null)) {
		            		foundTrack = true;
		            	}
		            	if ((foundTracks == false) || (foundTrack == false) || (trackName == null)) {
		        			return -1;
		            	}
		            	// Create track
	            		track = new Reminder(trackName, timeStamp, 0, 0);
	            		track.setId(Settings2.dataStore.insertTrack(track));
					}
	            } else if (name.compareTo("points") == 0){
	            	eventType = parser.next();
	            } else if (name.compareTo("newtrackpoint") == 0){
	            	// Attributes that fail to parse become -1 or 500.0, which the check below
	            	// rejects.
	            	try {
						newOrder = Long.parseLong(parser.getAttributeValue(null, "order"));
						newLat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
						newLon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
						newTime = Long.parseLong(parser.getAttributeValue(null, "time"));
	    			} catch (Exception e) {
						newOrder = Long.valueOf(-1);
						newLat = 500.0;
						newLon = 500.0;
						newTime = Long.valueOf(-1);
	    			}
	            	// Points outside a valid track are ignored
	            	if ((foundTracks == true) && (foundTrack == true) && (trackName != null)) {
						// Written as !(x < 500.0), so a parsed NaN also fails the check.
						if ((newOrder < 0) || !(newLat < 500.0) || !(newLon < 500.0) || (newTime < 0))  {
							return -1;
						}
						// Stored order is renumbered from 0 in each track, as addPoint numbers it.
						// The file's order attribute is only validated.
						TimedFrame newPoint = new TimedFrame(track.getId(), counter++, newTime,
    							newLat, newLon);
    					// The count only grows when the insert reports success with a value above
    					// 0.
    					if (Settings2.dataStore.insertTrackPoint(newPoint) > 0) {
    						track.setPointCount(track.getPointCount()+1);
    					}
	            	}
	            	eventType = parser.next();
	            }                   
	            break;
	         case XmlPullParser.END_TAG:
	             name = parser.getName();
	             // Stores the final point count for the finished track.
	             if (name.compareTo("newtrack") == 0){
	            	 Settings2.dataStore.updateTrack(track);
	            	 counter = 0;
	             }
	             break;
	         }
	         eventType = parser.next();
	    }
		return 0;
		} finally {
			// Closes the stream on every path after it opened, including the -1 returns inside the
			// loop.
			istr.close();
		}
	}
	
	/**
	 * Exports one stored track as XML to tracksDir, in the format loadTrack reads. An unknown id
	 * returns at once, and write errors are ignored.
	 */
	public static void saveTrack(long trackId) {
		FileOutputStream fostr = null;
		OutputStreamWriter owstr;
		DecimalFormat timeFormat2 = new DecimalFormat("00");
		DecimalFormat timeFormat4 = new DecimalFormat("0000");
		Calendar calendar = Calendar.getInstance();
		Reminder track = Settings2.dataStore.getTrack(trackId);
		if (track == null) {
			return;
		}
    	calendar.setTimeInMillis(track.getStartTime());
    	// Calendar fields are recomputed for GMT on the next get, so the name follows the GMT
    	// start time. MONTH counts from 0, hence the +1 below: January becomes "01".
    	calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    	Integer year = calendar.get(Calendar.YEAR);
		Integer month = calendar.get(Calendar.MONTH);
		Integer day = calendar.get(Calendar.DATE);
		Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
		Integer minute = calendar.get(Calendar.MINUTE);
		Integer secs = calendar.get(Calendar.SECOND);
		// File name is the track start time in GMT: yyyyMMdd-HHmmss
		String fileName = timeFormat4.format(year) + timeFormat2.format(month+1) + 
				timeFormat2.format(day) + "-" + timeFormat2.format(hour) + 
				timeFormat2.format(minute) + timeFormat2.format(secs);
		try {
			// A file with the same name, which means the same start second, is overwritten.
			fostr = new FileOutputStream(Settings2.tracksDir+fileName+".xml");
			owstr = new OutputStreamWriter(fostr, "UTF-8");
			owstr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n");
			owstr.write("<tracks>" + "\n");
			owstr.write("\t<newtrack pointcount=\"" + track.getPointCount().toString() + 
					"\" time=\"" + track.getStartTime().toString() + "\">" + "\n");
			owstr.write("\t\t<trackname>" + "\n");
			// htmlEncode turns characters such as < and & into entities; the XML parser in
			// loadTrack decodes them again.
			owstr.write("\t\t\t" + TextUtils.htmlEncode(track.getLabel().trim()) + "\n");
			owstr.write("\t\t</trackname>" + "\n");
			owstr.write("\t\t<points>" + "\n");
			List<TimedFrame> points = Settings2.dataStore.getTrackPoints(trackId);
			for (TimedFrame entry : points) {
				// order is taken from the stored sequence; loadTrack only checks it and numbers
				// the points itself.
				owstr.write("\t\t\t" + "<newtrackpoint order=\"" + entry.getSequence().toString() +
						"\" lat=\"" + entry.getLatitude().toString() +
						"\" lon=\"" + entry.getLongitude().toString() +
						"\" time=\"" + entry.getPointTime().toString() +
						"\"/>" + "\n");
			}
			owstr.write("\t\t</points>" + "\n");
			owstr.write("\t</newtrack>" + "\n");
			owstr.write("</tracks>" + "\n");
			owstr.flush();
			owstr.close();
		} catch (Exception e) {
		} finally {
			if (fostr != null) {
				try {
					fostr.close();
				} catch (IOException e) {}
			}
		}
	}
    
    /**
     * Loads the track list on a background thread, then fills the list view and the record button
     * through the Handler. The Handler is built with the Runnable, on the calling thread, so
     * handleMessage runs there.
     */
    public static void initTrackList(final Activity activity) {
        if ((Settings2.trackListVisible) && isEnabled()) {
            Thread initTrackListThread = new Thread(new Runnable() {
                private Handler trackListHandler = new Handler() {
                	@Override
                	public void handleMessage(Message msg) {
						if (msg.what == 0) {
							trackListView.setAdapter(trackAdapter);
							// Restores the adapter's remembered selection if it is 0 or more;
							// otherwise the list shows its first row.
							if (TrackListAdapter.noSelection >= 0) {
								trackListView.setSelection(TrackListAdapter.noSelection);
							} else {
								trackListView.setSelection(0);
							}
						}
						// The button shows stop in orange while recording, and create in deep
						// green otherwise.
						if (isRecording()) {
							((Button) activity.findViewById(R.id.trackcreatetrackbutton)).setText(activity.getString(R.string.trackstoptrackbutton));
							((Button) activity.findViewById(R.id.trackcreatetrackbutton)).setBackgroundColor(orangeColor);
						} else {
							((Button) activity.findViewById(R.id.trackcreatetrackbutton)).setText(activity.getString(R.string.trackcreatetrackbutton));
							((Button) activity.findViewById(R.id.trackcreatetrackbutton)).setBackgroundColor(Settings2.colorDeepGreen);
						}
                	}
                };

                @Override
                public void run() {
                    try {
                        trackListView = ((ListView) activity.findViewById(R.id.tracks_list_view));
                        loadTrackList();
                        trackAdapter = new TrackListAdapter(activity, trackItemMap);
                        Message msg = trackListHandler.obtainMessage();
                        msg.what = 0;
                        trackListHandler.sendMessage(msg);
                    } catch (Exception e) {}
                }
            });
            initTrackListThread.start();
        }
    }
    
    /**
     * The active track id lives in Settings2.displayedTrackId, and clearActiveTrack sets it to -1.
     */
    public static void setActiveTrackId(Long trackId) {
    	Settings2.displayedTrackId = trackId;
    }
    
    /**
     * Replaces points under lock: a negative lastPos loads all points, and any other value loads
     * from that offset.
     */
    private void loadPoints(Long trackId, Long lastPos) {
    	try {
    	lock.acquire();
    	} catch(Exception e) {}
    	if (lastPos < 0) {
    		points = Settings2.dataStore.getTrackCoordinates(trackId);
    	} else {
    		points = Settings2.dataStore.getTrackCoordinatesFrom(trackId, lastPos);
    	}
    	lock.release();
    }
    
    public static void setEnabled(boolean en) {
		enabled = en;
	}
    
    /**
     * Tells whether the next point is due under Settings2.trackInterval. Values 1 to 8 compare
     * count with fixed limits from 4 to 7200. Values 9 to 17 compare computeDistance() with
     * fractions of nauticalMileMeters from 0.001 to 10; if it holds 1852, value 13 needs more than
     * 185.2. Any other value returns false.
     */
    public static Boolean isThresholdExceeded(int count) {
		switch (Settings2.trackInterval) {
		case 1:
			if (count > 4) {
				return true;
			}
			break;
		case 2:
			if (count > 20) {
				return true;
			}
			break;
		case 3:
			if (count > 40) {
				return true;
			}
			break;
		case 4:
			if (count > 120) {
				return true;
			}
			break;
		case 5:
			if (count > 240) {
				return true;
			}
			break;
		case 6:
			if (count > 1200) {
				return true;
			}
			break;
		case 7:
			if (count > 2400) {
				return true;
			}
			break;
		case 8:
			if (count > 7200) {
				return true;
			}
			break;
		case 9:
			// computeDistance gives -1 without a fresh fix, so the distance settings never fire
			// then.
			if (computeDistance() > Settings2.nauticalMileMeters * 0.001) {
				return true;
			}
			break;
		case 10:
			if (computeDistance() > Settings2.nauticalMileMeters * 0.005) {
				return true;
			}
			break;
		case 11:
			if (computeDistance() > Settings2.nauticalMileMeters * 0.01) {
				return true;
			}
			break;
		case 12:
			if (computeDistance() > Settings2.nauticalMileMeters * 0.05) {
				return true;
			}
			break;
		case 13:
			if (computeDistance() > Settings2.nauticalMileMeters * 0.1) {
				return true;
			}
			break;
		case 14:
			if (computeDistance() > Settings2.nauticalMileMeters * 0.5) {
				return true;
			}
			break;
		case 15:
			if (computeDistance() > Settings2.nauticalMileMeters * 1.0) {
				return true;
			}
			break;
		case 16:
			if (computeDistance() > Settings2.nauticalMileMeters * 5.0) {
				return true;
			}
			break;
		case 17:
			if (computeDistance() > Settings2.nauticalMileMeters * 10.0) {
				return true;
			}
			break;
		default: break;
		}
		return false;
	}
    
    public static Long getActiveTrackId() {
        return Settings2.displayedTrackId;
    }
    
    /**
     * Asks before starting a recording. On yes it sets trackActive, saves the settings and turns
     * the button orange with the stop label. writePermit is held while the shared dialog is
     * checked and created.
     */
    public static void confirmCreateTrack(final Activity activity) {
		final Context context = activity.getApplicationContext();
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setMessage(context.getString(R.string.verify_create_track_alert_dialog_message)).setCancelable(false).setPositiveButton(
    			context.getResources().getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {                    	
    				@Override
                	public void onClick(DialogInterface dialog, int which) {
    					// Start recording a track
    					Settings2.trackActive = true;
    					// trackActive is the flag isRecording reads.
    					Settings2.saveTrackSettings(context);
    					Button button = ((Button) activity.findViewById(R.id.trackcreatetrackbutton));
    					button.setText(context.getString(R.string.trackstoptrackbutton));
    					button.setBackgroundColor(orangeColor);
    				}
                }
    	).setNegativeButton(context.getResources().getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.cancel();
    		}
    	});
    	try {
			Settings2.writePermit.acquire();
		} catch (InterruptedException e) {}	
		// If a create or stop dialog is already showing, this request shows nothing.
		if (dialog == null || dialog.isShowing() == false) {
	    	dialog = builder.create();
	    	try {
	    	dialog.show();
	    	} catch (Exception e) {}
		}
		Settings2.writePermit.release();
    }
    
    /**
     * -1 means no track is shown; the displayed track object is cleared as well.
     */
    public static void clearActiveTrack() {
    	Settings2.displayedTrackId = -1L;
	    if (Settings2.displayedTrack != null) {
	        Settings2.displayedTrack = null;
	    }
    }
    
    /**
     * Asks before stopping. On yes it clears trackActive and activeRoute, saves the settings and
     * turns the button back to deep green with the create label.
     */
    public static void confirmStopTrack(final Activity activity) {
		final Context context = activity.getApplicationContext();
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setMessage(context.getString(R.string.verify_stop_track_alert_dialog_message)).setCancelable(false).setPositiveButton(
    			context.getResources().getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {                    	
    				@Override
                	public void onClick(DialogInterface dialog, int which) {
    					// Stop recording the track
    					Settings2.trackActive = false;
    					Settings2.activeRoute = null;
    					Settings2.saveTrackSettings(context);
    					Button button = ((Button) activity.findViewById(R.id.trackcreatetrackbutton));
    					button.setText(context.getString(R.string.trackcreatetrackbutton));
    					button.setBackgroundColor(Settings2.colorDeepGreen);
    				}
                }
    	).setNegativeButton(context.getResources().getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.cancel();
    		}
    	});
    	try {
			Settings2.writePermit.acquire();
		} catch (InterruptedException e) {}	
		if (dialog == null || dialog.isShowing() == false) {
	    	dialog = builder.create();
	    	try {
	    	dialog.show();
	    	} catch (Exception e) {}
		}
		Settings2.writePermit.release();
    }
    
    /**
     * Unboxes trackActive, the flag the two confirm dialogs set.
     */
    public static Boolean isRecording() {
    	return Settings2.trackActive.booleanValue();
    }
    
    public static boolean isEnabled() {
		return enabled;
	}
    
    /**
     * Distance from the static last recorded position to the current fix, times 1000. It returns
     * -1.0 when there is no fresh fix or the result is NaN.
     */
    private static double computeDistance() {
		if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH)) {
			Double distance = NavigationData.navSource.calculateDistance(
				lastLat, lastLon,
				(Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE),
				((Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE)).doubleValue()
				);
			distance = 1000*distance;
			if (!distance.isNaN()) {
				return distance;
			}
		}
		return -1.0;
	}
    
    /**
     * Fills trackItems in store order, then gives trackItemMap a fresh copy of each entry under
     * keys 0 to n-1.
     */
    private static void loadTrackList() {
        List<Reminder> trackList = Settings2.dataStore.getAllTracks();
        trackItems = new TrackEntry[trackList.size()];
        int counter = 0;
        for (Reminder entry : trackList) {
        		trackItems[counter] = new TrackEntry(entry.getId(), entry.getLabel(), entry.getPointCount());
                counter++;
        }
        trackItemMap = new SparseArray<TrackEntry>();
        for (int i = 0; i < counter; i++) {
            TrackEntry menuItem = new TrackEntry(trackItems[i]);
            trackItemMap.append(i, menuItem);
        }
    }
}
