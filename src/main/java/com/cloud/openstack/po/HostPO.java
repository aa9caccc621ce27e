/*
 * Holds a host entry, its service and its zone, read from a JSON object by getHostPo. Each of the
 * three keys is copied only when present and not JSON null.
 */
package com.cloud.openstack.po;

import org.json.JSONObject;

public class HostPO {

	private String host_name = null;

	private String service = null;

	private String zone = null;

	public String getHost_name() {
		return host_name;
	}

	public void setHost_name(String host_name) {
		this.host_name = host_name;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	/**
	 * Keys are read by their literal names, so host_name must appear with the underscore for the
	 * field to be set.
	 */
	public void getHostPo(JSONObject host) {
		if (!host.isNull("host_name")) {
			setHost_name(host.getString("host_name"));
		}
		if (!host.isNull("service")) {
			setService(host.getString("service"));
		}
		if (!host.isNull("zone")) {
			setZone(host.getString("zone"));
		}
	}
}
