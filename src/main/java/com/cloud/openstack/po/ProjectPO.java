package com.cloud.openstack.po;

import org.json.JSONObject;

/**
 * @ClassName: ProjectPO 
 * @Description: 项目信息
 */
public class ProjectPO {
	
	private Boolean  is_domain=null;//bool
	private String description=null;//	description	string
	private String links_self=null;//	links	string
	private Boolean enabled=null;//	enabled	bool
	private String id=null;//	id	string
	private String parent_id=null;//	parent_id	string
	private String domain_id=null;//	domain_id	string
	private String name=null;//	name	string
	
	
	/**
	 * @return the is_domain
	 */
	public Boolean getIs_domain() {
		return is_domain;
	}
	/**
	 * @param is_domain the is_domain to set
	 */
	public void setIs_domain(Boolean is_domain) {
		this.is_domain = is_domain;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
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
	 * @return the parent_id
	 */
	public String getParent_id() {
		return parent_id;
	}
	/**
	 * @param parent_id the parent_id to set
	 */
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	/**
	 * @return the domain_id
	 */
	public String getDomain_id() {
		return domain_id;
	}
	/**
	 * @param domain_id the domain_id to set
	 */
	public void setDomain_id(String domain_id) {
		this.domain_id = domain_id;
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
	
	
	
	public void getProjectPo(JSONObject project){
		
		
		if(!project.isNull("is_domain")){
			setIs_domain(project.getBoolean("is_domain"));
		}
		
		if(!project.isNull("description")){
			setDescription(project.getString("description"));
		}

		if(!project.isNull("enabled")){
			setEnabled(project.getBoolean("enabled"));
		}
		

		if(!project.isNull("parent_id")){
			setParent_id(project.getString("parent_id"));
		}
		

		if(!project.isNull("domain_id")){
			setDomain_id(project.getString("domain_id"));
		}
		if(!project.isNull("name")){
			setName(project.getString("name"));
		}
		
		if(!project.isNull("id")){
			setId(project.getString("id"));
		}

		if(!project.isNull("links")){
			JSONObject link=null;
			
			if(project.optJSONObject("links")!=null){
				
				link=project.getJSONObject("links");
				
				if(!link.isNull("self")){
					
					setLinks_self(link.getString("self"));
				}
				
				
			}else{
				return;
			
			}

			
		}
		
	}
	

}
