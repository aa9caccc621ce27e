/*
 * Suspends a server by posting a suspend action through ServerActionCmd.excute(String), using only
 * the server id given at construction.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

public class SuspendServerByIdCmd extends ServerActionCmd {
	
	public SuspendServerByIdCmd(OpenstackClient client, String id) throws Exception {
		super(client, id);
	}
	
	public void excute() throws AuthErrorException, IOException, 
	ParamException,JobFailedException,InSufficientException,Exception 
	{
		try {
			// The value is the JSON string "null"; the key alone names the action.
			String request="{\"suspend\":\"null\"}";
			super.excute(request);
		} catch(Exception e){
			throw e;
		} finally {
			// Closes and clears the HTTP client whether or not the action threw.
			if(httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}
	}
}
