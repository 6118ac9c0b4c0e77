/*
 * A latitude and longitude pair with a millisecond timestamp. The default constructor uses -1 for
 * both coordinates and 0 for the time, and the other constructor stamps the current time.
 */
package net.syredor.adapters;

import java.util.Calendar;

public class GeoPoint{
	public Float latitude;
	public Float longitude;
	public Long timestamp;

	public GeoPoint(){
		this.latitude = -1.0f;
		this.longitude = -1.0f;
		this.timestamp = java.lang.Long.valueOf(0);
	}

	public GeoPoint(Float latitude, Float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.timestamp = Calendar.getInstance().getTimeInMillis();
	}

}
