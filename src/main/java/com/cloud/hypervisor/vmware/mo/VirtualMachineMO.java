package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.vmware.resource.VmwareClient;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.cloud.hypervisor.vmware.resource.VmwareVO;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

	private List<VirtualEthernetCard> getNics() throws Exception {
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
		String vRouterName = VmwareVO.getvRouterName(getResourcePoolName(), vlanId);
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
		String prefix = VmwareVO.getvRouterName(getResourcePoolName(), "");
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

	private String getResourcePoolName() throws Exception {
		VmwareClient client = context.getVimClient();
		return (String) client.getDynamicProperty((ManagedObjectReference) client.getDynamicProperty(mor,
				"resourcePool"), "name");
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
