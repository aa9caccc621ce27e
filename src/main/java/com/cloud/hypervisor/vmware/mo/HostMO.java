/*
 * Reads an ESXi host's properties from vCenter through BaseMO.getProperty: hardware figures
 * converted to GHz and MB, status strings, the product name, datastores, VMkernel network cards
 * and multipath policies. The constructor finds the host by name across the whole inventory and
 * throws if it is absent, so every other method can rely on mor being set. Each getter makes its
 * own property request and nothing is cached, so values read one after another may come from
 * different moments.
 */
package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.vmware.resource.VmwareClient;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.HostHardwareSummary;
import com.vmware.vim25.HostMultipathInfo;
import com.vmware.vim25.HostMultipathInfoLogicalUnit;
import com.vmware.vim25.HostVirtualNic;
import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostMO extends BaseMO {

	public HostMO(VmwareContext context, String hostName) throws Exception {
		super(context, null);
		mor = findEntity("HostSystem", hostName);
		if (mor == null) {
			throw new NoEntityFoundException("Host[" + hostName + "] not exist");
		}
	}

	/**
	 * Fetches only the summary.hardware sub-property, fresh on every call, so each hardware getter
	 * below costs one round trip.
	 */
	private HostHardwareSummary getHardware() throws Exception {
		return (HostHardwareSummary) getProperty("summary.hardware");
	}

	public String getHostName() throws Exception {
		return getName();
	}

	public double getCpuGhz() throws Exception {
		// Dividing the integer MHz by 1000.0 keeps the fraction: 2600 gives 2.6.
		return getHardware().getCpuMhz() / 1000.0;
	}

	/**
	 * Number of CPU cores.
	 */
	public int getCpunumber() throws Exception {
		return getHardware().getNumCpuCores();
	}

	public String getCpuModel() throws Exception {
		return getHardware().getCpuModel();
	}

	public int getCpuPackages() throws Exception {
		return getHardware().getNumCpuPkgs();
	}

	public int getCpuThreads() throws Exception {
		return getHardware().getNumCpuThreads();
	}

	public long getMemoryMB() throws Exception {
		// memorySize is in bytes and both integer divisions truncate: 17179332608 bytes gives
		// 16776692 KB, then 16383 MB.
		return getHardware().getMemorySize() / 1024 / 1024;
	}

	public String getModel() throws Exception {
		return getHardware().getModel();
	}

	public String getBiosUuid() throws Exception {
		return getHardware().getUuid();
	}

	public String getVendor() throws Exception {
		return getHardware().getVendor();
	}

	/**
	 * Overall health: green, yellow, red or gray.
	 */
	public String getStatus() throws Exception {
		// String.valueOf turns the enum into its name and a null property into the text "null".
		return String.valueOf(getProperty("overallStatus"));
	}

	/**
	 * Power state: poweredOn, poweredOff, standBy or unknown.
	 */
	public String getState() throws Exception {
		// Uses the same conversion as getStatus, so an absent value reads "null".
		return String.valueOf(getProperty("runtime.powerState"));
	}

	/**
	 * Connection to the vCenter: connected, disconnected or notResponding.
	 */
	public String getConnection() throws Exception {
		return String.valueOf(getProperty("runtime.connectionState"));
	}

	/**
	 * The ESXi product with version and build, e.g. "VMware ESXi 6.5.0 build-5969303".
	 */
	public String getSubversion() throws Exception {
		return (String) getProperty("config.product.fullName");
	}

	/**
	 * Returns the host's datastores: name -> URL.
	 */
	public Map<String, String> getDatastores() throws Exception {
		VmwareClient client = context.getVimClient();
		Map<String, String> datastores = new LinkedHashMap<String, String>();
		// BaseMO returns array properties as lists; a null list yields an empty map.
		List<ManagedObjectReference> dsMors = (List<ManagedObjectReference>) getProperty("datastore");
		for (int i = 0; dsMors != null && i < dsMors.size(); i++) {
			// This makes one summary request per datastore. LinkedHashMap keeps the host's order,
			// and a repeated name keeps the last URL.
			DatastoreSummary summary = (DatastoreSummary) client.getDynamicProperty(dsMors.get(i), "summary");
			datastores.put(summary.getName(), summary.getUrl());
		}
		return datastores;
	}

	/**
	 * Returns the host's VMkernel network cards.
	 */
	public List<HostNicsInfo> getNics() throws Exception {
		List<HostNicsInfo> nics = new ArrayList<HostNicsInfo>();
		List<Object> vnics = (List<Object>) getProperty("config.network.vnic");
		for (int i = 0; vnics != null && i < vnics.size(); i++) {
			HostVirtualNic vnic = (HostVirtualNic) vnics.get(i);
			HostNicsInfo nic = new HostNicsInfo();
			nic.setDevice(vnic.getDevice());
			nic.setPortgroup(vnic.getPortgroup());
			nic.setMac(vnic.getSpec().getMac());
			// The IP spec can be absent, in which case ip and subnet stay null while device, port
			// group and MAC are still set.
			if (vnic.getSpec().getIp() != null) {
				nic.setIp(vnic.getSpec().getIp().getIpAddress());
				nic.setSubnet(vnic.getSpec().getIp().getSubnetMask());
			}
			nics.add(nic);
		}
		return nics;
	}

	/**
	 * Returns the path selection policy of each storage device (LUN), e.g. "VMW_PSP_FIXED".
	 */
	public List<String> getMultiPathInfo() throws Exception {
		List<String> policies = new ArrayList<String>();
		HostMultipathInfo multipathInfo = (HostMultipathInfo) getProperty("config.storageDevice.multipathInfo");
		// A null info or a null LUN array gives an empty list. Entries carry no LUN name, so only
		// their order in vCenter's array ties them to LUNs.
		if (multipathInfo != null && multipathInfo.getLun() != null) {
			for (HostMultipathInfoLogicalUnit lun : multipathInfo.getLun()) {
				policies.add(lun.getPolicy().getPolicy());
			}
		}
		return policies;
	}
}
