/*
 * Holds a network record read from JSON by getNetworksPo. It copies plain keys and provider- or
 * router-prefixed keys, such as provider:network_type and router:external, into the fields, and
 * appends each element of the subnets array as a string. A key that is absent or JSON null leaves
 * its field untouched. In that case the Boolean flags stay null, mtu and segmentation_id stay 0,
 * and subnets stays empty. Unlike the scalar fields, which are overwritten, subnets grows with
 * each call.
 */
package com.cloud.openstack.po;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworksPO {

	private String status = null;

	private List<String> subnets = new ArrayList<String>();

	private String name = null;

	private String physical_network = null;

	/**
	 * The Boolean fields use null to mean the JSON did not supply the flag. getBoolean accepts
	 * JSON true or false and the strings "true" or "false" in any case, and throws a JSONException
	 * for any other value.
	 */
	private Boolean admin_state_up = null;

	private String tenant_id = null;

	/**
	 * An absent mtu leaves this at 0, so 0 serves both as "not given" and as a value read from the
	 * JSON.
	 */
	private int mtu = 0;

	private Boolean router_external = null;

	private Boolean shared = null;

	private Boolean port_security_enabled = null;

	private String network_type = null;

	private String id = null;

	/**
	 * Likewise 0 when provider:segmentation_id is absent or null, so a network without a
	 * segmentation ID reads as 0.
	 */
	private int segmentation_id = 0;

	/**
	 * Keys are read in a fixed order. An exception from getInt or getBoolean ends the method, and
	 * the fields set before it keep their new values.
	 */
	public void getNetworksPo(JSONObject network) {
		if (!network.isNull("admin_state_up")) {
			setAdmin_state_up(network.getBoolean("admin_state_up"));
		}
		if (!network.isNull("id")) {
			setId(network.getString("id"));
		}

		if (!network.isNull("mtu")) {
			setMtu(network.getInt("mtu"));
		}
		if (!network.isNull("name")) {
			setName(network.getString("name"));
		}

		if (!network.isNull("provider:network_type")) {
			setNetwork_type(network.getString("provider:network_type"));
		}

		if (!network.isNull("provider:physical_network")) {
			setPhysical_network(network.getString("provider:physical_network"));
		}
		if (!network.isNull("port_security_enabled")) {
			setPort_security_enabled(network
					.getBoolean("port_security_enabled"));
		}
		if (!network.isNull("router:external")) {
			setRouter_external(network.getBoolean("router:external"));
		}
		// getInt accepts the ID either as a JSON number or as a numeric string such as "100".
		if (!network.isNull("provider:segmentation_id")) {
			setSegmentation_id(network.getInt("provider:segmentation_id"));
		}

		if (!network.isNull("shared")) {
			setShared(network.getBoolean("shared"));

		}
		if (!network.isNull("status")) {
			setStatus(network.getString("status"));
		}
		if (!network.isNull("tenant_id")) {
			setTenant_id(network.getString("tenant_id"));
		}
		if (!network.isNull("subnets")) {
			// A subnets value that is not an array is skipped, because optJSONArray returns null
			// for it. Each element is read with getString and appended, so repeated calls
			// duplicate entries.
			if (network.optJSONArray("subnets") != null) {
				JSONArray subnets = network.getJSONArray("subnets");
				for (int j = 0; j < subnets.length(); j++) {
					String subnet = subnets.getString(j);
					this.getSubnets().add(subnet);
				}
			}
		}
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<String> getSubnets() {
		return subnets;
	}

	public void setSubnets(List<String> subnets) {
		this.subnets = subnets;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhysical_network() {
		return physical_network;
	}

	public void setPhysical_network(String physical_network) {
		this.physical_network = physical_network;
	}

	public Boolean getAdmin_state_up() {
		return admin_state_up;
	}

	public void setAdmin_state_up(Boolean admin_state_up) {
		this.admin_state_up = admin_state_up;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}

	public int getMtu() {
		return mtu;
	}

	public void setMtu(int mtu) {
		this.mtu = mtu;
	}

	public Boolean getRouter_external() {
		return router_external;
	}

	public void setRouter_external(Boolean router_external) {
		this.router_external = router_external;
	}

	public Boolean getShared() {
		return shared;
	}

	public void setShared(Boolean shared) {
		this.shared = shared;
	}

	public Boolean getPort_security_enabled() {
		return port_security_enabled;
	}

	public void setPort_security_enabled(Boolean port_security_enabled) {
		this.port_security_enabled = port_security_enabled;
	}

	public String getNetwork_type() {
		return network_type;
	}

	public void setNetwork_type(String network_type) {
		this.network_type = network_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSegmentation_id() {
		return segmentation_id;
	}

	public void setSegmentation_id(int segmentation_id) {
		this.segmentation_id = segmentation_id;
	}

}
