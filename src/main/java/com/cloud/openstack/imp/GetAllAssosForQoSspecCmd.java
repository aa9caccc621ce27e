/*
 * Lists what a Cinder QoS specification is associated with and keeps the result as an id-to-name
 * map. The QoS id is stored in the inherited parameter map. excute sends an authenticated GET to
 * /qos-specs/{id}/associations, reads the response body as UTF-8 JSON, and copies each entry of
 * qos_associations into id2name. The body is read inside the try, before the finally closes the
 * inherited httpClient, and callers read the result through getId2name after excute returns.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllAssosForQoSspecCmd extends BaseCmd {
    private static final Logger s_logger = Logger.getLogger("openstack");
    /**
     * Stays null until excute sees a qos_associations array; a later run whose response lacks that
     * key leaves any earlier map in place.
     */
    private Map<String, String> id2name = null;

    public GetAllAssosForQoSspecCmd(OpenstackClient client, String QosId) throws Exception {
        super(client);
        cmd = "cinder";
        addParam("QosId", QosId);

    }

    public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException,
            InSufficientException, Exception {
        try {
            s_logger.info("Get all associations for QoS specification [" + (String) getParaMap().get("QosId") + "]");

            String url = super.gethttpurl();

            url += "/qos-specs/" + (String) getParaMap().get("QosId") + "/associations";
            HttpGet getquest = new HttpGet(url);
            getquest.addHeader("X-Auth-Token", token);
            getquest.addHeader("Content-Type", "application/json");

            super.excute(getquest);

            // Checked before reading the entity, so a missing response is reported as
            // JobFailedException rather than failing on a null dereference.
            if (response == null) {
                s_logger.error("response is null");
                throw new JobFailedException("response is null");
            }

            HttpEntity httpEntity = response.getEntity();
            String message = EntityUtils.toString(httpEntity, "utf-8");
            s_logger.debug("reponse entity:" + message);

            JSONObject jsonObject = new JSONObject(message);
            // An empty array yields an empty map, while a missing or null key leaves id2name
            // untouched.
            if (!jsonObject.isNull("qos_associations")) {
                JSONArray qos_associations = jsonObject.getJSONArray("qos_associations");
                this.id2name = new HashMap<String, String>();
                for (int i = 0; i < qos_associations.length(); i++) {
                    JSONObject qos = qos_associations.getJSONObject(i);
                    // A repeated id keeps only the last name seen; getString throws if an entry
                    // lacks id or name, which aborts the loop part way through.
                    this.getId2name().put(qos.getString("id"), qos.getString("name"));             
                }
                s_logger.debug("Got qos_associations");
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
    
    public Map<String, String> getId2name() {
        return id2name;
    }

    public void setId2name(Map<String, String> id2name) {
        this.id2name = id2name;
    }
}
