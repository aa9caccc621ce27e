/*
 * Integration tests of OpenstackPO against the local OpenStack-style service that
 * OpenstackStub.start launches once per JVM. start also returns an admin OpenstackClient, which
 * the tests use to cross-check results through lower-level commands such as ListProjectsCmd, each
 * run with excute before its maps are read. Here os signs in on its own with the same admin
 * credentials. The service and its data are shared by every test class in the JVM, so the tests
 * use distinct names and delete the servers, networks and accounts they create. The proxy test
 * resets the static proxy setting in a finally block so later requests go direct.
 */
package com.cloud.openstack.resource;

import static com.cloud.openstack.resource.OpenstackStub.ADMIN_ID;
import static com.cloud.openstack.resource.OpenstackStub.ADMIN_PASSWORD;
import static com.cloud.openstack.resource.OpenstackStub.IP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.imp.ListNetworksCmd;
import com.cloud.openstack.imp.ListPortCmd;
import com.cloud.openstack.imp.ListProjectsCmd;
import com.cloud.openstack.imp.ListSubnetCmd;
import com.cloud.openstack.po.FlavorPO;
import com.cloud.openstack.po.NetworksPO;
import com.cloud.openstack.po.ServerPO;
import com.cloud.openstack.po.UserPO;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

public class OpenstackPOTest {

	private static OpenstackClient client;
	private static OpenstackPO os;

	@BeforeClass
	public static void connect() throws Exception {
		client = OpenstackStub.start();
		// Its own login, independent of the session held by client.
		os = new OpenstackPO(IP, ADMIN_ID, ADMIN_PASSWORD);
	}

