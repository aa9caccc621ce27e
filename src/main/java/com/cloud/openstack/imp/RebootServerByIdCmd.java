/*
 * Reboots a server by posting a reboot action through ServerActionCmd.excute(String). The
 * constructor stores the reboot type beside the server id. excute accepts only HARD or SOFT
 * written in upper, capitalised or lower case, and sends the type exactly as it was given.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.log4j.Logger;

public class RebootServerByIdCmd extends ServerActionCmd {
	
	public RebootServerByIdCmd(OpenstackClient client, String id, String type) throws Exception{
		super(client, id);
		addParam("type", type);
	}
	
	private static final Logger s_logger = Logger.getLogger("openstack");
	public void excute() throws AuthErrorException, IOException, 
	ParamException,JobFailedException,InSufficientException,Exception 
	{
		try {
			s_logger.info(
					new StringBuilder("server id[").append((String) getParaMap().get("id")).append("] rebooting")
							.toString());
			String rebootType = (String) getParaMap().get("type");
			// Any other spelling, such as "hArd", or a null type fails here with ParamException
			// before any request is made.
			if(!"HARD".equals(rebootType) && !"Hard".equals(rebootType) && !"hard".equals(rebootType) 
					&& !"SOFT".equals(rebootType) && !"Soft".equals(rebootType) && !"soft".equals(rebootType))
			{
				s_logger.error(new StringBuilder("the reboot type is wrong, type:").append(rebootType).toString());
				throw new ParamException(
						new StringBuilder("the reboot type is wrong, type:").append(rebootType).toString());
			}
			// The accepted type is not normalised, so "soft" goes out lowercase and "Hard"
			// capitalised.
			String request="{\"reboot\":{\"type\":\"" + rebootType + "\"}}";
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
