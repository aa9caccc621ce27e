/*
 * Lists the network interfaces attached to one compute server and indexes them by IP address. The
 * constructor stores the server id as the "serverid" parameter and selects the "nova" endpoint.
 * excute() builds the os-interface URL from that id and sends a GET through the inherited
 * excute(HttpGet). It then parses the "interfaceAttachments" array into PortsByVmPO objects and
 * fills ip2port, and callers read both through the getters once excute() returns.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.other.FixedipPO;
import com.cloud.openstack.po.PortsByVmPO;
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

public class ListPortByVmCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	private List<PortsByVmPO> portsByVmPOs=null;
	/**
	 * Maps each fixed IP address to the id of the port that carries it; stays null when the body
	 * has no "interfaceAttachments" or holds JSON null there.
	 */
	private Map<String, String>  ip2port=null;
	
	public List<PortsByVmPO> getPortsByVmPOs() {
		return portsByVmPOs;
	}

	public void setPortsByVmPOs(List<PortsByVmPO> portsByVmPOs) {
		this.portsByVmPOs = portsByVmPOs;
	}

	public Map<String, String> getIp2port() {
		return ip2port;
	}

	public void setIp2port(Map<String, String> ip2port) {
		this.ip2port = ip2port;
	}
	
	public ListPortByVmCmd(OpenstackClient client,String serverid) throws Exception {
		super(client);
		cmd ="nova";
		addParam("serverid", serverid);
	}

	@Override
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {
		try {
			s_logger.debug("Getting ports by server id["+getParaMap().get("serverid")+"]");
			String url = super.gethttpurl();
			// With serverid "abc" the request goes to the base URL plus
			// "/servers/abc/os-interface".
			url = url + "/servers/"+getParaMap().get("serverid")+"/os-interface";
			HttpGet get = new HttpGet(url);
			get.addHeader("Content-Type", "application/json");
			get.addHeader("X-Auth-Token", token);
			super.excute(get);
			// A null response raises nothing here: excute() returns without parsing, and both
			// results keep whatever value they had before.
			if(response!=null){
				portsByVmPOs=new ArrayList<PortsByVmPO>();
				HttpEntity httpEntity = response.getEntity();
				String message = EntityUtils.toString (httpEntity,
						"utf-8");
				s_logger.debug ("reponse entity:"+message);
				JSONObject jsonObject = new JSONObject(message);
				// isNull is true both for a missing key and for JSON null, so in either case
				// ip2port stays unset while portsByVmPOs is already an empty list.
				if (!jsonObject.isNull("interfaceAttachments")) {
					ip2port=new HashMap<String, String>();
					JSONArray ports = jsonObject.getJSONArray("interfaceAttachments");
					for (int i = 0; i < ports.length(); i++) {
						JSONObject port = ports.getJSONObject(i);
						PortsByVmPO portsByVmPO=new PortsByVmPO();
						portsByVmPO.getPortsByVmPo(port);
						portsByVmPOs.add(portsByVmPO);
						// map every fixed IP of the port to the port id
						List<FixedipPO> fixed_ips = portsByVmPO.getFixed_ips();
						for (int j = 0; j < fixed_ips.size(); j++) {
							// A port with two fixed IPs adds two entries that share its port id;
							// if two ports list the same IP, the later port in the array
							// overwrites the earlier entry.
							ip2port.put(fixed_ips.get(j).getIp_address(), portsByVmPO.getPort_id());
						}	
					}
					s_logger.debug("Got ports by server id[" + getParaMap().get("serverid") + "]");
				}
			}
		} catch (Exception e) {
			throw e;
		}finally{
			// Runs even when the request or the JSON parsing throws, so the inherited client is
			// always closed and cleared.
			if(httpClient!=null){
				httpClient.close();
				httpClient=null;
			}
		}
	}
}
