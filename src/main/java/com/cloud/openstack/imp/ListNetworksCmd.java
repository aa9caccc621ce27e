/*
 * Lists networks from the service selected by cmd "neutron", building NetworksPO objects and a
 * name-to-id map. excute sends an authenticated GET to base + "/networks" and parses the
 * "networks" array. For each element it fills a NetworksPO, appends it to the list and maps its
 * name to its id. Results are read through getNetworksPos and getName2id after excute returns.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.NetworksPO;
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

public class ListNetworksCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	private List<NetworksPO> networksPos = null;
	/**
	 * Package-private, unlike networksPos, and null until a body containing "networks" is parsed.
	 */
	Map<String, String> name2id = null;  

	public ListNetworksCmd(OpenstackClient client) throws Exception {
		super(client);
		this.cmd = "neutron";
	}

	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {
		try {
			s_logger.debug("Getting networks");
			String url = super.gethttpurl();
			url+="/networks";
			HttpGet get = new HttpGet(url);
			get.addHeader("X-Auth-Token", super.token);

			super.excute(get);

			if(super.response == null) {
				s_logger.error("response is null");
				throw new JobFailedException("response is null");
			}
			// Created only after a response arrives, so a response without "networks" gives an
			// empty list but a null map.
			this.networksPos = new ArrayList<NetworksPO>();
			HttpEntity httpEntity = super.response.getEntity();
			String message = EntityUtils.toString(httpEntity, "utf-8");
			s_logger.debug( "reponse entity:" + message );
			JSONObject jsonObject = new JSONObject( message );
			if(!jsonObject.isNull("networks")) {
				name2id = new HashMap<String, String>();
				JSONArray networks = jsonObject.getJSONArray("networks");
				for(int i=0;i<networks.length();i++){
					JSONObject network = networks.getJSONObject(i);
					NetworksPO networksVo = new NetworksPO();
					networksVo.getNetworksPo(network);
					this.networksPos.add(networksVo);
					// Unlike the image listing, name and id are read with getString and no null
					// check. A network lacking either throws and aborts the listing partway, with
					// the earlier entries already added. When names repeat, the id of the later
					// network is kept.
					this.getName2id().put(network.getString("name"), network.getString("id"));
				}
			s_logger.debug("Got networks");
			}

		}catch(Exception e) {
			throw e;
		} finally{
			// Closes and nulls the client even when a getString call above throws.
			if(super.httpClient != null){
				super.httpClient.close();
				super.httpClient = null;
			}
		}
	}

	public List<NetworksPO> getNetworksPos() {
		return networksPos;
	}

	public void setNetworksPos(List<NetworksPO> networksPos) {
		this.networksPos = networksPos;
	}

	public Map<String, String> getName2id() {
		return name2id;
	}

	public void setName2id(Map<String, String> name2id) {
		this.name2id = name2id;
	}

	
}
