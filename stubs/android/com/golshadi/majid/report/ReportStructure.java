// Stands in for golshadi Download Manager Pro's per-task report.
package com.golshadi.majid.report;

public class ReportStructure {
	public final int id;
	public final String name;
	public final String url;
	public final String saveAddress;
	volatile long totalSize;
	volatile long downloadLength;

	public ReportStructure(int id, String name, String url, String saveAddress) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.saveAddress = saveAddress;
	}

	public long getTotalSize() { return totalSize; }
	public long getDownloadLength() { return downloadLength; }
	public void setSizes(long totalSize, long downloadLength) { this.totalSize = totalSize; this.downloadLength = downloadLength; }
}
