/*
 * Shared base for compute server actions. The constructor selects the nova service and stores the
 * server id. excute(String) posts a JSON action body to that server's /action URL with the auth
 * token, then requires a non-null response. Subclasses build only the body and call this method.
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

public class ServerActionCmd extends BaseCmd {

	public ServerActionCmd(OpenstackClient client, String id) throws Exception {
		super(client);
		cmd = "nova";
		addParam("id", id);
	}
	
	public void excute(String request)throws AuthErrorException, IOException, 
	ParamException,JobFailedException,InSufficientException,Exception 
	{
		String url = super.gethttpurl();
		// Example: id "s1" gives base + "/servers/s1/action".
		url = url + "/servers/" + (String) getParaMap().get("id") + "/action";
		HttpPost post = new HttpPost(url);
		post.addHeader("Content-Type", "application/json");
		post.addHeader("X-Auth-Token", token);
		// A null request sends the post with no body instead of failing.
		if(request != null)
		{
			StringEntity reqEntity = new StringEntity(request, "utf-8");
			post.setEntity(reqEntity);
		}
		super.excute(post);
		// The subclasses shown here check nothing after calling this, so this is the one place a
		// missing response becomes JobFailedException.
		if(response == null){
			throw new JobFailedException("response is null");
		}
	}
}
