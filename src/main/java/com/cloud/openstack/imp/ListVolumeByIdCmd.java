/*
 * Fetches one block-storage volume by id and stores it as a VolumesPO. The constructor puts the id
 * into the inherited parameter map. excute reads the id back for the URL and the log messages,
 * sends an authenticated GET through the inherited excute(HttpGet), and turns a missing "volume"
 * object into a ParamException. The client is closed in every case.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class ListVolumeByIdCmd extends BaseCmd {

	private final static Logger s_logger = Logger.getLogger("openstack");

	/**
	 * Null until excute succeeds. A reply without "volume" throws instead of leaving this null
	 * silently.
	 */
	VolumesPO volumePo = null;
	

	public ListVolumeByIdCmd(OpenstackClient client, String volumeid)
			throws Exception {
		super(client);
		this.cmd = "cinder";
		// The "volumeid" key is the one every getParaMap lookup in excute reads.
		addParam("volumeid", volumeid);
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try {
			s_logger.debug("Get volume by id["
					+ this.getParaMap().get("volumeid") + "]");
			
			String url=super.gethttpurl();
			// For volumeid "v1" the request goes to gethttpurl() + "/volumes/v1", with the id
			// appended unencoded.
			url+="/volumes/"+getParaMap().get("volumeid");
			HttpGet get=new HttpGet(url);
			get.addHeader("X-Auth-Token", token);
			super.excute(get);
			if(response==null){
				s_logger.error("response is null, return.");
				throw new JobFailedException("response is null, return.");
			}
			
			HttpEntity httpEntity=response.getEntity();
			String message=EntityUtils.toString(httpEntity, "utf-8");
			s_logger.debug("reponse entity:" + message);
			JSONObject jsonObject=new JSONObject(message);
			// Unlike the snapshot lookup, a missing or null "volume" is an error that names the
			// requested id.
			if (jsonObject.isNull("volume")) {
				s_logger.error("the id["+this.getParaMap().get("volumeid")+"] of volume was not found");
				throw new ParamException("the id["+this.getParaMap().get("volumeid")+"] of volume was not found");
			}
			
			volumePo=new VolumesPO();
			JSONObject volume=jsonObject.getJSONObject("volume");
			volumePo.getVolumePo(volume);
			this.setVolumeVo(volumePo);
			s_logger.debug("Got volume by id["
					+ this.getParaMap().get("volumeid") + "]");
		} catch (Exception e) {
			throw e;
		}finally {
			// Closes the client after success or after any of the exceptions above, then clears
			// the field.
			if(httpClient!=null){
				httpClient.close();
				httpClient=null;
			}
		}
	}

	public VolumesPO getVolumePo() {
		return volumePo;
	}

	public void setVolumeVo(VolumesPO volumePo) {
		this.volumePo = volumePo;
	}

}
