package net.syredor.adapters;

/**
 * One row of the chartgroup table, read from a newchartgroup element of the chart index file.
 * purchased and purchaseStatus hold the last purchase result and start cleared.
 */
public class ChartGroup {

	public Integer groupId;
	public String name;
	public String summary;
	public Float euros;
	public Float usDollars;
	public Integer totalCharts;
	public Long totalSize;
	public String signature;
	public Boolean purchased = false;
	public Integer purchaseStatus = Integer.MIN_VALUE;

	public ChartGroup() {
	}

	public ChartGroup(Integer groupId, String name, String summary, Float euros, Float usDollars,
			Integer totalCharts, Long totalSize, String signature) {
		this.groupId = groupId;
		this.name = name;
		this.summary = summary;
		this.euros = euros;
		this.usDollars = usDollars;
		this.totalCharts = totalCharts;
		this.totalSize = totalSize;
		this.signature = signature;
	}

}
