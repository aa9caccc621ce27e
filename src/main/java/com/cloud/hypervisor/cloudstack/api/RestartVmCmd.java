/*
 * Reboots one virtual machine through the asynchronous rebootVirtualMachine API. initParam must
 * supply a non-empty VM id before execute hands the request to the asynchronous path.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.ParamException;

import org.apache.log4j.Logger;

public class RestartVmCmd extends AsyncCmd {
	private static final Logger s_logger = Logger.getLogger("libcloud");

	public RestartVmCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "rebootVirtualMachine";
		setIp(csClient.getIP());
		setCsClient(csClient);
	}

	public void initParam(final String id) throws ParamException {
		if (id == null || id.equals("")) {
			throw new ParamException("virtualmachine id is required");
		}
		this.getParaMap().put("id", id);
	}

	public void execute() throws Exception {
		super.async_execute();
	}

}
