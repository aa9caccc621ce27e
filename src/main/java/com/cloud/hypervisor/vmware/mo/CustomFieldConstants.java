/*
 * Fixed string keys, each beginning with cloud., shared as constants by any class that implements
 * or references this interface; the worker tag key extends the worker key.
 */
package com.cloud.hypervisor.vmware.mo;

public interface CustomFieldConstants {
	public static final String CLOUD_UUID = "cloud.uuid";
	public static final String CLOUD_GC = "cloud.gc";

	public static final String CLOUD_GC_DVP = "cloud.gc.dvp";

	public static final String CLOUD_NIC_MASK = "cloud.nic.mask";
	public static final String CLOUD_ZONE = "cloud.zone";
	public static final String CLOUD_VM_INTERNAL_NAME = "cloud.vm.internal.name";
	public static final String CLOUD_WORKER = "cloud.vm.worker";
	public static final String CLOUD_WORKER_TAG = "cloud.vm.worker.tag";
}
