/*
 * Mutable holder of navigation limits and last position, with public fields and no methods.
 * Defaults put the coordinates just past valid ranges (latitude 91, longitude 181), the max limits
 * at 361 and the min limits at -1.
 */
package net.syredor.adapters;

public class NavigationState
{
	public boolean active = false;

	public long signature = 2305672348572761235L;
	public FlagPacket bounds = new FlagPacket();
	public int mode = 0;
	public long deadline = -1;
	public double lastLatitude = 91.0;
	public double lastLongitude = 181.0;

	public float maxHeading = 361.0f;
	public float offset = 0.0f;
	public float maxCourse = 361.0f;
	public float minHeading = -1.0f;
	public float minCourse = -1.0f;

	public float maxSpeed = 361.0f;
	public float minSpeed = -1.0f;

	public float maxWind = 361.0f;
	public float minWind = -1.0f;

	public float maxDepth = 361.0f;
	public float minDepth = -1.0f;

	public float sensitivity = 100.0f;

	public double maxLatitude = 91.0;
	public double maxLongitude = 181.0;

	public float minTemperature = -1.0f;
	public float maxTemperature = 361.0f;

	public float minPressure = -1.0f;
	public float maxPressure = 361.0f;

	public long timestamp = 0;
}
