/*
 * Asks Nova to snapshot a server into a new image by sending a createImage action with the given
 * image name through the string form of excute from ServerActionCmd. The name is stored as the
 * "name" param, and the HTTP client is closed whether or not the call succeeds.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

public class CreatImageByServerCmd extends ServerActionCmd{
	public CreatImageByServerCmd(OpenstackClient client,String id,String imageName) throws Exception{
		super(client,id);
		this.addParam("name", imageName);
	}
	
	public void  excute() throws AuthErrorException,IOException,ParamException,JobFailedException, InSufficientException,Exception{	
		 try{
				String request ="{\"createImage\":{\"name\":\""+this.getParaMap().get("name")+"\"}}";		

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
