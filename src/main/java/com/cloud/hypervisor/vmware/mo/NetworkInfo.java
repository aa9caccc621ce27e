/*
 * Holds one virtual machine network card's label, MAC, network name and address, filled by
 * VirtualMachineMO.getNetInfo and getVFWNetInfo. Every field starts null, and networkName or
 * ipaddress stays null when the backing type or the guest report gives nothing.
 */
package com.cloud.hypervisor.vmware.mo;

/**
 * A network card of a virtual machine: its label, MAC, network and address.
 */
public class NetworkInfo {

	private String nicName = null;
	private String macAddress = null;
	private String networkName = null;
	private String ipaddress = null;

	public String getNicName() {
		return nicName;
	}

	public void setNicName(String nicName) {
		this.nicName = nicName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}
}
