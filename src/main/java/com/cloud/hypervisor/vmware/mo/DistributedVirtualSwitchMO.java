/*
 * Creates and reconfigures distributed port groups. Each method wraps a raw reference in a
 * com.vmware.vim25.mo class bound to the client's server connection, then blocks in waitForTask
 * until the vCenter task ends. createDVPortGroup acts on this switch's own reference, while
 * updateDvPortGroup takes the port group's reference as an argument and shares only the connection
 * with this instance.
 */
package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.vmware.vim25.DVPortgroupConfigSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.DistributedVirtualSwitch;

public class DistributedVirtualSwitchMO extends BaseMO {

	public DistributedVirtualSwitchMO(VmwareContext context, ManagedObjectReference mor) {
		super(context, mor);
	}

	public void createDVPortGroup(DVPortgroupConfigSpec dvPortGroupSpec) throws Exception {
		DistributedVirtualSwitch dvSwitch = new DistributedVirtualSwitch(
				context.getVimClient().getServiceInstance().getServerConnection(), mor);
		context.getVimClient().waitForTask(dvSwitch.addDVPortgroup_Task(new DVPortgroupConfigSpec[] { dvPortGroupSpec }));
	}

	public void updateDvPortGroup(ManagedObjectReference dvPortGroupMor, DVPortgroupConfigSpec dvPortGroupSpec)
			throws Exception {
		DistributedVirtualPortgroup dvPortGroup = new DistributedVirtualPortgroup(
				context.getVimClient().getServiceInstance().getServerConnection(), dvPortGroupMor);
		context.getVimClient().waitForTask(dvPortGroup.reconfigureDVPortgroup_Task(dvPortGroupSpec));
	}
}
