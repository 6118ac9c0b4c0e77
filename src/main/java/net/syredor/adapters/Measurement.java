/*
 * Mutable record that holds either a measured amount and count or the enabled, flag and active
 * switches, depending on the constructor used. threshold and limit start at -2 either way.
 */
package net.syredor.adapters;

public final class Measurement 
{
	public double amount = 0;
	public int count = 0;
	public float threshold = -2;
    public float limit = -2;
	public boolean enabled = false;
	public boolean flag = false;
	public boolean active;
	public Measurement(int newCount, double newAmount)
	{
		amount = newAmount;
		count = newCount;
		threshold = -2;
		limit = -2;
	}
	public Measurement(boolean newEnabled, boolean newFlag, boolean newActive)
	{
		enabled = newEnabled;
		active = newActive;
		flag = newFlag;
	}		
}
