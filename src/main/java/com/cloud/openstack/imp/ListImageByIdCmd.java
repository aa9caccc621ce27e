/*
 * Fetches a single image by id and maps the "image" JSON object to an ImagePO. The constructor
 * puts the id in the inherited parameter map under "imageid". excute reads it back to build base +
 * "/images/{id}", sends an authenticated GET and stores the parsed result, which getImagePo
 * returns.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.ImagePO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class ListImageByIdCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	private ImagePO imagePo = null;
	public ListImageByIdCmd(OpenstackClient client, String id) throws Exception 
	{
		super(client);
		this.cmd = "nova";
		// The key must match the one excute reads. For id "abc" the URL becomes base +
		// "/images/abc", with the id appended unencoded.
		super.addParam("imageid", id);
	}
	
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception 
	{
		try 
		{
			s_logger.debug("Getting image by id["+(String)super.getParaMap().get("imageid"));
			String url = super.gethttpurl();
			url+="/images/"+(String)super.getParaMap().get("imageid");
			HttpGet get = new HttpGet(url);
			get.addHeader("X-Auth-Token", super.token);
			super.excute(get);
			if(super.response == null)
			{
				s_logger.error("response is null, return.");
				throw new JobFailedException("response is null, return.");
			}
			HttpEntity httpEntity = super.response.getEntity();
			String message = EntityUtils.toString(httpEntity, "utf-8");
			s_logger.debug("reponse entity:" + message);
			JSONObject jsonObject = new JSONObject(message);
			// A missing or null "image" key is raised as ParamException, unlike a missing
			// response, which raises JobFailedException.
			if(jsonObject.isNull("image"))
			{
				s_logger.error("the id of image was not found");
				throw new ParamException("the id of image was not found");
			}
			
			JSONObject image = jsonObject.getJSONObject("image");
			// Assigned only after the image object is found, so a failed lookup leaves any earlier
			// imagePo unchanged.
			this.imagePo = new ImagePO();
			this.imagePo.getImagePo(image);
			this.setImagePo(imagePo);
			s_logger.debug("Got image by id["+(String)super.getParaMap().get("imageid")); 
			
			
		}catch(Exception e)
		{
			throw e;
		}finally
		{
			// Runs on success and after every exception above, closing and dropping the client.
			if(super.httpClient!= null)
			{
				super.httpClient.close();
				super.httpClient = null;
			}
		}
	}

	public ImagePO getImagePo() {
		return imagePo;
	}

	public void setImagePo(ImagePO imagePo) {
		this.imagePo = imagePo;
	}

}