	@Test
	public void tokenTenantAndProxy() throws Exception {
		String token = client.getToken();
		assertNotNull(token);
		assertEquals(token, client.getToken()); // validated, not renewed
		ListProjectsCmd projects = new ListProjectsCmd(client);
		projects.excute();
		// The admin's tenant is the id of project "admin".
		assertEquals(projects.getName2id().get("admin"), client.getTenant());
		try {
			// The constructor authenticates at once, so a wrong password fails right here with
			// AuthErrorException.
			new OpenstackClient(IP, ADMIN_ID, "wrong-password");
			fail("a wrong password must be refused");
		} catch (AuthErrorException e) {
		}

		int closedPort;
		// Binding port 0 yields a free port; closing the socket leaves nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try {
			// SeyProxy is static and applies to every OpenstackPO in the JVM, hence the reset in
			// the finally block.
			OpenstackPO.SeyProxy(IP, closedPort);
			try {
				// A request sent through a proxy that refuses connections surfaces as
				// JobFailedException.
				os.getDataCenter();
				fail("every request must go to the proxy");
			} catch (JobFailedException e) {
			}
			OpenstackPO.SeyProxy(IP, 9696); // the stand-in also serves as a proxy
			assertEquals(Arrays.asList("nova"), os.getDataCenter());
		} finally {
			// null and -1 turn the proxy off again for later tests.
			OpenstackPO.SeyProxy(null, -1);
		}
	}

	@Test
	public void zonesHostsImagesFlavorsNetworks() throws Exception {
		assertEquals(Arrays.asList("nova"), os.getDataCenter());
		// Null filters list all hosts.
		assertEquals(Arrays.asList("controller", "compute1", "compute2"), os.getHostByCluster(null, null));
		assertTrue(os.getTmpWithDc("nova").contains("cirros"));
		// With no filter, both lookups give the same image list.
		assertEquals(os.getTmpWithDc(null), os.getTmpWithRp(null));
		String imageId = OpenstackStub.imageId(client, "cirros");
		assertEquals("cirros", os.getImageById(imageId).getName());
		// Size in bytes: 13287936 is about 12.7 MiB.
		assertEquals(13287936, os.getImageById(imageId).getSize());
		boolean tiny = false;
		for (FlavorPO flavor : os.getFlavors()) {
			// The |= keeps the flag set once any flavor matches both the name and the id.
			tiny |= "m1.tiny".equals(flavor.getName()) && "1".equals(flavor.getId());
		}
		assertTrue(tiny);
		FlavorPO flavor = os.getFlavorById("1");
		assertEquals(1, flavor.getVcpus());
		// RAM is in MB and disk in GB, so m1.tiny is 1 vCPU, 512 MB and 1 GB.
		assertEquals(512, flavor.getRam());
		assertEquals(1, flavor.getDisk());
		assertTrue(os.getNetwork(null).contains("private"));
		assertEquals(os.getNetwork(null), os.getNetworkWithRp(null));
		ListSubnetCmd subnets = new ListSubnetCmd(client);
		subnets.excute();
		assertTrue(subnets.getName2id().containsKey("private-subnet"));
	}

	@Test
	public void serversFromImageAndFromVolume() throws Exception {
		// flavor m1.tiny fits (1 cpu, 512 MB, 1 GB); the name is Chinese, the address chosen
		assertTrue(os.createVm("nova", null, null, "云主机-1", 1, 0, 0, 512, "cirros", 1, "private", "10.0.0.77"));
		// no flavor has 2 cpus and 1024 MB: one is made for the server and deleted after
		assertTrue(os.createVm("nova", "vm-big", 2, 1024, "cirros", "private", null));

		// first stays null if no server has that name, which assertNotNull then reports.
		ServerPO first = null;
		for (ServerPO server : os.getServers()) {
			if ("云主机-1".equals(server.getName())) {
				first = server;
			}
		}
		assertNotNull(first);
		assertEquals("ACTIVE", os.getServerById(first.getId()).getStatus());
		assertTrue(os.hasVm("云主机-1"));
		// hasVm matches by name or by id; neither a random UUID nor an unknown name is found.
		assertTrue(os.hasVm(first.getId()));
		assertFalse(os.hasVm(UUID.randomUUID().toString()));
		assertFalse(os.hasVm("no-such-server"));
		VirtualMachinePO small = new VirtualMachinePO(client, "云主机-1");
		// The 1 vCPU, 512 MB request ran on the existing flavor "1".
		assertEquals("1", small.getFlavor().getId());
		assertEquals("10.0.0.77", small.getIpaddr());
		ListPortCmd ports = new ListPortCmd(client);
		ports.excute();
		// The chosen fixed address shows up as a port keyed by its IP.
		assertTrue(ports.getIp2port().containsKey("10.0.0.77"));
		VirtualMachinePO big = new VirtualMachinePO(client, "vm-big");
		assertEquals(2, big.getCpunumber());
		assertEquals(1024, big.getMemory());
		for (FlavorPO flavor : os.getFlavors()) {
			// The prefix matches vm-big's 2 vCPUs and 1024 MB; no such flavor may remain once
			// creation has returned.
			assertFalse(flavor.getName().startsWith("2_1024_"));
		}

		try {
			// An unknown image and an unknown network both raise ParamException.
			os.createVm("nova", null, null, "vm-x", 1, 0, 0, 512, "no-such-image", 1, "private", null);
			fail("unknown image");
		} catch (ParamException e) {
		}
		try {
			os.createVm("nova", null, null, "vm-x", 1, 0, 0, 512, "cirros", 1, "no-such-network", null);
			fail("unknown network");
		} catch (ParamException e) {
		}
		try {
			// A taken name fails with a plain Exception whose message holds "is exsit", spelled as
			// the code under test writes it.
			os.createVm("nova", "vm-big", 1, 512, "cirros", "private", null);
			fail("the name is taken");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("is exsit"));
		}
		// None of the failed calls left a server named vm-x behind.
		assertFalse(os.hasVm("vm-x"));

		// from a bootable volume made of the image; the volume goes with the server
		VolumePO volumes = new VolumePO(client);
		// Zone, name, size in GB, two nulls, then an image id as the source; a volume made from an
		// image is bootable, as the next line checks.
		String bootId = volumes.createVolume("nova", "boot-disk", 1, null, null, OpenstackStub.imageId(client, "cirros"), null);
		assertTrue(volumes.getBootable(bootId));
		assertTrue(os.createVmByVolume("nova", "vm-from-volume", 1, 512, bootId, "private", null, "true"));
		VirtualMachinePO fromVolume = new VirtualMachinePO(client, "vm-from-volume");
		// Booted from the volume, the server has no image and exactly that one attached volume.
		assertNull(fromVolume.getServer().getImage());
		assertEquals(Arrays.asList(bootId), fromVolume.getServer().getVolumes_attached());
		assertEquals("in-use", volumes.getVolumeById(bootId).getStatus());
		fromVolume.destroySelf();
		// Destroying the server removed boot-disk as well.
		assertFalse(volumes.getVolumes().contains("boot-disk"));
		small.destroySelf();
		big.destroySelf();
		assertFalse(os.hasVm("vm-big"));
	}

	@Test
	public void networkWithSubnetAndNic() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("vlanId", "101");
		map.put("subnet", "192.168.50.0");
		map.put("netmask", "255.255.255.0");
		map.put("gateway", "192.168.50.1");
		map.put("rangestart", "192.168.50.10");
		map.put("rangend", "192.168.50.20");
		map.put("dns", "8.8.8.8");
		map.put("isshared", "false");
		map.put("networkname", "vlan101");
		os.createNetwork(map);
		ListNetworksCmd networks = new ListNetworksCmd(client);
		networks.excute();
		NetworksPO vlan = null;
		// vlan stays null if the network is missing, and the next assert then fails.
		for (NetworksPO network : networks.getNetworksPos()) {
			if ("vlan101".equals(network.getName())) {
				vlan = network;
			}
		}
		// vlanId "101" becomes the segmentation id, and "isshared" "false" becomes shared FALSE.
		assertEquals(101, vlan.getSegmentation_id());
		assertEquals(Boolean.FALSE, vlan.getShared());
		assertEquals(1, vlan.getSubnets().size());
		ListSubnetCmd subnets = new ListSubnetCmd(client);
		subnets.excute();
		assertEquals(vlan.getSubnets().get(0), subnets.getName2id().get("private"));
		try {
			// The same map again fails with ParamException because the network name is taken.
			os.createNetwork(map);
			fail("the name is taken");
		} catch (ParamException e) {
		}

		// The server starts with one address on "private".
		VirtualMachinePO vm = OpenstackStub.createServer(client, "vm-nic");
		String firstIp = vm.getIpaddr();
		os.plugNic(vm, "vlan101");
		Map<String, String> ips = vm.getIpAndNetworkMap();
		// The map goes from IP to network name and now holds two entries.
		assertEquals(2, ips.size());
		assertEquals("vlan101", ips.get("192.168.50.10"));
		assertEquals(2, vm.getNetworkname().length);
		// unplugNic takes the address, not the network name, and leaves only the original NIC.
		os.unplugNic(vm, "192.168.50.10");
		assertEquals(Collections.singletonMap(firstIp, "private"), vm.getIpAndNetworkMap());
		vm.destroySelf();
		// Only the network name is needed to delete it.
		os.delNetwork(null, null, "vlan101");
		assertFalse(os.getNetwork(null).contains("vlan101"));
	}

	@Test
	public void childAccounts() throws Exception {
		// The arguments are name, email, password and parent project name; the non-ASCII name and
		// password must round-trip.
		UserPO child = os.createChildrenAccount("子账号", "child@example.com", "密码-1", "admin");
		assertTrue(os.hasAccount("子账号"));
		// the child signs in with its Chinese password and works in its parent's project
		assertEquals(client.getTenant(), new OpenstackClient(IP, child.getId(), "密码-1").getTenant());
		try {
			// Reusing the name fails even with a null email, with a message holding "exsit".
			os.createChildrenAccount("子账号", null, "other", "admin");
			fail("the name is taken");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("exsit"));
		}
		os.deleteChildrenAccount("子账号");
		assertFalse(os.hasAccount("子账号"));
	}
}
