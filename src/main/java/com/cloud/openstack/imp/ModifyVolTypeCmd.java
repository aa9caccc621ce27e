/*
 * Changes the type of a block-storage volume by posting an os-retype action to the volume service.
 * The constructor selects cinder and stores the volume id and the new type name as parameters.
 * excute puts the id into the action URL and the type into the JSON body, sets the token and
 * content-type headers, and passes the post to BaseCmd.excute(HttpPost).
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

public class ModifyVolTypeCmd extends BaseCmd {

	public ModifyVolTypeCmd(OpenstackClient client, String volumeId, String newVolTypeName) throws Exception {
		super(client);
		cmd = "cinder";
		addParam("volumeId",volumeId);
		addParam("newVolTypeName",newVolTypeName);
	}
	
	private static final Logger s_logger = Logger.getLogger("openstack");
	
	public void excute() throws AuthErrorException, IOException, 
	ParamException,JobFailedException,InSufficientException,Exception 
	{
		try {
			s_logger.info(new StringBuilder("Modify the volumeType of [").append((String) getParaMap().get("volumeId"))
					.append("] to new type [").append((String) getParaMap().get("newVolTypeName")).append("]")
					.toString());

			String url = super.gethttpurl();
			// Example: volume id "v1" turns the base URL into base + "/volumes/v1/action".
			url = url + "/volumes/" + (String) getParaMap().get("volumeId") + "/action";
			HttpPost post = new HttpPost(url);
			post.addHeader("X-Auth-Token", token);
			post.addHeader("Content-Type", "application/json");
			// The migration policy is fixed at never; callers have no way to choose another.
			String request = "{\"os-retype\":{\"new_type\":\"" + (String) getParaMap().get("newVolTypeName") + "\", \"migration_policy\":\"never\"}}";
			// The body is encoded as UTF-8, so a non-ASCII type name reaches the server in that
			// encoding.
			StringEntity reqEntity = new StringEntity(request, "utf-8");
			post.setEntity(reqEntity);
			super.excute(post);
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on success and on failure, closing the client and clearing the field.
			if (httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}
	}
}
