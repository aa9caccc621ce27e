/*
 * Starts creating a nova server. The constructor stores the availability zone, name, flavor,
 * image, network and an optional fixed IP. excute POSTs a server body to the servers path and
 * keeps only the id from the reply. The log calls the server spawning, and this class does not
 * wait for the server to become active. The token, response and httpClient fields come from
 * BaseCmd, and excute closes the client when it ends; getServerid returns null until excute
 * succeeds.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CreatServerCmd extends BaseCmd {
    /**
     * Holds the id string taken from the server object in the reply.
     */
    private String serverid=null;
    private static final Logger s_logger = Logger.getLogger("openstack");

	public CreatServerCmd(OpenstackClient client,String DataCenter,String name,String flavorid,String imageid,String network,String ip) throws Exception {
		super(client);
		cmd = "nova";
		addParam("DataCenter", DataCenter);
		addParam("name", name);
		addParam("flavorid", flavorid);
		addParam("imageid", imageid);
		addParam("network", network);
		addParam("ip", ip);
	}
	
	public void excute() throws AuthErrorException,IOException, ParamException, JobFailedException, InSufficientException, Exception{
		try{
			s_logger.info("Creating server name["+(String)getParaMap().get("name")+"]");
			String tmpurl=super.gethttpurl();
			tmpurl+="/servers";
			HttpPost request = new HttpPost(tmpurl);
			request.addHeader("Content-Type","application/json");
			request.addHeader("X-Auth-Token",token);
			
			// The check runs after the request object is built but before anything is sent. A
			// missing zone, flavor, image or network therefore fails with ParamException and makes
			// no HTTP call. The name and ip are not checked here.
			if(getParaMap().get("DataCenter")==null||getParaMap().get("flavorid")==null||getParaMap().get("imageid")==null||getParaMap().get("network")==null){
				s_logger.error("the input param is wrong");
				throw new ParamException("the input param is wrong");
			}
			// The default body has no fixed IP. Its networks array has exactly one entry, which
			// carries the network uuid.
			String requst="{\"server\":{\"name\":"+JSONObject.quote((String)getParaMap().get("name"))+",\"imageRef\":"+JSONObject.quote((String)getParaMap().get("imageid"))+",\"flavorRef\":"+JSONObject.quote((String)getParaMap().get("flavorid"))
					+",\"availability_zone\":"+JSONObject.quote((String)getParaMap().get("DataCenter"))+",\"networks\":[{\"uuid\":"+JSONObject.quote((String)getParaMap().get("network"))+"}]}}";
			
			if(getParaMap().get("ip")!=null){
				requst="{\"server\":{\"name\":"+JSONObject.quote((String)getParaMap().get("name"))+",\"imageRef\":"+JSONObject.quote((String)getParaMap().get("imageid"))+",\"flavorRef\":"+JSONObject.quote((String)getParaMap().get("flavorid"))
						+",\"availability_zone\":"+JSONObject.quote((String)getParaMap().get("DataCenter"))+",\"networks\":[{\"uuid\":"+JSONObject.quote((String)getParaMap().get("network"))+",\"fixed_ip\":"+JSONObject.quote((String)getParaMap().get("ip"))+"}]}}";
			}
			StringEntity reqEntity = new StringEntity(requst, "utf-8");
			request.setEntity(reqEntity);
			super.excute(request);
			if(response==null){
				s_logger.error("response is null");
				throw new JobFailedException("response is null");
			}
			HttpEntity entity = response.getEntity();
			String reponseEntity = EntityUtils.toString(entity,"utf-8");
			s_logger.debug("reponse entity:"+reponseEntity);
			JSONObject jsonobj = new JSONObject(reponseEntity);
			// A reply without a server object, or with null under that key, raises ParamException.
			if(jsonobj.isNull("server")){
				s_logger.error("creat server failed");
				throw new ParamException("creat server failed");
			}
			JSONObject json=jsonobj.getJSONObject("server");
			// getString throws JSONException when the reply's server object has no id, and that
			// exception leaves excute unchanged through the catch block.
			setServerid(json.getString("id"));

			s_logger.info("Server name["+(String)getParaMap().get("name")+"] id["+getServerid()+"] spawning");
			
		}catch (Exception e) {
			throw e;
		}finally{
			if (httpClient != null) {
				httpClient.close();
				httpClient=null;
			}
		}
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	
}
