/*
 * Holds a latitude and longitude as floats, both defaulting to 500, which is outside any valid
 * coordinate; the getters widen them back to double.
 */
package net.syredor.adapters;

public class Coordinate {
	Float latitude, longitude;
	
	public Coordinate() {
		latitude = 500f;
		longitude = 500f;
	}
	
	public Coordinate(Double lat, Double lon) {
		latitude = lat.floatValue();
		longitude = lon.floatValue();
	}
	
	public Double getLat() {
		return latitude.doubleValue();
	}
	public Double getLon() {
		return longitude.doubleValue();
	}
}
