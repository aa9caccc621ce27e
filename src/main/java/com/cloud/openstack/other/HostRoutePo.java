/*
 * Holds one route read from a JSON object. getHostRoutePo copies destination and nexthop only when
 * each key is present and not JSON null, so a partial object yields a half-filled route and the
 * other field keeps its old value.
 */
package com.cloud.openstack.other;

import org.json.JSONObject;

public class HostRoutePo {

	private String destination = null;

	private String nexthop = null;

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getNexthop() {
		return nexthop;
	}

	public void setNexthop(String nexthop) {
		this.nexthop = nexthop;
	}

	public void getHostRoutePo(JSONObject route) {
		if (!route.isNull("destination")) {
			setDestination(route.getString("destination"));
		}
		if (!route.isNull("nexthop")) {
			setNexthop(route.getString("nexthop"));
		}
	}
}
