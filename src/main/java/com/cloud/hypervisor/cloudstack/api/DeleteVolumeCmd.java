/*
 * Deletes one volume after checking that it exists and is not attached to a virtual machine. The
 * constructor stores the volume id as the id parameter. execute reads that id back, lists the
 * volume, and only then hands the request to BaseCmd.execute.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.VolumeVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import org.apache.log4j.Logger;

public class DeleteVolumeCmd extends BaseCmd{
	private static final Logger s_logger = Logger.getLogger("libcloud");
	
	public DeleteVolumeCmd(CloudStackContext csClient, String volumeid) {
		super(csClient);
		cmd = "deleteVolume";
		addParam("id", volumeid);
	}
	
    public void execute()throws Exception{
		String volumeid = (String) getParaMap().get("id");
		ListVolumesCmd listVolumesCmd = new ListVolumesCmd(csClient);
		listVolumesCmd.initParam(null, volumeid);
		listVolumesCmd.execute();
		if((listVolumesCmd.getVolumeSet().size() == 0) ||
				(null == listVolumesCmd.getVolumeSet()))
		{
			throw new ParamException("Volume[" + volumeid + "] is not found");
		}
		else
		{
			VolumeVO[] volume = 
				        listVolumesCmd.getVolumeSet().toArray(new VolumeVO[0]);
			// Only the first listed volume is checked. A non-null virtual machine id means the
			// volume is attached, and the delete is refused with a JobFailedException.
			if(volume[0].getVirtualmachineid() != null)//vm not null
			{
				throw new JobFailedException("Volume["+ volume[0].getVolumeName() +" is attached to VirtualMachine["+volume[0].getVmname() +"],can't delete");
			}
			super.execute();
		}

	}
}
