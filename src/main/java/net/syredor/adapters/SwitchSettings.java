/*
 * Mutable settings for one numbered switch, held in public boxed fields. Both constructors set
 * state to 3, repeat and snoozed to false and startTime to 0; only the short one defaults label to
 * "Switch " plus the number.
 */
package net.syredor.adapters;

public class SwitchSettings
{
	public Integer switchNumber;
	public Boolean enabled;
	public Integer state;
	public Boolean vibrate;
	public String label;
	public Boolean silent;
	public Boolean repeat;
	public Boolean notify;
	public Integer repeatIntervalMinutes;
	public Long startTime;
	public Boolean snoozed;
	public Boolean locked;
	public String ringtoneUri;

	public SwitchSettings( Integer switchNumber )
	{
		this.switchNumber = switchNumber;
		this.enabled = false;
		this.state = 3;
		this.vibrate = false;
		// switchNumber must be non-null here, or toString throws NullPointerException.
		this.label = "Switch " + this.switchNumber.toString();
		this.silent = false;
		this.repeat = false;
		this.notify = true;
		this.repeatIntervalMinutes = 30;
		this.startTime = 0L;
		this.snoozed = false;
		this.locked = false;
		// Stores this literal text, not a resolved URI.
		this.ringtoneUri = "DEFAULT_RINGTONE_URI";
	}

	public SwitchSettings( Integer switchNumber,
		Boolean enabled,
		Boolean vibrate,
		String label,
		Boolean silent,
		Boolean notify,
		Integer repeatIntervalMinutes,
		Boolean locked,
		String ringtoneUri)
	{
		this.switchNumber = switchNumber;
		this.enabled = enabled;
		this.vibrate = vibrate;
		this.state = 3;
		this.label = label;
		this.silent = silent;
		this.notify = notify;
		this.repeat = false;
		this.repeatIntervalMinutes = repeatIntervalMinutes;
		this.startTime = 0L;
		this.snoozed = false;
		this.locked = locked;
		this.ringtoneUri = ringtoneUri;
	}
}
