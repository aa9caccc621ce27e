package com.cloud.openstack.po;

import com.cloud.openstack.other.LinkPo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QosPO {
	
	private String consumer=null;
	private String name=null;
	private String id=null;
	
	private Map<String, String> specs=new HashMap();
	
	
	private List<LinkPo> links=new ArrayList();
	
	public void  getQosPo(JSONObject qos) throws Exception{
		
		JSONObject specs=null;
		if(!qos.isNull("consumer")){
	
			setConsumer(qos.getString("consumer"));
		}

		if(!qos.isNull("name")){
	
			setName(qos.getString("name"));
		}

		
		if(!qos.isNull("id")){
	
			setId(qos.getString("id"));
		}

		
		if(!qos.isNull("specs")){
		specs=qos.getJSONObject("specs");
		
		if(specs!=null){
			
			Map<String, String> m=new HashMap<String, String>();
		  	  Iterator keys = specs.keys();
		  	  while (keys.hasNext()){
		    	  String key2 = (String)keys.next();
		    	  if(!specs.isNull(key2)){
		    	  m.put(key2, specs.getString(key2));
		    	  }
		    	  
		      }

		  	  setSpecs(m);
		}
		 
		}
		if(!qos.isNull("links")){
			JSONObject link=null;
			JSONArray links=qos.getJSONArray("links");
			
			for (int i = 0; i < links.length(); i++) {
				
				LinkPo linkpo=new LinkPo();
				
				link=links.getJSONObject(i);
				
				linkpo.getLinkPo(link);
				
				this.getLinks().add(linkpo);
				
			}
  	  
	}
		
		
		
		
}
	
	

	
	/**
	 * @return the consumer
	 */
	public String getConsumer() {
		return consumer;
	}
	/**
	 * @param consumer the consumer to set
	 */
	public void setConsumer(String consumer) {
		this.consumer = consumer;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the specs
	 */
	public Map<String, String> getSpecs() {
		return specs;
	}
	/**
	 * @param specs the specs to set
	 */
	public void setSpecs(Map<String, String> specs) {
		this.specs = specs;
	}
	/**
	 * @return the links
	 */
	public List<LinkPo> getLinks() {
		return links;
	}
	/**
	 * @param links the links to set
	 */
	public void setLinks(List<LinkPo> links) {
		this.links = links;
	}
	

}
