package net.syredor.adapters;

/**
 * Child row of the chart list: the chart name shown, its license key and its chart item id.
 */
public class ChartItemRow {

	public String text;
	public String key;
	public Integer itemId;

	public ChartItemRow(String text, String key, Integer itemId) {
		this.text = text;
		this.key = key;
		this.itemId = itemId;
	}

}
