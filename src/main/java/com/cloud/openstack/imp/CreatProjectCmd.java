/*
 * Creates a project through the keystone service. The constructor stores the name under
 * projectname, and excute POSTs {"project":{"name":...}} to the projects path of the base URL,
 * then turns the project object in the reply into a ProjectPO. The URL, token, reply and HTTP
 * client are inherited from BaseCmd, and excute closes and clears the client when it ends.
 * getProjectVo returns null until a reply has been parsed or setProjectVo has been called.
 */
package com.cloud.openstack.imp;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.po.ProjectPO;
import com.cloud.openstack.resource.OpenstackClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CreatProjectCmd extends BaseCmd {
    private static final Logger s_logger = Logger.getLogger("openstack");
    /**
     * This field is package-private, so classes in this package can read it directly as well as
     * through getProjectVo.
     */
    ProjectPO projectVo=null;

	public CreatProjectCmd(OpenstackClient client,String name) throws Exception {
		super(client);
		cmd = "keystone";
		addParam("projectname", name);
		
	}

    public void excute() throws AuthErrorException,IOException, ParamException, JobFailedException, InSufficientException, Exception{
    	try{
			s_logger.info("Create project name["+(String)getParaMap().get("projectname")+"]");
			String tmpurl=super.gethttpurl();
			tmpurl+="/projects";
			HttpPost request = new HttpPost(tmpurl);
			request.addHeader("Content-Type","application/json");
			request.addHeader("X-Auth-Token",token);
			// JSONObject.quote escapes quotes, backslashes and control characters and adds the
			// surrounding quotes. For example, the name a"b becomes "a\"b" in the body, so the
			// JSON stays valid.
			String requst="{\"project\":{\"name\":"+JSONObject.quote((String)getParaMap().get("projectname"))+"}}";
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
			// A reply that lacks the project key, or holds JSON null under it, is reported as a
			// ParamException and not as a missing response.
			if(jsonobj.isNull("project")){
				s_logger.error("creat project failed, return.");
				throw new ParamException("creat project failed, return.");
			}
			projectVo=new ProjectPO();
			JSONObject json=jsonobj.getJSONObject("project");
			// getProjectPo fills the new ProjectPO from the project object, and the id logged next
			// comes from it.
			projectVo.getProjectPo(json);
			s_logger.info("Create project name["+(String)getParaMap().get("projectname")+"] ok,projectid["
			    +projectVo.getId()+"]");
		}catch (Exception e) {
			throw e;
		}finally{
			if (httpClient != null) {
				httpClient.close();
				httpClient=null;
			}
		}
    }

	public ProjectPO getProjectVo() {
		return projectVo;
	}

	public void setProjectVo(ProjectPO projectVo) {
		this.projectVo = projectVo;
	}

}
