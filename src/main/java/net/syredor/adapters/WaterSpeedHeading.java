package net.syredor.adapters;

/**
 * The fields of a VHW sentence: true and magnetic heading, speed through water in knots and in
 * km/h, each with its own flag, and the flag for a sentence that parsed.
 */
public class WaterSpeedHeading {

	public float trueHeading;
	public float magneticHeading;
	public float speedKnots;
	public float speedKmh;
	public boolean hasTrueHeading;
	public boolean hasMagneticHeading;
	public boolean hasSpeedKnots;
	public boolean hasSpeedKmh;
	public boolean valid;

	public WaterSpeedHeading(boolean hasTrueHeading, boolean hasMagneticHeading, boolean hasSpeedKnots,
			boolean hasSpeedKmh, boolean valid) {
		this.hasTrueHeading = hasTrueHeading;
		this.hasMagneticHeading = hasMagneticHeading;
		this.hasSpeedKnots = hasSpeedKnots;
		this.hasSpeedKmh = hasSpeedKmh;
		this.valid = valid;
	}

}
