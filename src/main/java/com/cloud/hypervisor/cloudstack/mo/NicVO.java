/*
 * Holds one NIC's address data: IP address, network id and name, netmask and gateway.
 */
package com.cloud.hypervisor.cloudstack.mo;

public class NicVO {

	/**
	 * ipaddress and networkname become the key and the value in
	 * VirtualMachineVO.getIpAndNetworkMap.
	 */
	private String ipaddress = null;
	private String networkid = null;
	private String networkname = null;
	private String netmask = null;
	private String gateway = null;

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public String getNetworkid() {
		return networkid;
	}

	public void setNetworkid(String networkid) {
		this.networkid = networkid;
	}

	public String getNetworkname() {
		return networkname;
	}

	public void setNetworkname(String networkname) {
		this.networkname = networkname;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

}
