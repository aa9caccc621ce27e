/*
 * Wraps a cluster's managed object reference with the context, adding nothing beyond what BaseMO
 * offers.
 */
package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.vmware.vim25.ManagedObjectReference;

public class ClusterMO extends BaseMO {

	public ClusterMO(VmwareContext context, ManagedObjectReference mor) {
		super(context, mor);
	}
}
