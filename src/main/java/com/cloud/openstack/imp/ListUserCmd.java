/*
 * Lists users from the identity service, along with the paging links that come with the list. The
 * constructor selects the service name. excute sends an authenticated GET to "/users" through the
 * inherited excute(HttpGet), copies the self, previous and next links, then walks the "users"
 * array to build UserPO objects and a name-to-id map. Results are read through the getters after
 * excute returns. The client is closed in a finally block.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.UserPO;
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

public class ListUserCmd extends BaseCmd {

	private final static Logger s_logger = Logger.getLogger("openstack");

	/**
	 * Once a reply with "users" is parsed, it holds exactly the keys self, previous and next, each
	 * mapped to null when absent.
	 */
	Map<String, String> links = null;
	/**
	 * Unlike the other list commands, it stays null rather than empty when the reply lacks
	 * "users", because the list is created only after that check.
	 */
	List<UserPO> userPos = null;
	Map<String, String> name2id = null;

	

	public ListUserCmd(OpenstackClient client) throws Exception {
		super(client);
		this.cmd = "keystone";
	}

	@Override
	public void excute() throws AuthErrorException, IOException,
			ParamException, JobFailedException, InSufficientException,
			Exception {
		try {
			s_logger.debug("Get users");

			String url = super.gethttpurl();
			url += "/users";

			HttpGet get = new HttpGet(url);
			get.addHeader("X-Auth-Token", token);

			super.excute(get);

			if (response == null) {
				s_logger.error("response is null");
				throw new JobFailedException("response is null");
			}

			HttpEntity httpEntity = response.getEntity();
			String message = EntityUtils.toString(httpEntity, "utf-8");
			s_logger.debug("reponse entity:" + message);
			JSONObject jsonObject = new JSONObject(message);

			// Returns before any field is assigned, so links, userPos and name2id keep their
			// previous values.
			if (jsonObject.isNull("users")) {
				return;
			}
			this.links = new HashMap<String, String>();
			// getJSONObject throws JSONException when "links" is missing, so a reply with users
			// but no links fails the whole call.
			JSONObject link = jsonObject.getJSONObject("links");
			// Example: links {"self":"u","next":null} yields self="u", previous=null and
			// next=null; all three keys are always put.
			if (!link.isNull("self")) {
				links.put("self", link.getString("self"));
			} else {
				links.put("self", null);
			}
			if (!link.isNull("previous")) {
				links.put("previous", link.getString("previous"));
			} else {
				links.put("previous", null);
			}
			if (!link.isNull("next")) {
				links.put("next", link.getString("next"));
			} else {
				links.put("next", null);
			}

			this.userPos = new ArrayList<UserPO>();
			this.name2id = new HashMap<String, String>();
			JSONArray users = jsonObject.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				UserPO userVo = new UserPO();
				JSONObject user = users.getJSONObject(i);
				userVo.getUserPo(user);
				this.getUserPos().add(userVo);
				// Users that share a name overwrite earlier entries. getString throws if a user
				// lacks a string name or id.
				this.getName2id().put(user.getString("name"), user.getString("id"));
			}
			s_logger.debug("Got users");
		} catch (Exception e) {
			throw e;
		}finally {
			if(httpClient!=null){
				httpClient.close();
				httpClient=null;
			}
		}
	}

	public Map<String, String> getLinks() {
		return links;
	}

	public void setLinks(Map<String, String> links) {
		this.links = links;
	}

	public List<UserPO> getUserPos() {
		return userPos;
	}

	public void setUserPos(List<UserPO> userPos) {
		this.userPos = userPos;
	}

	public Map<String, String> getName2id() {
		return name2id;
	}

	public void setName2id(Map<String, String> name2id) {
		this.name2id = name2id;
	}

}
