/*
 * Mutable record of a reminder's id, label, start time, interval and point count, with setters and
 * getters. Both the no-argument and four-argument constructors set id to -1; the no-argument one
 * also sets an empty label, start time 0, interval -1 and point count 0.
 */
package net.syredor.adapters;

public class Reminder
{
	private Long id;
	public void setId( Long id )
	{
		this.id = id;
	}

	private String label;
	public void setLabel( String mLabel )
	{
		this.label = mLabel;
	}

	public String getLabel()
	{
		return this.label;
	}

	private Integer pointCount;
	public void setPointCount(Integer pointCount)
	{
		this.pointCount = pointCount;
	}

	private Long startTime;
	public void setStartTime( Long startTime )
	{
		this.startTime = startTime;
	}

	public Long getStartTime()
	{
		return this.startTime;
	}

	private Integer interval;
	public void setInterval( Integer interval )
	{
		this.interval = interval;
	}

	public Reminder()
	{
		id = -1L;
		label = "";
		startTime = 0L;
		interval = -1;
		pointCount = 0;
	}

	/**
	 * Stores the boxed values as given, with no null checks.
	 */
	public Reminder( Long id, String label, Long startTime, Integer interval, Integer pointCount )
	{
		this.id = id;
		this.label = label;
		this.startTime = startTime;
		this.interval = interval;
		this.pointCount = pointCount;
	}

	public Reminder( String label, Long startTime, Integer interval, Integer pointCount )
	{
		this.id = -1L;
		this.label = label;
		this.startTime = startTime;
		this.interval = interval;
		this.pointCount = pointCount;
	}

	public Long getId()
	{
		return id;
	}

	public Integer getInterval()
	{
		return interval;
	}

	public Integer getPointCount()
	{
		return pointCount;
	}
}
