/*
 * Stops a server by posting an os-stop action through ServerActionCmd.excute(String). The only
 * input is the server id given at construction, and it is logged before the request.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.log4j.Logger;

public class StopServerByIdCmd extends ServerActionCmd {
	
	public StopServerByIdCmd(OpenstackClient client, String id) throws Exception {
		super(client, id);
	}
	
	private static final Logger s_logger = Logger.getLogger("openstack");
	public void excute() throws AuthErrorException, IOException, 
	ParamException,JobFailedException,InSufficientException,Exception 
	{
		try {
			s_logger.info(new StringBuilder("server id[").append((String) getParaMap().get("id")).append("] stopping").toString());
			
			// The value is the JSON string "null", matching the os-start body in form.
			String request="{\"os-stop\":\"null\"}";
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
