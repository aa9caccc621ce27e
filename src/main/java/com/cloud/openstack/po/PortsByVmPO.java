/*
 * Holds one port attached to a server, filled from JSON by getPortsByVmPo. Four string keys go
 * straight into the fields, and each fixed_ips element becomes a FixedipPO carrying its ip_address
 * and subnet_id. The accessors are declared above the fields they read and write.
 */
package com.cloud.openstack.po;

import com.cloud.openstack.other.FixedipPO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortsByVmPO {

	public String getPort_state() {
		return port_state;
	}

	public void setPort_state(String port_state) {
		this.port_state = port_state;
	}

	public String getPort_id() {
		return port_id;
	}

	public void setPort_id(String port_id) {
		this.port_id = port_id;
	}

	public String getNet_id() {
		return net_id;
	}

	public void setNet_id(String net_id) {
		this.net_id = net_id;
	}

	public String getMac_addr() {
		return mac_addr;
	}

	public void setMac_addr(String mac_addr) {
		this.mac_addr = mac_addr;
	}

	public List<FixedipPO> getFixed_ips() {
		return fixed_ips;
	}

	public void setFixed_ips(List<FixedipPO> fixed_ips) {
		this.fixed_ips = fixed_ips;
	}

	private String port_state = null;

	private String port_id = null;

	private String net_id = null;

	private String mac_addr = null;
	
	private List<FixedipPO> fixed_ips = new ArrayList<FixedipPO>();

	/**
	 * Assigns the fields directly instead of calling the setters, so the setters are bypassed
	 * here. Absent or null top-level keys leave their fields unchanged.
	 */
	public void getPortsByVmPo(JSONObject port) {

		if (!port.isNull("port_state")) {
			port_state = port.getString("port_state");
		}
		if (!port.isNull("port_id")) {
			port_id = port.getString("port_id");
		}
		if (!port.isNull("net_id")) {
			net_id = port.getString("net_id");
		}
		if (!port.isNull("mac_addr")) {
			mac_addr = port.getString("mac_addr");
		}
		
		if(!port.isNull("fixed_ips")){
			// A fixed_ips value that is not an array is skipped, because optJSONArray returns null
			// for it. Entries are appended, so a second call duplicates them.
			if(port.optJSONArray("fixed_ips") != null){
				JSONArray fixedips = port.getJSONArray("fixed_ips");
				for(int j = 0; j< fixedips.length(); j++){
					FixedipPO fixedipPO = new FixedipPO();
					JSONObject object = fixedips.getJSONObject(j);
					// Unlike the top-level keys, ip_address and subnet_id are required. getString
					// throws a JSONException when either is missing, which ends the loop with the
					// earlier entries already added.
					fixedipPO.setIp_address(object.getString("ip_address"));
					fixedipPO.setSubnet_id(object.getString("subnet_id"));
					fixed_ips.add(fixedipPO);
				}
			}
		}
	}
}
