package com.cloud.hypervisor.vmware.resource;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.hypervisor.vmware.mo.ResourcePool;
import com.vmware.vim25.HostNetworkPolicy;
import com.vmware.vim25.HostPortGroup;
import com.vmware.vim25.HostPortGroupSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.HostNetworkSystem;
import com.vmware.vim25.mo.HostSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class VmwareVO {
	private static final Logger s_logger = Logger.getLogger("libcloud");
	private VmwareContext context = null;

	public VmwareVO(String ip, String user, String password) {
		context = new VmwareContext(ip, user, password);
	}

	public VmwareContext getContext() {
		return context;
	}

	public List<String> getDataCenter() throws Exception {
		VmwareClient client = context.getVimClient();
		return new ArrayList<String>(client.getEntities(client.getRootFolder(), "Datacenter").values());
	}

	/**
	 * Returns the resource pools of every datacenter: name -> reference.
	 */
	public Map<String, ManagedObjectReference> getResourceMap() throws Exception {
		Map<String, ManagedObjectReference> resourceMap = new HashMap<String, ManagedObjectReference>();
		VmwareClient client = context.getVimClient();
		Map<ManagedObjectReference, String> pools = client.getEntities(client.getRootFolder(), "ResourcePool");
		for (Map.Entry<ManagedObjectReference, String> pool : pools.entrySet()) {
			resourceMap.put(pool.getValue(), pool.getKey());
		}
		return resourceMap;
	}

	/**
	 * Creates the network "networkname" with VLAN "vlanId" for the resource pool "resourcepool", or gives an
	 * existing one that VLAN: a port group on the distributed switch "dvswitch" if "isdistributed" is true, else a
	 * port group on the standard switch "dvswitch" (default vSwitch0) of every host of the pool's cluster.
	 */
	public void createNetwork(Map<String, String> map) throws Exception {
		int vlanId = Integer.parseInt(map.get("vlanId"));
		String networkName = map.get("networkname");
		ResourcePool resourcePool = new ResourcePool(this, map.get("resourcepool"));

		if (Boolean.parseBoolean(map.get("isdistributed"))) {
			for (Map.Entry<ManagedObjectReference, String> dvs : resourcePool.getDvsByRes().entrySet()) {
				if (dvs.getValue().equals(map.get("dvswitch"))) {
					resourcePool.createDvsPort(dvs.getKey(), networkName, vlanId);
					return;
				}
			}
			throw new ParamException("dvSwitch[" + map.get("dvswitch") + "] not exist");
		}

		HostPortGroupSpec spec = new HostPortGroupSpec();
		spec.setName(networkName);
		spec.setVlanId(vlanId);
		spec.setVswitchName(map.get("dvswitch") == null ? "vSwitch0" : map.get("dvswitch"));
		spec.setPolicy(new HostNetworkPolicy());
		for (HostNetworkSystem networkSystem : getNetworkSystems(resourcePool)) {
			HostPortGroup portGroup = getPortGroup(networkSystem, networkName);
			if (portGroup == null) {
				s_logger.info("add port group " + networkName + " to vSwitch " + spec.getVswitchName());
				networkSystem.addPortGroup(spec);
			} else if (portGroup.getSpec().getVlanId() != vlanId) {
				s_logger.info("update port group " + networkName + " to VLAN " + vlanId);
				spec.setVswitchName(portGroup.getSpec().getVswitchName());
				networkSystem.updatePortGroup(networkName, spec);
			}
		}
	}

	/**
	 * Deletes the network of the resource pool: its distributed port group, or its port group on every host.
	 */
	public void delNetwork(String resourcePoolName, String vlanId, String networkName) throws Exception {
		ResourcePool resourcePool = new ResourcePool(this, resourcePoolName);
		ManagedObjectReference morDvPortGroup = resourcePool.getOwnerDc().first().getDvPortGroupMor(networkName);
		if (morDvPortGroup != null) {
			DistributedVirtualPortgroup dvPortGroup = new DistributedVirtualPortgroup(
					context.getVimClient().getServiceInstance().getServerConnection(), morDvPortGroup);
			context.getVimClient().waitForTask(dvPortGroup.destroy_Task());
			return;
		}

		boolean found = false;
		for (HostNetworkSystem networkSystem : getNetworkSystems(resourcePool)) {
			if (getPortGroup(networkSystem, networkName) != null) {
				networkSystem.removePortGroup(networkName);
				found = true;
			}
		}
		if (!found) {
			throw new NoEntityFoundException("Network[" + networkName + "] not exist");
		}
	}

	/**
	 * Returns the network systems of the hosts of the resource pool's cluster.
	 */
	private List<HostNetworkSystem> getNetworkSystems(ResourcePool resourcePool) throws Exception {
		List<HostNetworkSystem> networkSystems = new ArrayList<HostNetworkSystem>();
		VmwareClient client = context.getVimClient();
		ManagedObjectReference ownerMor = (ManagedObjectReference) client.getDynamicProperty(
				resourcePool.getMor(), "owner");
		List<ManagedObjectReference> hostMors = (List<ManagedObjectReference>) client.getDynamicProperty(
				ownerMor, "host");
		for (ManagedObjectReference hostMor : hostMors) {
			HostSystem host = new HostSystem(client.getServiceInstance().getServerConnection(), hostMor);
			networkSystems.add(host.getHostNetworkSystem());
		}
		return networkSystems;
	}

	private HostPortGroup getPortGroup(HostNetworkSystem networkSystem, String name) {
		HostPortGroup[] portGroups = networkSystem.getNetworkInfo().getPortgroup();
		for (int i = 0; portGroups != null && i < portGroups.length; i++) {
			if (portGroups[i].getSpec().getName().equals(name)) {
				return portGroups[i];
			}
		}
		return null;
	}
}
