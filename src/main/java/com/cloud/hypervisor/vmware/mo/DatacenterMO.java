/*
 * Wraps a vCenter datacenter and answers lookups scoped to it through the context's vim client:
 * its clusters, virtual machines, distributed switches and port groups, and the backing a network
 * card needs to join a named network. Instances are built either from a name searched across the
 * whole inventory or by getOwnerDatacenter, which walks a managed object's parent chain up to its
 * datacenter. Most lookups pass this datacenter's reference as the search root to findEntity or
 * getEntities. A missing port group or switch comes back as null, while a missing datacenter or
 * network throws NoEntityFoundException.
 */
package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.vmware.resource.VmwareClient;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.cloud.utils.Pair;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;

import java.util.HashMap;
import java.util.Map;

public class DatacenterMO extends BaseMO {

	public DatacenterMO(VmwareContext context, ManagedObjectReference mor) {
		super(context, mor);
	}

	public DatacenterMO(VmwareContext context, String dcName) throws Exception {
		super(context, null);
		// The search starts at the root folder. A missing datacenter fails construction instead of
		// leaving mor null, unlike VirtualMachineMO's name constructor.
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
		// Climbs parent links until it reaches a reference of type Datacenter; a reference that
		// already is one is returned as is. For example, VirtualMachine -> Folder -> Datacenter
		// takes two steps. A null parent means the object lies under no datacenter, so the error
		// names the starting object.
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
		// getEntities maps reference -> name, and the map is inverted so callers can look up by
		// name. If two clusters share a name, only the last one put survives.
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
		// The search starts at this datacenter, so a machine with the same name in another
		// datacenter is not returned.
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
		// Returns null rather than throwing when no port group has that name.
		if (morDvPortGroup == null) {
			return null;
		}
		return (DVPortgroupConfigInfo) context.getVimClient().getDynamicProperty(morDvPortGroup, "config");
	}


	/**
	 * The backing of a network card on the distributed port group or standard network networkName of this datacenter.
	 */
	public VirtualDeviceBackingInfo getNicBacking(String networkName) throws Exception {
		VmwareClient client = context.getVimClient();
		// A distributed port group wins: if one exists with this name, a standard network with the
		// same name is never considered.
		ManagedObjectReference portGroup = getDvPortGroupMor(networkName);
		if (portGroup != null) {
			DVPortgroupConfigInfo config = (DVPortgroupConfigInfo) client.getDynamicProperty(portGroup, "config");
			DistributedVirtualSwitchPortConnection port = new DistributedVirtualSwitchPortConnection();
			// The distributed backing names the port by the port group key plus the UUID of the
			// switch the port group belongs to; no specific port key is set.
			port.setPortgroupKey(config.getKey());
			port.setSwitchUuid((String) client.getDynamicProperty(config.getDistributedVirtualSwitch(), "uuid"));
			VirtualEthernetCardDistributedVirtualPortBackingInfo backing =
					new VirtualEthernetCardDistributedVirtualPortBackingInfo();
			backing.setPort(port);
			return backing;
		}
		for (Map.Entry<ManagedObjectReference, String> network : client.getEntities(mor, "Network")
				.entrySet()) {
			// The type check keeps only references whose type is exactly Network, which excludes
			// subtypes such as DistributedVirtualPortgroup; the first match wins.
			if (network.getValue().equals(networkName) && "Network".equals(network.getKey().getType())) {
				VirtualEthernetCardNetworkBackingInfo backing = new VirtualEthernetCardNetworkBackingInfo();
				backing.setDeviceName(networkName);
				backing.setNetwork(network.getKey());
				return backing;
			}
		}
		// Reached when neither a distributed port group nor a standard network has this name.
		throw new NoEntityFoundException("Network[" + networkName + "] not exist");
	}
}
