/*
 * Lists every block-storage volume in detail form, producing VolumesPO objects and an id-to-name
 * map. The constructor selects the service name. excute sends one authenticated GET through the
 * inherited excute(HttpGet), parses the inherited response, and fills the list and the map
 * together while walking the "volumes" array. The HTTP client is closed in a finally block.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.VolumesPO;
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

public class ListVolumeCmd extends BaseCmd {

	private final static Logger s_logger = Logger.getLogger("openstack");
	
	/**
	 * Stays null, not empty, when the reply has no "volumes", because the list is created only
	 * after that check.
	 */
	private List<VolumesPO> volumePos = null;
	/**
	 * Keyed by id, the reverse of the name2id maps in the other list commands, so volumes sharing
	 * a name each keep their own entry; only a repeated id overwrites.
	 */
	private Map<String, String> id2name = null;

	

	public ListVolumeCmd(OpenstackClient client) throws Exception {
		super(client);
		cmd="cinder";
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try {
			s_logger.debug("Get volumes");
			
			String url=super.gethttpurl();
			url+="/volumes/detail";
			HttpGet get=new HttpGet(url);
			get.addHeader("X-Auth-Token", token);
			super.excute(get);
			
			
			
			// A null response from the inherited excute ends the call with JobFailedException
			// before the body is read.
			if(response==null){
				s_logger.error("has no response, and return.");
				throw new JobFailedException("has no response, and return.");
			}
			
			HttpEntity httpEntity=response.getEntity();
			String message=EntityUtils.toString(httpEntity, "utf-8");
			s_logger.debug("reponse entity:" + message);
			JSONObject jsonObject=new JSONObject(message);
			
			// Returns without touching either field, so values from an earlier call stay in place.
			if (jsonObject.isNull("volumes")) {
				return;
			}
			
			volumePos = new ArrayList<VolumesPO>();
			id2name = new HashMap<String, String>();
			JSONArray volumes = jsonObject.getJSONArray("volumes");
			for (int i = 0; i < volumes.length(); i++) {
				VolumesPO volumePo = new VolumesPO();
				JSONObject volume = volumes.getJSONObject(i);
				volumePo.getVolumePo(volume);
				this.getVolumePos().add(volumePo);
				// Values come from the parsed VolumesPO, so a volume with no name is stored with
				// whatever getName returns rather than failing here.
				this.getId2name().put(volumePo.getId(), volumePo.getName());
			}
			s_logger.debug("Got volumes");
		} catch (Exception e) {
			throw e;
		}finally {
			if(httpClient!=null){
				httpClient.close();
				httpClient=null;
			}
		}
	}

	public List<VolumesPO> getVolumePos() {
		return volumePos;
	}

	public void setVolumePos(List<VolumesPO> volumePos) {
		this.volumePos = volumePos;
	}

	public Map<String, String> getId2name() {
		return id2name;
	}

	public void setId2name(Map<String, String> id2name) {
		this.id2name = id2name;
	}

}
