/*
 * Asks ServerActionCmd to unshelve one server. The constructor passes the client and server id up
 * to ServerActionCmd. excute hands a JSON body keyed "unshelve" to the inherited excute(String),
 * then closes and clears the HTTP client whether the call succeeded or threw.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

public class UnShelveServerByIdCmd extends ServerActionCmd {

	
	public UnShelveServerByIdCmd(OpenstackClient client,  String serverId) throws Exception
	{
		super(client,serverId);
	}

	
	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException, Exception {

		try {

			String request = "{\"unshelve\":\"null\"}";

			super.excute(request);

		} catch (Exception e) {
			throw e;
		} finally {
			if (this.httpClient != null) {
				this.httpClient.close();
				this.httpClient = null;
			}

		}
		
	}

}
