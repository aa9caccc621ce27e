/*
 * Lists all flavors with their details and builds both a list of FlavorPO objects and an
 * id-to-name map from them. excute sends an authenticated GET to base + "/flavors/detail" and
 * parses the "flavors" array. For each element it fills a FlavorPO, appends it to the list and
 * records its id and name in the map. Callers read the results through getFlavorPoS and getId2name
 * after excute returns.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.FlavorPO;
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

public class ListFlavorCmd extends BaseCmd {

	private static final Logger s_logger = Logger.getLogger("openstack");
	private List<FlavorPO> flavorPoS = null;
	/**
	 * Stays null when the body has no "flavors" key, while flavorPoS is then an empty list, so
	 * callers must check the map separately.
	 */
	private Map<String, String> id2name = null;
  
  public ListFlavorCmd(OpenstackClient client) throws Exception {
        super(client);
        this.cmd = "nova";
    }
  
  public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {	
	try {
		s_logger.debug("Getting flavors");
		String url = super.gethttpurl();
		url+="/flavors/detail";
		HttpGet get = new HttpGet(url);		
		get.addHeader("X-Auth-Token", super.token);
		super.excute(get);
		
		if(super.response == null){
     	    	s_logger.error("response is null");
     	    	throw new JobFailedException("response is null");
			}
		// Created before parsing, so once a response arrives the list is never null, even if the
		// body holds no flavors.
		this.flavorPoS = new ArrayList<FlavorPO>();
		HttpEntity resEntity = super.response.getEntity();
		String message = EntityUtils.toString(resEntity, "utf-8");
		s_logger.debug("reponse entity:" + message);
		JSONObject jsonObject = new JSONObject(message);			 
		if(!jsonObject.isNull("flavors")){			
			// Rebuilt on each run. Its keys come from FlavorPO.getId after filling, so if two
			// flavors share an id, only the later name is kept.
			id2name = new HashMap<String, String>();
			JSONArray flavors = jsonObject.getJSONArray("flavors");
			for(int i=0;i<flavors.length();i++){					
				FlavorPO flavorPo = new FlavorPO();
				JSONObject flavor =  flavors.getJSONObject(i);
				
				flavorPo.getFlavorPo(flavor);				
				
				this.flavorPoS.add(flavorPo);
				// Goes through the getter, which returns the map created just above.
				this.getId2name().put(flavorPo.getId(), flavorPo.getName());
				}
			s_logger.debug("Got flavors");
			
			}			
		 
	} catch (Exception e) {
			throw e;
	}finally{
			// Closes and nulls the client whether or not parsing succeeded.
			if (super.httpClient != null) {
				super.httpClient.close();
				super.httpClient = null;
			}
		}			
	}

public List<FlavorPO> getFlavorPoS() {
	return flavorPoS;
}

public void setFlavorPoS(List<FlavorPO> flavorPoS) {
	this.flavorPoS = flavorPoS;
}

public Map<String, String> getId2name() {
	return id2name;
}

public void setId2name(Map<String, String> id2name) {
	this.id2name = id2name;
}


}
