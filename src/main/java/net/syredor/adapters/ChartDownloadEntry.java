/*
 * Holds one chart download record: an id, a name, a key and a SigLicenseData built from the
 * information string when the entry is created. The constructor without an id sets the id to -1.
 */
package net.syredor.adapters;

import net.syredor.chart.SigLicenseData;

public class ChartDownloadEntry{
	private String name;
	private String key;
	private SigLicenseData file;
	private Long id;

	public ChartDownloadEntry(Long chartId,String chartName,String chartKey,String chartInformation){
		this.id = chartId;
		this.name = chartName;
		this.key = chartKey;
		this.file = new SigLicenseData(chartInformation);
	}

	public ChartDownloadEntry(String chartName,String chartKey,String chartInformation){
		this.id = -1L;
		this.name = chartName;
		this.key = chartKey;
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

	public SigLicenseData getFile() {
		return file;
	}


}
