/*
 * Detaches a volume from a Nova server. The constructor stores serverid and volumeid in the
 * inherited parameter map. excute combines them into
 * /servers/{serverid}/os-volume_attachments/{volumeid} on the inherited base URL and sends an
 * authenticated HTTP DELETE. The response is not examined here, and the inherited httpClient is
 * closed afterwards on every path.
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

public class DetachVolumeCmd extends BaseCmd {
    private static final Logger s_logger = Logger.getLogger("vmware");  
    public DetachVolumeCmd(OpenstackClient client, String serverid, String volumeid) throws Exception {
        super(client);
        cmd = "nova";
        addParam("serverid", serverid);
        addParam("volumeid", volumeid);
    }

    public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {
        try {
            s_logger.info("Dettach volume id[" + (String) getParaMap().get("volumeid") + "] from serverid[" + (String) getParaMap().get("serverid") + "]");

            String url = super.gethttpurl();

            // Server id comes first and volume id second; for example, server s1 and volume v1
            // give .../servers/s1/os-volume_attachments/v1.
            url += "/servers/" + (String) getParaMap().get("serverid") + "/os-volume_attachments/" + (String) getParaMap().get("volumeid");
            HttpDelete deletequest = new HttpDelete(url);
            deletequest.addHeader("Content-Type", "application/json");
            deletequest.addHeader("X-Auth-Token", token);

            super.excute(deletequest);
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
