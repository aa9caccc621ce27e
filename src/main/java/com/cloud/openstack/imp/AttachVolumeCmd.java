/*
 * Attaches a volume to a Nova server by POSTing a volumeAttachment body that names the volume id,
 * then copies the attachment fields Nova returns into a string map. The constructor stores both
 * ids as params and excute builds the URL and body from them. Callers read the result through
 * getResMap after excute has returned.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class AttachVolumeCmd extends BaseCmd{

	private static final Logger s_logger = Logger.getLogger("openstack");
	
	/**
	 * Stays null until an attach succeeds; after that it holds one entry per key of the returned
	 * volumeAttachment object.
	 */
	Map<String,String> resMap = null;
	
	public AttachVolumeCmd(OpenstackClient client,String serverid, String volumeid) throws Exception{
		super(client);
		cmd = "nova";
		this.addParam("serverid", serverid);
		this.addParam("volumeid", volumeid);
	}
	
	public void  excute() throws AuthErrorException,IOException,ParamException,JobFailedException, InSufficientException,Exception{	
		try{
			s_logger.info("Attach volume id["+this.getParaMap().get("volumeid")+"] to serverid["+this.getParaMap().get("serverid")+"]");
	
			String url = super.gethttpurl();
			url += "/servers/" + this.getParaMap().get("serverid") +"/os-volume_attachments";
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("X-Auth-Token", token);
			
			String request ="{\"volumeAttachment\":{\"volumeId\":\""+this.getParaMap().get("volumeid")+"\"}}";
			StringEntity reqEntity = new StringEntity(request, "utf-8");
			httpPost.setEntity(reqEntity);
			// When this returns, the status was 200, 201, 202 or 204, and the unread response is
			// left in this.response for the parsing below.
			super.excute(httpPost);

		      if(this.response != null){
		    	  HttpEntity httpEntity = this.response.getEntity();	  
		    	  String message = EntityUtils.toString(httpEntity, "utf-8");
		    	  s_logger.debug("reponse entity:"+message);
		    	  
		    	  JSONObject jsonObject = new JSONObject(message);
		    	  
		    	  // isNull is true both when the key is absent and when it holds JSON null, so
		    	  // either case ends in ParamException.
		    	  if(!jsonObject.isNull("volumeAttachment")){
		    		  

		    		  resMap = new HashMap<String,String>();
		    		  JSONObject volumeAttachment = jsonObject.getJSONObject("volumeAttachment");
		    		  Iterator<String> params = volumeAttachment.keys();
		    		  
		    		  while(params.hasNext()){
		    			  String key = params.next();

		    			  resMap.put(key, volumeAttachment.getString(key));
		    		  }
		    		  this.setResMap(resMap);			  
		    		  s_logger.info("Attach volume id["+this.getParaMap().get("volumeid")+"] to serverid["+this.getParaMap().get("serverid")+"] ok");	
		    	  }else{
		    		  s_logger.error("attach volume failed");
					  throw new ParamException("attach volume failed");					 
		    	  }
		      }else{
		    	  s_logger.error("response is null, return.");
				  throw new JobFailedException("response is null, return.");					  
		      }
		}catch(Exception e){
			throw e;			
		}finally{
			 // The client is closed and cleared on every exit, success or failure, so a second
			 // excute on the same object creates a fresh client through BaseCmd's lazy setup.
			 if(httpClient != null){
				 httpClient.close();
				 httpClient = null;
			 }
		}
	}

	public Map<String, String> getResMap() {
		return resMap;
	}

	public void setResMap(Map<String, String> resMap) {
		this.resMap = resMap;
	}
}
