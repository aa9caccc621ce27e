/*
 * Asks the block storage service to copy one volume into a new image and keeps the details the
 * reply returns. The constructor records the volume id and image name. excute POSTs an
 * os-volume_upload_image action, parses the JSON reply, and stores its os-volume_upload_image
 * object as an ImageOfVolumePO. Callers read that object through getVolume_image after excute
 * returns. The HTTP client is closed and cleared on every exit.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.ImageOfVolumePO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class VolumeUploadImageCmd extends BaseCmd
{
	private final static Logger s_logger = Logger.getLogger("openstack");
	
	/**
	 * Stays null until a reply with a non-null os-volume_upload_image object has been parsed.
	 */
	private ImageOfVolumePO volume_image = null;

	public VolumeUploadImageCmd(OpenstackClient client, String volumeId, String image_name) throws Exception
	{
		super(client);
		this.cmd="cinder";
		this.addParam("volumeId", volumeId);
		this.addParam("image_name", image_name);
	}
	
	
	
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception
	{
		try
		{
			s_logger.info("Upload the volume ["+(String)this.getParaMap().get("volumeId")+"] "+
					"with disk_format qcow2 of the imagename ["+(String)this.getParaMap().get("image_name")+"]");
			
			String url = super.gethttpurl();
			url = url+"/volumes/"+(String)this.getParaMap().get("volumeId")+"/action";
			
			HttpPost post = new HttpPost(url);
			
			post.addHeader("X-Auth-Token", token);
			post.addHeader("Content-Type", "application/json");
			// The format is fixed as container bare, disk qcow2 and force false; only the name
			// varies. The name is escaped by JSONObject.quote, so img1 is sent as
			// "image_name":"img1".
			String request = "{\"os-volume_upload_image\":{\"container_format\":\"bare\", \"force\":false, \"image_name\":"
					+JSONObject.quote((String)this.getParaMap().get("image_name"))+", \"disk_format\":\"qcow2\"}}";
			
			s_logger.debug("request"+request);
			
			StringEntity reqEntity = new StringEntity(request, "utf-8");
			post.setEntity(reqEntity);
			super.excute(post);
			
			// A missing response is logged and raised as a ParamException, so callers see a
			// failure instead of an empty result.
			if(response == null)
			{
				s_logger.error("upload image for this volume ["
						+(String)this.getParaMap().get("volumeId")+"] failed");
				
				throw new ParamException("upload image for this volume ["
						+(String)this.getParaMap().get("volumeId")+"] failed");
				
			}else
			{
				HttpEntity httpEntity = response.getEntity();
	            String message = EntityUtils.toString(httpEntity,"utf-8");
	            s_logger.debug("reponse entity:"+message);
	            
	            // The body must be a JSON object; otherwise the JSONObject constructor throws and
	            // the exception leaves excute.
	            JSONObject jsonObject = new JSONObject(message);
	            
	            
	            // isNull is true both for a missing key and for a JSON null, so in either case
	            // volume_image keeps its previous value.
	            if(!jsonObject.isNull("os-volume_upload_image"))
	            {
	            	JSONObject volume_image = jsonObject.getJSONObject("os-volume_upload_image");
	            	this.volume_image = new ImageOfVolumePO();
	            	this.volume_image.getImageOfVolumePO(volume_image);
	            	s_logger.info("Upload the volume ["+this.getVolume_image().getId()+"] to the image ["+this.getVolume_image().getImage_name()+"]");
	            }
	            
			}

		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(this.httpClient != null)
			{
				this.httpClient.close();
				this.httpClient = null;
			}
		}
	}

	public ImageOfVolumePO getVolume_image() {
		return volume_image;
	}

	public void setVolume_image(ImageOfVolumePO volume_image) {
		this.volume_image = volume_image;
	}
	
	
	

}
