/*
 * Lists every snapshot from the block-storage service in detail form, producing a SnapshotPO list
 * and a name-to-id map. The constructor picks the service name. excute then sends one
 * authenticated GET through the inherited excute(HttpGet), reads the inherited response, and fills
 * both collections in a single pass over the "snapshots" array. The client is closed in a finally
 * block.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.SnapshotPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListSnapshotCmd extends BaseCmd {

	private final static Logger s_logger = Logger.getLogger("openstack");

	/**
	 * Becomes an empty list after any excute that got a response. It is filled only when the reply
	 * carries a "snapshots" array.
	 */
	private List<SnapshotPO> snapshots=null;
	/**
	 * Null when the reply has no "snapshots". Keys come from the parsed SnapshotPO rather than the
	 * raw JSON, and duplicate names keep the last id.
	 */
	private Map<String, String> name2id = null;

	public ListSnapshotCmd(OpenstackClient client) throws Exception {
		super(client);
		cmd="cinder";
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try {
			s_logger.debug("Getting snapshots");
			
			String url = super.gethttpurl();
			url+="/snapshots/detail";
			HttpGet get = new HttpGet(url);
			get.addHeader("X-Auth-Token", token);
			super.excute(get);

			// A null response, left by the inherited excute, is reported as JobFailedException.
			if (response == null) {
				s_logger.error("response is null");
				throw new JobFailedException("response is null");
			}

			// Created before the body is parsed so that callers see an empty list, not null, when
			// "snapshots" is missing.
			snapshots = new ArrayList<SnapshotPO>();
			HttpEntity resEntity = response.getEntity();
			String message = EntityUtils.toString(resEntity, "utf-8");
			s_logger.debug("reponse entity:" + message);
			
			JSONObject jsonObject=new JSONObject(message);
			if (jsonObject.isNull("snapshots")) {
				return;
			}
			
			name2id = new HashMap<String, String>();
			JSONArray snaps = jsonObject.getJSONArray("snapshots");
			for (int i = 0; i < snaps.length(); i++) {
				SnapshotPO snapshot = new SnapshotPO();
				JSONObject snap=snaps.getJSONObject(i);
				snapshot.getSnapshotPo(snap);
				this.getSnapshots().add(snapshot);
				// Goes through the getters, which return the fields just assigned above, so list
				// and map grow in step, one entry per array element.
				this.getName2id().put(snapshot.getName(), snapshot.getId());
			}
			s_logger.debug("Got snapshots");
		} catch (Exception e) {
			throw e;
		}finally {
			if(httpClient!=null){
				httpClient.close();
				httpClient=null;
			}
		}
	}

	

	public List<SnapshotPO> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(List<SnapshotPO> snapshots) {
		this.snapshots = snapshots;
	}

	public Map<String, String> getName2id() {
		return name2id;
	}

	public void setName2id(Map<String, String> name2id) {
		this.name2id = name2id;
	}

}
