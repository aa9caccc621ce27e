/*
 * Plain holder pairing an ip_address string with a subnet_id string; both start null and change
 * only through the setters.
 */
package com.cloud.openstack.other;

public class FixedipPO {

	private String ip_address = null;

	private String subnet_id = null;

	public String getIp_address() {
		return ip_address;
	}

	public void setIp_address(String ip_address) {
		this.ip_address = ip_address;
	}

	public String getSubnet_id() {
		return subnet_id;
	}

	public void setSubnet_id(String subnet_id) {
		this.subnet_id = subnet_id;
	}
}
