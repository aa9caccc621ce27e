package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.LocalDatastoreInfo;
import com.vmware.vim25.VmfsDatastoreInfo;

public class DatastoreMO extends BaseMO {

	public DatastoreMO(VmwareContext context, String dsName) throws Exception {
		super(context, null);
		mor = findEntity("Datastore", dsName);
		if (mor == null) {
			throw new NoEntityFoundException("Datastore[" + dsName + "] not exist");
		}
	}

	private DatastoreSummary getSummary() throws Exception {
		return (DatastoreSummary) getProperty("summary");
	}

	private DatastoreInfo getInfo() throws Exception {
		return (DatastoreInfo) getProperty("info");
	}

	/**
	 * Capacity in bytes.
	 */
	public long getCapacity() throws Exception {
		return getSummary().getCapacity();
	}

	/**
	 * Free space in bytes.
	 */
	public long getFreeSpace() throws Exception {
		return getSummary().getFreeSpace();
	}

	/**
	 * File system type, e.g. "VMFS", "NFS".
	 */
	public String getType() throws Exception {
		return getSummary().getType();
	}

	public String getUrl() throws Exception {
		return getSummary().getUrl();
	}

	public boolean getAccessible() throws Exception {
		return getSummary().isAccessible();
	}

	/**
	 * True for storage that only one host reaches: a host's local datastore, or a VMFS datastore without access from
	 * several hosts; false for other (shared) datastores.
	 */
	public boolean getLocalFlag() throws Exception {
		DatastoreInfo info = getInfo();
		if (info instanceof VmfsDatastoreInfo) {
			return !Boolean.TRUE.equals(getSummary().getMultipleHostAccess());
		}
		return info instanceof LocalDatastoreInfo;
	}

	/**
	 * Space in bytes that the virtual machines' files may still grow by; null if the vCenter does not say.
	 */
	public Long getUncommitted() throws Exception {
		return getSummary().getUncommitted();
	}

	/**
	 * The disk holding a VMFS datastore's first extent; null for other datastores.
	 */
	public String getVmfsDiskName() throws Exception {
		DatastoreInfo info = getInfo();
		if (info instanceof VmfsDatastoreInfo && ((VmfsDatastoreInfo) info).getVmfs().getExtent() != null) {
			return ((VmfsDatastoreInfo) info).getVmfs().getExtent()[0].getDiskName();
		}
		return null;
	}
}
