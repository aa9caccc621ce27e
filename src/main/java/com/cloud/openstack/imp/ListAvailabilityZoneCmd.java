/*
 * Fetches the availability zones from the service selected by cmd "nova" and keeps only their
 * names. excute appends "/os-availability-zone" to the base URL, sends an authenticated GET,
 * parses the JSON body and collects each entry's zoneName in order. getZoneList returns the result
 * afterwards.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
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

public class ListAvailabilityZoneCmd extends BaseCmd {
	
	private static final Logger s_logger = Logger.getLogger("openstack");
	/**
	 * Stays null until excute sees an "availabilityZoneInfo" key, so a missing key and an uncalled
	 * excute both leave callers with null rather than an empty list.
	 */
	List<String> ZoneList = null;
	
    public ListAvailabilityZoneCmd(OpenstackClient client) throws Exception {
        super(client);
        this.cmd = "nova";
    }
	
  public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {	
	  try {
		s_logger.debug("Getting availabilityzone");
		String url = super.gethttpurl();
		url+="/os-availability-zone";
		HttpGet get = new HttpGet(url);		
		get.addHeader("X-Auth-Token", super.token);
		super.excute(get);		
		if(super.response == null){
     	    	s_logger.error("response is null");
     	    	throw new JobFailedException("response is null");
			}
		 HttpEntity httpEntity = super.response.getEntity();
	     // The entity is read as UTF-8 text and parsed whole; a body that is not a JSON object
	     // makes the JSONObject constructor throw.
	     String message = EntityUtils.toString(httpEntity, "utf-8");
	     s_logger.debug("reponse entity:" + message);
	     JSONObject jsonObject = new JSONObject(message);		 
		 if(!jsonObject.isNull("availabilityZoneInfo")){
			 JSONArray availabilityZone = jsonObject.getJSONArray("availabilityZoneInfo");
			 // A fresh list is made on each run, so names from an earlier call are not carried
			 // over.
			 ZoneList = new ArrayList<String>();
			 for(int i=0;i<availabilityZone.length();i++){				
					JSONObject zone = availabilityZone.getJSONObject(i);
					// getString throws if an entry lacks zoneName, which aborts the whole listing
					// rather than skipping that zone.
					String zonename = zone.getString("zoneName");
					ZoneList.add(zonename);
					
				}
			 s_logger.debug("Got availabilityzone");
			}
	} catch (Exception e) {
			throw e;
	} finally{
			// Closes the client even when parsing throws, and nulls it so it is not closed twice.
			if (super.httpClient != null) {
				super.httpClient.close();
				super.httpClient = null;
			}
		}
}

	public List<String> getZoneList() {
		return ZoneList;
	}

	public void setZoneList(List<String> zoneList) {
		ZoneList = zoneList;
	}

	
	

}
