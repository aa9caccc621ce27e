package com.cloud.openstack.po;

import org.json.JSONObject;

/**
 * @ClassName: RolePO 
 * @Description: 角色信息
 */
public class RolePO {
	
	
	private String id=null;//id 角色id  string
	private String links_self=null;//	角色链接	links	string
	private String name=null;//	角色名字	name	string
	
	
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
	 * @return the links_self
	 */
	public String getLinks_self() {
		return links_self;
	}
	/**
	 * @param links_self the links_self to set
	 */
	public void setLinks_self(String links_self) {
		this.links_self = links_self;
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
	
	
	
	public void getRolePo(JSONObject role){

		if(!role.isNull("id")){
			setId(role.getString("id"));
		}
		if(!role.isNull("name")){
			setName(role.getString("name"));
		}
		
		if(!role.isNull("links")){
			JSONObject links=null;
			if(role.optJSONObject("links")!=null){
				links=role.getJSONObject("links");
				if(!links.isNull("self")){
					setLinks_self(links.getString("self"));
				}
				
			}else{
				return;
			}

			
		}
		
	}
	

}
