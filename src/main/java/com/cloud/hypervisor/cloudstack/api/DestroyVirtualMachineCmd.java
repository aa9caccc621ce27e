/*
 * Destroys one virtual machine by id through the asynchronous path, logging before and after the
 * call. The constructor also sends expunge=true, asking for the machine to be expunged as well as
 * destroyed.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;

import org.apache.log4j.Logger;

public class DestroyVirtualMachineCmd extends AsyncCmd{
	private static final Logger s_logger = Logger
			.getLogger("libcloud");
	public DestroyVirtualMachineCmd(CloudStackContext csClient,String id) {
		super(csClient);
		cmd = "destroyVirtualMachine";
		addParam("id", id);
		addParam("expunge", "true");
	}
    public void execute()throws Exception{
    	s_logger.debug("Destroy cmd execute"); 
    	super.async_execute();
    	s_logger.debug("Destroy cmd execute over"); 
    }

}
