/*
 * Carries a position fix with time, speed, heading and availability flags, and converts between
 * degree-minute text and signed decimal degrees. parseCoordinate turns a hemisphere letter, whole
 * degrees and decimal minutes into signed degrees, or 500 on failure. The format methods go the
 * other way by splitting off whole degrees and turning the fraction into minutes.
 */
package net.syredor.adapters;

import java.text.DecimalFormat;

public class GeoPosition {
	public double latitude, longitude;
	public long timestamp;
	public float speed, heading;
	public boolean hasPosition, hasCourseSpeed, valid, hasTime;
	
	public GeoPosition(double lat, double lon) {
		latitude = lat;
		longitude = lon;
		timestamp = 0;
	}
	
	public GeoPosition(double lat, double lon, long timestamp, float spd, float hdg) {
		this.latitude = lat;
		this.longitude = lon;
		this.timestamp = timestamp;
		this.speed = spd;
		this.heading = hdg;
	}
	
	/**
	 * Sets only the availability flags, so the coordinates, timestamp, speed and heading stay at
	 * zero.
	 */
	public GeoPosition(boolean position, boolean courseSpeed, boolean time, boolean valid) {
		this.hasPosition = position; this.hasCourseSpeed = courseSpeed;
		this.hasTime = time; this.valid = valid; 
	}
	
	// returns 500 when the input cannot be parsed or is out of range
	public static Double parseCoordinate(String orientation, String degrees, String minutes) {
		Double coordinate = 500d;
		Integer deg = 0;
		Double min = 0d;
		try {
			deg = Integer.parseInt(degrees);
			// A comma decimal separator becomes a point, so "30,5" parses as 30.5; a null or
			// malformed minutes string is caught below and yields 500.
			min = Double.parseDouble(minutes.replace(",", "."));
		}
		catch (Exception e) {
			return coordinate;
		}
		
		// Example: "52" and "30.5" give 52 + 30.5/60 = 52.508333.
		coordinate = deg + min / 60.0d;
		
		// The letter is trimmed first. West and south negate the value only after it passes the
		// 0..180 or 0..90 limit, and any other letter gives 500.
		switch(orientation.trim()) {
		case "E":
		case "e":
			if(coordinate >= 0 && coordinate <= 180) {
				;
			}
			else {
				coordinate = 500d;
			}
			break;
			
		case "W":
		case "w":
			if(coordinate >= 0 && coordinate <= 180) {
				coordinate = -coordinate;
			}
			else {
				coordinate = 500d;
			}
			break;

		case "N":
		case "n":
			if(coordinate >= 0 && coordinate <= 90) {
				;
			}
			else {
				coordinate = 500d;
			}
			break;
			
		case "S":
		case "s":
			if(coordinate >= 0 && coordinate <= 90) {
				coordinate = -coordinate;
			}
			else {
				coordinate = 500d;
			}
			break;

		default:
			coordinate = 500d;
			break;
		}
		
		
		return coordinate;
	}
	
	/**
	 * Returns {hemisphere letter, zero-padded whole degrees, minutes to three decimals}, with
	 * two-digit degrees for latitude and three-digit degrees for longitude.
	 */
	public static String[] formatCoordinateParts(double filtered, boolean isLatitude) {
		String [] parts = new String[3];
		String		hemi = "N";
		DecimalFormat intStyle, minStyle;
		double dd, mm;
		int idd;
		
		dd = (double)((int)(filtered));
		idd = (int)(filtered);
		
		if(isLatitude) {
			hemi = (filtered >= 0) ? "N" : "S";
		}
		else {
			hemi = (filtered >= 0) ? "E" : "W";
		}
		// Casting to int truncates toward zero, so the whole part keeps the sign and this absolute
		// difference is the fraction; multiplying by 100 and then 0.6 is the same as multiplying
		// by 60. Example: -12.5 as a latitude gives S, 12, 30.000.
		dd = Math.abs((double)filtered - dd);

		mm = ((dd * 100d) * 0.6d);

		minStyle = new DecimalFormat("00.000");

		parts[2] = minStyle.format(mm);
		
		if(isLatitude) {
			intStyle = new DecimalFormat("00");
		}
		else {
			intStyle = new DecimalFormat("000");			
		}
		
		parts[1] = intStyle.format(Math.abs(idd));
		parts[0] = hemi;
		
		return parts;
	}
	
	/**
	 * Uses the same arithmetic as formatCoordinateParts, joined into one string, so 52.508333
	 * gives "N  52°30.500'". DecimalFormat follows the default locale, so the minutes separator
	 * may be a comma.
	 */
	public String formatLatitude() {
		double filtered = latitude;

		double dd = (double)((int)(filtered));
		String hemi = (filtered >= 0) ? "N" : "S";
		
		dd = Math.abs(latitude - dd);

		double mm = ((dd * 100d) * 0.6d);

		DecimalFormat minStyle = new DecimalFormat("00.000");

		String mstr = minStyle.format(mm);
		int idd = (int)(filtered);
		DecimalFormat intStyle = new DecimalFormat("00");
		
		return (hemi + "  " + intStyle.format(Math.abs(idd)) + "\u00B0" + mstr + "'");
	}
	
	/**
	 * Like formatLatitude but with E/W, three-digit degrees and one space, so both strings have
	 * five characters before the degree sign.
	 */
	public String formatLongitude() {
		double filtered = longitude;
		double dd = (double)((int)(filtered));
		String hemi = (filtered >= 0) ? "E" : "W";
		dd = Math.abs(longitude - dd);

		double mm = ((dd * 100d) * 0.6d);

		DecimalFormat minStyle = new DecimalFormat("00.000");

		String mstr = minStyle.format(mm);
		int idd = (int)(filtered);
		DecimalFormat intStyle = new DecimalFormat("000");
		
		return (hemi + " " + intStyle.format(Math.abs(idd)) + "\u00B0" + mstr + "'");
	}
	
	public String formatLatitudeCompact() {
		double filtered = latitude;
		double dd = (double)((int)(filtered));
		String hemi = (filtered >= 0) ? "N" : "S";
		dd = Math.abs(latitude - dd);

		double mm = ((dd * 100d) * 0.6d);

		DecimalFormat minStyle = new DecimalFormat("00.000");

		String mstr = minStyle.format(mm);
		int idd = (int)(filtered);
		DecimalFormat intStyle = new DecimalFormat("00");
		
		return (hemi + "  " + intStyle.format(Math.abs(idd)) + " " + mstr + "'");
	}
	
	public String formatLongitudeCompact() {
		double filtered = longitude;
		double dd = (double)((int)(filtered));
		String hemi = (filtered >= 0) ? "E" : "W";
		dd = Math.abs(longitude - dd);

		double mm = ((dd * 100d) * 0.6d);

		DecimalFormat minStyle = new DecimalFormat("00.000");
	
		String mstr = minStyle.format(mm);
		int idd = (int)(filtered);
		DecimalFormat intStyle = new DecimalFormat("000");
		
		return (hemi + " " + intStyle.format(Math.abs(idd)) + " " + mstr + "'");
	}
}
