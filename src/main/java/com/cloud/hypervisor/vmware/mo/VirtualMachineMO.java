package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.vmware.resource.VmwareClient;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.cloud.hypervisor.vmware.resource.VmwareVO;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NetIpConfigInfoIpAddress;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRelocateSpec;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class VirtualMachineMO extends BaseMO {
	private static final Logger s_logger = Logger.getLogger("libcloud");
	private static final long SHUTDOWN_TIMEOUT_MS = 10 * 60 * 1000;

	/**
	 * The virtual machine (or template) named vmName; getMor() is null if there is none.
	 */
	public VirtualMachineMO(VmwareContext context, String vmName) throws Exception {
		super(context, null);
		mor = findEntity("VirtualMachine", vmName);
		if (mor == null) {
			s_logger.info("virtual machine[" + vmName + "] not exist");
		}
	}

	public VirtualMachineMO(VmwareContext context, ManagedObjectReference mor) {
		super(context, mor);
	}

	private VirtualMachine getVirtualMachine() {
		return new VirtualMachine(context.getVimClient().getServiceInstance().getServerConnection(), mor);
	}

	public void powerOn() throws Exception {
		s_logger.info("power on virtual machine[" + getName() + "]");
		context.getVimClient().waitForTask(getVirtualMachine().powerOnVM_Task(null));
	}

	/**
	 * Powers the virtual machine off at once, without asking its guest and whatever its power state.
	 */
	public void powerOffNoCheck() throws Exception {
		s_logger.info("power off virtual machine[" + getName() + "]");
		context.getVimClient().waitForTask(getVirtualMachine().powerOffVM_Task());
	}

	/**
	 * Asks the guest to shut down (VMware Tools must run in it) and waits until the virtual machine is off.
	 */
	public void shutdown() throws Exception {
		String vmName = getName();
		s_logger.info("shut down the guest of virtual machine[" + vmName + "]");
		getVirtualMachine().shutdownGuest();
		long startTick = System.currentTimeMillis();
		while (!"stopped".equals(getPowerstate())) {
			if (System.currentTimeMillis() - startTick > SHUTDOWN_TIMEOUT_MS) {
				throw new JobFailedException("virtual machine[" + vmName + "] is not off " + SHUTDOWN_TIMEOUT_MS / 1000 + "s after the guest shutdown");
			}
			Thread.sleep(1000);
		}
	}

	/**
	 * Deletes the virtual machine and its files; it must be off.
	 */
	public void destroySelf() throws Exception {
		s_logger.info("destroy virtual machine[" + getName() + "]");
		context.getVimClient().waitForTask(getVirtualMachine().destroy_Task());
	}

	public void rename(String newName) throws Exception {
		s_logger.info("rename virtual machine[" + getName() + "] to " + newName);
		context.getVimClient().waitForTask(getVirtualMachine().rename_Task(newName));
	}

	/**
	 * Moves the virtual machine's files to the datastore dsName.
	 */
	public void migrageWithStorage(String dsName) throws Exception {
		VirtualMachineRelocateSpec spec = new VirtualMachineRelocateSpec();
		spec.setDatastore(new DatastoreMO(context, dsName).getMor());
		s_logger.info("move virtual machine[" + getName() + "] to datastore " + dsName);
		context.getVimClient().waitForTask(getVirtualMachine().relocateVM_Task(spec));
	}

	/**
	 * Returns the URL of the virtual machine's console in the vSphere Web Client, logged in by a one-time ticket.
	 */
	public String getConsoleUrl() throws Exception {
		ServiceInstance serviceInstance = context.getVimClient().getServiceInstance();
		URL url = serviceInstance.getServerConnection().getUrl();
		String ticket = serviceInstance.getSessionManager().acquireCloneTicket();
		return "https://" + url.getHost() + ":9443/vsphere-client/webconsole.html?vmId=" + getMorValue()
				+ "&vmName=" + URLEncoder.encode(getName(), "UTF-8")
				+ "&serverGuid=" + serviceInstance.getAboutInfo().getInstanceUuid()
				+ "&host=" + url.getHost() + ":" + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort())
				+ "&sessionTicket=" + URLEncoder.encode(ticket, "UTF-8");
	}

	public String getMorValue() {
		return mor.getVal();
	}

	public String getVmName() throws Exception {
		return getName();
	}

	/**
	 * Returns "running", "stopped" or "suspended".
	 */
	public String getPowerstate() throws Exception {
		VirtualMachinePowerState state = (VirtualMachinePowerState) getProperty("runtime.powerState");
		if (state == VirtualMachinePowerState.poweredOn) {
			return "running";
		}
		return state == VirtualMachinePowerState.poweredOff ? "stopped" : "suspended";
	}

	/**
	 * The address the guest reports (VMware Tools); null if none.
	 */
	public String getIpaddr() throws Exception {
		return (String) getProperty("guest.ipAddress");
	}

	public String getMainIp() throws Exception {
		return getIpaddr();
	}

	/**
	 * The BIOS UUID of the virtual machine.
	 */
	public String getId() throws Exception {
		return (String) getProperty("config.uuid");
	}

	public String getAnnotation() throws Exception {
		return (String) getProperty("config.annotation");
	}

	/**
	 * The guest operating system's id, e.g. "centos64Guest".
	 */
	public String getGuestid() throws Exception {
		return (String) getProperty("config.guestId");
	}

	/**
	 * The configured guest operating system, e.g. "CentOS 4/5/6 (64-bit)".
	 */
	public String getFullName() throws Exception {
		return (String) getProperty("config.guestFullName");
	}

	/**
	 * The guest operating system that VMware Tools reports; null if they do not run.
	 */
	public String getVMOsName() throws Exception {
		return (String) getProperty("guest.guestFullName");
	}

	public int getCpunumber() throws Exception {
		return (Integer) getProperty("config.hardware.numCPU");
	}

	/**
	 * 1 for a template, 0 for a virtual machine.
	 */
	public int getTemplateInt() throws Exception {
		return Boolean.TRUE.equals(getProperty("config.template")) ? 1 : 0;
	}

	/**
	 * Overall health: green, yellow, red or gray.
	 */
	public String getStatus() throws Exception {
		return String.valueOf(getProperty("overallStatus"));
	}

	/**
	 * When the virtual machine was last powered on; null if it is off.
	 */
	public Date getbootTime() throws Exception {
		Calendar bootTime = (Calendar) getProperty("runtime.bootTime");
		return bootTime == null ? null : bootTime.getTime();
	}

	/**
	 * VMware Tools in the guest, e.g. toolsOk, toolsNotRunning, toolsNotInstalled.
	 */
	public String getToolsStatus() throws Exception {
		return String.valueOf(getProperty("guest.toolsStatus"));
	}

	/**
	 * The name of the resource pool the virtual machine runs in; null for a template.
	 */
	public String getOwnerResourcePoolName() throws Exception {
		ManagedObjectReference morPool = (ManagedObjectReference) getProperty("resourcePool");
		return morPool == null ? null : (String) context.getVimClient().getDynamicProperty(morPool, "name");
	}

	/**
	 * Returns every snapshot of the virtual machine, parents before their children.
	 */
	public List<VirtualMachineSnapshotTree> getSnapshotList() throws Exception {
		List<VirtualMachineSnapshotTree> snapshots = new ArrayList<VirtualMachineSnapshotTree>();
		List<Object> roots = (List<Object>) getProperty("snapshot.rootSnapshotList");
		for (int i = 0; roots != null && i < roots.size(); i++) {
			addSnapshots(snapshots, (VirtualMachineSnapshotTree) roots.get(i));
		}
		return snapshots;
	}

	private void addSnapshots(List<VirtualMachineSnapshotTree> snapshots, VirtualMachineSnapshotTree tree) {
		snapshots.add(tree);
		for (int i = 0; tree.getChildSnapshotList() != null && i < tree.getChildSnapshotList().length; i++) {
			addSnapshots(snapshots, tree.getChildSnapshotList()[i]);
		}
	}

	/**
	 * Returns name and creation time of every snapshot.
	 */
	public List<Snapshot> getSnapshot() throws Exception {
		List<Snapshot> list = new ArrayList<Snapshot>();
		for (VirtualMachineSnapshotTree tree : getSnapshotList()) {
			Snapshot snapshot = new Snapshot();
			snapshot.setName(tree.getName());
			snapshot.setCreateTime(tree.getCreateTime().getTime());
			list.add(snapshot);
		}
		return list;
	}

	/**
	 * Returns the network cards as the guest reports them (VMware Tools), with their addresses.
	 */
	public List<VMNetInfo> getNet() throws Exception {
		List<VMNetInfo> list = new ArrayList<VMNetInfo>();
		List<Object> guestNics = (List<Object>) getProperty("guest.net");
		for (int i = 0; guestNics != null && i < guestNics.size(); i++) {
			GuestNicInfo guestNic = (GuestNicInfo) guestNics.get(i);
			VMNetInfo info = new VMNetInfo();
			info.setNetwork(guestNic.getNetwork());
			info.setMacAddress(guestNic.getMacAddress());
			info.setConnected(guestNic.isConnected());
			if (guestNic.getIpConfig() != null && guestNic.getIpConfig().getIpAddress() != null) {
				for (NetIpConfigInfoIpAddress address : guestNic.getIpConfig().getIpAddress()) {
					NetIpConfig config = new NetIpConfig();
					config.setIpaddress(address.getIpAddress());
					config.setState(address.getState());
					info.getNetipconfig().add(config);
				}
			}
			list.add(info);
		}
		return list;
	}

	/**
	 * Returns label, mode, provisioning, size in GB, UUID and file of each disk, and the URL of its datastore.
	 */
	public List<VMDiskOnDsInfo> getVMDiskOnDsInfo() throws Exception {
		List<VMDiskOnDsInfo> list = new ArrayList<VMDiskOnDsInfo>();
		for (VirtualDisk disk : getDisks()) {
			VMDiskOnDsInfo info = new VMDiskOnDsInfo();
			info.setDiskName(disk.getDeviceInfo().getLabel());
			info.setDiskSize((int) (disk.getCapacityInKB() / 1024 / 1024));
			if (disk.getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
				VirtualDiskFlatVer2BackingInfo backing = (VirtualDiskFlatVer2BackingInfo) disk.getBacking();
				info.setDiskFile(backing.getFileName());
				info.setDiskModel(backing.getDiskMode());
				info.setDiskUuid(backing.getUuid());
				if (Boolean.TRUE.equals(backing.getThinProvisioned())) {
					info.setDiskPattern("thin");
				} else {
					info.setDiskPattern(Boolean.TRUE.equals(backing.getEagerlyScrub()) ? "eagerZeroedThick" : "thick");
				}
				if (backing.getDatastore() != null) {
					info.setDatastoreUrl((String) context.getVimClient().getDynamicProperty(backing.getDatastore(), "summary.url"));
				}
			}
			list.add(info);
		}
		return list;
	}

	/**
	 * Connects network cards to networks: label of the card (e.g. "Network adapter 1") -> name of a distributed port
	 * group or standard network of the virtual machine's datacenter.
	 */
	public void configNetworkOfNic(Map<String, String> nic2network) throws Exception {
		DatacenterMO dcMo = DatacenterMO.getOwnerDatacenter(context, mor).first();
		List<VirtualDeviceConfigSpec> changes = new ArrayList<VirtualDeviceConfigSpec>();
		for (VirtualEthernetCard nic : getNics()) {
			String network = nic2network.get(nic.getDeviceInfo().getLabel());
			if (network != null) {
				nic.setBacking(dcMo.getNicBacking(network));
				changes.add(getDeviceChange(VirtualDeviceConfigSpecOperation.edit, nic));
			}
		}
		if (changes.size() < nic2network.size()) {
			throw new NoEntityFoundException("virtual machine[" + getName() + "] lacks some of the network cards " + nic2network.keySet());
		}
		s_logger.info("connect network cards of virtual machine[" + getName() + "]: " + nic2network);
		reconfigure(changes);
	}

	/**
	 * Grows the disk backed by the file vmdk ("[datastore] folder/file.vmdk") to sizeGB GB.
	 */
	public void extendDisk(String vmdk, int sizeGB) throws Exception {
		VirtualDisk disk = getDisk(vmdk);
		disk.setCapacityInKB(sizeGB * 1024L * 1024L);
		s_logger.info("extend disk " + vmdk + " of virtual machine[" + getName() + "] to " + sizeGB + "GB");
		reconfigure(Arrays.asList(getDeviceChange(VirtualDeviceConfigSpecOperation.edit, disk)));
	}

	List<VirtualDevice> getDevices() throws Exception {
		List<VirtualDevice> devices = new ArrayList<VirtualDevice>();
		List<Object> list = (List<Object>) getProperty("config.hardware.device");
		for (int i = 0; list != null && i < list.size(); i++) {
			devices.add((VirtualDevice) list.get(i));
		}
		return devices;
	}

	List<VirtualDisk> getDisks() throws Exception {
		List<VirtualDisk> disks = new ArrayList<VirtualDisk>();
		for (VirtualDevice device : getDevices()) {
			if (device instanceof VirtualDisk) {
				disks.add((VirtualDisk) device);
			}
		}
		return disks;
	}

	/**
	 * Returns the disk backed by the file vmdk.
	 */
	VirtualDisk getDisk(String vmdk) throws Exception {
		for (VirtualDisk disk : getDisks()) {
			if (disk.getBacking() instanceof VirtualDeviceFileBackingInfo
					&& vmdk.equals(((VirtualDeviceFileBackingInfo) disk.getBacking()).getFileName())) {
				return disk;
			}
		}
		throw new NoEntityFoundException("virtual machine[" + getName() + "] has no disk " + vmdk);
	}

	static VirtualDeviceConfigSpec getDeviceChange(VirtualDeviceConfigSpecOperation operation, VirtualDevice device) {
		VirtualDeviceConfigSpec change = new VirtualDeviceConfigSpec();
		change.setOperation(operation);
		change.setDevice(device);
		return change;
	}

	void reconfigure(List<VirtualDeviceConfigSpec> changes) throws Exception {
		VirtualMachineConfigSpec spec = new VirtualMachineConfigSpec();
		spec.setDeviceChange(changes.toArray(new VirtualDeviceConfigSpec[changes.size()]));
		context.getVimClient().waitForTask(getVirtualMachine().reconfigVM_Task(spec));
	}

	/**
	 * Returns the labels of the network cards, e.g. "Network adapter 1".
	 */
	public List<String> getNicDevicesName() throws Exception {
		List<String> names = new ArrayList<String>();
		for (VirtualEthernetCard nic : getNics()) {
			names.add(nic.getDeviceInfo().getLabel());
		}
		return names;
	}

	/**
	 * Returns label, MAC, network and (as the guest reports it) address of each network card.
	 */
	public List<NetworkInfo> getNetInfo() throws Exception {
		VmwareClient client = context.getVimClient();
		List<NetworkInfo> list = new ArrayList<NetworkInfo>();
		List<Object> guestNics = (List<Object>) client.getDynamicProperty(mor, "guest.net");
		for (VirtualEthernetCard nic : getNics()) {
			NetworkInfo info = new NetworkInfo();
			info.setNicName(nic.getDeviceInfo().getLabel());
			info.setMacAddress(nic.getMacAddress());
			if (nic.getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
				info.setNetworkName(((VirtualEthernetCardNetworkBackingInfo) nic.getBacking()).getDeviceName());
			} else if (nic.getBacking() instanceof VirtualEthernetCardDistributedVirtualPortBackingInfo) {
				ManagedObjectReference portGroup = new ManagedObjectReference();
				portGroup.setType("DistributedVirtualPortgroup");
				portGroup.setVal(((VirtualEthernetCardDistributedVirtualPortBackingInfo) nic.getBacking()).getPort().getPortgroupKey());
				info.setNetworkName((String) client.getDynamicProperty(portGroup, "name"));
			}
			for (int i = 0; guestNics != null && i < guestNics.size(); i++) {
				GuestNicInfo guestNic = (GuestNicInfo) guestNics.get(i);
				if (nic.getMacAddress() != null && nic.getMacAddress().equals(guestNic.getMacAddress())
						&& guestNic.getIpAddress() != null && guestNic.getIpAddress().length > 0) {
					info.setIpaddress(guestNic.getIpAddress()[0]);
				}
			}
			list.add(info);
		}
		return list;
	}

	/**
	 * Returns the network cards of the virtual machine.
	 */
	public List<VirtualEthernetCard> getNics() throws Exception {
		List<VirtualEthernetCard> nics = new ArrayList<VirtualEthernetCard>();
		List<Object> devices = (List<Object>) context.getVimClient().getDynamicProperty(mor, "config.hardware.device");
		for (int i = 0; devices != null && i < devices.size(); i++) {
			if (devices.get(i) instanceof VirtualEthernetCard) {
				nics.add((VirtualEthernetCard) devices.get(i));
			}
		}
		return nics;
	}

	/**
	 * Returns the address that the DHCP router of the VLAN in this virtual machine's resource pool (see
	 * VmwareVO.enablevRouterWithNetwork) leased to its network card on the network.
	 */
	public String getVFWIpaddr(String vlanId, String network) throws Exception {
		String vRouterName = VmwareVO.getvRouterName(getOwnerResourcePoolName(), vlanId);
		VirtualMachineMO vRouter = new VirtualMachineMO(context, vRouterName);
		if (vRouter.getMor() == null) {
			throw new NoEntityFoundException("vRouter[" + vRouterName + "] not exist");
		}
		for (NetworkInfo info : getNetInfo()) {
			String ip = network.equals(info.getNetworkName()) ? vRouter.getLeaseIp(info.getMacAddress()) : null;
			if (ip != null) {
				return ip;
			}
		}
		throw new NoEntityFoundException("no DHCP lease of vRouter[" + vRouterName + "] for network " + network);
	}

	/**
	 * Returns label, MAC, network and address of each network card, the address as the DHCP router of the card's
	 * network in this virtual machine's resource pool leased it (else as the guest reports it).
	 */
	public List<NetworkInfo> getVFWNetInfo() throws Exception {
		VmwareClient client = context.getVimClient();
		String prefix = VmwareVO.getvRouterName(getOwnerResourcePoolName(), "");
		Map<String, VirtualMachineMO> vRouters = new HashMap<String, VirtualMachineMO>();
		for (String vmName : client.getEntities(client.getRootFolder(), "VirtualMachine").values()) {
			if (vmName.startsWith(prefix) && vmName.substring(prefix.length()).matches("\\d+")) {
				VirtualMachineMO vRouter = new VirtualMachineMO(context, vmName);
				vRouters.put(vRouter.getNetInfo().get(0).getNetworkName(), vRouter);
			}
		}
		List<NetworkInfo> list = getNetInfo();
		for (NetworkInfo info : list) {
			VirtualMachineMO vRouter = vRouters.get(info.getNetworkName());
			String ip = vRouter == null ? null : vRouter.getLeaseIp(info.getMacAddress());
			if (ip != null) {
				info.setIpaddress(ip);
			}
		}
		return list;
	}

	/**
	 * The address of the last active lease for the MAC in this DHCP router's dhcpd.leases; null if none.
	 */
	private String getLeaseIp(String mac) throws Exception {
		File file = context.getVimClient().getGuestFile(mor, "/var/lib/dhcp/dhcpd.leases");
		String ip = null;
		try {
			for (DhcpReaseIpInfo lease : new DhcpReaseIpInfo().loadFile(file)) {
				String leaseMac = lease.getHardware_ethernet();
				if ("active".equals(lease.getBinding_state()) && leaseMac != null
						&& leaseMac.replace("\"", "").trim().equalsIgnoreCase(mac)) {
					ip = lease.getIpaddr();
				}
			}
		} finally {
			file.delete();
		}
		return ip;
	}
}
