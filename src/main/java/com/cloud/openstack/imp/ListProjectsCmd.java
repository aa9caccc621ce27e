/*
 * Fetches the project list from the "keystone" endpoint and exposes it three ways: the pagination
 * links, the parsed ProjectPO list and a name-to-id map. excute() sends a GET to the base URL plus
 * "/projects". Only when the body has a non-null "projects" entry does it rebuild all three fields
 * together. A null response raises JobFailedException, and the finally block closes the inherited
 * client in every case.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.ProjectPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListProjectsCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	/**
	 * After a successful parse this holds exactly the keys self, previous and next, each mapped to
	 * the link text or to null when the server sent none or JSON null.
	 */
	Map<String,String> links=null;
	List<ProjectPO> projectVos=null;
	Map<String,String> name2id=null;
	public ListProjectsCmd(OpenstackClient client) throws Exception {
		super(client);
		cmd ="keystone";
	}

	@Override
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {
		try {
			s_logger.debug("Get projects");
			String url = super.gethttpurl();
			url = url+"/projects";
			HttpGet get = new HttpGet(url); 
			get.addHeader("X-Auth-Token", token);
			super.excute(get);
			if(response!=null){
				HttpEntity httpEntity = response.getEntity();
				String message = EntityUtils.toString (httpEntity,
						"utf-8");
				s_logger.debug ("reponse entity:"+message);
				JSONObject jsonObject = new JSONObject(message);
				if (!jsonObject.isNull("projects")) {
					links=new HashMap<String, String>();
					// getJSONObject throws JSONException if "links" is missing or is not an
					// object, so a body with projects but no links fails here before any project
					// is read.
					JSONObject link=jsonObject.getJSONObject("links");
					if (!link.isNull("self")) {
						links.put("self", link.getString("self"));
					}
					else
						links.put("self", null);
					if (!link.isNull("previous")) {
						links.put("previous", link.getString("previous"));
					}
					else
						links.put("previous", null);
					if (!link.isNull("next")) {
						links.put("next", link.getString("next"));
					}
					else
						links.put("next", null);
					// The map and the list are new objects on each parse rather than being
					// cleared, so a caller still holding the old ones keeps the previous result.
					name2id = new HashMap<String, String>();
					projectVos = new ArrayList<ProjectPO>();
					JSONArray projects = jsonObject.getJSONArray("projects");
					for (int i = 0; i < projects.length(); i++) {
						ProjectPO projectVo = new ProjectPO();
						JSONObject project = projects.getJSONObject(i);
						projectVo.getProjectPo(project);
						getProjectVos().add(projectVo);
						// Keys are project names, so two projects with the same name leave only
						// the id of the later one in the array; the list still holds both.
						getName2id().put(projectVo.getName(), projectVo.getId());
					}
					s_logger.debug("Got projects");
				}
			}
			else
			{
				s_logger.error("response is null");
				// The catch below rethrows this unchanged, and the finally block still closes the
				// client.
				throw new JobFailedException("response is null");
			}
		} catch (Exception e) {
			throw e;
		}finally{
			if(httpClient!=null){
				httpClient.close();
				httpClient=null;
			}
		}
	}
	public Map<String, String> getLinks() {
		return links;
	}

	public void setLinks(Map<String, String> links) {
		this.links = links;
	}

	public List<ProjectPO> getProjectVos() {
		return projectVos;
	}

	public void setProjectVos(List<ProjectPO> projectVos) {
		this.projectVos = projectVos;
	}

	public Map<String, String> getName2id() {
		return name2id;
	}

	public void setName2id(Map<String, String> name2id) {
		this.name2id = name2id;
	}

}
