/*
 * Looks up one block-storage snapshot by id and exposes it as a SnapshotPO. The constructor stores
 * the id in the inherited parameter map. excute reads the id back to build the URL, sends an
 * authenticated GET through the inherited excute(HttpGet), and parses the reply. The client is
 * closed afterwards in every case.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.SnapshotPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class ListSnapshotByIdCmd extends BaseCmd{

	private final static Logger s_logger = Logger.getLogger("openstack");
	
	/**
	 * Left null when the reply has no "snapshot" object, so callers must null-check rather than
	 * expect an exception.
	 */
	private SnapshotPO snapshotPO=null;

	public SnapshotPO getSnapshotPO() {
		return snapshotPO;
	}

	public void setSnapshotPO(SnapshotPO snapshotPO) {
		this.snapshotPO = snapshotPO;
	}
	
	public ListSnapshotByIdCmd(OpenstackClient client, String id) throws Exception{
		super(client);
		cmd="cinder";
		// The key "id" must match the getParaMap lookup in excute.
		addParam("id", id);
	}
	
	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try{
			String url=super.gethttpurl();
			// The id is appended as given, so id "abc" gives gethttpurl() + "/snapshots/abc".
			url+="/snapshots/"+getParaMap().get("id");
			HttpGet get=new HttpGet(url);
			get.addHeader("X-Auth-Token", token);
			super.excute(get);
			if(response==null){
				s_logger.error("has no response, and return.");
				throw new JobFailedException("has no response, and return.");
			}
			HttpEntity httpEntity=response.getEntity();
			String message=EntityUtils.toString(httpEntity, "utf-8");
			s_logger.debug("reponse entity:"+message);
			
			JSONObject jsonObject=new JSONObject(message);
			// A missing or JSON-null "snapshot" is not an error here; the method returns normally
			// with snapshotPO unchanged.
			if (!jsonObject.isNull("snapshot")) {
				snapshotPO=new SnapshotPO();
				JSONObject snapshot=jsonObject.getJSONObject("snapshot");
				snapshotPO.getSnapshotPo(snapshot);
			}
		}catch(Exception e){
			throw e;
		}finally {
			// Closes the client even when the request or parsing threw, then clears the field.
			if(httpClient!=null){
				httpClient.close();
				httpClient=null;
			}
		}
	}
}
