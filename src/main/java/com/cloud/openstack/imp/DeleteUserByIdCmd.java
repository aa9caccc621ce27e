/*
 * Deletes a Keystone user by id. The user id is stored under userid in the inherited parameter
 * map, logged, and appended as /users/{id} to the inherited base URL. An HTTP DELETE with the
 * X-Auth-Token header is then sent through the inherited excute. The shared httpClient is closed
 * in the finally block on every path.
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

public class DeleteUserByIdCmd extends BaseCmd {

    private static final Logger s_logger = Logger.getLogger("openstack");

    public DeleteUserByIdCmd(OpenstackClient client, String userid) throws Exception {
        super(client);
        cmd = "keystone";
        addParam("userid", userid);
    }

    public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException,
            InSufficientException, Exception {
        try {

            s_logger.info("Delete user by id[" + (String) getParaMap().get("userid") + "]");

            String url = super.gethttpurl();

            url += "/users/" + (String) getParaMap().get("userid");
            HttpDelete deletequest = new HttpDelete(url);
            deletequest.addHeader("X-Auth-Token", token);

            // Only the token header is set, since this DELETE carries no body.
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
