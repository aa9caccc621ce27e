/*
 * Fetches the detailed server list from the compute service and turns it into ServerPO objects
 * plus a name-to-id lookup. The constructor sets the service name in the inherited cmd field.
 * excute then builds the URL from the inherited base, sends a token-bearing GET through the
 * inherited excute(HttpGet), and parses the inherited response field. Callers read the results
 * afterwards through getServerVoS and getName2id. The HTTP client is closed and cleared whether or
 * not parsing succeeds.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.ServerPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListServerCmd extends BaseCmd {

	private static final Logger s_logger = Logger.getLogger("openstack");
	/**
	 * Replaced with a fresh empty list on each excute that gets a response, so an empty list means
	 * the reply had no "servers" entry or an empty array.
	 */
	private List<ServerPO> serverVoS = null;
	/**
	 * Stays null, or keeps the map from an earlier call, when the reply lacks "servers". Servers
	 * that share a name leave only the last id in loop order.
	 */
	private Map<String, String> name2id = null;



	public ListServerCmd(final OpenstackClient client) throws Exception {
		super(client);
		this.cmd = "nova";
	}

	public void excute()
			throws AuthErrorException, IOException, ParamException,
			JobFailedException, InSufficientException, Exception {
		try {

			s_logger.debug("Getting servers");

			String url = super.gethttpurl();
			url = url + "/servers/detail";

			final HttpGet get = new HttpGet(url);
			get.addHeader("X-Auth-Token", this.token);

			super.excute(get);
			// response is read only after the inherited excute(get) above. A null there becomes a
			// JobFailedException instead of a NullPointerException further down.
			if (this.response == null) {
				s_logger.error("has no response, and return.");
				throw new JobFailedException("has no response, and return.");
			}

			this.serverVoS = new ArrayList<ServerPO>();

			final HttpEntity httpEntity = this.response.getEntity();
			final String message = EntityUtils.toString(httpEntity, "utf-8");
			s_logger.debug("reponse entity:" + message);
			final JSONObject jsonObject = new JSONObject(message);
			// isNull is true both for a missing key and for a JSON null, so either case returns
			// with the empty list and no new map.
			if (jsonObject.isNull("servers")) {
				return;
			}

			this.name2id = new HashMap<String, String>();
			final JSONArray servers = jsonObject.getJSONArray("servers");
			for (int i = 0; i < servers.length(); i++) {
				final ServerPO serverVo = new ServerPO();
				final JSONObject server = servers.getJSONObject(i);
				serverVo.getServerPo(server);
				this.serverVoS.add(serverVo);
				// getString throws a JSONException when a server has no string name or id, which
				// aborts the loop with the list only partly filled.
				this.getName2id().put(server.getString("name"), server.getString("id"));
			}
			s_logger.debug("Got servers");
		} catch (final Exception e) {
			throw e;
		} finally {
			// Runs on success and failure alike. Nulling the field stops a later pass through this
			// block from closing the same client again.
			if (this.httpClient != null) {
				this.httpClient.close();
				this.httpClient = null;
			}
		}

	}

	public List<ServerPO> getServerVoS() {
		return this.serverVoS;
	}

	public void setServerVoS(final List<ServerPO> serverVoS) {
		this.serverVoS = serverVoS;
	}

	public Map<String, String> getName2id() {
		return this.name2id;
	}

	public void setName2id(final Map<String, String> name2id) {
		this.name2id = name2id;
	}

}
