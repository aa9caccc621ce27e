/*
 * Creates an IPv4 subnet through the neutron service. The constructor stores the name, the parent
 * network id, the allocation pool bounds, the gateway, the CIDR and an optional DNS server. excute
 * builds a JSON body from these values, POSTs it to subnets.json under the base URL and parses the
 * subnet object in the reply into a SubnetPO. The token, reply and HTTP client are inherited from
 * BaseCmd, and excute closes and clears the client on every exit. getSubnet returns null until
 * excute has parsed a reply or setSubnet has been called.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.SubnetPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CreatSubnetCmd extends BaseCmd{
	private static final Logger s_logger = Logger.getLogger("openstack");
	private SubnetPO subnet=null;
	/**
	 * The Start argument is stored under the lowercase key start, which is the key excute reads
	 * back. The key must stay lowercase or the pool start will come back null.
	 */
	public CreatSubnetCmd(OpenstackClient client,String name,String network_id,String Start,String end,
			String gateway_ip,String cidr,String dns_nameservers) throws Exception {
		super(client);
		cmd = "neutron";
		addParam("name", name);
		addParam("network_id", network_id);
		addParam("start", Start);
		addParam("end", end);			
		addParam("gateway_ip", gateway_ip);
		addParam("cidr", cidr);
		addParam("dns_nameservers", dns_nameservers);		
	}

	public void excute() throws AuthErrorException,IOException, ParamException, JobFailedException, InSufficientException, Exception{
		try{
			s_logger.info("Creating subnet name ["+(String)getParaMap().get("name")+"], network_id ["+(String)getParaMap().get("network_id")+"], start ["+(String)getParaMap().get("start")+
					"], end ["+(String)getParaMap().get("end")+"], gateway_ip ["+(String)getParaMap().get("gateway_ip")+"], cidr ["+(String)getParaMap().get("cidr")+"]");
			String tmpurl=super.gethttpurl();
			tmpurl+="/subnets.json";
			HttpPost request = new HttpPost(tmpurl);
			request.addHeader("Content-Type","application/json");
			request.addHeader("X-Auth-Token",token);
			// The default body holds one allocation pool running from start to end, plus the
			// gateway and CIDR. ip_version is fixed at 4, and every string value goes through
			// JSONObject.quote.
			String requst="{\"subnet\":{\"name\":"+JSONObject.quote((String)getParaMap().get("name"))+",\"network_id\":"+JSONObject.quote((String)getParaMap().get("network_id"))
			+", \"allocation_pools\":[{\"start\":"+JSONObject.quote((String)getParaMap().get("start"))+", \"end\":"+JSONObject.quote((String)getParaMap().get("end"))+"}], "
			+ "\"gateway_ip\":"+JSONObject.quote((String)getParaMap().get("gateway_ip"))+",\"cidr\":"+JSONObject.quote((String)getParaMap().get("cidr"))+", \"ip_version\":4}}";
			if((String)getParaMap().get("dns_nameservers")!=null){
			    requst ="{\"subnet\":{\"name\":"+JSONObject.quote((String)getParaMap().get("name"))+",\"network_id\":"+JSONObject.quote((String)getParaMap().get("network_id"))
					+", \"dns_nameservers\":["+JSONObject.quote((String)getParaMap().get("dns_nameservers"))+"], \"allocation_pools\":[{\"start\":"+JSONObject.quote((String)getParaMap().get("start"))
					+", \"end\":"+JSONObject.quote((String)getParaMap().get("end"))+"}], "
					+ "\"gateway_ip\":"+JSONObject.quote((String)getParaMap().get("gateway_ip"))+",\"cidr\":"+JSONObject.quote((String)getParaMap().get("cidr"))+", \"ip_version\":4}}";	
			}
			// The full request body is logged at debug level before it is sent, which helps when
			// the service rejects a pool or CIDR.
			s_logger.debug("request:"+requst);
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
			// A reply that lacks the subnet key, or holds JSON null under it, raises
			// ParamException, and no SubnetPO is created.
			if(jsonobj.isNull("subnet")){
				s_logger.error("creat subnet failed, return.");
				throw new ParamException("creat subnet failed, return.");
			}
			subnet = new SubnetPO();
			JSONObject jsonNet=jsonobj.getJSONObject("subnet");
			// getSubnetPo fills the SubnetPO from the reply, and the name and id logged next are
			// read from it.
			subnet.getSubnetPo(jsonNet);
			s_logger.info("Created subnet name["+subnet.getName()+"], id["+subnet.getId()+"]");
		}catch (Exception e) {
			throw e;
		}finally{
			if (httpClient != null) {
				httpClient.close();
				httpClient=null;
			}
		}
	}

	public SubnetPO getSubnet() {
		return subnet;
	}

	public void setSubnet(SubnetPO subnet) {
		this.subnet = subnet;
	}

}
