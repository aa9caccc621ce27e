/*
 * Creates a keystone user with a name, password, email and default project id, then turns the user
 * object in the reply into a UserPO. The constructor stores the four values in the parameter map.
 * excute reads them back, POSTs them to the users path of the base URL and parses the reply read
 * from the inherited response field. excute closes and clears the HTTP client on every exit, and
 * getUserPo returns null until a reply has been parsed or setUserPo has been called.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.UserPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CreatUserCmd extends BaseCmd {
    private static final Logger s_logger = Logger.getLogger("openstack");
    /**
     * This field is package-private, so classes in this package can read it without going through
     * getUserPo.
     */
    UserPO userPo=null;

	public CreatUserCmd(OpenstackClient client,String name,String password,String email,String projectid)
			throws Exception {
		super(client);
		cmd = "keystone";
		addParam("username", name);
		addParam("userpassword", password);
		addParam("useremail", email);
		addParam("projectid", projectid);
	}

	public void excute() throws  AuthErrorException,IOException, ParamException, JobFailedException, InSufficientException, Exception{
		try{
			s_logger.info("Create user name["+(String)getParaMap().get("username")+"]");
			String tmpurl=super.gethttpurl();
			tmpurl+="/users";
			HttpPost request = new HttpPost(tmpurl);
			request.addHeader("Content-Type","application/json");
			request.addHeader("X-Auth-Token",token);
			// All four values are escaped and quoted by JSONObject.quote. The password travels in
			// the body as a plain JSON string, and this method does not log the request body.
			String requst="{\"user\":{\"name\":"+JSONObject.quote((String)getParaMap().get("username"))+",\"password\":"+JSONObject.quote((String)getParaMap().get("userpassword"))
					+",\"email\":"+JSONObject.quote((String)getParaMap().get("useremail"))+",\"default_project_id\":"+JSONObject.quote((String)getParaMap().get("projectid"))+"}}";
			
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
			// A reply without a user object, or with null under that key, raises ParamException.
			if(jsonobj.isNull("user")){
				s_logger.error("creat user failed, return.");
				throw new ParamException("creat user failed, return.");
			}
			userPo=new UserPO();
			JSONObject json=jsonobj.getJSONObject("user");
			userPo.getUserPo(json);
			s_logger.info("Create user name["+(String)getParaMap().get("username")+"] ok,id["
			    +userPo.getId()+"]");
		}catch (Exception e) {
			throw e;
		}finally{
			// Closing and clearing the inherited client here runs after success and after any
			// exception.
			if (httpClient != null) {
				httpClient.close();
				httpClient=null;
			}
		}
	}

	public UserPO getUserPo() {
		return userPo;
	}

	public void setUserPo(UserPO userPo) {
		this.userPo = userPo;
	}

}
