/*
 * Builds a catalog entry from JSON. getCatalogPo turns each element of the endpoints array into an
 * EndpointPo and appends it to the list, then copies id, name and type. Absent or null keys leave
 * their fields as they were.
 */
package com.cloud.openstack.other;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogPo {

	private String type = null;
	
	private String id = null;

	private String name = null;
	
	private List<EndpointPo> endpoints = new ArrayList<EndpointPo>(); 
	
	

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
	

	public List<EndpointPo> getEndpoints() {
		return endpoints;
	}

	public void setEndpoints(List<EndpointPo> endpoints) {
		this.endpoints = endpoints;
	}

	/**
	 * Endpoints are appended rather than replaced, so calling this twice on one instance doubles
	 * the list. The array is read first, so an element that is not an object throws before id,
	 * name and type are set.
	 */
	public void getCatalogPo(JSONObject catalog){
		
		if(!catalog.isNull("endpoints")){
			// optJSONArray returns null when the value is not an array, so a string or object
			// under endpoints is skipped without throwing.
			if(catalog.optJSONArray("endpoints") != null){
				JSONArray jsonArray = catalog.getJSONArray("endpoints");
				for (int i = 0; i < jsonArray.length(); i++) {
					EndpointPo endpointVo = new EndpointPo();
					JSONObject object = jsonArray.getJSONObject(i);
					endpointVo.getEndpointPo(object);
					this.getEndpoints().add(endpointVo);
				}
			}
		}
		
		if(!catalog.isNull("id")){
			setId(catalog.getString("id"));
		}
		if(!catalog.isNull("name")){
			setName(catalog.getString("name"));
		}
		if(!catalog.isNull("type")){
			setType(catalog.getString("type"));
		}
	}
	
	

	
	
}
