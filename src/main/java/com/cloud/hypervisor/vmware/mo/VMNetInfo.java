package com.cloud.hypervisor.vmware.mo;

import java.util.ArrayList;
import java.util.List;

/**
 * A network card of a virtual machine as its guest reports it: network, MAC, whether connected, and its addresses.
 */
public class VMNetInfo {

	private String network = null;
	private String macAddress = null;
	private boolean connected = false;
	private List<NetIpConfig> netipconfig = new ArrayList<NetIpConfig>();

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public boolean getConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public List<NetIpConfig> getNetipconfig() {
		return netipconfig;
	}

	public void setNetipconfig(List<NetIpConfig> netipconfig) {
		this.netipconfig = netipconfig;
	}
}
