package com.cloud.hypervisor.vmware.resource;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.hypervisor.vmware.mo.DatacenterMO;
import com.cloud.hypervisor.vmware.mo.NetworkInfo;
import com.cloud.hypervisor.vmware.mo.ResourcePool;
import com.cloud.hypervisor.vmware.mo.VirtualMachineMO;
import com.vmware.vim25.CustomizationAdapterMapping;
import com.vmware.vim25.CustomizationDhcpIpGenerator;
import com.vmware.vim25.CustomizationFixedIp;
import com.vmware.vim25.CustomizationGlobalIPSettings;
import com.vmware.vim25.CustomizationGuiUnattended;
import com.vmware.vim25.CustomizationIPSettings;
import com.vmware.vim25.CustomizationIdentification;
import com.vmware.vim25.CustomizationLinuxPrep;
import com.vmware.vim25.CustomizationSpec;
import com.vmware.vim25.CustomizationSysprep;
import com.vmware.vim25.CustomizationUserData;
import com.vmware.vim25.CustomizationVirtualMachineName;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.HostNetworkPolicy;
import com.vmware.vim25.HostPortGroup;
import com.vmware.vim25.HostPortGroupSpec;
import com.vmware.vim25.HostVirtualSwitch;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ResourceAllocationInfo;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.SharesInfo;
import com.vmware.vim25.SharesLevel;
import com.vmware.vim25.VMwareDVSPortSetting;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualMachineCloneSpec;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRelocateSpec;
import com.vmware.vim25.VmwareDistributedVirtualSwitchVlanIdSpec;
import com.vmware.vim25.VmwareDistributedVirtualSwitchVlanSpec;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostNetworkSystem;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class VmwareVO {
	private static final Logger s_logger = Logger.getLogger("libcloud");
	private static final String VROUTER_TEMPLATE = "DHCP-template";
	private static final String DHCPD_CONF = "/etc/dhcp/dhcpd.conf";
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
	 * port group on the standard switch "dvswitch" (default vSwitch0) of every host of the pool's cluster. With
	 * "ondhcp" true, the map also holds enablevRouterWithNetwork's DHCP keys, and the network gets a DHCP router.
	 */
	public void createNetwork(Map<String, String> map) throws Exception {
		createPortGroup(map);
		if (Boolean.parseBoolean(map.get("ondhcp"))) {
			Map<String, String> vRouter = new HashMap<String, String>(map);
			vRouter.put("network", map.get("networkname"));
			enablevRouterWithNetwork(vRouter);
		}
	}

	private void createPortGroup(Map<String, String> map) throws Exception {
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
	 * Deletes the network of the resource pool: the VLAN's DHCP router if there is one, then its distributed port
	 * group, or its port group on every host.
	 */
	public void delNetwork(String resourcePoolName, String vlanId, String networkName) throws Exception {
		ResourcePool resourcePool = new ResourcePool(this, resourcePoolName);
		removevRouter(resourcePoolName, vlanId);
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
	 * Returns the names of the clusters of the datacenter.
	 */
	public List<String> getClusterByDc(String dcName) throws Exception {
		return new ArrayList<String>(new DatacenterMO(context, dcName).getClusterByDataCenter().keySet());
	}

	/**
	 * Returns the names of the hosts of the cluster.
	 */
	public List<String> getHostByCluster(String dcName, String clusterName) throws Exception {
		return getNames(context.getVimClient().getDynamicProperty(getCluster(dcName, clusterName), "host"));
	}

	/**
	 * Returns the names of the templates of the datacenter.
	 */
	public List<String> getTmpWithDc(String dcName) throws Exception {
		List<String> templates = new ArrayList<String>();
		VmwareClient client = context.getVimClient();
		Map<ManagedObjectReference, String> vms = client.getEntities(new DatacenterMO(context, dcName).getMor(),
				"VirtualMachine");
		for (Map.Entry<ManagedObjectReference, String> vm : vms.entrySet()) {
			if (Boolean.TRUE.equals(client.getDynamicProperty(vm.getKey(), "config.template"))) {
				templates.add(vm.getValue());
			}
		}
		return templates;
	}

	/**
	 * Returns the names of the datastores of the host.
	 */
	public List<String> getDsByHost(String hostName) throws Exception {
		return getNames(context.getVimClient().getDynamicProperty(getEntity("HostSystem", hostName), "datastore"));
	}

	/**
	 * Returns the names of the networks of the host.
	 */
	public List<String> getNetwork(String hostName) throws Exception {
		return getNames(context.getVimClient().getDynamicProperty(getEntity("HostSystem", hostName), "network"));
	}

	public boolean hasVm(String vmName) throws Exception {
		return new VirtualMachineMO(context, vmName).getMor() != null;
	}

	/**
	 * Returns the names of all networks (standard and distributed port groups) of the vCenter.
	 */
	public List<String> getNetworks() throws Exception {
		VmwareClient client = context.getVimClient();
		return new ArrayList<String>(client.getEntities(client.getRootFolder(), "Network").values());
	}

	/**
	 * Returns the virtual machines on the network: uuid -> name.
	 */
	public Map<String, String> getVMsByNetwork(String networkName) throws Exception {
		Map<String, String> vms = new HashMap<String, String>();
		VmwareClient client = context.getVimClient();
		for (Object vm : (List<Object>) client.getDynamicProperty(getEntity("Network", networkName), "vm")) {
			vms.put((String) client.getDynamicProperty((ManagedObjectReference) vm, "config.uuid"),
					(String) client.getDynamicProperty((ManagedObjectReference) vm, "name"));
		}
		return vms;
	}

	/**
	 * Returns the MACs of the network cards on the network: mac -> name of their virtual machine.
	 */
	public Map<String, String> getMacsByNetwork(String networkName) throws Exception {
		Map<String, String> macs = new HashMap<String, String>();
		VmwareClient client = context.getVimClient();
		for (Object vm : (List<Object>) client.getDynamicProperty(getEntity("Network", networkName), "vm")) {
			VirtualMachineMO vmMo = new VirtualMachineMO(context, (ManagedObjectReference) vm);
			for (NetworkInfo nic : vmMo.getNetInfo()) {
				if (networkName.equals(nic.getNetworkName())) {
					macs.put(nic.getMacAddress(), vmMo.getName());
				}
			}
		}
		return macs;
	}

	/**
	 * Returns the VLAN id of the network: of the distributed port group, or of the port group on its hosts.
	 */
	public int getVlanIdByNetwork(String networkName) throws Exception {
		VmwareClient client = context.getVimClient();
		ManagedObjectReference network = getEntity("Network", networkName);
		if ("DistributedVirtualPortgroup".equals(network.getType())) {
			Integer vlanId = getVlanId((DVPortgroupConfigInfo) client.getDynamicProperty(network, "config"));
			if (vlanId != null) {
				return vlanId;
			}
		}
		for (Object host : (List<Object>) client.getDynamicProperty(network, "host")) {
			HostSystem hostSystem = new HostSystem(client.getServiceInstance().getServerConnection(),
					(ManagedObjectReference) host);
			HostPortGroup portGroup = getPortGroup(hostSystem.getHostNetworkSystem(), networkName);
			if (portGroup != null) {
				return portGroup.getSpec().getVlanId();
			}
		}
		throw new NoEntityFoundException("Network[" + networkName + "] has no VLAN id");
	}

	/**
	 * The VLAN id of a distributed port group; null if it has a trunk or private VLAN.
	 */
	private Integer getVlanId(DVPortgroupConfigInfo config) {
		VmwareDistributedVirtualSwitchVlanSpec vlan = ((VMwareDVSPortSetting) config.getDefaultPortConfig()).getVlan();
		if (vlan instanceof VmwareDistributedVirtualSwitchVlanIdSpec) {
			return ((VmwareDistributedVirtualSwitchVlanIdSpec) vlan).getVlanId();
		}
		return null;
	}

	/**
	 * Creates the resource pool in the cluster's root pool: normal shares, no reservation or limit, expandable.
	 */
	public void CreateResoucePool(String dcName, String clusterName, String resourcePoolName) throws Exception {
		VmwareClient client = context.getVimClient();
		ManagedObjectReference rootPool = (ManagedObjectReference) client.getDynamicProperty(
				getCluster(dcName, clusterName), "resourcePool");
		ResourceConfigSpec spec = new ResourceConfigSpec();
		spec.setCpuAllocation(getAllocation());
		spec.setMemoryAllocation(getAllocation());
		new com.vmware.vim25.mo.ResourcePool(client.getServiceInstance().getServerConnection(), rootPool)
				.createResourcePool(resourcePoolName, spec);
	}

	private ResourceAllocationInfo getAllocation() {
		SharesInfo shares = new SharesInfo();
		shares.setLevel(SharesLevel.normal);
		ResourceAllocationInfo allocation = new ResourceAllocationInfo();
		allocation.setShares(shares);
		allocation.setReservation(0L);
		allocation.setLimit(-1L);
		allocation.setExpandableReservation(true);
		return allocation;
	}

	/**
	 * Returns the names of the resource pools of the cluster, nested ones included.
	 */
	public List<String> getResourcePool(String dcName, String clusterName) throws Exception {
		return new ArrayList<String>(getPools(dcName, clusterName).values());
	}

	/**
	 * Returns the names of the datastores of the cluster's resource pool.
	 */
	public List<String> getDataStoreByResourcePool(String dcName, String clusterName, String resourcePoolName)
			throws Exception {
		for (Map.Entry<ManagedObjectReference, String> pool : getPools(dcName, clusterName).entrySet()) {
			if (pool.getValue().equals(resourcePoolName)) {
				return getOwnerProperty(pool.getKey(), "datastore");
			}
		}
		throw new ParamException("ResoucePool[" + resourcePoolName + "] not exist in Cluster[" + clusterName + "]");
	}

	private Map<ManagedObjectReference, String> getPools(String dcName, String clusterName) throws Exception {
		VmwareClient client = context.getVimClient();
		ManagedObjectReference rootPool = (ManagedObjectReference) client.getDynamicProperty(
				getCluster(dcName, clusterName), "resourcePool");
		Map<ManagedObjectReference, String> pools = client.getEntities(rootPool, "ResourcePool");
		pools.remove(rootPool);
		return pools;
	}

	/**
	 * Returns the names of the networks of the resource pool's cluster.
	 */
	public List<String> getNetworkWithRp(String resourcePoolName) throws Exception {
		return new ResourcePool(this, resourcePoolName).getVsByRes();
	}

	/**
	 * Returns the names of the distributed switches of the resource pool's datacenter.
	 */
	public List<String> getDvsWithRp(String resourcePoolName) throws Exception {
		return new ArrayList<String>(new ResourcePool(this, resourcePoolName).getDvsByRes().values());
	}

	/**
	 * Returns the names of the datastores of the resource pool's cluster.
	 */
	public List<String> getDatastoreWithRp(String resourcePoolName) throws Exception {
		return getOwnerProperty(new ResourcePool(this, resourcePoolName).getMor(), "datastore");
	}

	/**
	 * Returns the names of the standard switches of the hosts of the resource pool's cluster.
	 */
	public List<String> getvSwitchWithRp(String resourcePoolName) throws Exception {
		Set<String> vSwitches = new LinkedHashSet<String>();
		for (HostNetworkSystem networkSystem : getNetworkSystems(new ResourcePool(this, resourcePoolName))) {
			HostVirtualSwitch[] vSwitch = networkSystem.getNetworkInfo().getVswitch();
			for (int i = 0; vSwitch != null && i < vSwitch.length; i++) {
				vSwitches.add(vSwitch[i].getName());
			}
		}
		return new ArrayList<String>(vSwitches);
	}

	/**
	 * Returns the port groups of the distributed switch: name -> VLAN id (those with a single VLAN).
	 */
	public Map<String, Integer> getDvsPortgroupAndVlanId(String dvSwitchName) throws Exception {
		Map<String, Integer> portGroups = new HashMap<String, Integer>();
		VmwareClient client = context.getVimClient();
		ManagedObjectReference dvs = getEntity("DistributedVirtualSwitch", dvSwitchName);
		for (Object portGroup : (List<Object>) client.getDynamicProperty(dvs, "portgroup")) {
			DVPortgroupConfigInfo config = (DVPortgroupConfigInfo) client.getDynamicProperty(
					(ManagedObjectReference) portGroup, "config");
			if (getVlanId(config) != null) {
				portGroups.put(config.getName(), getVlanId(config));
			}
		}
		return portGroups;
	}

	/**
	 * Returns the port groups of the standard switch on the hosts of the resource pool's cluster: name -> VLAN id.
	 */
	public Map<String, Integer> getvsPortgroupAndVlanId(String resourcePoolName, String vSwitchName) throws Exception {
		Map<String, Integer> portGroups = new HashMap<String, Integer>();
		for (HostNetworkSystem networkSystem : getNetworkSystems(new ResourcePool(this, resourcePoolName))) {
			HostPortGroup[] portGroup = networkSystem.getNetworkInfo().getPortgroup();
			for (int i = 0; portGroup != null && i < portGroup.length; i++) {
				if (portGroup[i].getSpec().getVswitchName().equals(vSwitchName)) {
					portGroups.put(portGroup[i].getSpec().getName(), portGroup[i].getSpec().getVlanId());
				}
			}
		}
		return portGroups;
	}

	/**
	 * Clones the template into the resource pool as a powered-off virtual machine with cpu CPUs, memoryMB MB and its
	 * first network card on the network; with an ip, customises that card's address (see createVm(Map)).
	 */
	public void createVm(String resourcePoolName, String vmName, int cpu, int memoryMB, String templateName,
			String networkName, String ip) throws Exception {
		VirtualMachine vm = cloneVm(resourcePoolName, vmName, templateName, networkName, cpu, (long) memoryMB);
		if (ip != null) {
			customize(vm, ip, null, null, null);
		}
	}

	/**
	 * createVm for each of the names.
	 */
	public void createBulkVm(String resourcePoolName, List<String> vmNames, int cpu, int memoryMB,
			String templateName, String networkName, String ip) throws Exception {
		for (String vmName : vmNames) {
			createVm(resourcePoolName, vmName, cpu, memoryMB, templateName, networkName, ip);
		}
	}

	/**
	 * Creates the virtual machine "vmname" in "resourcepool" from "templatename" with "cpucount" CPUs, "memoryMB" MB
	 * and its first network card on "networkname" with the fixed address "ip", "netmask", "gateway"; powers it on.
	 */
	public void createVm(Map<String, String> map) throws Exception {
		VirtualMachine vm = cloneVm(map.get("resourcepool"), map.get("vmname"), map.get("templatename"),
				map.get("networkname"), Integer.parseInt(map.get("cpucount")), Long.parseLong(map.get("memoryMB")));
		customize(vm, map.get("ip"), map.get("netmask"), map.get("gateway"), null);
		context.getVimClient().waitForTask(vm.powerOnVM_Task(null));
	}

	/**
	 * Gives the virtual machine's first network card a new fixed address; a running machine is restarted for it.
	 */
	public void reconfigVmIp(String vmName, String ip, String netmask, String gateway) throws Exception {
		VmwareClient client = context.getVimClient();
		VirtualMachine vm = getVm(vmName);
		boolean running = VirtualMachinePowerState.poweredOn.equals(
				client.getDynamicProperty(vm.getMOR(), "runtime.powerState"));
		if (running) {
			client.waitForTask(vm.powerOffVM_Task());
		}
		customize(vm, ip, netmask, gateway, null);
		if (running) {
			client.waitForTask(vm.powerOnVM_Task(null));
		}
	}

	/**
	 * Clones the virtual machine into a template of that name, in the same folder.
	 */
	public void CloneAndTmp(String vmName, String templateName) throws Exception {
		VmwareClient client = context.getVimClient();
		VirtualMachine vm = getVm(vmName);
		VirtualMachineCloneSpec spec = new VirtualMachineCloneSpec();
		spec.setLocation(new VirtualMachineRelocateSpec());
		spec.setTemplate(true);
		Folder folder = new Folder(client.getServiceInstance().getServerConnection(),
				(ManagedObjectReference) client.getDynamicProperty(vm.getMOR(), "parent"));
		client.waitForTask(vm.cloneVM_Task(folder, templateName, spec));
	}

	/**
	 * Registers "[datastore] vm/vm.vmx" as the virtual machine vm on the host, in its cluster's root pool.
	 */
	public void registerVm(String vmName, String hostName, String datastoreName) throws Exception {
		VmwareClient client = context.getVimClient();
		ServerConnection conn = client.getServiceInstance().getServerConnection();
		ManagedObjectReference host = getEntity("HostSystem", hostName);
		ManagedObjectReference pool = (ManagedObjectReference) client.getDynamicProperty(
				(ManagedObjectReference) client.getDynamicProperty(host, "parent"), "resourcePool");
		Folder folder = getVmFolder(DatacenterMO.getOwnerDatacenter(context, host).first());
		client.waitForTask(folder.registerVM_Task("[" + datastoreName + "] " + vmName + "/" + vmName + ".vmx", vmName,
				false, new com.vmware.vim25.mo.ResourcePool(conn, pool), new HostSystem(conn, host)));
	}

	/**
	 * The name of the DHCP router of the VLAN in the resource pool.
	 */
	public static String getvRouterName(String resourcePoolName, String vlanId) {
		return "vRouter-" + resourcePoolName + "-" + vlanId;
	}

	/**
	 * Gives the VLAN "vlanId" of "resourcepool" a DHCP server: the router VM getvRouterName(pool, vlanId), cloned
	 * from the template DHCP-template (CloneAndTmp("DHCP-3", "DHCP-template")) into the pool, its network card on
	 * "network" with the address "vRouterIp", "netmask", "gateway", "dns", runs isc-dhcp-server, which leases the
	 * addresses "rangestart" to "rangend" of "subnet"/"netmask" with that gateway and DNS server. An existing router
	 * keeps its address and takes the new DHCP settings. Guest account: see VmwareClient.putGuestFile.
	 */
	public void enablevRouterWithNetwork(Map<String, String> map) throws Exception {
		VmwareClient client = context.getVimClient();
		String vRouterName = getvRouterName(map.get("resourcepool"), map.get("vlanId"));
		ManagedObjectReference vRouter = new VirtualMachineMO(context, vRouterName).getMor();
		if (vRouter == null) {
			VirtualMachine vm = cloneVm(map.get("resourcepool"), vRouterName, VROUTER_TEMPLATE, map.get("network"),
					null, null);
			customize(vm, map.get("vRouterIp"), map.get("netmask"), map.get("gateway"), map.get("dns"));
			client.waitForTask(vm.powerOnVM_Task(null));
			vRouter = vm.getMOR();
		}
		client.putGuestFile(vRouter, DHCPD_CONF, "subnet " + map.get("subnet") + " netmask " + map.get("netmask")
				+ " {\n  range " + map.get("rangestart") + " " + map.get("rangend") + ";\n  option routers "
				+ map.get("gateway") + ";\n  option domain-name-servers " + map.get("dns") + ";\n}\n");
		client.startGuestProgram(vRouter, "/usr/sbin/service", "isc-dhcp-server restart");
		s_logger.info("vRouter " + vRouterName + " serves " + map.get("rangestart") + "-" + map.get("rangend"));
	}

	/**
	 * Removes the DHCP router of the VLAN "vlanId" of "resourcepool".
	 */
	public void disablevRouterWithNetwork(Map<String, String> map) throws Exception {
		if (!removevRouter(map.get("resourcepool"), map.get("vlanId"))) {
			throw new NoEntityFoundException("vRouter[" + getvRouterName(map.get("resourcepool"), map.get("vlanId"))
					+ "] not exist");
		}
	}

	private boolean removevRouter(String resourcePoolName, String vlanId) throws Exception {
		VmwareClient client = context.getVimClient();
		ManagedObjectReference vRouter = new VirtualMachineMO(context, getvRouterName(resourcePoolName, vlanId))
				.getMor();
		if (vRouter == null) {
			return false;
		}
		VirtualMachine vm = new VirtualMachine(client.getServiceInstance().getServerConnection(), vRouter);
		s_logger.info("remove vRouter " + getvRouterName(resourcePoolName, vlanId));
		if (VirtualMachinePowerState.poweredOn.equals(client.getDynamicProperty(vRouter, "runtime.powerState"))) {
			client.waitForTask(vm.powerOffVM_Task());
		}
		client.waitForTask(vm.destroy_Task());
		return true;
	}

	/**
	 * Clones the template into the resource pool, powered off, with cpu CPUs and memoryMB MB unless null, and its
	 * first network card on the network with a MAC of its own.
	 */
	private VirtualMachine cloneVm(String resourcePoolName, String vmName, String templateName, String networkName,
			Integer cpu, Long memoryMB) throws Exception {
		VmwareClient client = context.getVimClient();
		ResourcePool resourcePool = new ResourcePool(this, resourcePoolName);
		VirtualMachine template = getVm(templateName);
		DatacenterMO dcMo = resourcePool.getOwnerDc().first();
		VirtualDeviceBackingInfo backing = dcMo.getNicBacking(networkName);

		VirtualMachineRelocateSpec location = new VirtualMachineRelocateSpec();
		location.setPool(resourcePool.getMor());
		VirtualMachineCloneSpec spec = new VirtualMachineCloneSpec();
		spec.setLocation(location);
		s_logger.info("clone " + templateName + " to " + vmName + " in ResoucePool[" + resourcePoolName + "]");
		Task task = template.cloneVM_Task(getVmFolder(dcMo), vmName, spec);
		client.waitForTask(task);
		VirtualMachine vm = new VirtualMachine(client.getServiceInstance().getServerConnection(),
				(ManagedObjectReference) task.getTaskInfo().getResult());

		VirtualMachineConfigSpec config = new VirtualMachineConfigSpec();
		config.setNumCPUs(cpu);
		config.setMemoryMB(memoryMB);
		VirtualEthernetCard nic = new VirtualMachineMO(context, vm.getMOR()).getNics().get(0);
		nic.setBacking(backing);
		nic.setMacAddress(null);
		nic.setAddressType("generated");
		VirtualDeviceConfigSpec nicSpec = new VirtualDeviceConfigSpec();
		nicSpec.setOperation(VirtualDeviceConfigSpecOperation.edit);
		nicSpec.setDevice(nic);
		config.setDeviceChange(new VirtualDeviceConfigSpec[] { nicSpec });
		client.waitForTask(vm.reconfigVM_Task(config));
		return vm;
	}

	/**
	 * Gives the first network card the fixed address and the others DHCP (Sysprep for Windows guests, else
	 * LinuxPrep; host name: the VM's name), from the next power-on.
	 */
	private void customize(VirtualMachine vm, String ip, String netmask, String gateway, String dns) throws Exception {
		VmwareClient client = context.getVimClient();
		CustomizationSpec spec = new CustomizationSpec();
		String guestId = (String) client.getDynamicProperty(vm.getMOR(), "config.guestId");
		if (guestId != null && guestId.startsWith("win")) {
			CustomizationSysprep sysprep = new CustomizationSysprep();
			CustomizationGuiUnattended guiUnattended = new CustomizationGuiUnattended();
			guiUnattended.setAutoLogonCount(1);
			guiUnattended.setTimeZone(210);
			CustomizationUserData userData = new CustomizationUserData();
			userData.setComputerName(new CustomizationVirtualMachineName());
			userData.setFullName("libcloud");
			userData.setOrgName("libcloud");
			userData.setProductId("");
			CustomizationIdentification identification = new CustomizationIdentification();
			identification.setJoinWorkgroup("WORKGROUP");
			sysprep.setGuiUnattended(guiUnattended);
			sysprep.setUserData(userData);
			sysprep.setIdentification(identification);
			spec.setIdentity(sysprep);
		} else {
			CustomizationLinuxPrep linuxPrep = new CustomizationLinuxPrep();
			linuxPrep.setHostName(new CustomizationVirtualMachineName());
			linuxPrep.setDomain("localdomain");
			spec.setIdentity(linuxPrep);
		}
		spec.setGlobalIPSettings(new CustomizationGlobalIPSettings());

		List<VirtualEthernetCard> nics = new VirtualMachineMO(context, vm.getMOR()).getNics();
		CustomizationAdapterMapping[] nicSettings = new CustomizationAdapterMapping[nics.size()];
		for (int i = 0; i < nicSettings.length; i++) {
			CustomizationIPSettings settings = new CustomizationIPSettings();
			if (i == 0) {
				CustomizationFixedIp fixedIp = new CustomizationFixedIp();
				fixedIp.setIpAddress(ip);
				settings.setIp(fixedIp);
				settings.setSubnetMask(netmask);
				settings.setGateway(gateway == null ? null : new String[] { gateway });
				settings.setDnsServerList(dns == null ? null : new String[] { dns });
			} else {
				settings.setIp(new CustomizationDhcpIpGenerator());
			}
			nicSettings[i] = new CustomizationAdapterMapping();
			nicSettings[i].setMacAddress(nics.get(i).getMacAddress());
			nicSettings[i].setAdapter(settings);
		}
		spec.setNicSettingMap(nicSettings);
		client.waitForTask(vm.customizeVM_Task(spec));
	}

	private VirtualMachine getVm(String vmName) throws Exception {
		ManagedObjectReference vm = new VirtualMachineMO(context, vmName).getMor();
		if (vm == null) {
			throw new NoEntityFoundException("VirtualMachine[" + vmName + "] not exist");
		}
		return new VirtualMachine(context.getVimClient().getServiceInstance().getServerConnection(), vm);
	}

	private Folder getVmFolder(DatacenterMO dcMo) throws Exception {
		return new Folder(context.getVimClient().getServiceInstance().getServerConnection(),
				(ManagedObjectReference) context.getVimClient().getDynamicProperty(dcMo.getMor(), "vmFolder"));
	}

	private ManagedObjectReference getCluster(String dcName, String clusterName) throws Exception {
		ManagedObjectReference cluster = new DatacenterMO(context, dcName).getClusterByDataCenter().get(clusterName);
		if (cluster == null) {
			throw new NoEntityFoundException("Cluster[" + clusterName + "] not exist");
		}
		return cluster;
	}

	/**
	 * The managed object of the type with the name, anywhere in the vCenter.
	 */
	private ManagedObjectReference getEntity(String type, String name) throws Exception {
		VmwareClient client = context.getVimClient();
		ManagedObjectReference entity = client.findEntity(client.getRootFolder(), type, name);
		if (entity == null) {
			throw new NoEntityFoundException(type + "[" + name + "] not exist");
		}
		return entity;
	}

	/**
	 * The names of a property (a list of references) of the resource pool's owner (its cluster).
	 */
	private List<String> getOwnerProperty(ManagedObjectReference pool, String property) throws Exception {
		VmwareClient client = context.getVimClient();
		return getNames(client.getDynamicProperty((ManagedObjectReference) client.getDynamicProperty(pool, "owner"),
				property));
	}

	private List<String> getNames(Object mors) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object mor : (List<Object>) mors) {
			names.add((String) context.getVimClient().getDynamicProperty((ManagedObjectReference) mor, "name"));
		}
		return names;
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
