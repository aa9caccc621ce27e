/*
 * Deletes one Keystone project by id with an HTTP DELETE that carries the auth token. The command
 * logs the id and builds the URL from gethttpurl and the projects path. It then relies entirely on
 * the inherited excute, since it performs no null or content check on the response.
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

public class DeleteProjectByIdCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	
	public DeleteProjectByIdCmd(OpenstackClient client, String projectid)
			throws Exception {
		super(client);
		cmd = "keystone";
		addParam("projectid", projectid);
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try {
			// 1.Request Info
			s_logger.info("Delete project id["
					+ (String) getParaMap().get("projectid") + "]");

			// 2.Get HttpUrl
			String url = super.gethttpurl();
			// The project id is appended as a path segment as given; a null id becomes the text
			// null.
			url += "/projects/" + (String) getParaMap().get("projectid");
			HttpDelete delete = new HttpDelete(url);

			// 3.Set Header
			delete.addHeader("X-Auth-Token", token);

			// 4.Delete Request
			super.excute(delete);
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs after both success and failure, so the inherited client is closed and cleared
			// each time.
			if (httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}
	}

}
