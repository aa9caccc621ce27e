/*
 * Sends createDiskOffering for a customized disk offering whose name and display text are both the
 * given name. execute catches every exception from the request and only prints it, so callers see
 * no failure and get no parsed result.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;

import org.apache.log4j.Logger;

public class CreateCustomDiskOfferingCmd extends BaseCmd{
    private static final Logger s_logger = Logger.getLogger("libcloud");
    
    public CreateCustomDiskOfferingCmd(CloudStackContext csClient,String name) {
        super(csClient);
        this.cmd="createDiskOffering";
        this.addParam("customized", "true");
        this.addParam("name", name);
        this.addParam("displaytext", name);
    }
    
    @Override
    public void execute(){
        try {
            super.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
}
