/*
 * Deletes one Cinder QoS specification by its id. The constructor records the service name and
 * stores the id in the inherited parameter map. excute reads the id back and appends it to the
 * inherited base URL as /qos-specs/{id}, then sends an authenticated HTTP DELETE through the
 * inherited excute. The shared httpClient is closed afterwards, and nothing from the response is
 * read.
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

public class DeleteQoSspecByIdCmd extends BaseCmd {
    private static final Logger s_logger = Logger.getLogger("openstack");  

	public DeleteQoSspecByIdCmd(OpenstackClient client, String id) throws Exception {
		super(client);
		cmd = "cinder";
		addParam("id", id);
		
	}
   
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {
		try {
			s_logger.info("Delete QoS specification [" + (String) getParaMap().get("id") + "]");

			String url = super.gethttpurl();

			url += "/qos-specs/" + (String) getParaMap().get("id");
			HttpDelete deletequest = new HttpDelete(url);
			deletequest.addHeader("X-Auth-Token", token);
			deletequest.addHeader("Content-Type", "application/json");
			super.excute(deletequest);

		} catch (Exception e) {
			throw e;

		} finally {
			// Runs on success and failure alike; setting the field to null after closing keeps a
			// second pass through this block from closing it twice.
			if (httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}
	}
}
