/*
 * Checks two HypervisorHostHelper decisions. The first is whether a distributed port group's
 * default port settings match a wanted VLAN id and traffic-shaping policy. The second is whether
 * one vCenter API version string meets another. The port group configs are built with the helper's
 * own spec builders, so isSpecMatch is compared against the same structure the helper produces.
 */
package com.cloud.hypervisor.vmware.mo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vmware.vim25.BoolPolicy;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DVSTrafficShapingPolicy;
import com.vmware.vim25.VmwareDistributedVirtualSwitchPvlanSpec;

import org.junit.Test;

public class HypervisorHostHelperTest {

	/**
	 * The pvlan flag selects an empty private-VLAN spec in place of a VLAN id spec for 2512.
	 */
	private static DVPortgroupConfigInfo portGroup(DVSTrafficShapingPolicy shaping, boolean pvlan) {
		DVPortgroupConfigInfo info = new DVPortgroupConfigInfo();
		info.setDefaultPortConfig(HypervisorHostHelper.createVmwareDVPortSettingSpec(shaping, null,
				pvlan ? new VmwareDistributedVirtualSwitchPvlanSpec() : HypervisorHostHelper.createDVPortVlanIdSpec(2512)));
		return info;
	}

	/**
	 * The enabled flag is wrapped in a BoolPolicy, which is the form the vim25 shaping policy
	 * takes.
	 */
	private static DVSTrafficShapingPolicy shaping(boolean enabled) {
		DVSTrafficShapingPolicy shaping = new DVSTrafficShapingPolicy();
		BoolPolicy policy = new BoolPolicy();
		policy.setValue(enabled);
		shaping.setEnabled(policy);
		return shaping;
	}

	@Test
	public void isSpecMatch() {
		assertTrue(HypervisorHostHelper.isSpecMatch(portGroup(null, false), 2512, null));
		assertFalse(HypervisorHostHelper.isSpecMatch(portGroup(null, false), 2514, null));
		// A private-VLAN spec does not match VLAN id 2512, even though the wanted number is the
		// same.
		assertFalse(HypervisorHostHelper.isSpecMatch(portGroup(null, true), 2512, null));
		assertTrue(HypervisorHostHelper.isSpecMatch(portGroup(shaping(true), false), 2512, shaping(true)));
		assertFalse(HypervisorHostHelper.isSpecMatch(portGroup(shaping(false), false), 2512, shaping(true)));
		// Asking for shaping where the port group has none is a mismatch, and shaping matches only
		// when both enabled flags agree.
		assertFalse(HypervisorHostHelper.isSpecMatch(portGroup(null, false), 2512, shaping(true)));
	}

	@Test
	public void isFeatureSupportedInVcenterApiVersion() {
		assertTrue(HypervisorHostHelper.isFeatureSupportedInVcenterApiVersion("5.0", "5.0"));
		assertTrue(HypervisorHostHelper.isFeatureSupportedInVcenterApiVersion("6.5", "5.0"));
		// This case shows the versions are compared numerically: a plain string comparison would
		// put 10.0 below 5.0 because the character 1 sorts before 5.
		assertTrue(HypervisorHostHelper.isFeatureSupportedInVcenterApiVersion("10.0", "5.0"));
		assertFalse(HypervisorHostHelper.isFeatureSupportedInVcenterApiVersion("4.1", "5.0"));
		// A shorter version does not meet a longer requirement, so 5 is below 5.0.1.
		assertFalse(HypervisorHostHelper.isFeatureSupportedInVcenterApiVersion("5", "5.0.1"));
	}
}
