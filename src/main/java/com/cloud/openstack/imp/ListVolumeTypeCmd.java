/*
 * Lists block-storage volume types, producing VolumeTypePO objects and an id-to-name map. The
 * constructor selects the service name. excute sends a GET to "/types" carrying the auth token and
 * a JSON content type through the inherited excute(HttpGet), then walks the "volume_types" array,
 * filling the list and the map in one pass. The client is closed afterwards whatever happens.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.VolumeTypePO;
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

public class ListVolumeTypeCmd extends BaseCmd {

	private final static Logger s_logger = Logger.getLogger("openstack");
	
	/**
	 * Null until a reply containing "volume_types" is parsed, since it is created only after that
	 * check.
	 */
	private List<VolumeTypePO> volumeTypes = null;
	/**
	 * Maps type id to type name. A repeated id keeps the name of its last occurrence in the array.
	 */
	private Map<String, String> id2name = null;

	public ListVolumeTypeCmd(OpenstackClient client) throws Exception {
		super(client);
		this.cmd = "cinder";
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try {
			// Logged at info level, unlike the debug start messages of the other list commands.
			s_logger.info("List Volume Type");
			
			String url=super.gethttpurl();
			url+="/types";
			
			HttpGet get=new HttpGet(url);
			get.addHeader("X-Auth-Token", token);
			// The GET has no body, so this header only declares the expected format and changes
			// nothing in what is sent.
			get.addHeader("Content-Type", "application/json");
			
			super.excute(get);
			
			if (response == null) {
				s_logger.error("has no response, and return.");
				throw new JobFailedException("has no response, and return.");
			}
			HttpEntity httpEntity = response.getEntity();
			String message = EntityUtils.toString(httpEntity, "utf-8");
			s_logger.debug("reponse entity:" + message);
			
			JSONObject jsonObject=new JSONObject(message);
			
			// A missing or JSON-null "volume_types" returns normally and leaves both fields as
			// they were.
			if (jsonObject.isNull("volume_types")) {
				return;
			}
			
			volumeTypes = new ArrayList<VolumeTypePO>();
			id2name = new HashMap<String, String>();
			JSONArray typeS = jsonObject.getJSONArray("volume_types");
			for (int i = 0; i < typeS.length(); i++) {
				JSONObject object = typeS.getJSONObject(i);
				VolumeTypePO typePO = new VolumeTypePO();
				typePO.getVolumeTypePo(object);
				this.getVolumeTypes().add(typePO);
				// Uses the parsed PO's id and name, so list and map receive one entry per array
				// element in the same order.
				this.getId2name().put(typePO.getId(), typePO.getName());
			}
			s_logger.debug("Got volume type");
		} catch (Exception e) {
			throw e;
		}finally {
			// Runs even when parsing threw, so the client is not left open after an exception.
			if(httpClient!=null){
				httpClient.close();
				httpClient=null;
			}
		}
	}

	public List<VolumeTypePO> getVolumeTypes() {
		return volumeTypes;
	}

	public void setVolumeTypes(List<VolumeTypePO> volumeTypes) {
		this.volumeTypes = volumeTypes;
	}

	public Map<String, String> getId2name() {
		return id2name;
	}

	public void setId2name(Map<String, String> id2name) {
		this.id2name = id2name;
	}

}
