/*
 * Models an identity token's contents (auth methods, roles, expiry and issue times, project and
 * user with their domains, service catalog and audit ids) and fills them from a token JSON object
 * via getTokenPo. The constructor starts every list empty and every scalar null. getTokenPo then
 * reads each top-level key only if it is present and non-null, appending to the lists and
 * overwriting scalars. Role and catalog entries are parsed by IdNamePo and CatalogPo, while the
 * project and user objects are flattened into id and name fields plus an IdNamePo for their
 * domain.
 */
package com.cloud.openstack.po;

import com.cloud.openstack.other.CatalogPo;
import com.cloud.openstack.other.IdNamePo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokePO {
	private List<String> methods;//[auth方式列表1.password 2token]
	private List<IdNamePo> roles;//roles权限名字列表
	private String expires_at;//	string	过期时间
	private IdNamePo project_domain;//project.domain项目域名
	private String project_id;//	项目id
	private String project_name;//	项目名字
	private List<CatalogPo> catalog;//	catalog服务状态信息
	private IdNamePo user_domain;//	user.domain用户域名
	private String user_id;//	用户id
	private String user_name;//	用户名字
	private List<String> audit_ids;//auth审计id列表
	private String issued_at;//	token颁发时间
	
	/**
	 * Lists are created here rather than left null because getTokenPo appends through the getters;
	 * replacing a list with a setter changes what later parsing appends to.
	 */
	public TokePO() {
		this.methods = new ArrayList<String>();;//[auth方式列表1.password 2token]
		this.roles= new ArrayList<IdNamePo>();;//roles权限名字列表
		this.expires_at=null;//	string	过期时间
		this.project_domain=null;//project.domain项目域名
		this.project_id=null;//	项目id
		this.project_name=null;//	项目名字
		this.catalog = new ArrayList<CatalogPo>();;//	catalog服务状态信息
		this.user_domain = null;//	user.domain用户域名
		this.user_id = null;//	用户id
		this.user_name = null;//	用户名字
		this.audit_ids = new ArrayList<String>();;//auth审计id列表
		this.issued_at = null;//	token颁发时间
	}
	public List<String> getMethods() {
		return methods;
	}

	public void setMethods(List<String> methods) {
		this.methods = methods;
	}

	public List<IdNamePo> getRoles() {
		return roles;
	}

	public void setRoles(List<IdNamePo> roles) {
		this.roles = roles;
	}

	public String getExpires_at() {
		return expires_at;
	}

	public void setExpires_at(String expires_at) {
		this.expires_at = expires_at;
	}

	public IdNamePo getProject_domain() {
		return project_domain;
	}

	public void setProject_domain(IdNamePo project_domain) {
		this.project_domain = project_domain;
	}

	public String getProject_id() {
		return project_id;
	}

	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public List<CatalogPo> getCatalog() {
		return catalog;
	}

	public void setCatalog(List<CatalogPo> catalog) {
		this.catalog = catalog;
	}

	public IdNamePo getUser_domain() {
		return user_domain;
	}

	public void setUser_domain(IdNamePo user_domain) {
		this.user_domain = user_domain;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public List<String> getAudit_ids() {
		return audit_ids;
	}

	public void setAudit_ids(List<String> audit_ids) {
		this.audit_ids = audit_ids;
	}

	public String getIssued_at() {
		return issued_at;
	}

	public void setIssued_at(String issued_at) {
		this.issued_at = issued_at;
	}
	
    /**
     * Each block first checks isNull, which is true for an absent key or JSON null, then uses opt*
     * to confirm the value's type, so a wrong-typed value such as a string under roles is skipped
     * rather than thrown on. Calling this twice on one instance appends to the lists a second
     * time, while the string fields are overwritten.
     */
    public void getTokenPo(JSONObject tokenobject ) {
    	if(!tokenobject.isNull("methods")){
    		if(tokenobject.optJSONArray("methods")!=null){
    			JSONArray methods=tokenobject.getJSONArray("methods");
    			for (int i = 0; i < methods.length(); i++) {
    				String method=methods.getString(i);
    				this.getMethods().add(method);
    			
    			}
    		}

		}
    	if(!tokenobject.isNull("roles")){
    		if(tokenobject.optJSONArray("roles")!=null){
    			JSONArray roles=tokenobject.getJSONArray("roles");
	    		for (int j = 0; j < roles.length(); j++) {
	    			IdNamePo idNameVo=new IdNamePo();
	    			// getJSONObject throws JSONException if an element of roles is not an object,
	    			// which stops the rest of the parse; each role's own fields are read by
	    			// IdNamePo.getIdNamePo.
	    			JSONObject role=roles.getJSONObject(j);
	    			idNameVo.getIdNamePo(role);
	    			this.getRoles().add(idNameVo);
	    			
	    		}

    		}
    		
    	}
    	
    	// expires_at and issued_at are kept as the raw strings from the JSON, with no date
    	// parsing.
    	if(!tokenobject.isNull("expires_at")){
    		this.setExpires_at(tokenobject.getString("expires_at"));
		}
    	
    	if(!tokenobject.isNull("project")){
    		if(tokenobject.optJSONObject("project")!=null){
        		// Created before the domain check but stored only when project.domain is an
        		// object, so project_domain stays null when the domain is absent or not an object;
        		// project id and name are set independently of it.
        		IdNamePo projectdomainIdName=new IdNamePo();
        		JSONObject project=tokenobject.getJSONObject("project");
        		if(!project.isNull("id")){
            		this.setProject_id(project.getString("id"));
        		}
        		if(!project.isNull("name")){
            		this.setProject_name(project.getString("name"));
        		}
        		
        		if(!project.isNull("domain")){
            		if(project.optJSONObject("domain")!=null){
            			JSONObject project_domain=project.getJSONObject("domain");
            			if(!project_domain.isNull("id")){
            				projectdomainIdName.setId(project_domain.getString("id"));
            			}
            			if(!project_domain.isNull("name")){
            				projectdomainIdName.setName(project_domain.getString("name"));
            			}
            			this.setProject_domain(projectdomainIdName);
            		}
            	}

    		}
    	}

    	
    	if(!tokenobject.isNull("catalog")){
    		if(tokenobject.optJSONArray("catalog")!=null){
    			JSONArray catalog=tokenobject.getJSONArray("catalog");
    			for (int k = 0; k < catalog.length(); k++) {
    				CatalogPo catalogVo=new CatalogPo();
    				// Each catalog entry is parsed by CatalogPo.getCatalogPo; a non-object element
    				// throws and stops parsing, leaving user, audit_ids and issued_at unset.
    				JSONObject catalogObject=catalog.getJSONObject(k);
    				catalogVo.getCatalogPo(catalogObject);
    				this.getCatalog().add(catalogVo);
    			}

    		}
    	}

    	if(!tokenobject.isNull("user")){
    		if(tokenobject.optJSONObject("user")!=null){
        		// Mirrors the project block: user id and name go to flat fields, and the domain
        		// IdNamePo is stored only when user.domain is an object.
        		IdNamePo userdomainIdName=new IdNamePo();
        		JSONObject user=tokenobject.getJSONObject("user");
        		if(!user.isNull("id")){
        			this.setUser_id(user.getString("id"));
        		}
        		if(!user.isNull("name")){
        			this.setUser_name(user.getString("name"));
        		}
        		
        		if(!user.isNull("domain")){
            		if(user.optJSONObject("domain")!=null){
            			JSONObject user_domain=user.getJSONObject("domain");
            			if(!user_domain.isNull("id")){
            				userdomainIdName.setId(user_domain.getString("id"));
            			}
            			if(!user_domain.isNull("name")){
            				userdomainIdName.setName(user_domain.getString("name"));
            			}
            			this.setUser_domain(userdomainIdName);
            		}
            	}

    		}
    	}

	
    	if(!tokenobject.isNull("audit_ids")){
    		if(tokenobject.optJSONArray("audit_ids")!=null){
    			JSONArray audit_ids=tokenobject.getJSONArray("audit_ids");
	    		for (int s = 0; s < audit_ids.length(); s++) {
	    			String audit_id=audit_ids.getString(s);
	    			this.getAudit_ids().add(audit_id);
	    			
	    		}

    		}
    		
    	}
  
    	if(!tokenobject.isNull("issued_at")){
    		this.setIssued_at(tokenobject.getString("issued_at"));
		}


}
}
