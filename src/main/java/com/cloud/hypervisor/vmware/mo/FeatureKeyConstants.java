/*
 * Lowercase feature key strings, as interface constants that are implicitly public, static and
 * final.
 */
package com.cloud.hypervisor.vmware.mo;

public interface FeatureKeyConstants {
	static final String HOTPLUG = "hotplug";
	static final String DVS = "dvs";
	static final String DRS = "drs";
	static final String STORAGEDRS = "storagedrs";
	static final String SVMOTION = "svmotion";
}
