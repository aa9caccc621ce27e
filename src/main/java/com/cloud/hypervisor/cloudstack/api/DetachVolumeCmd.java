/*
 * Detaches one volume from a virtual machine. initParam requires both ids to be non-empty, then
 * lists volumes filtered by the vm id and the volume id. An empty result means the volume is not
 * attached to that machine, and the request is rejected. execute submits through the asynchronous
 * path.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.ParamException;

import org.apache.log4j.Logger;

public class DetachVolumeCmd extends AsyncCmd {
	private static final Logger s_logger = Logger.getLogger("libcloud");
	

	
	public DetachVolumeCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "detachVolume";    //API name
	}
	
	public void initParam(String volumeid, String vmid)throws Exception{
		if(volumeid == null || volumeid.equals("") || vmid == null || vmid.equals("")) 
		{
			throw new ParamException("Some Param is required");
		}
		
		ListVolumesCmd listVolumesCmd = new ListVolumesCmd(csClient);
		listVolumesCmd.initParam(vmid, volumeid);
		listVolumesCmd.execute();
		if(null == listVolumesCmd.getVolumeSet() ||
				listVolumesCmd.getVolumeSet().isEmpty() ) 
		{
			throw new ParamException("Volume[" + volumeid + "] is not attach Virtualmachine[" + vmid +"]");
		}
			
		// The vm id serves only for the check above; the request itself carries just the volume
		// id.
		addParam("id", volumeid);
	}
	
    public void execute()throws Exception{	
    	async_execute();
	}
}
