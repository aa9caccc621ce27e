/*
 * Grants a role to a user on a project by sending an authenticated HTTP PUT whose path carries the
 * three ids. The constructor stores the ids in the inherited parameter map and sets cmd to
 * "keystone". excute then reads the ids back, appends them to the base URL from gethttpurl and
 * passes the request to the inherited excute, which leaves its result in response.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpPut;
import org.apache.log4j.Logger;

public class GrantRoleCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("openstack");
	


   /**
    * Each id is stored as a string under a fixed key, and excute reads it back by that same key,
    * so renaming a key here breaks the URL.
    */
   public GrantRoleCmd(OpenstackClient client, String projectid,String userid,String roleid) throws Exception {
        super(client);
        this.cmd = "keystone";
        super.addParam("projectid", projectid);
        super.addParam("userid", userid);
        super.addParam("roleid", roleid);
    }
			
	public void excute() throws AuthErrorException, IOException, ParamException, JobFailedException, InSufficientException, Exception {	
		try {
			s_logger.info("Grant role id["+(String)super.getParaMap().get("roleid")+"] to userid["+(String)super.getParaMap().get("userid")+"] projectid["+(String)super.getParaMap().get("projectid")+"]");	
			String url = super.gethttpurl();
			// For projectid "p1", userid "u1" and roleid "r1" this yields base +
			// "/projects/p1/users/u1/roles/r1"; the ids are appended as given, without encoding.
			url+="/projects/"+(String)super.getParaMap().get("projectid")+"/users/"+(String)super.getParaMap().get("userid")+"/roles/"+(String)super.getParaMap().get("roleid");
			// No body is attached; the request carries only the token and content-type headers.
			HttpPut put = new HttpPut(url);
			
			put.addHeader("X-Auth-Token", super.token);
			put.addHeader("Content-Type", "application/json");
			super.excute(put);
				
			// A null response becomes JobFailedException; a non-null response is not read any
			// further.
			if(super.response == null){
				s_logger.error("has no response, return.");
				throw new JobFailedException("has no response, return.");
			}
			s_logger.info("Grant role id["+(String)super.getParaMap().get("roleid")+"] to userid["+(String)super.getParaMap().get("userid")+"] projectid["+(String)super.getParaMap().get("projectid")+"] ok");		
		} catch (Exception e) {	
			throw e;
		} finally{
			// Runs even when the request or the check fails. It closes the client used for this
			// call and nulls it, so this block never closes the same instance twice.
			if (super.httpClient != null) {
				super.httpClient.close();
				super.httpClient = null;
			}
		}			
	}
	

}
