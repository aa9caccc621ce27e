/*
 * Sets key/value pairs on a block-storage QoS spec by sending a PUT to the volume service. The
 * constructor selects cinder, stores the spec id and keeps the caller's map by reference, so
 * changes made to it before excute reach the request. excute turns each map entry into a quoted
 * JSON member of a qos_specs object and passes the put to BaseCmd.excute.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

public class SetKeysInQoSspecCmd extends BaseCmd {

	public SetKeysInQoSspecCmd(OpenstackClient client, String id, HashMap<String, String> key_value) throws Exception {
		super(client);
		cmd = "cinder";
		addParam("id", id);
		this.setMap(key_value);
	}
	

	/**
	 * The keys and values to send. excute reads its size, so it must be non-null when excute runs.
	 */
	private HashMap<String, String> map = null;



	private static final Logger s_logger = Logger.getLogger("openstack");
	
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException,
			InSufficientException, Exception {
		try {
			s_logger.info(new StringBuilder("Set keys to Qos [").append((String) getParaMap().get("id")).append("]")
					.toString());

			String url = super.gethttpurl();
			url = url + "/qos-specs/" + (String) getParaMap().get("id");
			HttpPut put = new HttpPut(url);
			put.addHeader("X-Auth-Token", token);
			put.addHeader("Content-Type", "application/json");
			String request = "{\"qos_specs\":{";
			// The counter i tracks position so the last entry gets no trailing comma. Example:
			// {"a":"1","b":"2"} gives {"qos_specs":{"a":"1","b":"2"}} in the map's iteration
			// order, and an empty map gives {"qos_specs":{}}.
			if (this.getMap().size() != 0) {
				int i = 1;
				for (String key : this.getMap().keySet()) {
					if (i == this.getMap().size()) {
						// A null value appears as the quoted text "null" through string
						// concatenation.
						request = request + "\"" + key + "\":\"" + (String) this.getMap().get(key) + "\"";
					} else {
						request = request + "\"" + key + "\":\"" + (String) this.getMap().get(key) + "\",";
					}
					i++;
				}
			}
			request = request + "}}";
			StringEntity reqEntity = new StringEntity(request, "utf-8");
			put.setEntity(reqEntity);
			super.excute(put);
		} catch (Exception e) {
			throw e;
		} finally {
			// Closes and clears the HTTP client after success or failure.
			if (httpClient != null) {
				httpClient.close();
				httpClient = null;
			}
		}
	}


	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}
}
