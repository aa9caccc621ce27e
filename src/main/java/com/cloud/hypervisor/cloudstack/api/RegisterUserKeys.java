/*
 * Calls the registerUserKeys API for the user whose id is passed to the constructor. execute only
 * runs the base request and leaves response handling to the base command.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;

public class RegisterUserKeys extends BaseCmd{

	public RegisterUserKeys(CloudStackContext csClient,String id) {
		super(csClient);
		cmd = "registerUserKeys";
		this.getParaMap().put("id", id);
	}

	@Override
	public void execute() throws AuthErrorException, IOException,
			JobFailedException, ParamException, InSufficientException, Exception {
		super.execute();
	}
	
	
}
