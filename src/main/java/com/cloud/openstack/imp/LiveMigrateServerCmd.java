/*
 * Asks the compute service to live-migrate one server to a named host. The constructor stores the
 * target host beside the server id that ServerActionCmd keeps. excute checks the host, builds the
 * os-migrateLive body and hands it to ServerActionCmd.excute(String), which posts it to the
 * server's action URL.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.log4j.Logger;

public class LiveMigrateServerCmd extends ServerActionCmd {
	
	public LiveMigrateServerCmd(OpenstackClient client, String id, String host) throws Exception {
		super(client, id);
		addParam("host", host);
	}
	
	private static final Logger s_logger = Logger.getLogger("openstack");
	public void excute() throws AuthErrorException, IOException, 
	ParamException,JobFailedException,InSufficientException,Exception 
	{
		try {
			s_logger.info(new StringBuilder("Live migrate server id[").append((String) getParaMap().get("id")).append("] to host[").append((String) getParaMap().get("host")).append("]").toString());
			// The check comes after the log line, so a missing host is still logged as
			// "host[null]" before ParamException is raised and before any request is built.
			if(getParaMap().get("host") == null)
			{
				throw new ParamException("the input host is not vaild.");
			}
			// Both flags are sent as the JSON strings "false", not as booleans, and the host text
			// is spliced in as given.
			String request="{\"os-migrateLive\":{\"host\":\""+(String) getParaMap().get("host")+"\",\"block_migration\":\"false\",\"disk_over_commit\":\"false\"}}";
			super.excute(request);
		} catch(Exception e){
			throw e;
		} finally {
			// Runs after success and after any exception, so the HTTP client is closed once per
			// call and the field is left null.
			if(httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}
	}
	
}
