/*
 * Checks that HostMO reports the same facts as the host's hardware summary, which is read directly
 * through a vim25 HostSystem object. It also checks the host's datastores, its first network card,
 * its multipath policies and the error for an unknown host name. All look-ups use one
 * VmwareContext taken once per class from VcenterStub, whose connect() hands the same logged-in
 * VmwareVO to every test class in the JVM.
 */
package com.cloud.hypervisor.vmware.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.vmware.resource.VcenterStub;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.vmware.vim25.HostHardwareSummary;
import com.vmware.vim25.mo.HostSystem;

import org.junit.BeforeClass;
import org.junit.Test;

public class HostMOTest {
	private static VmwareContext context;

	@BeforeClass
	public static void connect() throws Exception {
		context = VcenterStub.connect().getContext();
	}

	@Test
	public void hostFacts() throws Exception {
		HostMO hostMo = new HostMO(context, "172.23.3.3");
		// The expected values come from a separate read: a HostSystem built on the same server
		// connection and on HostMO's own managed object reference, so the asserts check HostMO's
		// conversions rather than fixed numbers.
		HostHardwareSummary hardware = new HostSystem(context.getVimClient().getServiceInstance().getServerConnection(),
				hostMo.getMor()).getSummary().getHardware();
		assertEquals("172.23.3.3", hostMo.getHostName());
		// getCpuGhz must equal the MHz figure divided by 1000, within 0.0001; for example, 2400
		// MHz gives 2.4.
		assertEquals(hardware.getCpuMhz() / 1000.0, hostMo.getCpuGhz(), 0.0001);
		assertEquals(hardware.getNumCpuCores(), hostMo.getCpunumber());
		assertEquals(hardware.getNumCpuPkgs(), hostMo.getCpuPackages());
		assertEquals(hardware.getNumCpuThreads(), hostMo.getCpuThreads());
		// The summary gives memory in bytes, and shifting right by 20 divides by 1048576, so
		// 8589934592 bytes is expected as 8192 MB.
		assertEquals(hardware.getMemorySize() >> 20, hostMo.getMemoryMB());
		assertEquals(hardware.getCpuModel(), hostMo.getCpuModel());
		assertEquals(hardware.getModel(), hostMo.getModel());
		assertEquals(hardware.getUuid(), hostMo.getBiosUuid());
		assertEquals(hardware.getVendor(), hostMo.getVendor());
		assertEquals("green", hostMo.getStatus());
		assertEquals("poweredOn", hostMo.getState());
		assertEquals("connected", hostMo.getConnection());
		assertTrue(hostMo.getSubversion().startsWith("VMware ESXi "));

		// getDatastores maps each datastore name to its URL, and a host with no datastores yields
		// an empty map, not an exception.
		assertEquals(new DatastoreMO(context, "bigdata").getUrl(), hostMo.getDatastores().get("bigdata"));
		assertEquals(5, hostMo.getDatastores().size());
		assertTrue(new HostMO(context, "test-hp01-02.example").getDatastores().isEmpty());

		HostNicsInfo nic = hostMo.getNics().get(0);
		assertEquals("vmk0", nic.getDevice());
		assertEquals("Management Network", nic.getPortgroup());
		// The MAC must be six lowercase hex pairs joined by colons.
		assertTrue(nic.getMac().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
		assertEquals("172.23.3.3", nic.getIp());
		assertEquals("255.0.0.0", nic.getSubnet());

		assertFalse(hostMo.getMultiPathInfo().isEmpty());
		for (String policy : hostMo.getMultiPathInfo()) {
			assertTrue(policy, policy.startsWith("VMW_PSP_"));
		}
		try {
			// The constructor itself resolves the name, so an unknown host throws
			// NoEntityFoundException before any getter is reached.
			new HostMO(context, "no-such-host");
			fail("unknown host");
		} catch (NoEntityFoundException e) {
		}
	}
}
