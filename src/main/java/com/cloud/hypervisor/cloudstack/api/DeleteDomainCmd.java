/*
 * Issues a deleteDomain call through BaseCmd. Only the command name is set here, so the parameters
 * that identify the domain must be added by the caller through addParam before execute.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;

public class DeleteDomainCmd extends BaseCmd{
	public DeleteDomainCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "deleteDomain";
	}
	public void execute() throws AuthErrorException, IOException,
			JobFailedException, ParamException, InSufficientException,
			Exception {
		super.execute();
	}
}
