/*
 * Resizes a server to another flavor by posting a resize action through
 * ServerActionCmd.excute(String). The constructor stores the flavor id beside the server id.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ResizeServerByIdCmd extends ServerActionCmd {
	
	public ResizeServerByIdCmd(OpenstackClient client, String id, String flavorid) throws Exception {
		super(client, id);
		addParam("flavorid", flavorid);
	}
	
	private static final Logger s_logger = Logger.getLogger("openstack");
	public void excute() throws AuthErrorException, IOException, 
	ParamException,JobFailedException,InSufficientException,Exception 
	{
		try {
			// Only the server id is logged here; the target flavor is not.
			s_logger.info(new StringBuilder("Resize server id[").append((String) getParaMap().get("id")).append("]").toString());
			
			// flavorRef is sent as a quoted string. No check comes first, so a null flavor id
			// becomes the text "null".
			String request="{\"resize\":{\"flavorRef\":\"" + (String) getParaMap().get("flavorid") + "\"}}";
			super.excute(request);
		} catch(Exception e){
			throw e;
		} finally {
			// Closes and clears the HTTP client after success or failure.
			if(httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}
	}
}
