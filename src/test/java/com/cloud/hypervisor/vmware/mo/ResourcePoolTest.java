/*
 * Checks ResourcePool's look-ups for a single named pool: the datacenter that owns it, the
 * standard and distributed networks it reaches, and its distributed port groups. It also checks
 * creating a distributed port group in it and the error for an unknown pool. Each test builds a
 * fresh ResourcePool from the shared VmwareVO and compares its results with references looked up
 * through a DatacenterMO for ZJZJ-TEST.
 */
package com.cloud.hypervisor.vmware.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.hypervisor.exception.ParamException;
import com.cloud.hypervisor.vmware.resource.VcenterStub;
import com.cloud.hypervisor.vmware.resource.VmwareVO;
import com.cloud.utils.Pair;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.ManagedObjectReference;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcePoolTest {
	private static VmwareVO vmVo;
	private static DatacenterMO dc;

	@BeforeClass
	public static void connect() throws Exception {
		vmVo = VcenterStub.connect();
		dc = new DatacenterMO(vmVo.getContext(), "ZJZJ-TEST");
	}

	@Test
	public void getOwnerDc() throws Exception {
		Pair<DatacenterMO, String> owner = new ResourcePool(vmVo, "sample-user").getOwnerDc();
		assertEquals("ZJZJ-TEST", owner.second());
		// The managed object references are compared, not the two DatacenterMO objects.
		assertEquals(dc.getMor(), owner.first().getMor());
	}

	@Test
	public void getVsByRes() throws Exception {
		List<String> networks = new ResourcePool(vmVo, "tester-云服务器资源池").getVsByRes();
		assertTrue(networks.containsAll(List.of("VM Network", "VLAN3007", "VLAN4061", "test-dhcp")));
	}

	@Test
	public void getDvsByRes() throws Exception {
		Map<ManagedObjectReference, String> dvs = new ResourcePool(vmVo, "tester").getDvsByRes();
		// getDvsByRes maps each distributed switch reference to its name, and this pool reaches
		// exactly one switch.
		assertEquals(Map.of(dc.getDvSwitchMor("dvSwitch"), "dvSwitch"), dvs);
	}

	@Test
	public void getDvsPortGroup() throws Exception {
		Map<ManagedObjectReference, String> portGroups = new ResourcePool(vmVo, "tester").getDvsPortGroup();
		assertEquals("VLAN1068", portGroups.get(dc.getDvPortGroupMor("VLAN1068")));
		assertTrue(portGroups.values().containsAll(List.of("100.0SZF_VLAN3009", "test-vlan", "27.0jxw_vlan2527")));
		// Port group results leave out the switch itself and standard-switch networks such as
		// VLAN3007.
		assertFalse(portGroups.containsValue("dvSwitch"));
		assertFalse(portGroups.containsValue("VLAN3007"));
	}

	@Test
	public void createDvsPort() throws Exception {
		new ResourcePool(vmVo, "testIp").createDvsPort(dc.getDvSwitchMor("dvSwitch"), "rp-vlan100", 100);
		// The settings createDvsPort applied are read back through the datacenter: VLAN 100 with
		// no shaping, 256 ports, auto-expand on and earlyBinding.
		DVPortgroupConfigInfo config = dc.getDvPortGroupSpec("rp-vlan100");
		assertTrue(HypervisorHostHelper.isSpecMatch(config, 100, null));
		assertEquals(256, config.getNumPorts());
		assertEquals(Boolean.TRUE, config.getAutoExpand());
		assertEquals("earlyBinding", config.getType());
	}

	@Test
	public void unknownPool() throws Exception {
		try {
			new ResourcePool(vmVo, "no-such-pool");
			fail("unknown pool");
		} catch (ParamException e) {
			// The constructor rejects the unknown pool with a ParamException carrying exactly this
			// message.
			assertEquals("ResoucePool[no-such-pool] not exist", e.getMessage());
		}
	}
}
