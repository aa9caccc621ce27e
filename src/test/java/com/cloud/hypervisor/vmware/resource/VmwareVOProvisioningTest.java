/*
 * Drives VmwareVO's provisioning jobs end to end: single and bulk VMs from templates, a VM with a
 * fixed address, turning a VM into a template, registering VM files on a host, and the DHCP router
 * lifecycle of one network. Results are read back as raw properties through the shared
 * VmwareClient, or through VirtualMachineMO by VM name. vRouter depends on its step order: it
 * ensures the router template, creates the network and router, and has a client take a lease. It
 * then moves the range and restarts the client, removes the router, re-enables it, and finally
 * deletes the network together with its router.
 */
package com.cloud.hypervisor.vmware.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.hypervisor.vmware.mo.NetworkInfo;
import com.cloud.hypervisor.vmware.mo.VirtualMachineMO;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * VmwareVO's provisioning and DHCP-router jobs (with VirtualMachineMO.getVFW*) against the vCenter stand-in.
 */
public class VmwareVOProvisioningTest {
	private static VmwareVO vmVo;
	private static VmwareClient client;

	@BeforeClass
	public static void connect() throws Exception {
		vmVo = VcenterStub.connect();
		client = vmVo.getContext().getVimClient();
	}

	private static ManagedObjectReference vm(String name) throws Exception {
		// Null when no VM has that name, because VirtualMachineMO gives a null reference for
		// unknown names.
		return new VirtualMachineMO(vmVo.getContext(), name).getMor();
	}

	private static Object property(String vmName, String property) throws Exception {
		// Reads a property path such as config.hardware.numCPU straight from the server.
		return client.getDynamicProperty(vm(vmName), property);
	}

	private static void power(String vmName, boolean on) throws Exception {
		VirtualMachine vm = new VirtualMachine(client.getServiceInstance().getServerConnection(), vm(vmName));
		// Power changes go through vim25 rather than VmwareVO and wait for the task; powerOn is
		// given no host.
		client.waitForTask(on ? vm.powerOnVM_Task(null) : vm.powerOffVM_Task());
	}

	private static String mac(String vmName) throws Exception {
		// The MAC of the VM's first card.
		return new VirtualMachineMO(vmVo.getContext(), vmName).getNetInfo().get(0).getMacAddress();
	}

	@Test
	public void createVm() throws Exception {
		vmVo.createVm("tester", "vo6-vm", 2, 2048, "centos70x64", "VLAN4061", null);
		// createVm leaves the clone powered off with the given CPU count, memory, pool and
		// network.
		assertEquals(2, property("vo6-vm", "config.hardware.numCPU"));
		assertEquals(2048, property("vo6-vm", "config.hardware.memoryMB"));
		assertEquals(VirtualMachinePowerState.poweredOff, property("vo6-vm", "runtime.powerState"));
		assertEquals("tester", client.getDynamicProperty((ManagedObjectReference) property("vo6-vm", "resourcePool"),
				"name"));
		// The new VM must get its own MAC, not the template's.
		assertNotEquals(mac("centos70x64"), mac("vo6-vm"));
		assertEquals("VLAN4061", new VirtualMachineMO(vmVo.getContext(), "vo6-vm").getNetInfo().get(0).getNetworkName());
		// getMacsByNetwork maps each MAC to a VM name, and getVMsByNetwork maps each config UUID
		// to a VM name, for the VMs on that network.
		assertEquals("vo6-vm", vmVo.getMacsByNetwork("VLAN4061").get(mac("vo6-vm")));
		assertEquals("vo6-vm", vmVo.getVMsByNetwork("VLAN4061").get(property("vo6-vm", "config.uuid")));

		// Bulk creation gives every name the same size, template and network.
		vmVo.createBulkVm("tester", Arrays.asList("vo6-bulk-0", "vo6-bulk-1"), 1, 512, "centos71x64", "VLAN3007", null);
		for (String name : Arrays.asList("vo6-bulk-0", "vo6-bulk-1")) {
			assertEquals(512, property(name, "config.hardware.memoryMB"));
			assertEquals(name, vmVo.getMacsByNetwork("VLAN3007").get(mac(name)));
		}
	}

