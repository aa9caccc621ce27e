/*
 * Lists networking subnets and builds a SubnetPO list and a name-to-id map from the reply. The
 * constructor selects the service name. excute requests the plain "/subnets" path with the auth
 * token through the inherited excute(HttpGet), then walks the "subnets" array once, filling both
 * collections. The HTTP client is closed whatever the outcome.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.SubnetPO;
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

public class ListSubnetCmd extends BaseCmd {

	private final static Logger s_logger = Logger.getLogger("openstack");
	
	private List<SubnetPO> subnets=null;
	
	/**
	 * Package-private, unlike subnets. It stays null until a reply with "subnets" is parsed, and
	 * subnets sharing a name keep only the last id.
	 */
	Map<String, String> name2id=null;

	

	public ListSubnetCmd(OpenstackClient client) throws Exception {
		super(client);
		cmd="neutron";
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try {
			s_logger.debug("Getting subnets");

			String url=super.gethttpurl();
			// The path has no "/detail" suffix, unlike the server and volume list commands.
			url+="/subnets";
			HttpGet get=new HttpGet(url);
			get.addHeader("X-Auth-Token", token);
			super.excute(get);
			if (response == null) {
				s_logger.error("response is null");
				throw new JobFailedException("response is null");
			}
			
			// Set to an empty list before parsing, so a reply without "subnets" still leaves a
			// non-null list.
			this.subnets = new ArrayList<SubnetPO>();
			HttpEntity httpEntity=response.getEntity();
			String message=EntityUtils.toString(httpEntity, "utf-8");
			s_logger.debug("reponse entity:"+message);
			JSONObject jsonObject=new JSONObject(message);
			if (jsonObject.isNull("subnets")) {
				return;
			}
			
			name2id=new HashMap<String, String>();
			JSONArray subnet=jsonObject.getJSONArray("subnets");
			for (int i = 0; i < subnet.length(); i++) {
				JSONObject object=subnet.getJSONObject(i);
				SubnetPO subnetPO=new SubnetPO();
				subnetPO.getSubnetPo(object);
				this.subnets.add(subnetPO);
				// Key and id are read from the raw JSON with getString, which throws JSONException
				// if either is missing or null and stops the loop midway.
				this.getName2id().put(object.getString("name"), object.getString("id"));
			}
			s_logger.debug("Got subnets");
		} catch (Exception e) {
			throw e;
		}finally {
			// Runs after a rethrown exception too, so the client is never left open.
			if(httpClient!=null){
				httpClient.close();
				httpClient=null;
			}
		}
	}

	public List<SubnetPO> getSubnets() {
		return subnets;
	}

	public void setSubnets(List<SubnetPO> subnets) {
		this.subnets = subnets;
	}

	public Map<String, String> getName2id() {
		return name2id;
	}

	public void setName2id(Map<String, String> name2id) {
		this.name2id = name2id;
	}


}
