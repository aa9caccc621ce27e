/*
 * Creates a cinder volume from a name, an optional availability zone, a size in GB and an optional
 * volume type. excute POSTs the body to the volumes path of the base URL and parses the volume
 * object in the reply into a VolumesPO. The zone and type are each sent only when they are
 * non-null. The token, reply and HTTP client come from BaseCmd, and excute closes and clears the
 * client when it ends. getVolume returns null until a reply has been parsed or setVolume has been
 * called.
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

public class CreatVolumeCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	private VolumesPO volume=null;
	public CreatVolumeCmd(OpenstackClient client,String name,String zone,int sizeGB,String volume_type) throws Exception {
		super(client);
		cmd = "cinder";
		addParam("name",name);
		addParam("zone", zone);
		addParam("sizeGB", sizeGB);
		addParam("volume_type", volume_type);
	}

	public void excute() throws AuthErrorException,IOException, ParamException, JobFailedException, InSufficientException, Exception{
		try{
			s_logger.info("Create volume name["+(String)getParaMap().get("name")+"] size["
			+(String)getParaMap().get("sizeGB")+"]");
			String tmpurl=super.gethttpurl();
			tmpurl+="/volumes";
			HttpPost request = new HttpPost(tmpurl);
			request.addHeader("Content-Type","application/json");
			request.addHeader("X-Auth-Token",token);
			
			// Four body shapes are possible: zone and type both set, zone only, type only, or
			// neither. The size is always placed inside literal quotes without escaping, so sizeGB
			// 20 is sent as "size":"20".
			String requst=null;
			if(getParaMap().get("zone")!=null){
				requst = "{\"volume\":{\"availability_zone\":"+JSONObject.quote((String)getParaMap().get("zone"))+",\"size\":\""+(String)getParaMap().get("sizeGB")
				+"\",\"name\":"+JSONObject.quote((String)getParaMap().get("name"))+"}}";
				
				// Inside the zone branch, the body is rebuilt with volume_type appended after the
				// name only when a type was supplied.
				if(getParaMap().get("volume_type")!=null){
					requst = "{\"volume\":{\"availability_zone\":"+JSONObject.quote((String)getParaMap().get("zone"))+",\"size\":\""+(String)getParaMap().get("sizeGB")
							+"\",\"name\":"+JSONObject.quote((String)getParaMap().get("name"))+",\"volume_type\":"+JSONObject.quote((String)getParaMap().get("volume_type"))+"}}";
				}
			}else{
				// Without a zone, the availability_zone key is left out of the body entirely
				// rather than sent as null.
				requst = "{\"volume\":{\"size\":\""+(String)getParaMap().get("sizeGB")+"\",\"name\":"+JSONObject.quote((String)getParaMap().get("name"))+"}}";	
				
				if(getParaMap().get("volume_type")!=null){
					requst = "{\"volume\":{\"size\":\""+(String)getParaMap().get("sizeGB")+"\",\"name\":"+JSONObject.quote((String)getParaMap().get("name"))
							+",\"volume_type\":"+JSONObject.quote((String)getParaMap().get("volume_type"))+"}}";
				}
			}
			StringEntity reqEntity = new StringEntity(requst,"utf-8");
			request.setEntity(reqEntity);
			super.excute(request);
			// A missing reply raises ParamException here, not JobFailedException, so a caller
			// cannot tell it apart by type from a reply that has no volume object.
			if(response==null){
				s_logger.error("create volume failed");
				throw new ParamException("create volume failed");
			}
			HttpEntity entity = response.getEntity();
			String reponseEntity = EntityUtils.toString(entity,"utf-8");
			s_logger.debug("reponse entity:"+reponseEntity);
			JSONObject jsonobj = new JSONObject(reponseEntity);
			if(jsonobj.isNull("volume")){
				s_logger.error("create volume failed");
				throw new ParamException("create volume failed");
			}
			volume=new VolumesPO();
			JSONObject json=jsonobj.getJSONObject("volume");
			// getVolumePo fills the new VolumesPO from the volume object, and the id logged next
			// is read from it.
			volume.getVolumePo(json);
			s_logger.info("Create volume name["+(String)getParaMap().get("name")+"] size["
			+(String)getParaMap().get("sizeGB")+"] volumeid["+volume.getId()+" ok");
		}catch (Exception e) {
			throw e;
		}finally{
			// The client is closed and set to null on every exit from excute, whether it succeeded
			// or threw.
			if (httpClient != null) {
				httpClient.close();
				httpClient=null;
			}
		}		
	}

	public VolumesPO getVolume() {
		return volume;
	}

	public void setVolume(VolumesPO volume) {
		this.volume = volume;
	}

	
}
