/*
 * Grows a Cinder volume to a new size. The volume id and size are kept in the inherited parameter
 * map. excute posts an os-extend action body to /volumes/{id}/action on the inherited base URL,
 * with the auth token and a JSON content type. The response is not read here, and the inherited
 * httpClient is closed once the call finishes or fails.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

public class ExtendVolumeSizeCmd extends BaseCmd {
    private static final Logger s_logger = Logger.getLogger("openstack");  

    public ExtendVolumeSizeCmd(OpenstackClient client, String id, int size) throws Exception {
        super(client);
        cmd = "cinder";
        addParam("volumeid", id);
        addParam("size", size);
    }

    public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {
        try {
            s_logger.info("Extent the volume [" + (String) getParaMap().get("volumeid") + "] to size [" + (String) getParaMap().get("size") + "]");

            String url = super.gethttpurl();

            url += "/volumes/" + (String) getParaMap().get("volumeid") + "/action";
            HttpPost postquest = new HttpPost(url);
            postquest.addHeader("X-Auth-Token", token);
            postquest.addHeader("Content-Type", "application/json");
            // The size is inserted unquoted so it is a JSON number; a size of 20 gives
            // {"os-extend":{"new_size":20}}.
            String request = "{\"os-extend\":{\"new_size\":" + (String) getParaMap().get("size") + "}}";
            // The body is encoded as UTF-8; the Content-Type header set above marks it as JSON.
            StringEntity reqEntity = new StringEntity(request, "utf-8");
            postquest.setEntity(reqEntity);
            
            super.excute(postquest);

        } catch (Exception e) {
            throw e;

        } finally {
            if (httpClient != null) {
                httpClient.close();
                httpClient = null;
            }
        }
    }
}
