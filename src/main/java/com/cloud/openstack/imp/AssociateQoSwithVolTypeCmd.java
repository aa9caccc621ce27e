/*
 * Associates a Cinder QoS spec with a volume type by sending a GET to the block-storage endpoint,
 * with the QoS id in the path and the volume type id in the query string. The constructor stores
 * both ids as params and excute reads them back. Success is signalled only by BaseCmd.excute
 * returning without throwing, since the response body is never read.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.log4j.Logger;

public class AssociateQoSwithVolTypeCmd  extends BaseCmd{
	private static final Logger s_logger = Logger.getLogger("openstack");
	  
	
	 public AssociateQoSwithVolTypeCmd(OpenstackClient client,String QosId,String VolTypeId) throws Exception{
		super(client);
		cmd = "cinder";
		this.addParam("QosId", QosId);
		this.addParam("VolTypeId", VolTypeId);
		
	
	 }
	 
	 public void  excute() throws AuthErrorException,IOException,ParamException,JobFailedException, InSufficientException, Exception{	
		 try{
			 s_logger.info("Associate Qos ["+this.getParaMap().get("QosId")+"] with VolumeType ["+this.getParaMap().get("VolTypeId")+"]");			
			String url = super.gethttpurl();
			url += "/qos-specs/" +this.getParaMap().get("QosId") +"/associate?vol_type_id="+ this.getParaMap().get("VolTypeId");
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("X-Auth-Token", token);
			httpGet.addHeader("Content-Type", "application/json");
			// A 200, 201, 202 or 204 status returns normally; any other status surfaces as the
			// exception type that BaseCmd maps it to.
			super.excute(httpGet);			
					
		 }catch(Exception e){
			 throw e;			 
		 }finally{
			 if(httpClient != null){
				 httpClient.close();
				 httpClient = null;
			 }
		 }
	 }
}
