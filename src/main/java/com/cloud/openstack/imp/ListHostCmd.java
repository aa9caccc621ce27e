/*
 * Lists the compute hosts and converts each JSON entry to a HostPO. excute sends an authenticated
 * GET to base + "/os-hosts" and reads the body as UTF-8 JSON. When a "hosts" array is present, it
 * appends one HostPO per element in the order returned. getHostPos exposes the list, and
 * setHostVos replaces it.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.HostPO;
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

public class ListHostCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	/**
	 * Null before excute runs; after a response arrives it is at least an empty list, even when
	 * "hosts" is absent or null.
	 */
	private List<HostPO> hostPos = null;
	
	public ListHostCmd(OpenstackClient client) throws Exception {
		super(client);
		this.cmd = "nova";
	}
	
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {
		try {
			s_logger.debug("getting hosts");
			String url = super.gethttpurl();
			url+="/os-hosts";
			HttpGet get = new HttpGet(url);
			get.addHeader("X-Auth-Token", super.token);
			
			super.excute(get);
			
			if(super.response == null) {
				s_logger.error("has no response, and return.");
				// Thrown before hostPos is reset, so a run that gets no response keeps the list
				// from any earlier run.
				throw new JobFailedException("has no response, and return.");
			}
			this.hostPos = new ArrayList<HostPO>();
			HttpEntity httpEntity = super.response.getEntity();
			String message = EntityUtils.toString(httpEntity,"utf-8");
			s_logger.debug("reponse entity:" + message);
			JSONObject jsonObject = new JSONObject(message);
			if(!jsonObject.isNull("hosts")) {
				JSONArray hosts = jsonObject.getJSONArray("hosts");
				for(int i = 0; i< hosts.length();i++) {
					HostPO hostPo = new HostPO();
					JSONObject host = hosts.getJSONObject(i);
					// Each element gets its own HostPO; the return value of the call is not used.
					hostPo.getHostPo(host);
					hostPos.add(hostPo);
				}
				s_logger.debug("got hosts");
			}
			
		}catch(Exception e){
			throw e;
		}finally {
			// Closes and nulls the client on every path, so the instance is not closed twice.
			if(super.httpClient != null){
				super.httpClient.close();
				super.httpClient = null;
			}
		}
	}

	public List<HostPO> getHostPos() {
		return hostPos;
	}

	public void setHostVos(List<HostPO> hostPos) {
		this.hostPos = hostPos;
	}
	
}
