/*
 * Deletes one Neutron network by id with an HTTP DELETE carrying the auth token. After the
 * inherited excute returns, the command checks only that a response exists. A null response raises
 * JobFailedException, and the response body and status are not examined here.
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

public class DeleteNetworkByIdCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");

	public DeleteNetworkByIdCmd(OpenstackClient client, String networkid)
			throws Exception {
		super(client);
		cmd = "neutron";
		addParam("networkid", networkid);
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try {
			//1.Request Info
			s_logger.info("Delete network by id["
					+ (String) getParaMap().get("networkid") + "]");
			
			//2.Get HttpUrl
			String url = super.gethttpurl();
			// The id is appended as a path segment after networks, inserted as given.
			url += "/networks/" + (String) getParaMap().get("networkid");

			HttpDelete delete = new HttpDelete(url);

			//3.Set Header
			delete.addHeader("X-Auth-Token", token);

			//4.Delete Request
			super.excute(delete);
			// The only result check: a missing response counts as failure, while any non-null
			// response is accepted.
			if (response == null) {
				s_logger.error("response is null, return.");
				throw new JobFailedException("response is null, return.");
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Closes and clears the inherited client on every exit, including after the
			// JobFailedException above.
			if (httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}
	}

}
