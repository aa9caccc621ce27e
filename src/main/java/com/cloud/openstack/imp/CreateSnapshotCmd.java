/*
 * Requests a Cinder snapshot of a volume and records the new snapshot's id. The constructor stores
 * the name, volume id and force flag. excute builds a JSON body from them, POSTs it to the
 * snapshots path through the inherited excute, and reads snapshot.id from the reply. Callers get
 * that id with getSnapshotid after excute returns.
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

public class CreateSnapshotCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	/**
	 * Null until a reply containing snapshot.id is parsed; it also stays null when the snapshot
	 * object has no id.
	 */
	private String snapshotid = null;

	/**
	 * @return the snapshotid
	 */
	public String getSnapshotid() {
		return snapshotid;
	}

	/**
	 * @param snapshotid the snapshotid to set
	 */
	public void setSnapshotid(String snapshotid) {
		this.snapshotid = snapshotid;
	}

	public CreateSnapshotCmd(OpenstackClient client, String name,
			String volumeid, boolean force) throws Exception {
		super(client);
		cmd = "cinder";
		addParam("name", name);
		addParam("volume_id", volumeid);
		// force is stored as a boolean here and read back from the parameter map as a String in
		// excute.
		addParam("force", force);
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try {
			// 1.Get HttpUrl
			String url = super.gethttpurl();
			
			url += "/snapshots";
			
			HttpPost post = new HttpPost(url);
			
			// 2.Set Header
			post.addHeader("Content-Type", "application/json");
			post.addHeader("X-Auth-Token", token);
			
			// 3.Set Request
			String requst = "{\"snapshot\":{" 
					+ "\"name\":\""	+ (String) getParaMap().get("name") + "\"," 
					+ "\"volume_id\":\""+ (String) getParaMap().get("volume_id")
					+ "\",\"force\":" + Boolean.parseBoolean((String)getParaMap().get("force")) + "}}";
			StringEntity reqEntity = new StringEntity(requst, "utf-8");
			post.setEntity(reqEntity);
			
			// 4.POST
			super.excute(post);
			
			// 5.Trace && Return
			if (response == null) {
				s_logger.error("has no response, return.");
				throw new JobFailedException("has no response, return.");
			}
			HttpEntity httpEntity = response.getEntity();
			String message = EntityUtils.toString(httpEntity, "utf-8");
			
			s_logger.debug("reponse entity:" + message);
			
			JSONObject jsonObject = new JSONObject(message);
			// A reply with no snapshot object, or one holding JSON null, ends in ParamException.
			if (jsonObject.isNull("snapshot")) {
				s_logger.error("creat snapshot failed, return.");
				throw new ParamException("creat snapshot failed, return.");
			}
			JSONObject snapshotObject = jsonObject.getJSONObject("snapshot");
			// A snapshot object without an id is accepted silently, leaving snapshotid unchanged.
			if (!snapshotObject.isNull("id")) {
				this.setSnapshotid(snapshotObject.getString("id"));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}

	}

}
