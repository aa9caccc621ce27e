/*
 * Contract for one virtual machine across clouds: it reads the VM's state, CPU, memory, disks and
 * network addresses, runs power and migration actions, destroys the VM, and manages snapshots and
 * volumes. Most methods declare Exception because implementations may query the cloud on each call
 * rather than return cached values.
 */
package com.cloud.base;

import java.util.List;
import java.util.Map;

public interface VirtualMachine {

	public String getVmName() throws Exception;

	public String getPowerstate() throws Exception;

	public String getGuestos();

	public String getIpaddr() throws Exception;

	public String[] getNetworkname() throws Exception;

	public int getMemory() throws Exception;

	public int getDisksize() throws Exception;

	public String getHostname();

	public int getCpunumber() throws Exception;

	public String getId() throws Exception;

	public void shutdown() throws Exception;

	public void powerOn() throws Exception;

	public void rebootGuest() throws Exception;

	public void migrate(String targetHost) throws Exception;

	public void destroySelf() throws Exception;

	public String getConsoleUrl() throws Exception;

	/**
	 * In the CloudStack implementation the key is each NIC's IP address and the value is the name
	 * of that NIC's network.
	 */
	public Map<String, String> getIpAndNetworkMap() throws Exception;

	/**
	 * Each map in the list describes one volume, with a "name" entry and a "size" entry.
	 */
	public List<Map<String, String>> getVolumeAndSize() throws Exception;

	public boolean isTemplate();

	public boolean createSnapshot(String snapshotName, String snapshotDescription, boolean dumpMemory,
			boolean quiesce, boolean sync) throws Exception;

	public boolean revertToSnapshot(String snapshotname) throws Exception;

	public boolean removeSnapshot(String snapshotname, boolean removechildren) throws Exception;

	public List<String> getSnapshotList() throws Exception;

	public List<Volume> getVolumes() throws Exception;
}
