/*
 * Integration tests that drive VmwareVO against a vCenter session opened once by
 * VcenterStub.connect, with one DatacenterMO for datacenter "ZJZJ-TEST" shared by every test. Each
 * network test builds its settings with network() and passes them to createNetwork or delNetwork.
 * It then reads the result back from vSphere itself: dvVlan gives a distributed port group's
 * default VLAN, and hostVlans gives a standard port group's VLAN on each host of cluster
 * ZJZJ-TEST01. The expected values rest on that inventory: two datacenters, three hosts in the
 * cluster, and four child pools under its root pool.
 */
package com.cloud.hypervisor.vmware.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.hypervisor.vmware.mo.DatacenterMO;
import com.vmware.vim25.HostPortGroup;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VMwareDVSPortSetting;
import com.vmware.vim25.VmwareDistributedVirtualSwitchVlanIdSpec;
import com.vmware.vim25.mo.HostSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class VmwareVOTest {
	/**
	 * Static because JUnit makes a new instance for each test method; set once in connect and
	 * shared by all tests.
	 */
	private static VmwareVO vmVo;
	private static DatacenterMO dc;

	@BeforeClass
	public static void connect() throws Exception {
		vmVo = VcenterStub.connect();
		dc = new DatacenterMO(vmVo.getContext(), "ZJZJ-TEST");
	}

	/**
	 * createNetwork reads every setting as a string; DHCP is always off here, and the tests pass
	 * "isdistributed" as "true" with dvSwitch and as "false" with vSwitch1.
	 */
	private static Map<String, String> network(String pool, String distributed, String sw, String name, String vlan) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("vlanId", vlan);
		map.put("resourcepool", pool);
		map.put("ondhcp", "false");
		map.put("isdistributed", distributed);
		map.put("dvswitch", sw);
		map.put("networkname", name);
		return map;
	}

	private static int dvVlan(String portGroup) throws Exception {
		// Both casts assume a single-VLAN setting; a port group with another VLAN spec type would
		// throw ClassCastException.
		VMwareDVSPortSetting setting = (VMwareDVSPortSetting) dc.getDvPortGroupSpec(portGroup).getDefaultPortConfig();
		return ((VmwareDistributedVirtualSwitchVlanIdSpec) setting.getVlan()).getVlanId();
	}

	/** VLAN of the port group on each host of ZJZJ-TEST01 (-1 where absent). */
	private static List<Integer> hostVlans(String portGroup) throws Exception {
		// One entry per host, in the order the cluster's "host" property lists them, so three
		// hosts give for example "[3010, 3010, 3010]".
		List<Integer> vlans = new ArrayList<Integer>();
		VmwareClient client = vmVo.getContext().getVimClient();
		ManagedObjectReference cluster = dc.getClusterByDataCenter().get("ZJZJ-TEST01");
		// The host array comes back as a List, which getDynamicPropertyGivesListsForArrays checks.
		for (ManagedObjectReference hostMor : (List<ManagedObjectReference>) client.getDynamicProperty(cluster, "host")) {
			HostSystem host = new HostSystem(client.getServiceInstance().getServerConnection(), hostMor);
			int vlan = -1;
			for (HostPortGroup pg : host.getHostNetworkSystem().getNetworkInfo().getPortgroup()) {
				// vlan stays -1 unless a port group of exactly this name exists, which is how the
				// delete test shows removal.
				if (pg.getSpec().getName().equals(portGroup)) {
					vlan = pg.getSpec().getVlanId();
				}
			}
			vlans.add(vlan);
		}
		return vlans;
	}

	@Test
	public void connectReportsVersion() throws Exception {
		// A separate VmwareVO, so disconnecting it below leaves the shared vmVo connected for the
		// final datacenter count.
		VmwareVO other = new VmwareVO(VcenterStub.address(), "administrator@vsphere.local", "CHANGE_ME");
		other.getContext().getClient().connect();
		assertTrue(other.getContext().getVersion().startsWith("VMware vCenter Server"));
		other.getContext().getClient().disconnect();
		// Disconnecting clears the client's service instance.
		assertNull(other.getContext().getClient().getServiceInstance());
		assertEquals(2, vmVo.getDataCenter().size());
	}

	@Test
	public void createNetworkOnDvSwitch() throws Exception {
		// TestVmware.TestCreateNetwork's map
		Map<String, String> map = network("sample-user", "true", "dvSwitch", "vlan2514", "2512");
		// Creates port group vlan2514 carrying VLAN 2512; the name and the VLAN need not match.
		vmVo.createNetwork(map);
		ManagedObjectReference created = dc.getDvPortGroupMor("vlan2514");
		assertEquals(2512, dvVlan("vlan2514"));

		// The same name again updates in place: the VLAN turns to 2514 and the port group keeps
		// its managed object reference.
		map.put("vlanId", "2514");
		vmVo.createNetwork(map);
		assertEquals(2514, dvVlan("vlan2514"));
		assertEquals(created, dc.getDvPortGroupMor("vlan2514"));

		try {
			// An unknown dvSwitch must raise ParamException without leaving a port group behind.
			vmVo.createNetwork(network("sample-user", "true", "dvSwitch2", "vlan2600", "2600"));
			fail("unknown dvSwitch");
		} catch (ParamException e) {
			assertNull(dc.getDvPortGroupMor("vlan2600"));
		}
	}

	@Test
	public void createNetworkOnvSwitch() throws Exception {
		Map<String, String> map = network("tester", "false", "vSwitch1", "vs-3010", "3010");
		vmVo.createNetwork(map);
		assertEquals("[3010, 3010, 3010]", hostVlans("vs-3010").toString());

		map.put("vlanId", "3011");
		// Re-running with 3011 reconfigures the existing port group on all three hosts.
		vmVo.createNetwork(map);
		assertEquals("[3011, 3011, 3011]", hostVlans("vs-3010").toString());
	}

	@Test
	public void delNetwork() throws Exception {
		vmVo.createNetwork(network("tester", "true", "dvSwitch", "del-dv", "3020"));
		vmVo.createNetwork(network("tester", "false", "vSwitch1", "del-vs", "3021"));

		// delNetwork takes the pool, the VLAN and the port group name.
		vmVo.delNetwork("tester", "3020", "del-dv");
		assertNull(dc.getDvPortGroupMor("del-dv"));
		vmVo.delNetwork("tester", "3021", "del-vs");
		assertEquals("[-1, -1, -1]", hostVlans("del-vs").toString());
		try {
			// A second delete of the same port group must raise NoEntityFoundException; the empty
			// catch is the passing case.
			vmVo.delNetwork("tester", "3021", "del-vs");
			fail("deleted twice");
		} catch (NoEntityFoundException e) {
		}
	}

	@Test
	public void getDynamicPropertyGivesListsForArrays() throws Exception {
		VmwareClient client = vmVo.getContext().getVimClient();
		ManagedObjectReference cluster = dc.getClusterByDataCenter().get("ZJZJ-TEST01");
		// On a cluster "resourcePool" is a single reference, the root pool; on a pool it is an
		// array of children, returned as an ArrayList even when empty (4 under the root, 0 under
		// tester), not null.
		ManagedObjectReference rootPool = (ManagedObjectReference) client.getDynamicProperty(cluster, "resourcePool");
		assertEquals(4, ((ArrayList<?>) client.getDynamicProperty(rootPool, "resourcePool")).size());
		ManagedObjectReference tester = vmVo.getResourceMap().get("tester");
		assertEquals(0, ((ArrayList<?>) client.getDynamicProperty(tester, "resourcePool")).size());
		// Scalar properties come back as their plain value.
		assertEquals("tester", client.getDynamicProperty(tester, "name"));
	}
}
