package net.syredor.adapters;

public class Reminder
{
	private Long timestamp;
	public void setTimestamp( Long timestamp )
	{
		this.timestamp = timestamp;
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

	private Integer retries;
	public void setRetries(Integer retries)
	{
		this.retries = retries;
	}

	private Long interval;
	public void setInterval( Long interval )
	{
		this.interval = interval;
	}

	public Long getInterval()
	{
		return this.interval;
	}

	private Integer priority;
	public void setPriority( Integer priority )
	{
		this.priority = priority;
	}

	public Reminder()
	{
		timestamp = -1L;
		label = "";
		interval = 0L;
		priority = -1;
		retries = 0;
	}

	public Reminder( Long timestamp, String label, Long interval, Integer priority, Integer retries )
	{
		this.timestamp = timestamp;
		this.label = label;
		this.interval = interval;
		this.priority = priority;
		this.retries = retries;
	}

	public Reminder( String label, Long interval, Integer priority, Integer retries )
	{
		this.timestamp = -1L;
		this.label = label;
		this.interval = interval;
		this.priority = priority;
		this.retries = retries;
	}

	public Long getTimestamp()
	{
		return timestamp;
	}

	public Integer getPriority()
	{
		return priority;
	}

	public Integer getRetries()
	{
		return retries;
	}
}
