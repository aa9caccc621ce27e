/*
 * Walks one server, made by OpenstackStub.createServer from cirros on flavor m1.tiny and network
 * "private", through its whole life on the shared local service. Each step reads state back
 * through the same VirtualMachinePO: the reported properties, power actions, resize, migration and
 * a snapshot image. The server is destroyed at the end.
 */
package com.cloud.openstack.resource;

import static com.cloud.openstack.resource.OpenstackStub.UUID_REGEX;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.hypervisor.exception.ParamException;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class VirtualMachinePOTest {

	private static OpenstackClient client;
	private static OpenstackPO os;

	@BeforeClass
	public static void connect() throws Exception {
		client = OpenstackStub.start();
		os = OpenstackStub.openstack(client);
	}

	@Test
	public void serverLifecycle() throws Exception {
		VirtualMachinePO vm = OpenstackStub.createServer(client, "vm-life");
		String id = vm.getId();
		// Ids are lowercase UUIDs, as UUID_REGEX requires.
		assertTrue(id.matches(UUID_REGEX));
		assertEquals("vm-life", vm.getVmName());
		// Power states are lowercase words such as "running", not the raw "ACTIVE" status that
		// getServerById reports.
		assertEquals("running", vm.getPowerstate());
		assertEquals("cirros", vm.getGuestos());
		String ip = vm.getIpaddr();
		assertTrue(ip.startsWith("10.0.0."));
		assertArrayEquals(new String[] {"private"}, vm.getNetworkname());
		assertEquals(Collections.singletonMap(ip, "private"), vm.getIpAndNetworkMap());
		assertEquals(512, vm.getMemory());
		assertEquals(1, vm.getCpunumber());
		// Flavor m1.tiny gives 512 MB, 1 vCPU and a 1 GB disk; the root disk is not counted among
		// the volumes.
		assertEquals(1, vm.getDisksize());
		assertTrue(vm.getHostname().startsWith("compute"));
		assertTrue(vm.getVolumeAndSize().isEmpty());
		assertTrue(vm.getConsoleUrl().contains("vnc_auto.html?token="));

		vm.shutdown();
		assertEquals("stopped", vm.getPowerstate());
		vm.powerOn();
		assertEquals("running", vm.getPowerstate());
		vm.rebootGuest();
		vm.hardRebootGuest();
		assertEquals("running", vm.getPowerstate());
		vm.pause();
		assertEquals("paused", vm.getPowerstate());
		try {
			// A second pause on a paused server must raise ParamException.
			vm.pause();
			fail("only an ACTIVE server pauses");
		} catch (ParamException e) {
		}
		vm.unpause();
		vm.suspend();
		assertEquals("suspended", vm.getPowerstate());
		// Shelving offloads the server; unshelve brings it back to running.
		vm.shelve();
		assertEquals("shelved_offloaded", vm.getPowerstate());
		vm.unshelve();
		assertEquals("running", vm.getPowerstate());

		// resize through a temporary flavor, back to ACTIVE
		assertTrue(os.reconfigVm(vm, 2, 0, 0, 1024));
		assertEquals(2, vm.getCpunumber());
		assertEquals(1024, vm.getMemory());
		assertEquals("running", vm.getPowerstate());

		// cold migration picks another host; live migration goes to the one named
		String host = vm.getHostname();
		// null lets the service pick another host; a host name then moves the server back there.
		vm.migrate(null);
		assertNotEquals(host, vm.getHostname());
		vm.migrate(host);
		assertEquals(host, vm.getHostname());
		assertEquals("running", vm.getPowerstate());

		// image from the server, under a Chinese name
		assertTrue(vm.createSnapshot("快照-1"));
		// The snapshot is stored as an image and found by its name.
		String imageId = OpenstackStub.imageId(client, "快照-1");
		assertNotNull(imageId);
		assertTrue(os.deleteImage(imageId));
		assertFalse(os.getTmpWithDc(null).contains("快照-1"));

		vm.destroySelf();
		// After destroySelf the server is gone both by name and by id.
		assertFalse(os.hasVm("vm-life"));
		assertFalse(os.hasVm(id));
	}
}
