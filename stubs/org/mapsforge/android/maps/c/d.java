package org.mapsforge.android.maps.c;

import android.graphics.Canvas;

import org.mapsforge.android.maps.j;

/**
 * Stand-in for the overlay item of the mapsforge 0.3 map library, under the shrunk name the code
 * calls: something that an overlay draws on the map view.
 */
public interface d {
	void draw(Canvas canvas, j projection);
}
