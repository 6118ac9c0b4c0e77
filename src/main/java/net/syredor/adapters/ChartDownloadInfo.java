/*
 * Holds one chart download record like ChartDownloadEntry, with an added sort index. Each
 * constructor parses the information string into a SigLicenseData right away. The constructor
 * without an id sets the id to -1.
 */
package net.syredor.adapters;

import net.syredor.chart.SigLicenseData;

public class ChartDownloadInfo{
	private String name;
	private String key;
	private SigLicenseData file;
	private Long id;
	/**
	 * Kept exactly as passed in and may be null; this class does no ordering with it.
	 */
	private Integer sortOrder;

	public ChartDownloadInfo(Long chartId,String chartName,String chartKey,Integer sortIndex,String chartInformation){
		this.id = chartId;
		this.name = chartName;
		this.key = chartKey;
		this.sortOrder = sortIndex;
		this.file = new SigLicenseData(chartInformation);
	}

	public ChartDownloadInfo(String chartName,String chartKey,Integer sortIndex,String chartInformation){
		this.id = -1L;
		this.name = chartName;
		this.key = chartKey;
		this.sortOrder = sortIndex;
		this.file = new SigLicenseData(chartInformation);
	}

	public Long getId(){
		return this.id;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public Integer getSortOrder(){ return this.sortOrder;}

	public SigLicenseData getFile() {
		return file;
	}


}
