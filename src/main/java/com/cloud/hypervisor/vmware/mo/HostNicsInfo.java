/*
 * Carries one VMkernel network card's values, filled by HostMO.getNics and read back through the
 * getters. Every field starts null, and ip and subnet stay null when the card has no IP spec.
 */
package com.cloud.hypervisor.vmware.mo;

/**
 * A VMkernel network card of a host: its device, port group, MAC, address and subnet mask.
 */
public class HostNicsInfo {

	private String device = null;
	private String portgroup = null;
	private String mac = null;
	private String ip = null;
	/**
	 * A subnet mask rather than a prefix length, copied by HostMO from getSubnetMask.
	 */
	private String subnet = null;

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getPortgroup() {
		return portgroup;
	}

	public void setPortgroup(String portgroup) {
		this.portgroup = portgroup;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSubnet() {
		return subnet;
	}

	public void setSubnet(String subnet) {
		this.subnet = subnet;
	}
}
