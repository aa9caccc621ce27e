/*
 * Creates a Cinder volume from one of three sources: a snapshot, an image or another volume. The
 * constructor stores name, size and all three source ids; any of them may be null. excute chooses
 * one source and builds the request body for it. It POSTs the body to the volumes path through the
 * inherited excute and parses the reply's volume object into a VolumesPO. Callers read that object
 * with getVolume.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.VolumesPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CreateVolumeBySourceCmd extends BaseCmd {

	/**
	 * Set only after the reply holds a volume object; it stays null before excute and after a
	 * failure.
	 */
	private VolumesPO volume = null;
    private static final Logger s_logger = Logger.getLogger("openstack");
    
	public CreateVolumeBySourceCmd(OpenstackClient client, String name,
			int size, String snapshotid, String imageRef, String source_volid) throws Exception {
		super(client);
		this.cmd = "cinder";
		
		this.addParam("name", name);
		// size is stored as an int and read back as a String when the body is built.
		this.addParam("size", size);
		this.addParam("snapshotid", snapshotid);
		this.addParam("imageRef", imageRef);
		this.addParam("source_volid", source_volid);
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException, Exception {
		try {

			// 1.Request Info //
			s_logger.info("Create volume by snapshotid ["
					+ (String) getParaMap().get("snapshotid") + "]");
			// 2.Get HttpUrl
			String url = super.gethttpurl();
			
			url += "/volumes";
			
			HttpPost post = new HttpPost(url);
			
			// 3.Set Header //
			post.addHeader("Content-Type", "application/json");
			post.addHeader("X-Auth-Token", token);
			
			// 4.Set Request Entity Body //
			String request = null;
			
			// The three checks are not exclusive, and each one replaces the body built before it.
			// So source_volid takes precedence over imageRef, and imageRef over snapshotid. With
			// both snapshotid and source_volid set, only source_volid is sent.
			if(getParaMap().get("snapshotid")!=null)
			{
			// size is written as a quoted string. With size 10, name "data" and snapshot "s1", the
			// body is {"volume":{"size":"10","name":"data","snapshot_id":"s1"}}.
			request = "{\"volume\":{" 
					+ "\"size\":\"" + (String) getParaMap().get("size")
					+"\",\"name\":\"" + (String) getParaMap().get("name") + "\"," 
					+ "\"snapshot_id\":\""+ (String) getParaMap().get("snapshotid") + "\"}}";
			}
			if(getParaMap().get("imageRef")!=null)
			{
			request = "{\"volume\":{" 
					+ "\"size\":\"" + (String) getParaMap().get("size")
					+"\",\"name\":\"" + (String) getParaMap().get("name") + "\"," 
					+ "\"imageRef\":\""+ (String) getParaMap().get("imageRef") + "\"}}";
			}
			if(getParaMap().get("source_volid")!=null)
			{
			request = "{\"volume\":{" 
					+ "\"size\":\"" + (String) getParaMap().get("size")
					+"\",\"name\":\"" + (String) getParaMap().get("name") + "\"," 
					+ "\"source_volid\":\""+ (String) getParaMap().get("source_volid") + "\"}}";
			}
			StringEntity reqEntity = new StringEntity(request, "utf-8");
			
			// 5.POST Request //
			post.setEntity(reqEntity);
			super.excute(post);
			
			// 6.Trace && Return
			if (response == null) {
				s_logger.error("create volume failed");
				throw new ParamException("create volume failed");
			}
			HttpEntity httpEntity = response.getEntity();
			String message = EntityUtils.toString(httpEntity, "utf-8");
			s_logger.debug("reponse entity:" + message);
			
			// Parse volume //
			JSONObject jsonObject = new JSONObject(message);
			// A reply without a volume object, or with JSON null, is treated as a failed creation.
			if (jsonObject.isNull("volume")) {
				s_logger.error("create volume failed");
				throw new ParamException("create volume failed");
			}
			volume = new VolumesPO();
			JSONObject resvolume = jsonObject.getJSONObject("volume");
			// getVolumePo fills the new VolumesPO from the reply. Its id is used in the log line
			// that follows, so that line shows whatever id the reply carried.
			volume.getVolumePo(resvolume);
			s_logger.info("Create volume name["
					+ (String) getParaMap().get("name") + "] volumeid["
					+volume.getId() +" ok");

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

}
