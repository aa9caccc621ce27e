/*
 * Reads QoS specifications from the "cinder" endpoint. excute() sends a GET to the base URL plus
 * "/qos-specs" and turns each "qos_specs" element into a QosPO. For each one it records an
 * id-to-name pair in id2name. Both results are created together, and only when that key is present
 * and not JSON null; a null response raises JobFailedException.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.QosPO;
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

public class ListQoSspecsCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	/**
	 * Keyed by id, so specs that share a name but have different ids each keep an entry; a
	 * repeated id keeps the later name.
	 */
	private Map<String, String> id2name=null;
	private List<QosPO> qosS=null;
	
	public ListQoSspecsCmd(OpenstackClient client) throws Exception {
		super(client);
		cmd ="cinder";
	}

	@Override
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {
		
		try {
			s_logger.info("List Qos specs");
			String url = super.gethttpurl();
			url = url+"/qos-specs";
			HttpGet get = new HttpGet(url); 
			get.addHeader("X-Auth-Token", token);
			get.addHeader("Content-Type", "application/json");
			super.excute(get);
			if(response!=null){
				HttpEntity httpEntity = response.getEntity();
				// "utf-8" is used only as the fallback charset, when the response entity declares
				// none of its own.
				String message = EntityUtils.toString (httpEntity,"utf-8");
				s_logger.debug ("reponse entity:"+message);
				JSONObject jsonObject = new JSONObject(message);
				if (!jsonObject.isNull("qos_specs")) {
					qosS = new ArrayList<QosPO>();
					id2name = new HashMap<String,String>();
					JSONArray qosArray = jsonObject.getJSONArray("qos_specs");
					for (int i = 0; i < qosArray.length(); i++) {
						JSONObject qosObject = qosArray.getJSONObject(i);
						QosPO qos =new QosPO();
						qos.getQosPo(qosObject);
						getQosS().add(qos);
						// The id and name come from the QosPO filled by getQosPo, not from the raw
						// JSON, so this map matches the list entries one for one.
						getId2name().put(qos.getId(),qos.getName());
					}
					s_logger.debug("Got Qos specs");
				}
			}
			else
			{
				s_logger.error("response is null");
				throw new JobFailedException("response is null");
			}
		} catch (Exception e) {
			throw e;
		}finally{
			// Closes and clears the inherited client whether parsing succeeded or threw.
			if(httpClient!=null){
				httpClient.close();
				httpClient=null;
			}
		}
	}

	public List<QosPO> getQosS() {
		return qosS;
	}

	public void setQosS(List<QosPO> qosS) {
		this.qosS = qosS;
	}

	public Map<String, String> getId2name() {
		return id2name;
	}

	public void setId2name(Map<String, String> id2name) {
		this.id2name = id2name;
	}
	
}
