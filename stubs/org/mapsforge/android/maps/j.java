package org.mapsforge.android.maps;

import android.graphics.Point;

import org.mapsforge.a.a.c;

/**
 * Stand-in for the projection of the mapsforge 0.3 map view, under the shrunk name the code calls:
 * turns pixels of the view into geographic points and back.
 */
public interface j {
	/** The geographic point at pixel (x, y) of the view. */
	c a(int x, int y);

	/** The pixel of the view at the given point, written into out (a new Point when out is null). */
	Point toPixels(c geoPoint, Point out);
}
