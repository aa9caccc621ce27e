/*
 * Lists ports from the "neutron" endpoint and indexes them by fixed IP address. excute() issues a
 * GET on the base URL plus "/ports" and turns each element of the "ports" array into a PortsPO. It
 * records each of that port's fixed IPs against the port id in ip2port. A null response raises
 * JobFailedException, and results are read through the getters afterwards.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.other.FixedipPO;
import com.cloud.openstack.po.PortsPO;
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

public class ListPortCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	/**
	 * Replaced by a new empty list on every non-null response, before the body is parsed, so a
	 * second excute() never appends to the first result.
	 */
	private List<PortsPO> portsPOs=null;
	private Map<String, String>  ip2port=null;
	
	public Map<String, String> getIp2port() {
		return ip2port;
	}

	public void setIp2port(Map<String, String> ip2port) {
		this.ip2port = ip2port;
	}

	public List<PortsPO> getPortsPOs() {
		return portsPOs;
	}

	public void setPortsPOs(List<PortsPO> portsPOs) {
		this.portsPOs = portsPOs;
	}

	public ListPortCmd(OpenstackClient client) throws Exception {
		super(client);
		cmd ="neutron";
	}

	@Override
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {
		try {
			String url = super.gethttpurl();
			url = url+"/ports";
			HttpGet get = new HttpGet(url); 
			get.addHeader("Content-Type", "application/json");
			get.addHeader("X-Auth-Token", token);
			super.excute(get);
			if(response!=null){
				portsPOs = new ArrayList<PortsPO>();
				HttpEntity httpEntity = response.getEntity();
				String message = EntityUtils.toString (httpEntity,
						"utf-8");
				s_logger.debug ("reponse entity:"+message);
				JSONObject jsonObject = new JSONObject(message);
				if (!jsonObject.isNull("ports")) {
					// Created only when "ports" is present and not JSON null; otherwise it keeps
					// its earlier value, null on a first call, while portsPOs is empty.
					ip2port = new HashMap<String, String>();
					JSONArray ports = jsonObject.getJSONArray("ports");
					for (int i = 0; i < ports.length(); i++) {
						JSONObject port = ports.getJSONObject(i);
						PortsPO portsPO = new PortsPO();
						portsPO.getPortsPo(port);
						portsPOs.add(portsPO);
						// map every fixed IP of the port to the port id
						List<FixedipPO> fixed_ips = portsPO.getFixed_ips();
						for (int j = 0; j < fixed_ips.size(); j++) {
							// When the same IP appears on two ports, the later port overwrites the
							// earlier one; two fixed IPs on one port give two keys with the same
							// id.
							ip2port.put(fixed_ips.get(j).getIp_address(), portsPO.getId());
						}
					}
				}
			}
			else
			{
				s_logger.error("response is null");
				// Thrown inside the try block, so the catch rethrows it unchanged and the finally
				// block still closes the client.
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

}
