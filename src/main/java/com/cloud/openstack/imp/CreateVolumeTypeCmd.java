/*
 * Creates a Cinder volume type with a name and an optional description, and keeps the parsed
 * result. The constructor stores both values. excute builds the JSON body and POSTs it to the
 * types path through the inherited excute. It then parses the reply's volume_type object into a
 * VolumeTypePO. Callers read the result with getVolumeType after excute returns without throwing.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.VolumeTypePO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CreateVolumeTypeCmd extends BaseCmd {
    private static final Logger s_logger = Logger.getLogger("openstack");
    /**
     * Package-private, so classes in this package can read or replace it directly as well as
     * through the accessors. It stays null until a reply with volume_type is parsed.
     */
    VolumeTypePO                volumeType  = null;
    public CreateVolumeTypeCmd(OpenstackClient client, String name, String description) throws Exception{
        super(client);
        cmd = "cinder";
        
        addParam("name", name);
        // description may be null; that choice decides which body excute sends.
        addParam("description", description);
    }
    
    public void excute() throws AuthErrorException, IOException,
            ParamException, JobFailedException, InSufficientException, Exception {
        
        try {
            // 1.Request Info //
            s_logger.info("Create Volume Type [" + (String) getParaMap().get("name")
                    + "]");
            
            // 2.Get HttpUrl //
            String url = super.gethttpurl();
            url += "/types";
            
            HttpPost post = new HttpPost(url);
            
            // 3.Set Header //
            post.addHeader("X-Auth-Token", token);
            post.addHeader("Content-Type", "application/json");
            
            // 4.Set Request Entity Body //
            String request = "{\"volume_type\":{" + "\"name\":\""
                    + (String) getParaMap().get("name") + "\"" + "}}";
            // With a description the body is rebuilt to carry both keys, for example
            // {"volume_type":{"name":"ssd", "description":"fast disks"}}. Without one, the
            // description key is left out rather than sent as null.
            if (getParaMap().get("description") != null) {
                request = "{\"volume_type\":{" + "\"name\":\""
                        + (String) getParaMap().get("name") + "\", "
                        + "\"description\":\""
                        + (String) getParaMap().get("description") + "\"" + "}}";
            }
            StringEntity reqEntity = new StringEntity(request, "utf-8");
            
            // 5.POST Request //
            post.setEntity(reqEntity);
            super.excute(post);
            
            // 6.Trace && Return
            if (response == null) {
                // A null response from the inherited excute is raised as JobFailedException.
                s_logger.error("has no response, return.");
                throw new JobFailedException("has no response, return.");
            }
            HttpEntity httpEntity = response.getEntity();
            String message = EntityUtils.toString(httpEntity, "utf-8");
            s_logger.debug("reponse entity:" + message);
            
            JSONObject jsonObject = new JSONObject(message);
            // A missing or null volume_type in the reply is raised as ParamException.
            if (jsonObject.isNull("volume_type")) {
                s_logger.error("creat volume type failed, return.");
                throw new ParamException("creat volume type failed, return.");
            }
            volumeType = new VolumeTypePO();
            JSONObject object = jsonObject.getJSONObject("volume_type");
            // getVolumeTypePo fills the new object from the reply. volumeType is assigned before
            // that call, so an exception inside it leaves a partly filled object in the field.
            volumeType.getVolumeTypePo(object);
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on every exit, so the inherited client is closed and cleared after each call.
            if (httpClient != null) {
                httpClient.close();
                httpClient = null;
            }
        }
    }

	/**
	 * @return the volumeType
	 */
	public VolumeTypePO getVolumeType() {
		return volumeType;
	}

	/**
	 * @param volumeType the volumeType to set
	 */
	public void setVolumeType(VolumeTypePO volumeType) {
		this.volumeType = volumeType;
	}

}
