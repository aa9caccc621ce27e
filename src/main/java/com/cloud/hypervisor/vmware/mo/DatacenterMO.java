package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.cloud.utils.Pair;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.ManagedObjectReference;

import java.util.HashMap;
import java.util.Map;

public class DatacenterMO extends BaseMO {

	public DatacenterMO(VmwareContext context, ManagedObjectReference mor) {
		super(context, mor);
	}

	public DatacenterMO(VmwareContext context, String dcName) throws Exception {
		super(context, null);
		mor = findEntity("Datacenter", dcName);
		if (mor == null) {
			throw new NoEntityFoundException("Datacenter[" + dcName + "] not exist");
		}
	}

	/**
	 * Returns the datacenter holding the managed object, and its name.
	 */
	public static Pair<DatacenterMO, String> getOwnerDatacenter(VmwareContext context, ManagedObjectReference mor)
			throws Exception {
		ManagedObjectReference dcMor = mor;
		while (!"Datacenter".equals(dcMor.getType())) {
			dcMor = (ManagedObjectReference) context.getVimClient().getDynamicProperty(dcMor, "parent");
			if (dcMor == null) {
				throw new NoEntityFoundException(mor.getType() + "[" + mor.getVal() + "] has no datacenter");
			}
		}
		DatacenterMO dcMo = new DatacenterMO(context, dcMor);
		return new Pair<DatacenterMO, String>(dcMo, dcMo.getName());
	}

	/**
	 * Returns the clusters of this datacenter: name -> reference.
	 */
	public Map<String, ManagedObjectReference> getClusterByDataCenter() throws Exception {
		Map<String, ManagedObjectReference> clusters = new HashMap<String, ManagedObjectReference>();
		Map<ManagedObjectReference, String> entities = context.getVimClient().getEntities(mor, "ClusterComputeResource");
		for (Map.Entry<ManagedObjectReference, String> entity : entities.entrySet()) {
			clusters.put(entity.getValue(), entity.getKey());
		}
		return clusters;
	}

	/**
	 * Returns the virtual machine (or template) of this datacenter named vmName; null if there is none.
	 */
	public VirtualMachineMO findVm(String vmName) throws Exception {
		ManagedObjectReference morVm = context.getVimClient().findEntity(mor, "VirtualMachine", vmName);
		return morVm == null ? null : new VirtualMachineMO(context, morVm);
	}

	public ManagedObjectReference getDvSwitchMor(String dvSwitchName) throws Exception {
		return context.getVimClient().findEntity(mor, "DistributedVirtualSwitch", dvSwitchName);
	}

	public ManagedObjectReference getDvPortGroupMor(String dvPortGroupName) throws Exception {
		return context.getVimClient().findEntity(mor, "DistributedVirtualPortgroup", dvPortGroupName);
	}

	public boolean hasDvPortGroup(String dvPortGroupName) throws Exception {
		return getDvPortGroupMor(dvPortGroupName) != null;
	}

	public DVPortgroupConfigInfo getDvPortGroupSpec(String dvPortGroupName) throws Exception {
		ManagedObjectReference morDvPortGroup = getDvPortGroupMor(dvPortGroupName);
		if (morDvPortGroup == null) {
			return null;
		}
		return (DVPortgroupConfigInfo) context.getVimClient().getDynamicProperty(morDvPortGroup, "config");
	}
}
