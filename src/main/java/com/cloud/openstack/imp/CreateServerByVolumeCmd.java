/*
 * Boots a Nova server from an existing Cinder volume and records the new server's id. The
 * constructor stores the zone, name, flavor, volume id, network, optional fixed IP and delete flag
 * as parameters. It also looks up the volume at once through a VolumePO that shares the same
 * client. excute checks the required values and builds a block_device_mapping_v2 body from the
 * volume's id and size. It sends the body as a POST to the servers path and reads server.id from
 * the reply into serverid. Callers read that value with getServerid after excute returns.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.VolumesPO;
import com.cloud.openstack.resource.OpenstackClient;
import com.cloud.openstack.resource.VolumePO;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CreateServerByVolumeCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	/**
	 * Holds server.id from a successful reply; it stays null until then.
	 */
	private String serverid = null;
	/**
	 * Filled once, in the constructor, so the body reflects the volume as it was when the command
	 * was created, not when excute runs.
	 */
	private VolumesPO volume = null;

	public CreateServerByVolumeCmd(OpenstackClient client, String zone,
			String name, String flavorid, String volumeid, String network,
			String ip, String deleteVolumeFlag) throws Exception {
		super(client);
		cmd = "nova";
		addParam("zone", zone);
		addParam("name", name);
		addParam("flavorid", flavorid);
		addParam("volumeid", volumeid);
		addParam("network", network);
		addParam("ip", ip);
		addParam("deleteVolumeFlag", deleteVolumeFlag);
		//建立volume的PO对象
		VolumePO vPo = new VolumePO(client);
		// The lookup result may be null; excute then refuses to build a request and throws
		// ParamException.
		volume = vPo.getVolumeById(volumeid);
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try {
			// 1.Request Info
			s_logger.info("Creating server name["
					+ (String) getParaMap().get("name") + "]");

			// 2.Get HttpUrl
			String url = super.gethttpurl();

			// 3.Set HttpUrl
			url += "/servers";

			HttpPost post = new HttpPost(url);

			// 4.Set Header
			post.addHeader("Content-Type", "application/json");
			post.addHeader("X-Auth-Token", token);

			// 5.Set Request Entity Body
			if(getParaMap().get("zone")==null || getParaMap().get("flavorid") == null
					|| getVolume()==null || getParaMap().get("network") == null)
			{
				s_logger.error("the input param is wrong");
				throw new ParamException("the input param is wrong");
			}
			// The uuid and volume_size in the mapping come from the looked-up volume, not from the
			// volumeid parameter.
			String id = getVolume().getId();
			int size = getVolume().getSize();
			// Default body with a single network entry holding only its uuid.
			// delete_on_termination is sent as a quoted string of the flag, so "true" becomes
			// "true" in the JSON, and boot_index is the string "0".
			String request = "{\"server\":{" 
					+ "\"name\":\""	+ (String) getParaMap().get("name") + "\"," 
					+ "\"block_device_mapping_v2\":[{" 
					+ "\"uuid\":\"" + id 
					+ "\", \"volume_size\":"+size
					+ ", \"boot_index\":\"0\", \"source_type\":\"volume\", " 
					+ "\"destination_type\":\"volume\", " 
					+ "\"delete_on_termination\":\"" + (String) getParaMap().get("deleteVolumeFlag") 
					+ "\"}]," 
					+ "\"flavorRef\":\"" + (String) getParaMap().get("flavorid")
					+ "\",\"availability_zone\":\"" + (String)getParaMap().get("zone") 
					+ "\",\"networks\":[{\"uuid\":\"" + (String)getParaMap().get("network") 
					+ "\"}]}}";
			// When an ip is given, the whole body is rebuilt. The only difference is a fixed_ip
			// key inside the network entry, so the single network gets {"uuid":...,
			// "fixed_ip":...}.
			if(getParaMap().get("ip")!=null)
			{
				request = "{\"server\":{" 
						+ "\"name\":\""	+ (String) getParaMap().get("name") + "\"," 
						+ "\"block_device_mapping_v2\":[{" 
						+ "\"uuid\":\"" + id 
						+ "\", \"volume_size\":"+size
						+ ", \"boot_index\":\"0\", \"source_type\":\"volume\", " 
						+ "\"destination_type\":\"volume\", " 
						+ "\"delete_on_termination\":\"" + (String) getParaMap().get("deleteVolumeFlag") 
						+ "\"}]," 
						+ "\"flavorRef\":\"" + (String) getParaMap().get("flavorid")
						+ "\",\"availability_zone\":\"" + (String)getParaMap().get("zone") 
						+ "\",\"networks\":[{\"uuid\":\"" + (String)getParaMap().get("network") 
						+ "\",\"fixed_ip\":\"" + (String)getParaMap().get("ip")
						+ "\"}]}}";
			}
			StringEntity reqEntity = new StringEntity(request, "utf-8");

			// 6.POST Request
			post.setEntity(reqEntity);
			super.excute(post);
			
			// 7.Trace
			if (response == null) {
				s_logger.error("response is null");
				throw new JobFailedException("response is null");
			}
			HttpEntity httpEntity = response.getEntity();
			String message = EntityUtils.toString(httpEntity, "utf-8");
			s_logger.debug("reponse entity:" + message);
			
			JSONObject jsonObject = new JSONObject(message);
			// A reply without a server object, such as an error body, is reported as
			// ParamException.
			if (jsonObject.isNull("server")) {
				s_logger.error("creat server failed");
				throw new ParamException("creat server failed");
			}
			JSONObject server = jsonObject.getJSONObject("server");
			// getString throws if server has no id key, which leaves serverid null.
			setServerid(server.getString("id"));
			s_logger.info("Server name["
					+ (String) getParaMap().get("name") +"] spawning");

		} catch (Exception e) {
			throw e;
		} finally {
			if (httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}

	}

	/**
	 * @return the volume
	 */
	public VolumesPO getVolume() {
		return volume;
	}

	/**
	 * @param volume the volume to set
	 */
	public void setVolume(VolumesPO volume) {
		this.volume = volume;
	}

	/**
	 * @return the serverid
	 */
	public String getServerid() {
		return serverid;
	}

	/**
	 * @param serverid
	 *            the serverid to set
	 */
	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

}
