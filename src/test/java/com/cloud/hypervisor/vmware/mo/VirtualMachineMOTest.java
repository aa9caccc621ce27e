/*
 * Exercises VirtualMachineMO on fresh clones and on existing VMs. It covers power transitions,
 * rename, migration with storage and destruction, then reported facts, networks and disks. It also
 * covers re-pointing network cards, console URLs with one-use session tickets, and errors for
 * unknown names. cloneVm, which VolumeMOTest also uses, clones a source VM into the pool tester
 * and can add a Linux guest customization that fixes an address. Steps that VirtualMachineMO does
 * not offer go through a vim25 VirtualMachine on the same server connection, and each task is
 * awaited with waitForTask so the next assert sees its result.
 */
package com.cloud.hypervisor.vmware.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.vmware.resource.VcenterStub;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.cloud.hypervisor.vmware.resource.VmwareVO;
import com.vmware.vim25.CustomizationAdapterMapping;
import com.vmware.vim25.CustomizationFixedIp;
import com.vmware.vim25.CustomizationFixedName;
import com.vmware.vim25.CustomizationGlobalIPSettings;
import com.vmware.vim25.CustomizationIPSettings;
import com.vmware.vim25.CustomizationLinuxPrep;
import com.vmware.vim25.CustomizationSpec;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualMachineCloneSpec;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineRelocateSpec;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class VirtualMachineMOTest {
	private static VmwareVO vmVo;
	private static VmwareContext context;

	@BeforeClass
	public static void connect() throws Exception {
		vmVo = VcenterStub.connect();
		context = vmVo.getContext();
	}

	/**
	 * Wraps the VM's reference in a vim25 VirtualMachine on the shared connection, for suspend,
	 * customize, reconfigure and destroy calls.
	 */
	private static VirtualMachine vm(VirtualMachineMO vmMo) {
		return new VirtualMachine(context.getVimClient().getServiceInstance().getServerConnection(), vmMo.getMor());
	}

	/**
	 * Clones source into the pool "tester", powered off; if ip is given, customizes the clone to take it at power-on.
	 */
	static VirtualMachineMO cloneVm(VmwareVO vmVo, String source, String name, String ip) throws Exception {
		VmwareContext context = vmVo.getContext();
		VirtualMachine vm = new VirtualMachine(context.getVimClient().getServiceInstance().getServerConnection(),
				new VirtualMachineMO(context, source).getMor());
		VirtualMachineCloneSpec spec = new VirtualMachineCloneSpec();
		// The relocate spec sets only the target pool, which is taken by name from VmwareVO's
		// resource map; no datastore or host is given.
		spec.setLocation(new VirtualMachineRelocateSpec());
		spec.getLocation().setPool(vmVo.getResourceMap().get("tester"));
		// The clone goes into the source's parent folder, cast to Folder. waitForTask blocks until
		// the clone exists, so the look-up by name on the next line finds it.
		context.getVimClient().waitForTask(vm.cloneVM_Task((Folder) vm.getParent(), name, spec));
		VirtualMachineMO vmMo = new VirtualMachineMO(context, name);
		if (ip != null) {
			CustomizationFixedIp fixedIp = new CustomizationFixedIp();
			fixedIp.setIpAddress(ip);
			CustomizationAdapterMapping nic = new CustomizationAdapterMapping();
			nic.setAdapter(new CustomizationIPSettings());
			nic.getAdapter().setIp(fixedIp);
			// The subnet mask is fixed, and only the address comes from the caller.
			nic.getAdapter().setSubnetMask("255.255.255.0");
			CustomizationLinuxPrep identity = new CustomizationLinuxPrep();
			identity.setHostName(new CustomizationFixedName());
			((CustomizationFixedName) identity.getHostName()).setName(name);
			identity.setDomain("example");
			CustomizationSpec customization = new CustomizationSpec();
			customization.setIdentity(identity);
			customization.setGlobalIPSettings(new CustomizationGlobalIPSettings());
			customization.setNicSettingMap(new CustomizationAdapterMapping[] { nic });
			// The customization is applied while the clone is still powered off; the facts test
			// reads the resulting address only after powerOn.
			context.getVimClient().waitForTask(vm(vmMo).customizeVM_Task(customization));
		}
		return vmMo;
	}

	@Test
	public void lifecycle() throws Exception {
		VirtualMachineMO vmMo = cloneVm(vmVo, "test-yan-1", "mo-life", null);
		// getPowerstate reports stopped, running or suspended, and a clone that has never run has
		// no boot time.
		assertEquals("stopped", vmMo.getPowerstate());
		assertNull(vmMo.getbootTime());
		vmMo.powerOn();
		assertEquals("running", vmMo.getPowerstate());
		assertNotNull(vmMo.getbootTime());
		vmMo.shutdown();
		assertEquals("stopped", vmMo.getPowerstate());
		vmMo.powerOn();
		// Suspend goes through vim25 directly, and the powerOn that follows resumes the VM from
		// suspended.
		context.getVimClient().waitForTask(vm(vmMo).suspendVM_Task());
		assertEquals("suspended", vmMo.getPowerstate());
		vmMo.powerOn();
		vmMo.powerOffNoCheck();
		assertEquals("stopped", vmMo.getPowerstate());

		vmMo.rename("mo-life-2");
		// After the rename, a look-up by the old name gives a null reference rather than an
		// exception, while the same object keeps its reference and reports the new name.
		assertNull(new VirtualMachineMO(context, "mo-life").getMor());
		assertEquals(vmMo.getMor(), new VirtualMachineMO(context, "mo-life-2").getMor());
		assertEquals("mo-life-2", vmMo.getVmName());

		vmMo.migrageWithStorage("vps02");
		// After the move, the VM's datastore property must hold vps02 only, compared as a
		// one-element list.
		assertEquals(Arrays.asList(new DatastoreMO(context, "vps02").getMor()),
				context.getVimClient().getDynamicProperty(vmMo.getMor(), "datastore"));

		vmMo.destroySelf();
		// Once destroySelf completes, a look-up by name gives a null reference.
		assertNull(new VirtualMachineMO(context, "mo-life-2").getMor());
	}

	@Test
	public void facts() throws Exception {
		VirtualMachineMO vmMo = new VirtualMachineMO(context, "tester-测试机");
		assertEquals("centos64Guest", vmMo.getGuestid());
		assertEquals("tester", vmMo.getOwnerResourcePoolName());
		// getTemplateInt is 0 for a VM and 1 for a template such as centos71x64.
		assertEquals(0, vmMo.getTemplateInt());
		assertEquals(1, vmMo.getCpunumber());
		assertEquals("green", vmMo.getStatus());
		assertTrue(vmMo.getId().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertEquals(1, vmMo.getSnapshotList().size());
		assertEquals("snapshot-1", vmMo.getSnapshot().get(0).getName());
		assertNotNull(vmMo.getSnapshot().get(0).getCreateTime());
		assertEquals(1, new VirtualMachineMO(context, "centos71x64").getTemplateInt());
		// A template has no owning resource pool, so its pool name is null.
		assertNull(new VirtualMachineMO(context, "centos71x64").getOwnerResourcePoolName());
		assertEquals(0, new VirtualMachineMO(context, "test-yan-1").getSnapshot().size());

		// a clone that the guest customization gives a fixed address at power-on, with a note
		vmMo = cloneVm(vmVo, "centos71x64", "mo-facts", "192.168.61.50");
		VirtualMachineConfigSpec spec = new VirtualMachineConfigSpec();
		spec.setAnnotation("mo test");
		// The annotation is written through a reconfigure task and read back with getAnnotation.
		context.getVimClient().waitForTask(vm(vmMo).reconfigVM_Task(spec));
		vmMo.powerOn();
		assertEquals("mo test", vmMo.getAnnotation());
		// The address fixed by cloneVm's customization must be reported by getIpaddr, getMainIp
		// and both card listings once the VM is powered on.
		assertEquals("192.168.61.50", vmMo.getIpaddr());
		assertEquals("192.168.61.50", vmMo.getMainIp());
		List<VMNetInfo> nets = vmMo.getNet();
		assertEquals(1, nets.size());
		// getNet and getNetInfo must describe the same card, matched by MAC address.
		assertEquals(vmMo.getNetInfo().get(0).getMacAddress(), nets.get(0).getMacAddress());
		assertTrue(nets.get(0).getConnected());
		assertEquals("192.168.61.50", nets.get(0).getNetipconfig().get(0).getIpaddress());
		assertEquals("192.168.61.50", vmMo.getNetInfo().get(0).getIpaddress());

		List<VMDiskOnDsInfo> disks = vmMo.getVMDiskOnDsInfo();
		assertEquals(1, disks.size());
		assertEquals("Hard disk 1", disks.get(0).getDiskName());
		// The disk file is a datastore path of the form [datastore] folder/file.vmdk, the size is
		// in GB, and the clone's disk is persistent and thin.
		assertEquals("[bigdata] mo-facts/mo-facts.vmdk", disks.get(0).getDiskFile());
		assertEquals(1, disks.get(0).getDiskSize());
		assertEquals("persistent", disks.get(0).getDiskModel());
		assertEquals("thin", disks.get(0).getDiskPattern());
		assertEquals(new DatastoreMO(context, "bigdata").getUrl(), disks.get(0).getDatastoreUrl());

		assertEquals(vmMo.getMor(), new DatacenterMO(context, "ZJZJ-TEST").findVm("mo-facts").getMor());
		// findVm is limited to one datacenter and returns null, not an exception, when the VM is
		// in another one.
		assertNull(new DatacenterMO(context, "test").findVm("mo-facts"));
		vmMo.powerOffNoCheck();
		vmMo.destroySelf();
	}

	@Test
	public void configNetworkOfNic() throws Exception {
		// The source VM has three cards, and getNicDevicesName returns their labels in this order.
		VirtualMachineMO vmMo = cloneVm(vmVo, "SG6000-VM01-5.5R1P8-INSPUR-T2F1", "mo-fw", null);
		List<String> labels = vmMo.getNicDevicesName();
		assertEquals(Arrays.asList("Network adapter 1", "Network adapter 2", "Network adapter 3"), labels);
		Map<String, String> nic2network = new HashMap<String, String>();
		nic2network.put(labels.get(0), "VLAN4061");
		nic2network.put(labels.get(2), "VLAN3007");
		// Only the labels in the map are re-pointed, so adapter 2 keeps its original network.
		vmMo.configNetworkOfNic(nic2network);
		assertEquals(Map.of(labels.get(0), "VLAN4061", labels.get(1), "28.0jxw_vlan2528", labels.get(2), "VLAN3007"),
				networks(vmMo));

		// An unknown network name, or a card label the VM does not have, raises
		// NoEntityFoundException.
		nic2network.put(labels.get(1), "no-such-network");
		try {
			vmMo.configNetworkOfNic(nic2network);
			fail("unknown network");
		} catch (NoEntityFoundException e) {
		}
		try {
			vmMo.configNetworkOfNic(Map.of("Network adapter 4", "VLAN4061"));
			fail("unknown network card");
		} catch (NoEntityFoundException e) {
		}
		// After both failed calls, adapter 2 still has its original network.
		assertEquals("28.0jxw_vlan2528", networks(vmMo).get(labels.get(1)));
		vmMo.destroySelf();
	}

	/** Network of each network card, by label. */
	private static Map<String, String> networks(VirtualMachineMO vmMo) throws Exception {
		// Keyed by card label, so the map compares equal whatever order getNetInfo lists the cards
		// in.
		Map<String, String> networks = new HashMap<String, String>();
		for (NetworkInfo info : vmMo.getNetInfo()) {
			networks.put(info.getNicName(), info.getNetworkName());
		}
		return networks;
	}

	@Test
	public void consoleUrl() throws Exception {
		VirtualMachineMO vmMo = new VirtualMachineMO(context, "test-ip1");
		String url = vmMo.getConsoleUrl();
		assertEquals("VirtualMachine", vmMo.getMor().getType());
		// The URL points at the web console with the reference value as vmId and the VM name, and
		// it carries the vCenter address as host.
		assertTrue(url, url.startsWith("https://127.0.0.1:9443/vsphere-client/webconsole.html?vmId=" + vmMo.getMorValue()
				+ "&vmName=test-ip1&"));
		assertTrue(url, url.contains("&host=" + VcenterStub.address() + "&"));

		// the ticket logs a new connection in, once
		String ticket = URLDecoder.decode(url.substring(url.indexOf("sessionTicket=") + 14), "UTF-8");
		// A second ServiceInstance that is not logged in may clone the session with the ticket
		// once; a second use fails with InvalidLogin.
		ServiceInstance other = new ServiceInstance(new URL("https://" + VcenterStub.address() + "/sdk"), "none", true);
		assertNotNull(other.getSessionManager().cloneSession(ticket));
		try {
			other.getSessionManager().cloneSession(ticket);
			fail("ticket used twice");
		} catch (InvalidLogin e) {
		}
	}

	@Test
	public void errors() throws Exception {
		VirtualMachineMO vmMo = new VirtualMachineMO(context, "no-such-vm");
		// Unlike HostMO, an unknown VM name does not throw in the constructor; its reference is
		// just null.
		assertNull(vmMo.getMor());
		try {
			new VirtualMachineMO(context, "test-ip1").migrageWithStorage("no-such-ds");
			fail("unknown datastore");
		} catch (NoEntityFoundException e) {
			// The message has the form Datastore[name] not exist.
			assertEquals("Datastore[no-such-ds] not exist", e.getMessage());
		}
		try {
			new VirtualMachineMO(context, "test-ip1").extendDisk("[data] no-such.vmdk", 2);
			fail("unknown disk");
		} catch (NoEntityFoundException e) {
		}
	}
}
