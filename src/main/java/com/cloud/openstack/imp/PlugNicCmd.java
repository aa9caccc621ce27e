/*
 * Attaches a network interface to a server and keeps what the compute service returns about it.
 * The constructor stores the server and network ids. excute posts an interfaceAttachment body to
 * the server's os-interface URL through BaseCmd.excute(HttpPost), then reads the inherited
 * response. It copies each field of the returned interfaceAttachment into resMap and keeps the
 * first fixed IP in ip_address. Callers read both results through the getters after excute
 * returns.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlugNicCmd extends BaseCmd {
	
	/**
	 * Stays null unless excute finds an ip_address in the first fixed_ips entry.
	 */
	public String getIp_address() {
		return ip_address;
	}

	public void setIp_address(String ip_address) {
		this.ip_address = ip_address;
	}

	public PlugNicCmd(OpenstackClient client, String serverid, String networkid) throws Exception {
		super(client);
		cmd = "nova";
		addParam("serverid", serverid);
		addParam("networkid", networkid);
	}
	private static final Logger s_logger = Logger.getLogger("openstack");
	
	/**
	 * Filled by excute with one entry per key of the returned interfaceAttachment: fixed_ips is
	 * stored as its JSON array text, and each other value is stored as a string.
	 */
	private Map<String, String> resMap = null;
	private String ip_address = null;
	
	public Map<String, String> getResMap() {
		return resMap;
	}

	public void setResMap(Map<String, String> resMap) {
		this.resMap = resMap;
	}

	

	public void excute() throws AuthErrorException, IOException, 
	ParamException,JobFailedException,InSufficientException,Exception 
	{
		try {
			s_logger.info(new StringBuilder("Plug nic serverid[").append((String) getParaMap().get("serverid"))
				.append("] networkid[").append((String) getParaMap().get("networkid")).append("]").toString());
			
			String url = super.gethttpurl();
			url = url + "/servers/" + (String) getParaMap().get("serverid") + "/os-interface";
			HttpPost post = new HttpPost(url);
			post.addHeader("Content-Type", "application/json");
			post.addHeader("X-Auth-Token", token);
			
			String request="{\"interfaceAttachment\":{\"net_id\":\"" + (String) getParaMap().get("networkid") + "\"}}";
			
			StringEntity reqEntity = new StringEntity(request, "utf-8");
			post.setEntity(reqEntity);
			super.excute(post);
			
			// A null response is reported as JobFailedException and is not parsed.
			if(response != null){
				HttpEntity httpEntity = response.getEntity();
				// EntityUtils.toString consumes the entity, so the body is read into a string once
				// and parsed from that.
				String message = EntityUtils.toString(httpEntity, "utf-8");
				s_logger.debug("reponse entity:" + message);
				JSONObject jsonObject = new JSONObject(message);
		        // A missing or null interfaceAttachment counts as a failed attach: ParamException
		        // is thrown and resMap keeps whatever it held before.
		        if(!jsonObject.isNull("interfaceAttachment")){
		        	// A fresh map is created on each successful call, so keys from an earlier call
		        	// don't carry over.
		        	this.resMap = new HashMap<String, String>();
		        	JSONObject interfaceAttachment = jsonObject.getJSONObject("interfaceAttachment");
		        	Iterator<String> params=interfaceAttachment.keys();
		        	while(params.hasNext())
		        	{
		        		String key = params.next();
		        		if(key.equals("fixed_ips"))
		        		{
		        			this.resMap.put(key, interfaceAttachment.getJSONArray(key).toString());
		        			JSONArray ips = interfaceAttachment.getJSONArray(key);
		        			// only the first fixed ip is taken
		        			if(ips.length() > 0)
		        			{
		        				JSONObject ip = ips.getJSONObject(0);
		        				if(!ip.isNull("ip_address")){
				        			this.ip_address = ip.getString("ip_address");
				        			s_logger.info(new StringBuilder("ip_address[").append(this.ip_address).append("]").toString());
				        		}
		        			}
		        		}else
		        		{
		        			this.resMap.put(key, interfaceAttachment.getString(key));
		        		}
		        	}
		        	setResMap(this.resMap);
		        }else{
		        	s_logger.error("attach interface failed");
		        	throw new ParamException("attach interface failed");
		        }
			}else{
				s_logger.error("response is null, return.");
				throw new JobFailedException("response is null, return.");
			}
		} catch(Exception e){
			throw e;
		} finally {
			// Closes and clears the HTTP client on every exit, including the two throws above.
			if(httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}
	}
}
