package org.mapsforge.a.a;

/**
 * Stand-in for the geographic point of the mapsforge 0.3 map library, under the shrunk name the
 * code calls (no published jar holds it): a latitude and a longitude in degrees.
 */
public class c {
	/** Latitude in degrees. */
	public final double a;
	/** Longitude in degrees. */
	public final double b_3;

	public c(double latitude, double longitude) {
		this.a = latitude;
		this.b_3 = longitude;
	}
}
