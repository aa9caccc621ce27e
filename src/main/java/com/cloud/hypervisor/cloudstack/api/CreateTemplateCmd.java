/*
 * Sends createTemplate with display text, name and OS type id as an asynchronous job. It does no
 * checks of its own and goes straight to async_execute, so the job result ends up in response.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;

public class CreateTemplateCmd extends AsyncCmd {
    public CreateTemplateCmd(CloudStackContext context, String displaytext, String name, String ostypeid) {
        super(context);
        cmd = "createTemplate";
        addParam("displaytext", displaytext);
        addParam("name", name);
        addParam("ostypeid", ostypeid);
    }

    @Override
    public void execute() throws Exception {
        async_execute();

    }

}
