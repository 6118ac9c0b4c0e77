package net.syredor.adapters;

/**
 * One row of the downloadrequest table: the DownloadManager id, the type (0 index file, 1 chart
 * file, 2 chart file saved with the NEW prefix), the local file name and the chart signature (null
 * for index files).
 */
public class DownloadRequest {

	public Long id;
	public Integer type;
	public String filename;
	public String signature;

	public DownloadRequest(Long id, Integer type, String filename, String signature) {
		this.id = id;
		this.type = type;
		this.filename = filename;
		this.signature = signature;
	}

}
