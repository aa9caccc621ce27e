/*
 * Deletes a Cinder volume by id. The constructor sets the service name and stores the id under
 * volumeid. excute logs the id, forms /volumes/{id} on the inherited base URL, and attaches the
 * token and a JSON content type. It sends the DELETE through the inherited excute; exceptions pass
 * through unchanged, and the inherited httpClient is closed and cleared afterwards.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpDelete;
import org.apache.log4j.Logger;

public class DeleteVolumeByIdCmd extends BaseCmd {
    private static final Logger s_logger = Logger.getLogger("openstack");  

    public DeleteVolumeByIdCmd(OpenstackClient client, String volumeid) throws Exception {
        super(client);
        cmd = "cinder";
        addParam("volumeid", volumeid);
    }

    public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {
        try {
            s_logger.info("Delete volume by id[" + (String) getParaMap().get("volumeid") + "]");

            String url = super.gethttpurl();

            url += "/volumes/" + (String) getParaMap().get("volumeid");
            HttpDelete deletequest = new HttpDelete(url);
            deletequest.addHeader("Content-Type", "application/json");
            deletequest.addHeader("X-Auth-Token", token);

            super.excute(deletequest);

        } catch (Exception e) {
            // Rethrows unchanged, so callers see the original exception type; the cleanup lives in
            // the finally.
            throw e;

        } finally {
            if (httpClient != null) {
                httpClient.close();
                httpClient = null;

            }
        }
    }
}
