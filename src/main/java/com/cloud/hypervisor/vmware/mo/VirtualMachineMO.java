package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.vmware.resource.VmwareClient;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.vmware.vim25.ManagedObjectReference;

import java.util.Map;

import org.apache.log4j.Logger;

public class VirtualMachineMO extends BaseMO {
	private static final Logger s_logger = Logger.getLogger("libcloud");

	/**
	 * The virtual machine (or template) named vmName; getMor() is null if there is none.
	 */
	public VirtualMachineMO(VmwareContext context, String vmName) throws Exception {
		super(context, null);
		VmwareClient client = context.getVimClient();
		for (Map.Entry<ManagedObjectReference, String> vm : client.getEntities(client.getRootFolder(), "VirtualMachine").entrySet()) {
			if (vm.getValue().equals(vmName)) {
				mor = vm.getKey();
			}
		}
		if (mor == null) {
			s_logger.info("virtual machine[" + vmName + "] not exist");
		}
	}
}
