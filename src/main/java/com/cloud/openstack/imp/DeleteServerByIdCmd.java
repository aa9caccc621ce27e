/*
 * Deletes a Nova server by id. The id is kept in the serverId field instead of the parameter map.
 * excute builds /servers/{id} on the inherited base URL and sends an HTTP DELETE carrying only the
 * auth token. It fails with JobFailedException when the inherited excute leaves no response, and
 * the httpClient is closed in every outcome.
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

public class DeleteServerByIdCmd extends BaseCmd {

    private static final Logger s_logger = Logger.getLogger("openstack");
    /**
     * Set by the constructor; a null id would produce the path /servers/null, because string
     * concatenation turns null into that text.
     */
    private String serverId = null;

    public DeleteServerByIdCmd(OpenstackClient client, String id) throws Exception {
        super(client);
        cmd = "nova";
        setServerId(id);
    }

    public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException,
            InSufficientException, Exception {
        try {
            s_logger.info("Delete server by id[" + getServerId() + "]");

            String url = super.gethttpurl();

            url += "/servers/" + getServerId();
            HttpDelete deletequest = new HttpDelete(url);
            deletequest.addHeader("X-Auth-Token", token);
            super.excute(deletequest);

            // The response field is inherited; a null here is treated as a failed deletion rather
            // than a silent success.
            if (response == null) {
                s_logger.error("response is null, return.");
                throw new JobFailedException("response is null, return.");
            }

        } catch (Exception e) {
            throw e;

        } finally {
            if (httpClient != null) {
                httpClient.close();
                httpClient = null;
            }
        }
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

}
