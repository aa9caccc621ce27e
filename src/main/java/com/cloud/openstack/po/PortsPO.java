/*
 * Holds one network port's status, id, name, MAC address and fixed IP list, and getPortsPo fills
 * them from a JSON object. Each scalar is set only when its key is present and non-null, so absent
 * keys keep their null defaults.
 */
package com.cloud.openstack.po;

import com.cloud.openstack.other.FixedipPO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public  class PortsPO {
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMac_address() {
		return mac_address;
	}
	public void setMac_address(String mac_address) {
		this.mac_address = mac_address;
	}
	public List<FixedipPO> getFixed_ips() {
		return fixed_ips;
	}
	public void setFixed_ips(List<FixedipPO> fixed_ips) {
		this.fixed_ips = fixed_ips;
	}
	//端口状态

	private String status=null;
	private String id=null;
	private String name=null;
	private String mac_address=null;
	
 	/**
 	 * Starts empty and is only appended to, so calling getPortsPo twice on one instance adds the
 	 * fixed IP entries twice.
 	 */
 	private List<FixedipPO>  fixed_ips=new ArrayList();

	
	
	
	
	public void getPortsPo(JSONObject port){
		
		
	if(!port.isNull("status")){
		this.status=port.getString("status");
	}

	
	if(!port.isNull("id")){
		this.id=port.getString("id");
	}
	
	if(!port.isNull("name")){
		this.name=port.getString("name");
	}

	if(!port.isNull("mac_address")){
		this.mac_address=port.getString("mac_address");
	}

	if(!port.isNull("fixed_ips")){
		JSONArray fixedips=null;
		
		// A fixed_ips value that is present but not an array, such as a string, ends parsing here;
		// status, id, name and mac_address are already set by then.
		if(port.optJSONArray("fixed_ips")!=null){
			
			fixedips=port.getJSONArray("fixed_ips");
			
		}else{
			return;
		
		}
		
		for (int j = 0; j <fixedips.length() ; j++) {

			FixedipPO fixedipPO=new FixedipPO();
		
			JSONObject object=fixedips.getJSONObject(j);
			
			// ip_address and subnet_id are read with getString, which throws JSONException if
			// either key is missing from an entry.
			fixedipPO.setIp_address(object.getString("ip_address"));
			
			fixedipPO.setSubnet_id(object.getString("subnet_id"));
			
			this.fixed_ips.add(fixedipPO);
			
		}
		
	}
		
		


	
	}


}