	@Test
	public void createVmWithIp() throws Exception {
		// TestVmware.testCreateVmWithIp's first map
		Map<String, String> map = new HashMap<String, String>();
		map.put("resourcepool", "tester");
		map.put("vmname", "vo6-ip");
		map.put("templatename", "Windows Server 2008 R2 标准版 64位");
		map.put("networkname", "test-vlan");
		map.put("cpucount", "4");
		map.put("memoryMB", "1024");
		map.put("netmask", "255.255.255.0");
		map.put("gateway", "192.168.61.254");
		map.put("ip", "192.168.61.109");
		vmVo.createVm(map);
		assertEquals(4, property("vo6-ip", "config.hardware.numCPU"));
		// The map form with an address powers the VM on, and the guest then reports that address.
		assertEquals(VirtualMachinePowerState.poweredOn, property("vo6-ip", "runtime.powerState"));
		assertEquals("192.168.61.109", property("vo6-ip", "guest.ipAddress"));
		assertEquals("vo6-ip", vmVo.getMacsByNetwork("test-vlan").get(mac("vo6-ip")));

		vmVo.reconfigVmIp("vo6-ip", "192.168.61.104", "255.255.255.0", "192.168.61.254");
		// reconfigVmIp changes the address of the running VM and leaves it powered on.
		assertEquals(VirtualMachinePowerState.poweredOn, property("vo6-ip", "runtime.powerState"));
		assertEquals("192.168.61.104", property("vo6-ip", "guest.ipAddress"));
		assertEquals("192.168.61.104", new VirtualMachineMO(vmVo.getContext(), "vo6-ip").getNetInfo().get(0)
				.getIpaddress());
	}

	@Test
	public void templateAndRegister() throws Exception {
		vmVo.CloneAndTmp("DHCP-3", "vo6-template");
		// CloneAndTmp adds a template under the new name and leaves the source as a VM, so the
		// source is not in the template list.
		assertTrue(vmVo.getTmpWithDc("ZJZJ-TEST").contains("vo6-template"));
		assertFalse(vmVo.getTmpWithDc("ZJZJ-TEST").contains("DHCP-3"));

		// TestVmware.TestRegisterVM: the files of an unregistered VM
		vmVo.registerVm("tester-1", "172.23.8.200", "testervmps");
		ManagedObjectReference registered = null;
		// The VM is registered by name, host and datastore, then found by scanning every VM for
		// the matching vmx path.
		for (Map.Entry<ManagedObjectReference, String> vm : client.getEntities(client.getRootFolder(),
				"VirtualMachine").entrySet()) {
			if ("[testervmps] tester-1/tester-1.vmx".equals(client.getDynamicProperty(vm.getKey(),
					"config.files.vmPathName"))) {
				registered = vm.getKey();
			}
		}
		assertEquals("tester-1", client.getDynamicProperty(registered, "name"));
		// runtime.host is a reference, so the host's name takes a second property read.
		assertEquals("172.23.8.200", client.getDynamicProperty((ManagedObjectReference) client.getDynamicProperty(
				registered, "runtime.host"), "name"));
	}

