/*
 * Lists all images with their details, keeping both full ImagePO objects and a name-to-id map.
 * excute sends an authenticated GET to base + "/images/detail" and parses the "images" array,
 * filling one ImagePO per element in order. When an element has both a name and an id, it also
 * records that pair in the map. The getters return these results after excute; the setters replace
 * them.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.ImagePO;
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

public class ListImageCmd extends BaseCmd 
{
	private List<ImagePO> imagePoS = null;
	/**
	 * Null until a body with an "images" key is parsed; unlike imagePoS, it is not created
	 * otherwise.
	 */
	private Map<String, String> name2id = null;
	private static final Logger s_logger = Logger.getLogger("openstack");
	public ListImageCmd(OpenstackClient client) throws Exception 
	{
		super(client);
		this.cmd = "nova";
	}
	
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception 
	{
		try
		{
			s_logger.debug("Getting images");
			String url = super.gethttpurl();
			url+="/images/detail";
			HttpGet get = new HttpGet(url);
			get.addHeader("X-Auth-Token", super.token);
			
			super.excute(get);
			
			if(super.response == null)
			{
				s_logger.error("response is null");
				throw new JobFailedException("response is null");
			}
			// Reset only after a response arrives, so a null response keeps the previous list.
			this.imagePoS = new ArrayList<ImagePO>();
			HttpEntity resEntity = super.response.getEntity();
			String message = EntityUtils.toString(resEntity, "utf-8");
			s_logger.debug("reponse entity:" + message);
			JSONObject jsonObject = new JSONObject(message);
			if(!jsonObject.isNull("images"))
			{
				name2id = new HashMap<String, String>();
				JSONArray images = jsonObject.getJSONArray("images");
				for(int i=0;i<images.length();i++)
				{
					ImagePO imagePo = new ImagePO();
					JSONObject image = images.getJSONObject(i);
					imagePo.getImagePo(image);
					this.imagePoS.add(imagePo);
					// Images with a null or absent name or id still go into the list but are left
					// out of the map, so the map can hold fewer entries than the list.
					if((!image.isNull("name"))&&(!image.isNull("id")))
					{
						// Names are the keys, so when two images share a name, only the id of the
						// later one is kept. For example, two "ubuntu" entries with ids "a" then
						// "b" leave "ubuntu" -> "b".
						this.getName2id().put(image.getString("name"), image.getString("id"));
					}
				}
			s_logger.debug("Got images");
			}
		}catch(Exception e)
		{
			throw e;
		}finally
		{
			// Closes and nulls the client on every path.
			if(super.httpClient!= null)
			{
				super.httpClient.close();
				super.httpClient = null;
			}
		}
	}
	
	public List<ImagePO> getimagePoS() {
		return imagePoS;
	}

	public void setimagePoS(List<ImagePO> imagePoS) {
		this.imagePoS = imagePoS;
	}
	
	public Map<String, String> getName2id() {
		return name2id;
	}

	public void setName2id(Map<String, String> name2id) {
		this.name2id = name2id;
	}
}
