/*
 * Sorts keys ascending in place between start and end inclusive by recursive quicksort, swapping
 * values at the same positions so each value stays with its key.
 */
package net.syredor.adapters;

public class DoubleKeySorter
{
	public static void sortByKeys(Double[] keys, int start, int end, Object[] values)
	{
		int i = start, k = end;
		if (end > start)
		{
			// Null keys fail on unboxing.
			Double pivot = keys[(start+end) / 2];
			while (i < k)
			{
				while (i < end && keys[i] < pivot)
					i++;
				while (k > start && keys[k] > pivot)
					k--;
				if (i <= k)
				{
					Double temp = keys[i];
					keys[i] = keys[k];
					keys[k] = temp;

					Object tempValue = values[i];
					values[i] = values[k];
					values[k] = tempValue;

					i++;
					k--;
				}
			}
			if (start < k)
				sortByKeys(keys, start, k, values);
			if (i < end)
				sortByKeys(keys, i, end, values);
		}
	}
}
