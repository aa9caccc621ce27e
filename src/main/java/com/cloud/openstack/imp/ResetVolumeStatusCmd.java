/*
 * Forces the recorded status of a block-storage volume by posting an os-reset_status action to the
 * volume service. The constructor selects cinder and stores the volume id and the target status.
 * excute builds the action URL and body, adds the token and JSON headers, and passes the post to
 * BaseCmd.excute(HttpPost). The status is sent without being checked against any list.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

public class ResetVolumeStatusCmd extends BaseCmd {

	public ResetVolumeStatusCmd(OpenstackClient client, String volumeid,  String status) throws Exception {
		super(client);
		cmd = "cinder";
		addParam("volumeid",volumeid);
		addParam("status",status);
	}
	
	private static final Logger s_logger = Logger.getLogger("openstack");
	
	public void excute() throws AuthErrorException, IOException, 
	ParamException,JobFailedException,InSufficientException,Exception 
	{
		try {
			s_logger.info(new StringBuilder("Reset the volume [").append((String) getParaMap().get("volumeid"))
					.append("] to new status [").append((String) getParaMap().get("status")).append("]")
					.toString());

			String url = super.gethttpurl();
			// Example: volume id "v1" yields base + "/volumes/v1/action".
			url = url + "/volumes/" + (String) getParaMap().get("volumeid") + "/action";
			HttpPost post = new HttpPost(url);
			post.addHeader("X-Auth-Token", token);
			post.addHeader("Content-Type", "application/json");
			// The status is spliced in as given; a null status becomes the quoted text "null"
			// through string concatenation.
			String request = "{\"os-reset_status\":{\"status\":\"" + (String) getParaMap().get("status") + "\"}}";
			StringEntity reqEntity = new StringEntity(request, "utf-8");
			post.setEntity(reqEntity);
			super.excute(post);
		} catch (Exception e) {
			throw e;
		} finally {
			// Closes and clears the HTTP client after success or failure.
			if (httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}
	}
}
