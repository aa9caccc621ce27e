/*
 * Deletes one image by id through the nova-labelled command, using an HTTP DELETE that carries
 * only the auth token. Nothing is read from the reply, so failures surface only as exceptions from
 * the inherited excute.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpDelete;

public class DeleteImageByIdCmd extends BaseCmd {

	public DeleteImageByIdCmd(OpenstackClient client, String imageid) throws Exception {
		super(client);
		cmd = "nova";
		addParam("imageid",imageid);
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try{
			//1.Get HttpUrl
		    String url = super.gethttpurl();
		    // The image id becomes the last path segment; it is inserted as given.
		    url +=  "/images" + "/"
		    		+ (String)getParaMap().get("imageid");
		    
		    HttpDelete delete = new HttpDelete(url);
	    	
	    	//2.Set Header
	    	delete.addHeader("X-Auth-Token", token);
	    	
	    	//3.Delete Request
	    	super.excute(delete);
		}catch(Exception e){
			throw e;
		}finally{
			// Runs on success and on error, so the inherited client never stays open after excute.
			if(httpClient != null){
				httpClient.close();
				httpClient = null;
			}
		}
	}

}
