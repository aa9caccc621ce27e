/*
 * Creates a VLAN provider network through the neutron service by POSTing a JSON body to the
 * networks.json path of the base URL, then parses the reply into a NetworksPO. The constructor
 * stores vlanId, name and share in the parameter map, and excute reads them back from that map to
 * build the body. The URL, the token and the reply all come from BaseCmd; excute reads the
 * inherited response field after super.excute returns. getNetwork returns null until excute has
 * parsed a reply or setNetwork has been called.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.NetworksPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CreatNetworkCmd extends BaseCmd{
	private static final Logger s_logger = Logger.getLogger("openstack");
	
	private NetworksPO network=null;
	
	/**
	 * share is unboxed here, so a null share throws NullPointerException before any parameter is
	 * used.
	 */
	public CreatNetworkCmd(OpenstackClient client,int vlanId,String name,Boolean share) throws Exception {
		super(client);
		cmd = "neutron";
		addParam("vlanId", vlanId);
		addParam("name", name);
		addParam("share", share.booleanValue());
	}
	
	public void excute() throws AuthErrorException,IOException, ParamException, JobFailedException, InSufficientException, Exception{
		try{
			s_logger.info("Creating network name ["+(String)getParaMap().get("name")+"], vlanId ["+(String)getParaMap().get("vlanId")+"]");
			String tmpurl=super.gethttpurl();
			tmpurl+="/networks.json";
			HttpPost request = new HttpPost(tmpurl);
			request.addHeader("Content-Type","application/json");
			request.addHeader("X-Auth-Token",token);
			// Only the name is passed through JSONObject.quote. vlanId is placed inside literal
			// quotes and share is inserted with no quotes at all, so the stored text of both must
			// already form valid JSON.
			String requst="{\"network\":{\"name\":"+JSONObject.quote((String)getParaMap().get("name"))+",\"provider:physical_network\":\"provider\", \"provider:network_type\":\"vlan\", "
					+ "\"provider:segmentation_id\":\""+(String)getParaMap().get("vlanId")+"\",\"router:external\":\"True\",\"shared\":"+(String)getParaMap().get("share")+""
							+ ", \"admin_state_up\":true}}";
			StringEntity reqEntity = new StringEntity(requst, "utf-8");
			request.setEntity(reqEntity);
			super.excute(request);
			if(response==null){
				s_logger.error("has no response, return.");
				throw new JobFailedException("has no response, return.");
			}
			HttpEntity entity = response.getEntity();
			String reponseEntity = EntityUtils.toString(entity,"utf-8");
			s_logger.debug("reponse entity:"+reponseEntity);
			JSONObject jsonobj = new JSONObject(reponseEntity);
			// isNull is true both when the key is missing and when it holds JSON null, so any
			// reply without a network object ends here as a ParamException.
			if(jsonobj.isNull("network")){
				s_logger.error("creat network failed, return.");
				throw new ParamException("creat network failed, return.");
			}
			network = new NetworksPO();
			JSONObject jsonNet=jsonobj.getJSONObject("network");
			network.getNetworksPo(jsonNet);
			s_logger.info("Created network name["+network.getName()+"], id["+network.getId()+"] success");
		}catch (Exception e) {
			throw e;
		}finally{
			if (httpClient != null) {
				httpClient.close();
				httpClient=null;
			}
		}
	}

	public NetworksPO getNetwork() {
		return network;
	}

	public void setNetwork(NetworksPO network) {
		this.network = network;
	}
	
}
