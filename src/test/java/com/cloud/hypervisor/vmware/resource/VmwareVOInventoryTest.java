/*
 * Reads the inventory of the datacenters test and ZJZJ-TEST on the vCenter that VcenterStub
 * starts, and creates one pool. Most list results are checked with containsAll through
 * assertContains, so extra entries do not fail a test; exact equality is used only where order and
 * size matter. unknownNames groups the error types: NoEntityFoundException for unknown
 * datacenters, clusters, hosts and networks, and ParamException for pools that are unknown or not
 * in the named cluster.
 */
package com.cloud.hypervisor.vmware.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.exception.ParamException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * VmwareVO's inventory, resource-pool and network look-ups against the vCenter stand-in.
 */
public class VmwareVOInventoryTest {
	private static VmwareVO vmVo;

	@BeforeClass
	public static void connect() throws Exception {
		vmVo = VcenterStub.connect();
	}

	private static void assertContains(List<String> list, String... names) {
		// The failure message shows the whole list next to the wanted names.
		assertTrue(list + " holds " + Arrays.toString(names), list.containsAll(Arrays.asList(names)));
	}

	@Test
	public void inventory() throws Exception {
		assertEquals(Arrays.asList("Cluster-1"), vmVo.getClusterByDc("test"));
		// The hosts are compared as an exact list, so their order counts too.
		assertEquals(Arrays.asList("172.23.8.204", "172.23.8.200", "172.23.3.3"),
				vmVo.getHostByCluster("ZJZJ-TEST", "ZJZJ-TEST01"));
		List<String> templates = vmVo.getTmpWithDc("ZJZJ-TEST");
		assertContains(templates, "centos70x64", "重庆WINDOWS2008 R2  64标准版", "ubunut1204.3x64-copy");
		// getTmpWithDc lists templates only, so the plain VM test-yan-1 is absent, and a
		// datacenter without templates gives an empty list.
		assertFalse(templates.contains("test-yan-1"));
		assertTrue(vmVo.getTmpWithDc("test").isEmpty());
		assertContains(vmVo.getDsByHost("172.23.8.204"), "bigdata", "data", "testervmps", "vps02", "ZJZJ-TEST-Store00");
		assertContains(vmVo.getNetwork("172.23.8.204"), "VLAN4061", "VLAN3007");
		// A host that is not attached to VLAN4061 does not list it.
		assertFalse(vmVo.getNetwork("test-hp01-02.example").contains("VLAN4061"));
		assertTrue(vmVo.hasVm("示例客户DB01_5.91"));
		// hasVm matches whole names only, so a prefix of an existing name is not found.
		assertFalse(vmVo.hasVm("示例客户DB01"));
	}

	@Test
	public void resourcePools() throws Exception {
		// The pool is created under Cluster-1 of datacenter test, and pool lists are per cluster,
		// so it does not appear under ZJZJ-TEST01.
		vmVo.CreateResoucePool("test", "Cluster-1", "vo6-pool");
		assertTrue(vmVo.getResourcePool("test", "Cluster-1").contains("vo6-pool"));
		List<String> pools = vmVo.getResourcePool("ZJZJ-TEST", "ZJZJ-TEST01");
		assertContains(pools, "sample-user", "tester", "testIp");
		assertFalse(pools.contains("vo6-pool"));

		// A pool's datastores can be found from datacenter, cluster and pool, or from the pool
		// name alone.
		assertContains(vmVo.getDataStoreByResourcePool("ZJZJ-TEST", "ZJZJ-TEST01", "tester"), "bigdata", "vps02");
		assertContains(vmVo.getDatastoreWithRp("tester"), "bigdata", "vps02");
		assertContains(vmVo.getNetworkWithRp("tester-云服务器资源池"), "VLAN4061", "VLAN3007");
		assertEquals(Arrays.asList("dvSwitch"), vmVo.getDvsWithRp("tester"));
		assertContains(vmVo.getvSwitchWithRp("tester"), "vSwitch1");
		// A pool whose cluster lacks vSwitch1 does not list it.
		assertFalse(vmVo.getvSwitchWithRp("vo6-pool").contains("vSwitch1"));
	}

	@Test
	public void networksAndVlans() throws Exception {
		assertContains(vmVo.getNetworks(), "VLAN1068", "test-dhcp", "VLAN3007", "VM Network");
		assertEquals(1068, vmVo.getVlanIdByNetwork("VLAN1068"));
		assertEquals(3007, vmVo.getVlanIdByNetwork("VLAN3007"));

		// Maps each port group on the switch to its VLAN id. The id need not appear in the name,
		// since test-dhcp carries 63, and standard-switch networks such as VLAN3007 are absent.
		Map<String, Integer> dvPortGroups = vmVo.getDvsPortgroupAndVlanId("dvSwitch");
		assertEquals(Integer.valueOf(4063), dvPortGroups.get("VLAN4063"));
		assertEquals(Integer.valueOf(63), dvPortGroups.get("test-dhcp"));
		assertFalse(dvPortGroups.containsKey("VLAN3007"));
		// The standard-switch form takes a pool and a switch name and leaves out distributed port
		// groups such as VLAN4063.
		Map<String, Integer> portGroups = vmVo.getvsPortgroupAndVlanId("tester", "vSwitch1");
		assertEquals(Integer.valueOf(3007), portGroups.get("VLAN3007"));
		assertFalse(portGroups.containsKey("VLAN4063"));
	}

	@Test
	public void unknownNames() throws Exception {
		try {
			vmVo.getClusterByDc("no-dc");
			fail("unknown datacenter");
		} catch (NoEntityFoundException e) {
		}
		try {
			vmVo.CreateResoucePool("test", "no-cluster", "vo6-pool-2");
			fail("unknown cluster");
		} catch (NoEntityFoundException e) {
		}
		try {
			// Pool tester exists but not in Cluster-1 of test, which is reported as ParamException
			// rather than NoEntityFoundException.
			vmVo.getDataStoreByResourcePool("test", "Cluster-1", "tester");
			fail("pool of another cluster");
		} catch (ParamException e) {
		}
		try {
			vmVo.getDatastoreWithRp("no-pool");
			fail("unknown pool");
		} catch (ParamException e) {
		}
		try {
			vmVo.getDsByHost("172.23.8.1");
			fail("unknown host");
		} catch (NoEntityFoundException e) {
		}
		try {
			vmVo.getVlanIdByNetwork("no-network");
			fail("unknown network");
		} catch (NoEntityFoundException e) {
		}
	}
}
