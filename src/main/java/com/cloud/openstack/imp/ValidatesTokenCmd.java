/*
 * Checks whether a token is still accepted by sending an HTTP HEAD to /auth/tokens, with the token
 * as both the auth token and the subject token. It reports the result in Flag rather than as a
 * return value. Unlike the other commands, it is built from an address, user name and password
 * instead of a client. Callers run excute(token) and then read getFlag. The HTTP client is closed
 * and cleared on every exit.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpHead;
import org.apache.log4j.Logger;

public class ValidatesTokenCmd  extends BaseCmd{

	
	/**
	 * 0 means the token was confirmed, 1 means it was null or refused with status 401. It starts
	 * at 0, and excute leaves it unchanged when the reply echoes a different subject token.
	 */
	public int Flag = 0;
	
	private final static Logger s_logger = Logger.getLogger("openstack");

	public ValidatesTokenCmd(String ipaddress, String username,
			String password) throws Exception {
		super(ipaddress, username, password);
		this.cmd = "keystone";
	}
	
	public void excute(String token) throws AuthErrorException, IOException,ParamException, JobFailedException, InSufficientException, Exception{

		try {
			s_logger.debug("Validate token");
			// A null token is marked invalid without sending any request.
			if(token == null){
				Flag = 1;
				s_logger.debug("token is null, Flag:"+Flag);
				return;
			}
			Header header = null;
			String url = super.gethttpurl();
			url = url +"/auth/tokens";
		
			HttpHead head = new HttpHead(url);
			head.addHeader("X-Auth-Token", token);
			head.addHeader("X-Subject-Token",token);
			
			super.excute(head);
			
			if(response == null){
				s_logger.error("has no response, and return.");
				throw new JobFailedException("has no response, and return.");
			}
			else{
				// A matching X-Subject-Token header confirms the token. With no such header, a 401
				// marks it invalid, and any other status is thrown as a JobFailedException.
				header = response.getFirstHeader("X-Subject-Token");
				if(header != null){
					if(token.equals(header.getValue())){
						Flag = 0;
						s_logger.debug("Validate token ok");
					}
				}else{
					if(response.getStatusLine().getStatusCode() ==  401){
						s_logger.info("the token is invaild");
						Flag = 1;
					}else{
						s_logger.error("the token can not be Validated");
						throw new JobFailedException("the token can not be Validated");
					}
				}
			}
			
		} catch (Exception e) {
			throw e;
		}finally {
			if(this.httpClient != null) { 
				this.httpClient.close(); 
				this.httpClient = null; 
			} 
			
		}
	}

	/**
	 * @return the flag
	 */
	public int getFlag() {
		return Flag;
	}

	/**
	 * @param flag the flag to set
	 */
	public void setFlag(int flag) {
		Flag = flag;
	}
	
}
