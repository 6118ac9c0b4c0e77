/*
 * Holds one decoded AIS message together with tracking state. Many fields start at sentinel values
 * that parseMessage never produces, so readers can tell unset values apart.
 */
package net.syredor.adapters;

public class AisMessage 
{
	public Integer messageType = -1;
	public Integer mmsi = -1;
	public Boolean flagged = false;
	public Boolean valid = false;
	public Integer imoNumber = -1;
	/**
	 * 500 lies outside any latitude or longitude, and -1 lies below any unsigned field that
	 * parseMessage reads; both mark values not yet set.
	 */
	public Double latitude = 500D;
	public Double longitude = 500D;
	public Float courseOverGround = -1F;
	public Float speedOverGround = -1F;
	public Integer heading = -1;
	/**
	 * 500 is outside the -128 to 127 range that readSigned8 returns.
	 */
	public Integer rateOfTurn = 500;
	public String shipName = null;
	public String callSign = null;
	public Integer dimensionA = -1;
	public Integer dimensionB = -1;
	public Integer dimensionC = -1;
	public Integer dimensionD = -1;
	public Float draught = -1F;
	public String text = null;
	public Boolean accurate = false;
	public Double rangeMin = 500D;
	public Double rangeMax = 500D;
	public Long textTimestamp = 0L;
	public Boolean alarm = false;
	public Double course = -1D;
	public Float maxSpeed = 500F;
	public Long timestamp = 0L;
	public Long lastUpdate = 0L;
	/**
	 * The elements of range start null, while bearingRange gets 500 in the constructor.
	 */
	public Integer[] range = new Integer[2];
	public Boolean active = false;
	public Boolean visible = true;
	public Boolean tracked = false;
	public Double cpaTime = -1D;
	public Double cpaDistance = -1D;
	public Double[] bearingRange = new Double[2];
	public Double lowerBound;
	public Double upperBound;
	public Boolean sarTarget;
	public Boolean warned;
	public Boolean dangerous;
	public AisMessage()
	{
		bearingRange[0] = 500D;
		bearingRange[1] = 500D;
		lowerBound = 500D;
		upperBound = 500D;
		sarTarget = false;
		warned = false;
		dangerous = false;
	}
}
