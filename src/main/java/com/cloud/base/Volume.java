/*
 * Contract for data disk operations on a VM, plus the volume's name and size; the size is set as a
 * long and read back as an int.
 */
package com.cloud.base;

public interface Volume {

	public String addVmDataDisk(VirtualMachine vm, int disksizeGB) throws Exception;

	public boolean attachDataDisk(VirtualMachine vm, String vmdkDatastorePath, String DataStore) throws Exception;

	public boolean detachDataDisk(VirtualMachine vm, String vmdkDatastorePath) throws Exception;

	public boolean deleteDataDisk(String DataStore, String DataCenter, String vmdkpath) throws Exception;

	public String getVolumeName();

	public void setVolumeName(String volumeName);

	/**
	 * In the CloudStack implementation the long given here is in bytes, while getSize reports
	 * whole gigabytes.
	 */
	public void setSize(long size);

	public int getSize();
}
