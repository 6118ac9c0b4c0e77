package net.syredor.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.android.maps.MapView;

/**
 * The chart's shared state: the map view the chart screen shows, the list of loaded chart files
 * in priority order, and the conversions between positions and pixels of the map view.
 * <p/>
 * Chart files are mapsforge binary maps. Their header starts with the 20 bytes
 * "mapsforge binary OSM", then (big-endian) the header size (int), the file version (int), the
 * file size (long), the creation date (long) and the bounding box as four ints in micro degrees:
 * minimum latitude, minimum longitude, maximum latitude, maximum longitude.
 */
public class ChartOsmData {

	private static final String MAGIC = "mapsforge binary OSM";

	// Returned by readChartHeader when the file cannot be read: bigger than any chart.
	private static final int NO_HEADER = Double.valueOf(5E08).intValue();

	public static MapView mapView;

	private static final List<ChartFile> chartList = new ArrayList<ChartFile>();
	private static int chartCount;
	// The raster (region) chart shown instead of the map view; nothing loads one yet.
	private static Bitmap chartBitmap;

	private static class ChartFile {
		final String uid;
		final File file;
		final int priority;

		ChartFile(String uid, File file, int priority) {
			this.uid = uid;
			this.file = file;
			this.priority = priority;
		}
	}

	public ChartOsmData(Context context) {
		synchronized (chartList) {
			chartList.clear();
			chartCount = 0;
		}
	}

	public static MapView getMapView() {
		return mapView;
	}

	public static Bitmap getChartBitmap() {
		return chartBitmap;
	}

	public static boolean isRegionChart() {
		return chartBitmap != null;
	}

	/**
	 * Pixel {x, y} of the position on the map view, or null when no map view is shown.
	 */
	public static Integer[] geoToPixel(Double latitude, Double longitude) {
		MapView view = mapView;
		if (view == null || latitude == null || longitude == null) {
			return null;
		}
		Point point = view.getProjection().toPixels(new org.mapsforge.a.a.c(latitude, longitude), null);
		return new Integer[] { point.x, point.y };
	}

	public static Integer[] toPixel(Double latitude, Double longitude) {
		return geoToPixel(latitude, longitude);
	}

	/**
	 * True when the position lies in the part of the map that the map view shows.
	 */
	public static boolean isInMap(Double latitude, Double longitude) {
		Integer[] pixel = geoToPixel(latitude, longitude);
		return pixel != null && pixel[0] >= 0 && pixel[0] < mapView.getWidth() && pixel[1] >= 0 && pixel[1] < mapView.getHeight();
	}

	public static boolean isVisible(Double latitude, Double longitude) {
		return isInMap(latitude, longitude);
	}

	/**
	 * Bounds {north, south, west, east} in degrees of the map that the map view shows, or null
	 * when no map view is shown.
	 */
	public static Double[] getChartBounds() {
		MapView view = mapView;
		if (view == null) {
			return null;
		}
		org.mapsforge.a.a.c topLeft = view.getProjection().a(0, 0);
		org.mapsforge.a.a.c bottomRight = view.getProjection().a(view.getWidth(), view.getHeight());
		return new Double[] { topLeft.a, bottomRight.a, topLeft.b_3, bottomRight.b_3 };
	}

	public static void setCenterPosition(Double latitude, Double longitude, boolean own) {
		if (mapView != null) {
			mapView.setCenter(new org.mapsforge.a.a.c(latitude, longitude));
		}
	}

	public static void incrementChartCount() {
		synchronized (chartList) {
			chartCount++;
		}
	}

	/**
	 * Adds the chart file to the chart list, in the place its priority gives it, in place of an
	 * earlier file of the same chart.
	 *
	 * @return false when the file is not a readable chart
	 */
	public static Boolean loadNewChart(String filePath, Integer priority, String chartUid) {
		if (readMapFileSize(filePath) < 0) {
			return false;
		}
		synchronized (chartList) {
			removeChart(chartUid);
			int index = 0;
			while (index < chartList.size() && chartList.get(index).priority <= priority) {
				index++;
			}
			chartList.add(index, new ChartFile(chartUid, new File(filePath), priority));
			showFirstChart();
		}
		return true;
	}

	/**
	 * Removes the chart from the chart list.
	 *
	 * @return true if it was in the list
	 */
	public static boolean removeChart(String chartUid) {
		synchronized (chartList) {
			for (int i = 0; i < chartList.size(); i++) {
				if (chartList.get(i).uid.equals(chartUid)) {
					chartList.remove(i);
					showFirstChart();
					return true;
				}
			}
		}
		return false;
	}

	private static void showFirstChart() {
		if (mapView != null) {
			mapView.setMapFile(chartList.isEmpty() ? null : chartList.get(0).file);
		}
	}

	/**
	 * The file size that the chart file's header gives, or -1 when the file is not a chart or
	 * its length differs.
	 */
	public static long readMapFileSize(String absolutePath) {
		long[] header = readHeader(absolutePath);
		if (header == null || header[0] != new File(absolutePath).length()) {
			return -1;
		}
		return header[0];
	}

	/**
	 * The bounding box {minimum latitude, minimum longitude, maximum latitude, maximum longitude}
	 * in micro degrees from the chart file's header; each value is 500000000 when the file is not
	 * a chart.
	 */
	public static int[] readChartHeader(String absolutePath) {
		long[] header = readHeader(absolutePath);
		if (header == null) {
			return new int[] { NO_HEADER, NO_HEADER, NO_HEADER, NO_HEADER };
		}
		return new int[] { (int) header[1], (int) header[2], (int) header[3], (int) header[4] };
	}

	// {file size, minimum latitude, minimum longitude, maximum latitude, maximum longitude}
	private static long[] readHeader(String absolutePath) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(absolutePath));
			byte[] magic = new byte[MAGIC.length()];
			in.readFully(magic);
			if (!MAGIC.equals(new String(magic, "US-ASCII"))) {
				return null;
			}
			in.readInt(); // header size
			in.readInt(); // file version
			long fileSize = in.readLong();
			in.readLong(); // creation date
			return new long[] { fileSize, in.readInt(), in.readInt(), in.readInt(), in.readInt() };
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
