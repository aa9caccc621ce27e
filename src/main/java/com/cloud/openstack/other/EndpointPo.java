/*
 * Holds one endpoint entry read from a JSON object. getEndpointPo copies id, interface, region,
 * region_id and url into the fields through the setters. Any key that is absent or JSON null is
 * skipped, so that field keeps its previous value, which is null on a fresh object.
 */
package com.cloud.openstack.other;

import org.json.JSONObject;

public class EndpointPo {

	private String id = null;

	private String interfaceType = null;

	private String region = null;

	private String region_id = null;

	private String url = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void getEndpointPo(JSONObject endpoint) {
		if (!endpoint.isNull("id")) {
			setId(endpoint.getString("id"));
		}
		// The JSON key is "interface", but it is stored as interfaceType because interface is a
		// reserved word in Java.
		if (!endpoint.isNull("interface")) {
			setInterfaceType(endpoint.getString("interface"));
		}
		if (!endpoint.isNull("region")) {
			setRegion(endpoint.getString("region"));
		}
		if (!endpoint.isNull("region_id")) {
			setRegion_id(endpoint.getString("region_id"));
		}
		if (!endpoint.isNull("url")) {
			setUrl(endpoint.getString("url"));
		}
	}
}
