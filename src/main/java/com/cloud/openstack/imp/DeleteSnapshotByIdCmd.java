/*
 * Deletes a Cinder volume snapshot by id. The snapshot id travels through the inherited parameter
 * map under the key snapshotid and is appended as /snapshots/{id} to the inherited base URL. It is
 * then sent as an authenticated HTTP DELETE. No log line is written and the response is not
 * inspected here.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpDelete;

public class DeleteSnapshotByIdCmd extends BaseCmd {

    public DeleteSnapshotByIdCmd(OpenstackClient client, String snapshotid) throws Exception {
        super(client);
        cmd = "cinder";
        addParam("snapshotid", snapshotid);
    }

    public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException,
            InSufficientException, Exception {
        try {
            String url = super.gethttpurl();

            url += "/snapshots/" + (String) getParaMap().get("snapshotid");
            HttpDelete deletequest = new HttpDelete(url);
            deletequest.addHeader("Content-Type", "application/json");
            deletequest.addHeader("X-Auth-Token", token);
            super.excute(deletequest);

        } catch (Exception e) {
            throw e;

        } finally {
            // Closes the inherited client whether or not the request threw, then nulls it so this
            // check guards against a repeated close.
            if (httpClient != null) {
                httpClient.close();
                httpClient = null;
            }
        }
    }
}
