/*
 * Common contract that each cloud implements, so callers can run the same calls on any of them:
 * lists of data centers, clusters, hosts, datastores, templates and networks, then VM creation,
 * reconfiguration, lookup and cloning. The listing methods take a data center name, so a caller
 * normally lists data centers first and passes one of those names back.
 */
package com.cloud.base;

import java.util.List;

public interface Hypervisor {

	public Context getContext();

	public List<String> getDataCenter() throws Exception;

	public List<String> getClusterByDc(String DataCenter) throws Exception;

	public List<String> getHostByDc(String DataCenter) throws Exception;

	public List<String> getHostByCluster(String DataCenter, String Cluster) throws Exception;

	public List<String> getDsByHost(String Host) throws Exception;

	public List<String> getTmpWithDc(String DataCenter) throws Exception;

	public List<String> getNetwork(String DataCenter) throws Exception;

	/**
	 * Arguments that a given cloud has no use for may be passed as null, as the example does for
	 * host, datastore and ip; the Boolean result is the implementation's own success flag.
	 */
	public Boolean createVm(String DataCenter, String Host, String dsName, String vmName, int cpuCount,
			int coresPerSocket, int cpuSpeedMHz, int memoryMB, String templateName, int disksizeGB,
			String network, String ip) throws Exception;

	public boolean reconfigVm(VirtualMachine vm, int cpuCount, int coresPerSocket, int cpuSpeedMHz,
			int memoryMB) throws Exception;

	public boolean hasVm(String nameOrId) throws Exception;

	public boolean CloneAndTmp(String sourceName, String cloneName) throws Exception;
}
