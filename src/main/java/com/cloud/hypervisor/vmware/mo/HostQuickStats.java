/*
 * Mutable holder for three int statistics, CPU usage, memory usage and uptime, each 0 until set;
 * the fields are package-private, so code in this package can bypass the setters.
 */
package com.cloud.hypervisor.vmware.mo;

public class HostQuickStats {
	
	int overallCpuUsage = 0;
	int overallMemoryUsage = 0;
	
	int uptime = 0;

	public int getOverallCpuUsage() {
		return overallCpuUsage;
	}

	public void setOverallCpuUsage(int overallCpuUsage) {
		this.overallCpuUsage = overallCpuUsage;
	}

	public int getOverallMemoryUsage() {
		return overallMemoryUsage;
	}

	public void setOverallMemoryUsage(int overallMemoryUsage) {
		this.overallMemoryUsage = overallMemoryUsage;
	}

	public int getUptime() {
		return uptime;
	}

	public void setUptime(int uptime) {
		this.uptime = uptime;
	}
	

}
