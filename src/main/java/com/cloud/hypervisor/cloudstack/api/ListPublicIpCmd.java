/*
 * Sends the public IP address listing request through the inherited execute and does not parse or
 * store any part of the reply itself.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;

import org.apache.log4j.Logger;

public class ListPublicIpCmd extends BaseCmd {

	private static final Logger s_logger = Logger.getLogger("libcloud");

	public ListPublicIpCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "listPublicIpAddresses";
	}

	@Override
	public void execute() throws Exception {
		super.execute();
	}
}
