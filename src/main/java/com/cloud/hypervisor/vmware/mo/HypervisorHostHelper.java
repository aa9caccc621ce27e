/*
 * Static helpers for distributed port group configuration: they read the vCenter API version and
 * compare dotted versions, build VLAN, port setting and port group specs, compare an existing port
 * group's VLAN and inbound shaping with wanted values, and poll a datacenter until a new port
 * group appears. The builders nest: createDVPortVlanIdSpec feeds createVmwareDVPortSettingSpec,
 * whose result feeds createDvPortGroupSpec, producing a spec of the type
 * DistributedVirtualSwitchMO.createDVPortGroup accepts. No state is kept between calls.
 */
package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.vmware.vim25.BoolPolicy;
import com.vmware.vim25.DVPortSetting;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DVPortgroupConfigSpec;
import com.vmware.vim25.DVSSecurityPolicy;
import com.vmware.vim25.DVSTrafficShapingPolicy;
import com.vmware.vim25.InheritablePolicy;
import com.vmware.vim25.LongPolicy;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VMwareDVSPortSetting;
import com.vmware.vim25.VmwareDistributedVirtualSwitchVlanIdSpec;
import com.vmware.vim25.VmwareDistributedVirtualSwitchVlanSpec;

import java.util.Objects;

public class HypervisorHostHelper {

	public static String getVcenterApiVersion(VmwareContext context) {
		// Reads the service instance's about info, whose API version is a dotted string such as
		// "6.5".
		return context.getVimClient().getServiceInstance().getAboutInfo().getApiVersion();
	}

	/**
	 * Compares dotted versions numerically: true if vCenterApiVersion is at least minVcenterApiVersion.
	 */
	public static boolean isFeatureSupportedInVcenterApiVersion(String vCenterApiVersion, String minVcenterApiVersion) {
		String[] version = vCenterApiVersion.split("\\.");
		String[] minVersion = minVcenterApiVersion.split("\\.");
		// Missing trailing parts count as 0, so "6.0" equals "6". The first differing part
		// decides: "6.5" against "6.0" compares 5 > 0 and returns true, while "5.5" against "6.0"
		// returns false at the first part. A part that is not an integer, such as "7u1", makes
		// Integer.parseInt throw NumberFormatException.
		for (int i = 0; i < Math.max(version.length, minVersion.length); i++) {
			int v = i < version.length ? Integer.parseInt(version[i]) : 0;
			int min = i < minVersion.length ? Integer.parseInt(minVersion[i]) : 0;
			if (v != min) {
				return v > min;
			}
		}
		// Equal parts throughout mean the versions match, and a match counts as supported.
		return true;
	}

	public static VmwareDistributedVirtualSwitchVlanIdSpec createDVPortVlanIdSpec(int vlanId) {
		VmwareDistributedVirtualSwitchVlanIdSpec vlanIdSpec = new VmwareDistributedVirtualSwitchVlanIdSpec();
		vlanIdSpec.setVlanId(vlanId);
		// Marks the VLAN as set on this port group rather than inherited.
		vlanIdSpec.setInherited(false);
		return vlanIdSpec;
	}

	public static VMwareDVSPortSetting createVmwareDVPortSettingSpec(DVSTrafficShapingPolicy shapingPolicy,
			DVSSecurityPolicy secPolicy, VmwareDistributedVirtualSwitchVlanSpec vlanSpec) {
		VMwareDVSPortSetting dvsPortSetting = new VMwareDVSPortSetting();
		dvsPortSetting.setVlan(vlanSpec);
		// Null policies are left unset in the spec. A given shaping policy is applied to both
		// inbound and outbound traffic as the same object.
		if (secPolicy != null) {
			dvsPortSetting.setSecurityPolicy(secPolicy);
		}
		if (shapingPolicy != null) {
			dvsPortSetting.setInShapingPolicy(shapingPolicy);
			dvsPortSetting.setOutShapingPolicy(shapingPolicy);
		}
		return dvsPortSetting;
	}

	public static DVPortgroupConfigSpec createDvPortGroupSpec(String dvPortGroupName, DVPortSetting portSetting,
			int numPorts, boolean autoExpandSupported) {
		DVPortgroupConfigSpec spec = new DVPortgroupConfigSpec();
		spec.setName(dvPortGroupName);
		spec.setDefaultPortConfig(portSetting);
		spec.setNumPorts(numPorts);
		// Uses early (static) binding. autoExpand is set only when the caller says it is
		// supported; otherwise the field stays unset.
		spec.setType("earlyBinding");
		if (autoExpandSupported) {
			spec.setAutoExpand(true);
		}
		return spec;
	}

	/**
	 * True if the port group carries this VLAN id and, unless shapingPolicy is null, this traffic shaping.
	 */
	public static boolean isSpecMatch(DVPortgroupConfigInfo configInfo, int vlanId, DVSTrafficShapingPolicy shapingPolicy) {
		VMwareDVSPortSetting portSetting = (VMwareDVSPortSetting) configInfo.getDefaultPortConfig();
		// A trunk or private VLAN spec, or a different id, counts as a mismatch.
		if (!(portSetting.getVlan() instanceof VmwareDistributedVirtualSwitchVlanIdSpec)
				|| ((VmwareDistributedVirtualSwitchVlanIdSpec) portSetting.getVlan()).getVlanId() != vlanId) {
			return false;
		}
		if (shapingPolicy == null) {
			return true;
		}
		// Only the inbound policy is compared, because createVmwareDVPortSettingSpec sets inbound
		// and outbound to the same object. Each of the four settings is compared by its unwrapped
		// value, so two nulls or two equal values match.
		DVSTrafficShapingPolicy current = portSetting.getInShapingPolicy();
		return current != null && Objects.equals(value(current.getEnabled()), value(shapingPolicy.getEnabled()))
				&& Objects.equals(value(current.getAverageBandwidth()), value(shapingPolicy.getAverageBandwidth()))
				&& Objects.equals(value(current.getPeakBandwidth()), value(shapingPolicy.getPeakBandwidth()))
				&& Objects.equals(value(current.getBurstSize()), value(shapingPolicy.getBurstSize()));
	}

	private static Object value(InheritablePolicy policy) {
		// Unwraps the enabled flag (a BoolPolicy) or a bandwidth or burst setting (a LongPolicy)
		// to its plain value; a null policy stays null.
		if (policy instanceof BoolPolicy) {
			return ((BoolPolicy) policy).getValue();
		}
		return policy == null ? null : ((LongPolicy) policy).getValue();
	}

	/**
	 * Waits until the datacenter lists the port group; null if it does not within timeOutMs.
	 */
	public static ManagedObjectReference waitForDvPortGroupReady(DatacenterMO dataCenterMo, String dvPortGroupName,
			long timeOutMs) throws Exception {
		long startTick = System.currentTimeMillis();
		ManagedObjectReference morDvPortGroup = dataCenterMo.getDvPortGroupMor(dvPortGroupName);
		// Polls once a second. With timeOutMs 5000 it checks about six times, counting the check
		// before the loop. A port group found at once returns without sleeping, and a zero or
		// negative timeout gives a single check.
		while (morDvPortGroup == null && System.currentTimeMillis() - startTick < timeOutMs) {
			Thread.sleep(1000);
			morDvPortGroup = dataCenterMo.getDvPortGroupMor(dvPortGroupName);
		}
		return morDvPortGroup;
	}
}
