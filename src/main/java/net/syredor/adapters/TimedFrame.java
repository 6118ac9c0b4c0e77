package net.syredor.adapters;

public class TimedFrame
{
	private Long timeMillis = -1L;
	private Integer sequence = 0;
	private Long duration = 0L;
	private Double offsetX = 500.0;
	private Double offsetY = 500.0;

	public TimedFrame()
	{
	}

	public TimedFrame( Long timeMillis, Integer sequence, Long duration, Double offsetX, Double offsetY )
	{
		this.timeMillis = timeMillis;
		this.sequence = sequence;
		this.duration = duration;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public Long getTimeMillis()
	{
		return timeMillis;
	}

	public Integer getSequence()
	{
		return sequence;
	}

	public Long getDuration()
	{
		return duration;
	}

	public Double getOffsetX()
	{
		return offsetX;
	}

	public Double getOffsetY()
	{
		return offsetY;
	}
}
