package net.syredor.adapters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrackVectorTest {

	@Test
	public void componentsAreDegreesPerHourWithTheEastPartScaledByLatitude() {
		// 6 kn on 045° at 60°N: 4.243 nm/h north is 0.0707° of latitude, and 4.243 nm/h east is
		// 0.1414° of longitude, twice as many as at the equator.
		TrackVector vector = new TrackVector(60d, 0d, 6f, 45f);
		assertEquals(0.1414, vector.eastComponent, 1e-4);
		assertEquals(0.0707, vector.northComponent, 1e-4);
	}
}
