/*
 * Two disk controller kinds; name() returns exactly ide or scsi.
 */
package com.cloud.hypervisor.vmware.mo;

public enum DiskControllerType {
	ide, scsi;

}
