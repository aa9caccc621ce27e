/*
 * Looks up one flavor by id and turns the returned JSON into a FlavorPO. The id is kept in its own
 * field rather than in the parameter map. excute appends the id to the base URL, sends an
 * authenticated GET and fills flavorPo from the "flavor" object, which getflavorPo then returns.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.FlavorPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class ListFlavorByIdCmd extends BaseCmd {
	
	private static final Logger s_logger = Logger.getLogger("openstack");
	private FlavorPO flavorPo = null;
	/**
	 * Set once by the constructor and read by excute, both for the URL and for the log lines.
	 */
	private String flavorid = null;
   
   public ListFlavorByIdCmd(OpenstackClient client,String id) throws Exception {
        super(client);
        this.cmd = "nova";
        this.setFlavorid(id);
    }
   
   public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception{
	   
	   try {		
			s_logger.debug("Getting flavor by id["+this.getFlavorid()+"]");
			String url = super.gethttpurl();
			// For id "42" the request goes to base + "/flavors/42"; the id is appended without
			// encoding.
			url+="/flavors/"+this.getFlavorid();
			HttpGet get = new HttpGet(url);
			get.addHeader("X-Auth-Token", super.token);
			super.excute(get);		
			if(super.response == null){
	     	    	s_logger.error("response is null, return.");
	     	    	throw new JobFailedException("response is null, return.");
				}
			 HttpEntity httpEntity = super.response.getEntity();
		     String message = EntityUtils.toString(httpEntity, "utf-8");
		     s_logger.debug("reponse entity:" + message);
		     JSONObject jsonObject = new JSONObject(message);		 
			 // A body without a "flavor" object, or with it set to null, is reported as
			 // ParamException. This keeps an unknown flavor apart from a missing response, which
			 // raises JobFailedException.
			 if(jsonObject.isNull("flavor")){
				 s_logger.error("flavor was not found");
				 throw new ParamException("flavor was not found");
			 }
			// flavorPo is replaced only after the flavor object is found, so a failed lookup
			// leaves any earlier value in place.
			this.flavorPo = new FlavorPO();
			JSONObject flavor = jsonObject.getJSONObject("flavor");
			// The return value of getFlavorPo is ignored; the object stored is the one created
			// just above.
			this.flavorPo.getFlavorPo(flavor);	
			this.setflavorPo(flavorPo);
			s_logger.debug("Got flavor by id["+this.getFlavorid()+"]");	
		} catch (Exception e) {
				throw e;
		} finally{
				// Closes and drops the client on every path, including after the ParamException
				// thrown above.
				if (super.httpClient != null) {
					super.httpClient.close();
					super.httpClient = null;
				}
			}
   }

	public FlavorPO getflavorPo() {
		return flavorPo;
	}

	public void setflavorPo(FlavorPO flavorPo) {
		this.flavorPo = flavorPo;
	}

	public String getFlavorid() {
		return flavorid;
	}

	public void setFlavorid(String flavorid) {
		this.flavorid = flavorid;
	}
}
