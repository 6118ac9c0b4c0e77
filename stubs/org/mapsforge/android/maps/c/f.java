package org.mapsforge.android.maps.c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.mapsforge.a.a.c;

/**
 * Stand-in for the polygonal chain of the mapsforge 0.3 map library, under the shrunk name the
 * code calls: the corner points of a polygon, in order.
 */
public class f {
	final List<c> points;

	public f(Collection<c> geoPoints) {
		this.points = new ArrayList<c>(geoPoints);
	}
}
