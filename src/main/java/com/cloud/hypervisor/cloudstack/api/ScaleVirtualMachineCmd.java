/*
 * Sends the asynchronous scaleVirtualMachine API request. No parameters are added here, so any
 * that are needed must be put on the command before execute runs.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;

import org.apache.log4j.Logger;

public class ScaleVirtualMachineCmd extends AsyncCmd {
	private static final Logger s_logger = Logger.getLogger("libcloud");

	public ScaleVirtualMachineCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "scaleVirtualMachine";
	}

	public void execute() throws Exception {
		super.async_execute();
	}

}
