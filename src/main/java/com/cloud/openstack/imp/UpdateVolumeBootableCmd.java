/*
 * Sets the bootable flag of one volume with a POST to base URL + /volumes/{volumeid}/action. The
 * constructor records the volume id and the flag. excute builds the JSON body, adds the token and
 * content type, and sends it through the inherited excute. The HTTP client is closed and cleared
 * in every outcome.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class UpdateVolumeBootableCmd extends BaseCmd
{
	private final static Logger s_logger = Logger.getLogger("openstack");
	
	public UpdateVolumeBootableCmd(OpenstackClient client, String volumeid, String bootable_flag) throws Exception
	{
		super(client);
		this.cmd="cinder";
		this.addParam("volumeid", volumeid);
		this.addParam("bootable_flag", bootable_flag);
		
	}
	
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception
	{

		
		try
		{
			s_logger.info("Update the volume ["+(String)this.getParaMap().get("volumeid")+"] "+
					"to new bootable ["+(String)this.getParaMap().get("bootable_flag")+"]");
			
			String url = super.gethttpurl();
			url = url+"/volumes/"+(String)this.getParaMap().get("volumeid")+"/action";
			
			HttpPost post = new HttpPost(url);
			
			post.addHeader("X-Auth-Token", token);
			post.addHeader("Content-Type", "application/json");
			// JSONObject.quote wraps the flag in quotes and escapes it, so "true" is sent as
			// {"os-set_bootable":{"bootable":"true"}}, a JSON string rather than a boolean. A null
			// or empty flag becomes an empty quoted string.
			String request = "{\"os-set_bootable\":{\"bootable\":"+JSONObject.quote((String)this.getParaMap().get("bootable_flag"))+"}}";
			StringEntity reqEntity = new StringEntity(request, "utf-8");
			post.setEntity(reqEntity);
			super.excute(post);
			
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			// Runs after success and after failure. Nulling the field afterwards makes this null
			// check skip a client that is already closed.
			if(this.httpClient != null)
			{
				this.httpClient.close();
				this.httpClient = null;
			}
		}
	}	

}
