/*
 * Obtains a Keystone authentication token from a user id and password, and is built from an
 * address and credentials rather than a client. excute posts a password-method auth body to
 * /auth/tokens and takes the token from the X-Subject-Token response header. It copies the token
 * into the inherited token field and parses the body's token object into a TokePO. A null response
 * raises JobFailedException, a missing header raises ParamException, and the inherited httpClient
 * is closed in every case.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.TokePO;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class GetTokenCmd extends BaseCmd {

    /**
     * This public field shadows the inherited token; excute sets both to the same value, but
     * setToken changes only this one.
     */
    public String token = null;
    /**
     * Remains null when the response body has no token object.
     */
    private TokePO tokenPo = null;
    private static final Logger s_logger = Logger.getLogger("openstack");

    public GetTokenCmd(String ip, String userid, String password) throws Exception {
        super(ip, userid, password);
        cmd = "keystone";
    }

    public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException,
            InSufficientException, Exception {
        try {

            s_logger.debug("Getting token");
            Header header = null;
            String url = super.gethttpurl();
            url += "/auth/tokens";
            HttpPost postquest = new HttpPost(url);
            postquest.addHeader("Content-Type", "application/json");
            // user id and password are quoted and escaped as JSON strings
            String requst = "{\"auth\":{\"identity\":{\"methods\":[\"password\"],\"password\":{\"user\":{\"id\":"
                    + JSONObject.quote(this.userid) + ",\"password\":"
                    + JSONObject.quote(this.password) + "}}}}}";
            StringEntity reqEntity = new StringEntity(requst, "utf-8");
            postquest.setEntity(reqEntity);
            super.excute(postquest);

            if (response == null) {
                s_logger.error("has no response, return.");
                throw new JobFailedException("has no response, return.");
            }
            // The token is read from the response header, not the body; without that header the
            // call fails with ParamException.
            header = response.getFirstHeader("X-Subject-Token");
            if (header == null) {
                s_logger.error("has no token, return.");
                throw new ParamException("has no token, return.");
            }

            this.token = header.getValue();
            // Copying the value into the inherited field lets code that reads BaseCmd's token see
            // the new value.
            super.token = this.token;
            s_logger.debug("Got token");
            HttpEntity httpEntity = response.getEntity();
            String message = EntityUtils.toString(httpEntity, "utf-8");
            s_logger.debug("reponse entity:" + message);
            JSONObject jsonObject = new JSONObject(message);
            if (!jsonObject.isNull("token")) {
                tokenPo = new TokePO();
                JSONObject tokenobject = jsonObject.getJSONObject("token");
                tokenPo.getTokenPo(tokenobject);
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public TokePO getTokenPo() {
        return tokenPo;
    }

    public void setTokenPo(TokePO tokenPo) {
        this.tokenPo = tokenPo;
    }
}
