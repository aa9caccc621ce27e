/*
 * Attaches a volume to a virtual machine through an asynchronous job. initParam checks both ids
 * and stores them as id and virtualmachineid; execute reads them back, confirms that each one
 * exists with a list command, and only then submits the job.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.ParamException;

import org.apache.log4j.Logger;

public class AttachVolumeCmd extends AsyncCmd{
    private static final Logger s_logger = Logger.getLogger("libcloud");

	public AttachVolumeCmd(CloudStackContext csClient) {
		super(csClient);
		cmd="attachVolume";
	}

    /**
     * 将制定卷挂载到虚拟机上
     *
     * @param volumeid
     * @param virtualmachineid
     * @throws ParamException
     */
	public void initParam(String volumeid, String virtualmachineid) throws ParamException {
		// Rejects null or empty ids before anything is added to the parameter map.
		if(volumeid == null || volumeid.equals("") || virtualmachineid == null || virtualmachineid.equals("")){
			throw new ParamException("Some Param is required");
		}
		addParam("id",volumeid);
		addParam("virtualmachineid", virtualmachineid);
	}
	
	@Override
	public void execute() throws Exception {
		// Reads the ids back from the map, so calling execute without initParam ends in
		// ParamException.
		String volumeid = getParaMap().containsKey("id")?getParaMap().get("id"):null;
		String virtualmachineid = getParaMap().containsKey("virtualmachineid")?getParaMap().get("virtualmachineid"):null;
		if(volumeid == null || virtualmachineid == null){
    		throw new ParamException("Some Param is required");
 		}
		
		// The lookup uses this command's context, so it hits the same server with the same
		// credentials.
		ListVolumesCmd listVolumesCmd = new ListVolumesCmd(csClient);//校验volume是否存在
		listVolumesCmd.initParam(null, volumeid);
		listVolumesCmd.execute();
		if(listVolumesCmd.getVolumeSet().size() == 0 || listVolumesCmd.getVolumeSet() ==null){
			throw new ParamException("Volume["+volumeid+"] is not found");
		}
		
		ListVirtualMachineCmd listVirtualMachineCmd = new ListVirtualMachineCmd(csClient, virtualmachineid);//检验虚拟机是否存在
		listVirtualMachineCmd.execute();
		if(listVirtualMachineCmd.getVirtualMachineSet().size() == 0 || listVirtualMachineCmd.getVirtualMachineSet() ==null){
			throw new ParamException("VirtualMachine["+virtualmachineid+"] is not found");
		}
		// Sends attachVolume and waits on the job; the job result ends up in response.
		async_execute();
	}

	
	
}
