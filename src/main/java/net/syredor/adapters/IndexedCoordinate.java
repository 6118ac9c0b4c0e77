/*
 * Stores a latitude and longitude as floats together with an integer index; the empty constructor
 * marks all three unset with 500, 500 and -1.
 */
package net.syredor.adapters;

public class IndexedCoordinate {
	Float latitude, longitude;
	Integer index;
	public IndexedCoordinate() {
		latitude = 500f;
		longitude = 500f;
		index = -1;
	}
	
	public IndexedCoordinate(Double lat, Double lon, Integer index) {
		latitude = lat.floatValue();
		longitude = lon.floatValue();
		this.index = index;
	}
	
	public Double getLat() {
		return latitude.doubleValue();
	}
	public Double getLon() {
		return longitude.doubleValue();
	}
	public Integer getIndex() {
		return index;
	}
}
