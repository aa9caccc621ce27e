package com.cloud.hypervisor.vmware.mo;

/**
 * An address of a guest's network card and its state (e.g. "preferred").
 */
public class NetIpConfig {

	private String ipaddress = null;
	private String state = null;

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
