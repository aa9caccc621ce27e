/*
 * Lists the projects returned for one user id by the "keystone" endpoint. The constructor stores
 * the id as the "userid" parameter. excute() sends a GET to the base URL plus
 * "/users/{userid}/projects" and parses the "projects" array into ProjectPO objects held in
 * projectVos.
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
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListProjectsForUserCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	/**
	 * Stays null when the body has no "projects" key or holds JSON null there, so callers must
	 * check it before iterating; an empty array gives an empty list instead.
	 */
	List<ProjectPO> projectVos=null;
	public ListProjectsForUserCmd(OpenstackClient client,String userid) throws Exception {
		super(client);
		cmd ="keystone";
		addParam("userid", userid);
	}

	@Override
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {
		try {
			s_logger.debug("Get projects for user id["+getParaMap().get("userid")+"]");
			String url = super.gethttpurl();
			// For user id "u1" the path becomes the base URL plus "/users/u1/projects".
			url = url+"/users/"+getParaMap().get("userid")+"/projects";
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
					projectVos = new ArrayList<ProjectPO>();
					JSONArray projects = jsonObject.getJSONArray("projects");
					for (int i = 0; i < projects.length(); i++) {
						ProjectPO projectVo = new ProjectPO();
						JSONObject project = projects.getJSONObject(i);
						projectVo.getProjectPo(project);
						// Adds through the getter, which returns the list created just above the
						// loop.
						getProjectVos().add(projectVo);
					}
					s_logger.debug("Got projects for user id["+getParaMap().get("userid")+"]");
				}
			}
			else
			{
				s_logger.error("response is null");
				// Reached only when the inherited call left response null; the catch rethrows it,
				// and the finally block still closes and clears the client.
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
	public List<ProjectPO> getProjectVos() {
		return projectVos;
	}

	public void setProjectVos(List<ProjectPO> projectVos) {
		this.projectVos = projectVos;
	}
}
