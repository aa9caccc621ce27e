/*
 * Renames one volume with an HTTP PUT to the volume's own URL, base URL + /volumes/{volumeid}. The
 * constructor records the id and the new name as parameters. excute reads them back, builds the
 * JSON body, and sends it with the token through the inherited excute. The HTTP client is closed
 * and cleared on every exit.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class UpdateVolumeNameCmd extends BaseCmd
{
	private final static Logger s_logger = Logger.getLogger("openstack");
	
	public UpdateVolumeNameCmd(OpenstackClient client, String volumeid, String name) throws Exception
	{
		super(client);
		this.cmd="cinder";
		this.addParam("volumeid", volumeid);
		this.addParam("name", name);
		
	}
	
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception
	{

		
		try
		{
			s_logger.info("Update the volume ["+(String)this.getParaMap().get("volumeid")+"] "+
					"to new name ["+(String)this.getParaMap().get("name")+"]");
			
			String url = super.gethttpurl();
			url = url+"/volumes/"+(String)this.getParaMap().get("volumeid");
			
			HttpPut put = new HttpPut(url);
			
			put.addHeader("X-Auth-Token", token);
			put.addHeader("Content-Type", "application/json");
			// The name is escaped and quoted by JSONObject.quote, so My "disk" is sent as
			// {"volume":{"name":"My \"disk\""}}. A null or empty name is sent as an empty string.
			String request = "{\"volume\":{\"name\":"+JSONObject.quote((String)this.getParaMap().get("name"))+"}}";
			StringEntity reqEntity = new StringEntity(request, "utf-8");
			put.setEntity(reqEntity);
			super.excute(put);
			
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

}
