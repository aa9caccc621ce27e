/*
 * Requests a noVNC console URL for a Nova server. It builds on ServerActionCmd, passing the server
 * id to its constructor and handing an os-getVNCConsole action body to its excute. When a response
 * comes back, the body's console object supplies the URL and type stored in consoleURL and type.
 * If the response is null, nothing is set and no error is raised, so both fields stay null.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class GetVNCConsoleCmd extends ServerActionCmd {
    private static final Logger s_logger = Logger.getLogger("openstack");
    private String consoleURL = null;
    private String type = null;
  
    public GetVNCConsoleCmd(OpenstackClient client, String id) throws Exception {
        super(client, id);
    }

    public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, 
           Exception {
        try {
            s_logger.debug("Get VNCConsole serverid[" + (String) getParaMap().get("id") + "]");
            String request = "{\"os-getVNCConsole\":{\"type\":\"novnc\"}}";
            // Passes the action body to ServerActionCmd's excute; the response checked next is the
            // inherited field.
            super.excute(request);

            if (this.response != null) {

                HttpEntity resEntity = this.response.getEntity();
                String message = EntityUtils.toString(resEntity, "utf-8");
                s_logger.debug("reponse entity:" + message);

                JSONObject jsonObject = new JSONObject(message);
                // A body without a console object means no URL was issued, and this is reported as
                // ParamException.
                if (jsonObject.isNull("console")) {
                    s_logger.error("console url get failed");
                    throw new ParamException("console url get failed");
                }
                JSONObject console = jsonObject.getJSONObject("console");

                // The url is stored before the type is read, so a missing type leaves consoleURL
                // set while excute throws.
                this.setConsoleURL(console.getString("url"));
                this.setType(console.getString("type"));
                s_logger.debug("Get VNCConsole serverid[" + (String) getParaMap().get("id") + "] url[" + this.getConsoleURL() + "]");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (this.httpClient != null) {
                this.httpClient.close();
                this.httpClient = null;
            }
        }
    }

    public String getConsoleURL() {
        return consoleURL;
    }

    public void setConsoleURL(String consoleURL) {
        this.consoleURL = consoleURL;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
