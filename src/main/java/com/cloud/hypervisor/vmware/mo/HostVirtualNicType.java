/*
 * Three host virtual NIC roles; name() returns each constant's spelling exactly, mixed case
 * included.
 */
package com.cloud.hypervisor.vmware.mo;

public enum HostVirtualNicType {
	management,
	vmotion,
	faultToleranceLogging
}
