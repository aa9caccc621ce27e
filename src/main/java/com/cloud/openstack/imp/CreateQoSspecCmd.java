/*
 * Creates a named Cinder QoS specification and keeps what the service returns. The constructor
 * stores the name in the inherited parameter map and sets cmd. excute then reads the name back,
 * appends the qos-specs path to the URL from gethttpurl, and sends a JSON POST through the
 * inherited excute. It parses the inherited response field into a QosPO. Callers read that result
 * with getQos once excute has returned without throwing.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.QosPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CreateQoSspecCmd extends BaseCmd {
    private static final Logger s_logger = Logger.getLogger("openstack");
    /**
     * Stays null until a response holding a qos_specs object has been parsed, so getQos returns
     * null before excute runs or after it fails early.
     */
    private QosPO               qos      = null;
    
    public CreateQoSspecCmd(OpenstackClient client, String name)
            throws Exception {
        super(client);
        cmd = "cinder";
        
        // The name is the only value this command sends; it is read back from the parameter map in
        // excute.
        addParam("name", name);
    }
    
    public void excute() throws AuthErrorException, IOException,
            ParamException, JobFailedException, InSufficientException, Exception {
        
        try {
            // 1.Request Info //
            s_logger.info("Create QoS specification, the name is [" + (String) getParaMap().get("name")
                    + "]");
            
            // 2.Get HttpUrl //
            String url = super.gethttpurl();
            // The path is appended directly to whatever gethttpurl returns, with no separator
            // added here.
            url += "/qos-specs";
            
            HttpPost post = new HttpPost(url);
            
            // 3.Set Header //
            post.addHeader("X-Auth-Token", token);
            post.addHeader("Content-Type", "application/json");
            
            // 4.Set Request Entity Body //
            String request = "{\"qos_specs\":{" + "\"name\":\""
                    + (String) getParaMap().get("name") + "\"" + "}}";
            // With the name "gold" the body is {"qos_specs":{"name":"gold"}}; the name is
            // concatenated into the JSON as given.
            StringEntity reqEntity = new StringEntity(request, "utf-8");
            
            // 5.POST Request //
            post.setEntity(reqEntity);
            super.excute(post);
            
            // 6.Trace && Return
            if (response == null) {
                s_logger.error("has no response, return.");
                throw new JobFailedException("has no response, return.");
            }
            
            HttpEntity httpEntity = response.getEntity();
            String message = EntityUtils.toString(httpEntity, "utf-8");
            s_logger.debug("reponse entity:" + message);
            
            JSONObject jsonObject = new JSONObject(message);
            // isNull is true both when the key is absent and when it holds JSON null, so an error
            // body without qos_specs ends in ParamException rather than JobFailedException.
            if (jsonObject.isNull("qos_specs")) {
                s_logger.error("Create QoS specification failed, return.");
                throw new ParamException("Create QoS specification failed, return.");
            }
            // qos is assigned before it is filled, so an exception from getQosPo leaves this field
            // pointing at an incompletely filled object.
            qos = new QosPO();
            JSONObject object = jsonObject.getJSONObject("qos_specs");
            qos.getQosPo(object);
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on success and on every exception, so the inherited client is closed and
            // cleared after each excute call.
            if (httpClient != null) {
                httpClient.close();
                httpClient = null;
            }
        }
    }


	/**
	 * @return the qos
	 */
	public QosPO getQos() {
		return qos;
	}


	/**
	 * @param qos the qos to set
	 */
	public void setQos(QosPO qos) {
		this.qos = qos;
	}

}
