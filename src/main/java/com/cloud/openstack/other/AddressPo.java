/*
 * Holds one server address: getAddressPo copies "addr" and "OS-EXT-IPS:type" from a JSON address
 * object and records the network name it is given.
 */
package com.cloud.openstack.other;

import org.json.JSONObject;

public class AddressPo {

	private String addr = null;

	private String type = null;

	private String network = null;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	// one address of the server's "addresses", kept under the name of its network
	public void getAddressPo(JSONObject address, String network) {
		// A missing or JSON-null key is skipped, so the field keeps its earlier value, which is
		// null on a fresh object.
		if (!address.isNull("addr")) {
			setAddr(address.getString("addr"));
		}
		if (!address.isNull("OS-EXT-IPS:type")) {
			setType(address.getString("OS-EXT-IPS:type"));
		}
		setNetwork(network);
	}
}
