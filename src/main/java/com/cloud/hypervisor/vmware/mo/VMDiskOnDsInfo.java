/*
 * Mutable holder for one disk's datastore URL, model, name, pattern, size, UUID and file, with
 * plain getters and setters and no checks on any value.
 */
package com.cloud.hypervisor.vmware.mo;

public class VMDiskOnDsInfo {
	
	private String datastoreUrl = null;
	private String diskModel = null;
	private String diskName = null;
	private String diskPattern = null;
	/**
	 * An unset size reads as 0, the same value as a size of zero, while the string fields start as
	 * null.
	 */
	private int diskSize = 0;
	private String diskUuid = null;
	private String diskFile = null;
	
	public String getDatastoreUrl() {
		return datastoreUrl;
	}
	public void setDatastoreUrl(String datastoreUrl) {
		this.datastoreUrl = datastoreUrl;
	}
	
	public String getDiskModel() {
		return diskModel;
	}
	public void setDiskModel(String diskModel) {
		this.diskModel = diskModel;
	}
	public String getDiskName() {
		return diskName;
	}
	public void setDiskName(String diskName) {
		this.diskName = diskName;
	}
	public String getDiskPattern() {
		return diskPattern;
	}
	public void setDiskPattern(String diskPattern) {
		this.diskPattern = diskPattern;
	}
	public int getDiskSize() {
		return diskSize;
	}
	public void setDiskSize(int diskSize) {
		this.diskSize = diskSize;
	}
	public String getDiskUuid() {
		return diskUuid;
	}
	public void setDiskUuid(String diskUuid) {
		this.diskUuid = diskUuid;
	}
	public String getDiskFile() {
		return diskFile;
	}
	public void setDiskFile(String diskFile) {
		this.diskFile = diskFile;
	}
	
}
