package com.cloud.openstack.po;

import com.cloud.hypervisor.cloudstack.mo.UserVO;

import org.json.JSONObject;

public class UserPO extends UserVO{
	
     private String links_self=null;//	链接	links	string
     private Boolean enabled=null;//	是否激活	enabled	bool
     private String default_project_id=null;//	默认项目id	default_project_id	string
     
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
	 * @return the enabled
	 */
	public Boolean getEnabled() {
		return enabled;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * @return the default_project_id
	 */
	public String getDefault_project_id() {
		return default_project_id;
	}
	/**
	 * @param default_project_id the default_project_id to set
	 */
	public void setDefault_project_id(String default_project_id) {
		this.default_project_id = default_project_id;
	}
	
	
	
	public void getUserPo(JSONObject user){

		if(!user.isNull("name")){
			this.setUsername( user.getString("name"));
		}
		if(!user.isNull("domain_id")){
			this.setDomainid( user.getString("domain_id"));
		}
		if(!user.isNull("enabled")){
			this.setEnabled( user.getBoolean("enabled"));
		}
		if(!user.isNull("email")){
			this.setEmail( user.getString("email"));
		}

		if(!user.isNull("id")){
			this.setId( user.getString("id"));
		}
		
		if(!user.isNull("links")){
			if(user.optJSONObject("links")!=null){
				JSONObject links=user.getJSONObject("links");
				if(!links.isNull("self")){
					this.setLinks_self(links.getString("self"));
				}
				
			}

			
		}

		if(!user.isNull("default_project_id")){
			this.setDefault_project_id( user.getString("default_project_id"));
		}
	}
	
	   public UserPO() {
		    this.setUsername(null);//	用户名	name	string 
	        this.links_self=null;//	链接	links	string
	        this.setDomainid(null);//	域id	domain_id	string
	        this.enabled=null;//	是否激活	enabled	bool
	        this.setEmail(null);//	邮箱	email	string
	        this.setId(null);//	用户id	id	string
	        this.default_project_id=null;//	用户默认项目id	default_project_id	string
			   
	   			}
	   
	
	
	

	}
