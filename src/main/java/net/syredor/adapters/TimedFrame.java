/*
 * Timed position point whose fields are set only by the constructor and read through getters. The
 * no-argument form keeps the defaults: track -1, sequence 0, time 0 and coordinates 500.0, which
 * lie outside any valid latitude or longitude.
 */
package net.syredor.adapters;

public class TimedFrame
{
	private Long trackId = -1L;
	private Integer sequence = 0;
	private Long pointTime = 0L;
	private Double latitude = 500.0;
	private Double longitude = 500.0;

	public TimedFrame()
	{
	}

	public TimedFrame( Long trackId, Integer sequence, Long pointTime, Double latitude, Double longitude )
	{
		this.trackId = trackId;
		this.sequence = sequence;
		this.pointTime = pointTime;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Long getTrackId()
	{
		return trackId;
	}

	public Integer getSequence()
	{
		return sequence;
	}

	public Long getPointTime()
	{
		return pointTime;
	}

	public Double getLatitude()
	{
		return latitude;
	}

	public Double getLongitude()
	{
		return longitude;
	}
}
