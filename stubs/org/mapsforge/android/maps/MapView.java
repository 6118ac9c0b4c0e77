package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mapsforge.a.a.c;
import org.mapsforge.android.maps.c.a_2;

/**
 * Stand-in for the mapsforge 0.3 map view (the library is not served, and its map renderer is not
 * rebuilt): a plain View that keeps its centre, zoom level, map file and overlays, draws the
 * overlays, and projects with the spherical Mercator projection at the current zoom level
 * (256 pixel tiles), the view's centre showing the map centre.
 */
public class MapView extends View {
	private static final double MAX_LATITUDE = 85.05112877980659;

	private final List<a_2> overlays = new CopyOnWriteArrayList<a_2>();
	private final OverlayController overlayController = new OverlayController();
	private final j projection = new MercatorProjection();
	private c center = new c(0, 0);
	private byte zoomLevel;
	private File mapFile;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<a_2> getOverlays() {
		return overlays;
	}

	public OverlayController getOverlayController() {
		return overlayController;
	}

	public j getProjection() {
		return projection;
	}

	public c getMapCenter() {
		return center;
	}

	public void setCenter(c geoPoint) {
		center = geoPoint;
		postInvalidate();
	}

	public byte getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(byte zoom) {
		zoomLevel = zoom;
		postInvalidate();
	}

	public File getMapFile() {
		return mapFile;
	}

	public void setMapFile(File file) {
		mapFile = file;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (a_2 overlay : overlays) {
			overlay.draw(canvas, projection);
		}
	}

	/** Redraws the overlays. */
	public class OverlayController {
		public void l() {
			postInvalidate();
		}
	}

	private class MercatorProjection implements j {
		private double mapSize() {
			return 256.0 * (1L << zoomLevel);
		}

		private double x(double longitude) {
			return (longitude + 180) / 360 * mapSize();
		}

		private double y(double latitude) {
			double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
			return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mapSize();
		}

		public c a(int x, int y) {
			double mapX = x(center.b_3) + x - getWidth() / 2.0;
			double mapY = y(center.a) + y - getHeight() / 2.0;
			double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mapY / mapSize()))));
			return new c(latitude, mapX / mapSize() * 360 - 180);
		}

		public Point toPixels(c geoPoint, Point out) {
			Point point = (out != null) ? out : new Point();
			point.x = (int) Math.round(x(geoPoint.b_3) - x(center.b_3) + getWidth() / 2.0);
			point.y = (int) Math.round(y(geoPoint.a) - y(center.a) + getHeight() / 2.0);
			return point;
		}
	}
}
