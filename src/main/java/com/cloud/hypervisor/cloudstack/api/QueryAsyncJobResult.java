/*
 * Polls queryAsyncJobResult for one job id until the job leaves the running state. excute waits
 * five seconds before each request and reads jobstatus from the XML reply. It returns the raw
 * response buffer on status 1 and throws JobFailedException carrying the job's errortext on status
 * 2.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.JobFailedException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class QueryAsyncJobResult extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("libcloud");

	public QueryAsyncJobResult(CloudStackContext csClient, final String jobid) {
		super(csClient);
		cmd = "queryAsyncJobResult";
		this.setCsClient(csClient);
		this.addParam("jobid", jobid);

	}

	public StringBuffer excute() throws JobFailedException {

		Map<Boolean, String> resultMap = new HashMap<Boolean, String>();
		String jobstatus = "0";
		String jobresultcode = null;
		String errtext = null;
		// poll until the job completes or fails
		while (jobstatus.equals("0")) {
			try {
				// The wait comes before the first request too, so even a job that has already
				// finished takes at least five seconds to report.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Request errors are only printed; the loop then reads responseBuffer as it stands.
			try {
				super.execute();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			s_logger.debug("jobres[" + super.responseBuffer.toString() + "]");

			Element root = XmlHandler.parse(this.responseBuffer.toString());
			jobstatus = root.element("jobstatus").getText();
			if (jobstatus.equals("1")) {
				s_logger.info("job[" + (String) getParaMap().get("jobid")
						+ "] complete!");
				return this.responseBuffer;
			} else if (jobstatus.equals("2")) {
				jobresultcode = root.element("jobresultcode").getText();
				errtext = root.element("jobresult").elementText("errortext");
				s_logger.info("job[" + (String) getParaMap().get("jobid")
						+ "] error[" + errtext + "]");
				resultMap.put(false, jobresultcode);
				throw new JobFailedException("job["
						+ (String) getParaMap().get("jobid") + "] error["
						+ errtext + "]");
			} else if (jobstatus.equals("0")) {
				s_logger.info("job[" + (String) getParaMap().get("jobid")
						+ "] is running");
				responseBuffer = null;
				continue;
			} else {
				// Any status other than 0, 1 or 2 is logged and then treated as still running, so
				// polling continues.
				jobresultcode = root.element("jobresultcode").getText();
				s_logger.error("job[" + (String) getParaMap().get("jobid")
						+ "] is not correct");
				resultMap.put(false, jobresultcode);
				jobstatus = "0";
			}
		}
		return null;
	}
}
