/*
 * Holds a value array and a label array, sized separately, with every element starting null.
 */
package net.syredor.adapters;

public class SeriesBuffer  
{
	public String[] labels;
	public Double[] values;
	public SeriesBuffer(int seriesLength, int labelLength)
	{
		values = new Double[seriesLength];
		labels = new String[labelLength];
	}

}
