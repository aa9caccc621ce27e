/*
 * Confirms a pending resize of a server by sending a confirmResize action body through the string
 * form of excute inherited from ServerActionCmd, then closes the HTTP client. The server id is
 * read from the "id" param for logging.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ConfirmResizedCmd extends ServerActionCmd{
	
private static final Logger s_logger = Logger.getLogger("openstack");
	  
	
 public ConfirmResizedCmd(OpenstackClient client,String id) throws Exception{
	super(client,id);	
 }
 
 public void  excute() throws AuthErrorException,IOException,ParamException,JobFailedException, InSufficientException,Exception{	
	 try{
			s_logger.info("Confirm resize server id["+this.getParaMap().get("id")+"]");
			
			// The value is the four-character string "null", not JSON null.
			String request ="{\"confirmResize\":\"null\"}";
			
			super.excute(request);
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
