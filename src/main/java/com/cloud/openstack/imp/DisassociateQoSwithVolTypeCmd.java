/*
 * Removes the link between a Cinder QoS specification and one volume type. Both ids are stored in
 * the inherited parameter map. excute builds /qos-specs/{QosId}/disassociate, passes the volume
 * type id as the vol_type_id query parameter, and sends it as an authenticated HTTP GET through
 * the inherited excute. The inherited httpClient is closed and cleared in the finally block.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.log4j.Logger;

public class DisassociateQoSwithVolTypeCmd extends BaseCmd {

    private static final Logger s_logger = Logger.getLogger("openstack");

    public DisassociateQoSwithVolTypeCmd(OpenstackClient client, String QosId, String VolTypeId) throws Exception {
        super(client);
        cmd = "cinder";
        addParam("QosId", QosId);
        addParam("VolTypeId", VolTypeId);

    }

    public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException,
            InSufficientException, Exception {
        try {
            s_logger.info("Disassociate Qos [" + (String) getParaMap().get("QosId") + "] with VolumeType ["
                    + (String) getParaMap().get("VolTypeId") + "]");

            String url = super.gethttpurl();

            // The volume type id goes in the query string, not the path, and is not URL-encoded;
            // QoS q1 and type t1 give .../qos-specs/q1/disassociate?vol_type_id=t1.
            url += "/qos-specs/" + (String) getParaMap().get("QosId") + "/" + "disassociate"
                    + "?vol_type_id=" + (String) getParaMap().get("VolTypeId");
            HttpGet getquest = new HttpGet(url);
            getquest.addHeader("X-Auth-Token", token);
            getquest.addHeader("Content-Type", "application/json");

            super.excute(getquest);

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
