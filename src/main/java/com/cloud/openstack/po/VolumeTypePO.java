package com.cloud.openstack.po;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: VolumeTypePO 
 * @Description: 块存储类型返回数据
 */
public class VolumeTypePO {
	
	private String name =null;//	name	string	块存储类型名字  
	private Boolean os_volume_type_access_is_public =true;//	os-volume-type-access:is_public	bool	全局块存储访问权限[true false]  
	private Boolean is_public =true;//	is_public	bool	是否全局块存储[true false]  
	private String id =null;//	id	string	块存储id  
	private String description =null;//	description	string	描述信息  
	private Map<String,String> extra_specs=new HashMap();//	extra_specs	json	额外的参数信息  
	
	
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
	 * @return the os_volume_type_access_is_public
	 */
	public Boolean getOs_volume_type_access_is_public() {
		return os_volume_type_access_is_public;
	}
	/**
	 * @param os_volume_type_access_is_public the os_volume_type_access_is_public to set
	 */
	public void setOs_volume_type_access_is_public(
			Boolean os_volume_type_access_is_public) {
		this.os_volume_type_access_is_public = os_volume_type_access_is_public;
	}
	/**
	 * @return the is_public
	 */
	public Boolean getIs_public() {
		return is_public;
	}
	/**
	 * @param is_public the is_public to set
	 */
	public void setIs_public(Boolean is_public) {
		this.is_public = is_public;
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
	 * @return the extra_specs
	 */
	public Map<String, String> getExtra_specs() {
		return extra_specs;
	}
	/**
	 * @param extra_specs the extra_specs to set
	 */
	public void setExtra_specs(Map<String, String> extra_specs) {
		this.extra_specs = extra_specs;
	}
	
	
	public void getVolumeTypePo(JSONObject volumeType) throws Exception{

		
		if(!volumeType.isNull("name")){
			this.setName( volumeType.getString("name"));
		}
		
		if(!volumeType.isNull("os-volume-type-access:is_public")){
			this.setOs_volume_type_access_is_public( volumeType.getBoolean("os-volume-type-access:is_public"));
		}
		if(!volumeType.isNull("is_public")){
			this.setIs_public( volumeType.getBoolean("is_public"));
		}

		if(!volumeType.isNull("id")){
			this.setId( volumeType.getString("id"));
		}
		
		if(!volumeType.isNull("description")){
			this.setDescription( volumeType.getString("description"));
		}

		if(!volumeType.isNull("extra_specs")){
			JSONObject extra_specs=volumeType.getJSONObject("extra_specs");
			if(extra_specs==null){
				return;
				
			}
		    Iterator keys = extra_specs.keys();
	    	  while (keys.hasNext()){
	    	      String key2 = (String)keys.next();
	    	     if(!extra_specs.isNull(key2)){
	    	     this.getExtra_specs().put(key2, extra_specs.getString(key2));
	    	     }
			     
			
	    	      
		      }
			
			
			
			
			
		}

		
		
		
	}
	

}
