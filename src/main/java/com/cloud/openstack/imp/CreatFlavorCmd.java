/*
 * Creates a Nova flavor from five sizes and wraps the returned flavor in a FlavorPO. The
 * constructor stores the sizes as string params and derives the flavor name from them. excute
 * parses them back into numbers for the JSON body, POSTs it to the flavors collection and reads
 * the created flavor from the response. Callers get the result from getFlavor, which is null until
 * excute succeeds.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CreatFlavorCmd extends BaseCmd{
	private static final Logger s_logger = Logger.getLogger("openstack");
	private FlavorPO flavor = null;
	
	public CreatFlavorCmd(OpenstackClient client,int vcpu,int ram,int disk,int swap,int Ephemeral) throws Exception{
		super(client);
		
		cmd = "nova";
		
		// The name joins the five values with underscores in the order vcpu, ram, disk, swap,
		// ephemeral, so 2, 2048, 20, 0, 0 gives "2_2048_20_0_0"; equal sizes always give equal
		// names.
		this.addParam("name",String.valueOf(vcpu)+"_"+
				String.valueOf(ram)+"_"+String.valueOf(disk)+"_"+String.valueOf(swap)+"_"+String.valueOf(Ephemeral));
		this.addParam("vcpus", vcpu);
		this.addParam("ram", ram);
		this.addParam("disk", disk);
		this.addParam("swap", swap);
		this.addParam("ephemeral", Ephemeral);
		
	}

	public void  excute() throws AuthErrorException,IOException,ParamException,JobFailedException, InSufficientException,Exception{	
		try{
			s_logger.info("Creating flavor name["+this.getParaMap().get("name")+"] vcpus["+this.getParaMap().get("vcpus")+
					"] ram["+this.getParaMap().get("ram")+"] disk["+this.getParaMap().get("disk")+"] swap["+this.getParaMap().get("swap")+
					"] ephemeral["+this.getParaMap().get("ephemeral")+"]");
			String url = super.gethttpurl();
			url += "/flavors";
			
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("X-Auth-Token", token);
			
			// Numbers go in unquoted as JSON numbers, and ephemeral is sent under the
			// OS-FLV-EXT-DATA:ephemeral key. Integer.parseInt gets back the digits written by
			// String.valueOf in the constructor unless the param map was replaced.
			String requst="{" +
					"\"flavor\":{" +
					"\"name\":\""+this.getParaMap().get("name")+"\"," +
					"\"ram\":"+Integer.parseInt(this.getParaMap().get("ram"))+"," +
					"\"vcpus\":"+Integer.parseInt(this.getParaMap().get("vcpus"))+", "+
					"\"swap\":"+Integer.parseInt(this.getParaMap().get("swap"))+"," +
					"\"disk\":"+Integer.parseInt(this.getParaMap().get("disk"))+"," +						
					"\"OS-FLV-EXT-DATA:ephemeral\":"+Integer.parseInt(this.getParaMap().get("ephemeral"))+
					"}" +
					"}";
			
			StringEntity reqEntity = new StringEntity(requst, "utf-8");
			httpPost.setEntity(reqEntity);
			
			super.excute(httpPost);
			
		      if(this.response == null){
		    	  s_logger.error("has no response, return.");
				  throw new JobFailedException("has no response, return.");					  
		      }
		      
	    	  HttpEntity httpEntity = response.getEntity();
	    	  String message = EntityUtils.toString(httpEntity, "utf-8");
	    	  s_logger.debug("reponse entity:"+message);
	    	  
	    	  JSONObject jsonObject = new JSONObject(message);
	    	  
	    	  // A missing or null "flavor" key in a successful response is reported as
	    	  // ParamException.
	    	  if(jsonObject.isNull("flavor")){
				  s_logger.error("creat flavor failed, return.");
				  throw new ParamException("creat flavor failed, return.");					 
			  }
	    	  
	    	  flavor = new FlavorPO();
	    	  
	    	  JSONObject flavorObject = jsonObject.getJSONObject("flavor");
	    	  // The parsed flavor object is passed to FlavorPO, and the name and id it reports are
	    	  // then logged.
	    	  flavor.getFlavorPo(flavorObject);
	    	  s_logger.info("Created flavor name["+flavor.getName()+"] id["+flavor.getId()+"]");
		}catch(Exception e){
			throw e;			
		}finally{
			 if(httpClient != null){
				 httpClient.close();
				 httpClient = null;
			 }
		}
	}

	public FlavorPO getFlavor() {
		return flavor;
	}

	public void setFlavor(FlavorPO flavor) {
		this.flavor = flavor;
	}	
}
