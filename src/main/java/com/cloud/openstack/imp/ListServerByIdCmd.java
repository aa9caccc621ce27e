/*
 * Fetches one compute server by id from the "nova" endpoint. The id is kept in serverId rather
 * than in the parameter map. excute() sends a GET to the base URL plus "/servers/{id}" and fills
 * serverVo from the "server" object. A body without "server" raises ParamException and a null
 * response raises JobFailedException, so after a normal return serverVo is set.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.ServerPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class ListServerByIdCmd  extends BaseCmd{
	private static final Logger s_logger = Logger.getLogger("openstack");

	private ServerPO serverVo=null;
	/**
	 * Set by the constructor; calling setServerId before excute() changes which server is
	 * requested.
	 */
	private String serverId=null;
	public ListServerByIdCmd(OpenstackClient client,String id) throws Exception {
		super(client);
		cmd ="nova";
		this.setServerId(id);
	}

	@Override
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException,Exception  {
		try {
			s_logger.debug("Getting server by id["+getServerId()+"]");
			String url = super.gethttpurl();
			// For id "abc" the request goes to the base URL plus "/servers/abc".
			url = url+"/servers/"+getServerId();
			HttpGet get = new HttpGet(url); 
			get.addHeader("X-Auth-Token", token);
			super.excute(get);
			if(response!=null){
				HttpEntity httpEntity = response.getEntity();
				String message = EntityUtils.toString (httpEntity,
						"utf-8");
				s_logger.debug ("reponse entity:"+message);
				JSONObject jsonObject = new JSONObject(message);
				if(!jsonObject.isNull("server")){
					serverVo = new ServerPO();
					JSONObject server=jsonObject.getJSONObject("server");
					serverVo.getServerPo(server);
					setServerVo(serverVo);
					s_logger.debug("Got server by id["+getServerId()+"]");
				}
				else
				{
					s_logger.error("the id of server was not found");
					// A body with no "server" entry, or one holding JSON null, is reported as a
					// bad parameter rather than as a failed job.
					throw new ParamException("the id of server was not found");
				}
			}
			else
			{
				s_logger.error("response is null, return.");
				throw new JobFailedException("response is null, return.");
			}
		} catch (Exception e) {
			throw e;
		}finally{
			// Closes and clears the client after either exception as well as on success.
			if(httpClient!=null){
				httpClient.close();
				httpClient=null;
			}
		}
	}
	public ServerPO getServerVo() {
		return serverVo;
	}

	public void setServerVo(ServerPO serverVo) {
		this.serverVo = serverVo;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

}
