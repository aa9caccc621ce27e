package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.vmware.resource.VmwareClient;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.cloud.hypervisor.vmware.resource.VmwareVO;
import com.vmware.vim25.ManagedObjectReference;

public class BaseMO {
	protected VmwareContext context = null;
	protected VmwareVO vmVo = null;
	protected ManagedObjectReference mor = null;

	public BaseMO(VmwareContext context, ManagedObjectReference mor) {
		this.context = context;
		this.mor = mor;
	}

	/**
	 * For a managed object named in vmVo's vCenter; the subclass looks it up and sets its reference.
	 */
	public BaseMO(VmwareVO vmVo, String name) throws Exception {
		this.vmVo = vmVo;
		this.context = vmVo.getContext();
	}

	public ManagedObjectReference getMor() {
		return mor;
	}

	public void setMor(ManagedObjectReference mor) {
		this.mor = mor;
	}

	public String getName() throws Exception {
		return (String) context.getVimClient().getDynamicProperty(mor, "name");
	}

	/**
	 * Returns a property of this managed object, e.g. "summary" or "config.hardware.device" (arrays as lists).
	 */
	protected Object getProperty(String name) throws Exception {
		return context.getVimClient().getDynamicProperty(mor, name);
	}

	/**
	 * Returns the managed object of the given type named name, searched over the whole inventory; null if none.
	 */
	protected ManagedObjectReference findEntity(String type, String name) throws Exception {
		VmwareClient client = context.getVimClient();
		return client.findEntity(client.getRootFolder(), type, name);
	}
}