	/**
	 * Router parameters for one /24 subnet with fixed gateway, router address and DNS; only the
	 * VLAN id, pool, network and range change between calls.
	 */
	private static Map<String, String> dhcp(String vlanId, String pool, String network, String first, String last) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("vlanId", vlanId);
		map.put("resourcepool", pool);
		map.put("subnet", "192.168.90.0");
		map.put("netmask", "255.255.255.0");
		map.put("gateway", "192.168.90.254");
		map.put("rangestart", first);
		map.put("rangend", last);
		map.put("vRouterIp", "192.168.90.100");
		map.put("dns", "114.114.114.114");
		map.put("network", network);
		return map;
	}

	@Test
	public void vRouter() throws Exception {
		// The router template is made once and not removed afterwards, so later runs reuse it.
		if (!vmVo.hasVm("DHCP-template")) {
			vmVo.CloneAndTmp("DHCP-3", "DHCP-template");
		}
		// a new network with a DHCP router: createNetwork's ondhcp
		Map<String, String> map = dhcp("3090", "testIp", null, "192.168.90.100", "192.168.90.108");
		map.put("ondhcp", "true");
		map.put("isdistributed", "true");
		map.put("dvswitch", "dvSwitch");
		map.put("networkname", "vo6-dhcp");
		// network is left null here, and the new port group is named by networkname on dvSwitch.
		vmVo.createNetwork(map);
		assertEquals(3090, vmVo.getVlanIdByNetwork("vo6-dhcp"));
		// The router is named vRouter-<pool>-<vlanId>, here vRouter-testIp-3090, and it comes up
		// powered on at the vRouterIp address.
		assertEquals(VirtualMachinePowerState.poweredOn, property("vRouter-testIp-3090", "runtime.powerState"));
		assertEquals("192.168.90.100", property("vRouter-testIp-3090", "guest.ipAddress"));
		assertEquals("vRouter-testIp-3090", vmVo.getMacsByNetwork("vo6-dhcp").get(mac("vRouter-testIp-3090")));

		// a VM on that network gets the first free address of the range (the router has the first)
		vmVo.createVm("testIp", "vo6-client", 1, 512, "centos70x64", "vo6-dhcp", null);
		power("vo6-client", true);
		VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "vo6-client");
		// getVFWIpaddr finds the lease by VLAN id and network name; with the router holding the
		// range's first address, the client gets the one after it.
		assertEquals("192.168.90.101", vmMo.getVFWIpaddr("3090", "vo6-dhcp"));
		List<NetworkInfo> nics = vmMo.getVFWNetInfo();
		assertEquals(1, nics.size());
		assertEquals("192.168.90.101", nics.get(0).getIpaddress());
		assertEquals("vo6-dhcp", nics.get(0).getNetworkName());
		assertEquals(mac("vo6-client"), nics.get(0).getMacAddress());
		try {
			// Asking about a network the VM has no card on throws NoEntityFoundException.
			vmMo.getVFWIpaddr("3090", "VLAN4061");
			fail("no card on that network");
		} catch (NoEntityFoundException e) {
		}

		// enabling again moves the range; after a restart the VM's latest lease counts
		vmVo.enablevRouterWithNetwork(dhcp("3090", "testIp", "vo6-dhcp", "192.168.90.120", "192.168.90.128"));
		power("vo6-client", false);
		// The power cycle makes the client take a new lease, which must be the first address of
		// the moved range.
		power("vo6-client", true);
		assertEquals("192.168.90.120", vmMo.getVFWIpaddr("3090", "vo6-dhcp"));

		Map<String, String> disable = new HashMap<String, String>();
		disable.put("vlanId", "3090");
		disable.put("resourcepool", "testIp");
		// Disabling needs only the VLAN id and the pool; it removes the router VM, after which the
		// client's card reports no address.
		vmVo.disablevRouterWithNetwork(disable);
		assertFalse(vmVo.hasVm("vRouter-testIp-3090"));
		assertNull(vmMo.getVFWNetInfo().get(0).getIpaddress());
		try {
			vmMo.getVFWIpaddr("3090", "vo6-dhcp");
			fail("no router");
		} catch (NoEntityFoundException e) {
		}
		try {
			// A second disable finds no router and throws.
			vmVo.disablevRouterWithNetwork(disable);
			fail("disabled twice");
		} catch (NoEntityFoundException e) {
		}

		// deleting the network removes its router
		vmVo.enablevRouterWithNetwork(dhcp("3090", "testIp", "vo6-dhcp", "192.168.90.100", "192.168.90.108"));
		assertTrue(vmVo.hasVm("vRouter-testIp-3090"));
		power("vo6-client", false);
		// The client is powered off and destroyed first, so no VM is left on the network when it
		// is deleted.
		client.waitForTask(new VirtualMachine(client.getServiceInstance().getServerConnection(), vm("vo6-client"))
				.destroy_Task());
		vmVo.delNetwork("testIp", "3090", "vo6-dhcp");
		assertFalse(vmVo.hasVm("vRouter-testIp-3090"));
		assertFalse(vmVo.getNetworks().contains("vo6-dhcp"));
	}

	@Test
	public void unknownNames() throws Exception {
		try {
			vmVo.createVm("tester", "vo6-bad", 1, 512, "no-template", "VLAN4061", null);
			fail("unknown template");
		} catch (NoEntityFoundException e) {
		}
		try {
			vmVo.createVm("tester", "vo6-bad", 1, 512, "centos70x64", "no-network", null);
			fail("unknown network");
		} catch (NoEntityFoundException e) {
		}
		try {
			// An unknown pool is ParamException both for bulk creation and for enabling a router,
			// while unknown templates, networks, VMs and hosts are NoEntityFoundException.
			vmVo.createBulkVm("no-pool", Arrays.asList("vo6-bad"), 1, 512, "centos70x64", "VLAN4061", null);
			fail("unknown pool");
		} catch (ParamException e) {
		}
		try {
			vmVo.enablevRouterWithNetwork(dhcp("3091", "no-pool", "VLAN4061", "192.168.90.100", "192.168.90.108"));
			fail("unknown pool");
		} catch (ParamException e) {
		}
		// None of the failed create calls may leave a VM named vo6-bad behind.
		assertFalse(vmVo.hasVm("vo6-bad"));
		try {
			vmVo.CloneAndTmp("no-vm", "vo6-bad");
			fail("unknown VM");
		} catch (NoEntityFoundException e) {
		}
		try {
			vmVo.reconfigVmIp("no-vm", "192.168.61.104", "255.255.255.0", "192.168.61.254");
			fail("unknown VM");
		} catch (NoEntityFoundException e) {
		}
		try {
			vmVo.registerVm("tester-1", "172.23.8.1", "testervmps");
			fail("unknown host");
		} catch (NoEntityFoundException e) {
		}
	}
}
