/*
 * Models a moving track as speed, course and east/north components anchored at a position. It
 * projects positions ahead in time, finds the time of closest approach between two tracks, and
 * formats ranges and durations. cpaTime relies on subtract, subtractLonLat and dot, so its inputs
 * must come from the four-argument constructor.
 */
package net.syredor.adapters;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TrackVector {
	public Float speed, course;
	public Double eastComponent, northComponent;
	public Double longitude, latitude;
	private static Double epsilon=1e-8;
	
	/**
	 * Speed -1 and the 500 values mark fields as unset. subtract and subtractLonLat fill only the
	 * components, so their results keep these markers for speed, course and position.
	 */
	public TrackVector() {
		speed = -1F;
		course = 500F;
		eastComponent = 500d;
		northComponent = 500d;
		longitude = 500d;
		latitude = 500d;
	}
	
	/**
	 * speed is rescaled by distanceNm, and course is turned from a compass bearing into a math
	 * angle by 90 - course, with its east part scaled by 1 / cos(lat) like the speed. For example,
	 * bearing 90 (due east) becomes angle 0, so the whole speed lands in eastComponent.
	 */
	public TrackVector(Double latitude, Double longitude, Float speed, Float course) {
		this.speed = distanceNm(latitude, speed, course);
		this.course = (float)Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(90F - course)),
				Math.cos(Math.toRadians(90F - course)) / Math.cos(Math.toRadians(latitude))));
		this.eastComponent = (double)this.speed * Math.cos(Math.toRadians(this.course));
		this.northComponent= (double)this.speed * Math.sin(Math.toRadians(this.course));
		this.longitude = longitude;
		this.latitude  = latitude;
	}
		
	/**
	 * Stretches the east part by 1/cos(lat) and returns the resulting length divided by 60.
	 * Example: lat 60, speed 10, course 90 gives east 10, which becomes 20, so the result is 20/60
	 * = 0.333. Near the poles the division yields huge values rather than throwing.
	 */
	private static Float distanceNm(Double lat, Float speed, Float course) {
		// compute the east-west and north-south components
		Double eastComponent = (double)speed * Math.cos(Math.toRadians(90F-course));
		Double northComponent= (double)speed * Math.sin(Math.toRadians(90F-course));
		//
		// adjust the east-west distance from the projection 
		// of the sphere down to a cylinder
		//
		try {
			eastComponent = eastComponent / Math.cos(Math.toRadians(lat));
		}
		catch (Exception e) {
    		eastComponent	= Double.MAX_VALUE;
		}
		return ( new Double(Math.sqrt(eastComponent*eastComponent + northComponent*northComponent)/60d) ).floatValue();
	}
	
	/**
	 * Each step truncates rather than rounds, so 2.25 hours gives h 2 and mm 15.0, and the result
	 * is "02h15m00s".
	 */
	public static String toHms(Double hours) {
		DecimalFormat df = new DecimalFormat("00");
		Integer h = hours.intValue();
		Double mm = (hours-h)*60;
		Integer m = mm.intValue();
		Integer s = new Double((mm-m)*60).intValue();
		return df.format(h) + "h" + df.format(m) + "m" + df.format(s) + "s";
	}

	public static TrackVector subtract(TrackVector tv1, TrackVector tv2) {
		TrackVector difference = new TrackVector();
		difference.eastComponent = tv1.eastComponent - tv2.eastComponent;
		difference.northComponent= tv1.northComponent- tv2.northComponent;
		return difference;
	}
	
	/**
	 * Returns {longitude, latitude} with longitude first, stepping along the math-angle course.
	 * Example: speed 0.5, course 0 and 2 hours add 1 to the longitude and leave the latitude
	 * unchanged.
	 */
	public static Double[] projectPosition(TrackVector tv, Double elapsedTimeInHours) {
		Double[] projectedPos = {tv.longitude, tv.latitude};
		projectedPos[0] += elapsedTimeInHours * (Double)((double)tv.speed * Math.cos(Math.toRadians(tv.course)));
		projectedPos[1] += elapsedTimeInHours * (Double)((double)tv.speed * Math.sin(Math.toRadians(tv.course)));
		return projectedPos;
	}
	
	/**
	 * Shows fewer decimals as the converted value grows: 3.14159 gives "3.142", 42.5 gives
	 * "42.50", 250 gives "250.0" and 1500 gives "1500", while exactly zero prints "0".
	 */
	public static String formatValueWithUnit(Double range) {
		NumberFormat fmt = null;
		NumberFormat hms_fmt = new DecimalFormat("00");

		Double value = UnitConverter.convertRange(range);
		String units = UnitConverter.getRangeUnitLabel();
		
		
		if(value == 0) {
			fmt = new DecimalFormat("0");
		}
		else if (value < 10) {
			fmt = new DecimalFormat("0.000");
		}
		else if (value < 100) {
			fmt = new DecimalFormat("0.00");
		}
		else if(value < 1000){
			fmt = new DecimalFormat("0.0");
		}
		else {
			fmt = new DecimalFormat("0");
		}
		return fmt.format(value) + " " + units;
	}
	
	public static TrackVector subtractLonLat(TrackVector tv1, TrackVector tv2) {
		TrackVector difference = new TrackVector();
		difference.eastComponent = tv1.longitude - tv2.longitude;
		difference.northComponent= tv1.latitude- tv2.latitude;
		return difference;
	}
	
	public static Double dot(TrackVector tv1, TrackVector tv2) {
		return ((tv1.eastComponent * tv2.eastComponent) + (tv1.northComponent*tv2.northComponent));
	}
	
	/**
	 * Computes t = -(r·v)/(v·v), where r is the position difference and v the component
	 * difference; when v·v is below epsilon, 0 is returned. Example: r = (1,0) and v = (-0.5,0)
	 * give -(-0.5)/0.25 = 2, and a negative result means the closest point is already past.
	 */
	public static Double cpaTime(TrackVector own, TrackVector ts) {
		Double scb, cbb;
		TrackVector b = TrackVector.subtract(own, ts);
		cbb = TrackVector.dot(b,b);
		if(cbb < epsilon) {
			return 0d;
		}
		else {
			scb = TrackVector.dot(TrackVector.subtractLonLat(own, ts), b);
			return -scb / cbb;
		}
	}
}
