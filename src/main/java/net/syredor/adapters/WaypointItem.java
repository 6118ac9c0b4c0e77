/*
 * Row data for one waypoint list entry, built field by field or copied from another item.
 */
package net.syredor.adapters;

public class WaypointItem  
{
	public Integer waypointId;
	public String distanceText;
	public Float bearing;
	public String name;
	public Integer type;
	public String symbolName;
	public WaypointItem(Integer i, String d, Float b, String n, Integer t, String s)
	{
		waypointId = i;
		distanceText = d;
		bearing = b;
		name = n;
		type = t;
		symbolName = s;
	}
	/**
	 * Copies references, so both items share the same name, symbol and distance strings.
	 */
	public WaypointItem(WaypointItem w)
	{
		this.waypointId = w.waypointId;
		this.distanceText = w.distanceText;
		this.bearing = w.bearing;
		this.name = w.name;
		this.type = w.type;
		this.symbolName = w.symbolName;
	}
}
