/*
 * Detaches one network port from one server with an HTTP DELETE. The constructor stores the server
 * and port ids as parameters under "serverid" and "portid". excute reads them back to build the
 * path and sends the request with the token through the inherited excute. It then closes the HTTP
 * client whether the call succeeded or threw.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpDelete;
import org.apache.log4j.Logger;

public class UnplugNicCmd extends BaseCmd
{
	private final static Logger s_logger = Logger.getLogger("openstack");
	
	public UnplugNicCmd(OpenstackClient client, String serverid, String portid) throws Exception
	{
		super(client);
		this.cmd="nova";
		this.addParam("serverid", serverid);
		this.addParam("portid", portid);
		
	}
	
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception
	{
		try
		{
			s_logger.info("Unplug nic serverid["+(String)this.getParaMap().get("serverid")+"] portid["+(String)this.getParaMap().get("portid")+"]");
			
			String url = super.gethttpurl();
			
			// Yields base URL + /servers/{serverid}/os-interface/{portid}. The ids are
			// concatenated as given, so a null id appears in the path as the text null.
			url = url + "/servers/"+(String)this.getParaMap().get("serverid")+"/os-interface/"+(String)this.getParaMap().get("portid");	
			HttpDelete del = new HttpDelete(url);
			
			del.addHeader("Content-Type", "application/json");
			
			del.addHeader("X-Auth-Token", token);
			
			super.excute(del);
			
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			// Runs on success and on failure. The field is set to null after closing, so this null
			// check skips the close on a later pass.
			if(this.httpClient != null)
			{
				this.httpClient.close();
				this.httpClient = null;
			}
		}
	}
}
