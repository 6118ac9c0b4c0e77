package org.mapsforge.android.maps.c;

import android.graphics.Canvas;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mapsforge.android.maps.j;

/**
 * Stand-in for the list overlay of the mapsforge 0.3 map library, under the shrunk name the code
 * calls: a list of overlay items that the map view draws in order.
 */
public class a_2 {
	private final List<d> items = new CopyOnWriteArrayList<d>();

	/** The overlay items, to add to or remove from. */
	public List<d> a() {
		return items;
	}

	public void draw(Canvas canvas, j projection) {
		for (d item : items) {
			item.draw(canvas, projection);
		}
	}
}
