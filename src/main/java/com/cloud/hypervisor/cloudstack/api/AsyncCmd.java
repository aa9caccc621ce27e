/*
 * Sends a command whose reply carries a job id and then waits on that job. async_execute sends the
 * request through the base class, reads the jobid element from the XML reply, passes that id to
 * QueryAsyncJobResult and keeps the text it returns in response. Subclasses must fill their
 * parameters before calling async_execute.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class AsyncCmd extends BaseCmd {
    private static final Logger s_logger = Logger.getLogger("libcloud");
	/**
	 * Final job result text; stays null until async_execute finishes.
	 */
	public StringBuffer response = null;
	public AsyncCmd(CloudStackContext csClient) {
		super(csClient);
		
	}
	//1.asyncjoburl中获取关键信息JOBID
	public String getJobid(String jobRes){
		// Returns null when the reply can't be parsed or has no jobid element.
		s_logger.debug("jobRes["+jobRes+"]");
		String jobid = null;
		Element _cms_res = XmlHandler.parse(jobRes);
		if(_cms_res == null){
			s_logger.error("Not any Job was found,return");
			return null;
		}
		jobid = _cms_res.element("jobid") != null ? _cms_res.elementText("jobid"):null;
		return jobid;
	}
	//2.继续查询任务
	public final void async_execute() throws Exception{
		super.execute();
		// responseBuffer is only filled by super.execute, so the request must be sent before the
		// id can be read.
		String jobid = getJobid(this.responseBuffer.toString());
		s_logger.info("job id["+jobid+"]");
		QueryAsyncJobResult queryAsyncJobResult = new QueryAsyncJobResult(getCsClient(), jobid);
		this.response = queryAsyncJobResult.excute();
	}
}
