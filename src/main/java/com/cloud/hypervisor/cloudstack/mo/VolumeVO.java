/*
 * Represents a CloudStack volume and also carries the disk operations that create, attach, detach
 * and delete volumes for a virtual machine through the shared CloudStackContext. Size is stored in
 * bytes and read back in whole gigabytes. addVmDataDisk runs CreateVolumeCmd, reads the new volume
 * id from its XML reply and passes that id to attachDataDisk, so the attach follows the create
 * within one call. The remaining fields are plain data set through setters, and the disk
 * operations neither read nor change them.
 */
package com.cloud.hypervisor.cloudstack.mo;

import com.cloud.base.VirtualMachine;
import com.cloud.base.Volume;
import com.cloud.hypervisor.cloudstack.api.AttachVolumeCmd;
import com.cloud.hypervisor.cloudstack.api.CreateVolumeCmd;
import com.cloud.hypervisor.cloudstack.api.DeleteVolumeCmd;
import com.cloud.hypervisor.cloudstack.api.DetachVolumeCmd;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.JobFailedException;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class VolumeVO implements Volume {
	private static final Logger s_logger = Logger.getLogger("libcloud");

	/**
	 * The disk operations build every command with this context.
	 */
	private CloudStackContext csClient = null;
	private String volumeName = null;
	/**
	 * In bytes; getSize shifts right by 30, so anything below 1 GiB reads as 0.
	 */
	private long size = 0;
	private String id = null;
	private String zoneid = null;
	private String zonename = null;
	private String type = null;
	private String deviceid = null;
	private String vmname = null;
	private String virtualmachineid = null;
	private String vmstate = null;
	private String created = null;
	private String state = null;
	private String account = null;
	private String domainid = null;
	private String domain = null;
	private String storagetype = null;
	private String hypervisor = null;
	private String storage = null;
	private boolean destroyed = false;
	private String diskofferingid = null;
	private String diskofferingname = null;
	private boolean isextractable = false;
	private boolean displayvolume = false;

	public VolumeVO(CloudStackContext csClient) {
		this.csClient = csClient;
	}

	@Override
	public String getVolumeName() {
		return volumeName;
	}

	@Override
	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	/**
	 * size in GB
	 */
	@Override
	public int getSize() {
		// Shifting by 30 divides by 2^30 and drops the remainder, e.g. 1610612736 bytes (1.5 GiB)
		// gives 1; the cast to int wraps only for sizes of 2^61 bytes or more.
		return (int) (size >> 30);
	}

	/**
	 * size in bytes
	 */
	@Override
	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Creates a data disk of disksizeGB in the vm's zone and attaches it to the vm; returns the new volume id.
	 */
	@Override
	public String addVmDataDisk(VirtualMachine vm, int disksizeGB) throws Exception {
		// The cast requires the CloudStack VirtualMachineVO; any other VirtualMachine throws
		// ClassCastException.
		VirtualMachineVO vmVo = (VirtualMachineVO) vm;
		// The VM name plus "-data-" and the current milliseconds, e.g. "web-01-data-123456"; two
		// calls for one VM in the same millisecond produce the same name.
		String name = vmVo.getVmName() + "-data-" + System.currentTimeMillis();
		CreateVolumeCmd createVolumeCmd = new CreateVolumeCmd(csClient);
		// Only the name, the size in GB and the VM's zone id are given; the two middle arguments
		// are passed as null.
		createVolumeCmd.initParam(name, null, null, disksizeGB, vmVo.getZoneid());
		createVolumeCmd.execute();
		// The raw reply text is parsed as XML; a missing root, jobresult or volume element means
		// no id can be read, so the method throws before anything is attached.
		Element root = XmlHandler.parse(createVolumeCmd.response.toString());
		if (root == null || root.element("jobresult") == null || root.element("jobresult").element("volume") == null) {
			throw new JobFailedException("create volume[" + name + "] failed");
		}
		// dom4j's elementText returns null when there is no id child, and that null would be
		// passed on to the attach.
		String volumeid = root.element("jobresult").element("volume").elementText("id");
		s_logger.info(new StringBuilder("volume[").append(name).append("] id[").append(volumeid).append("] created").toString());
		// The attach runs right after the create; if it throws, the created volume stays in place
		// and its id is not returned.
		attachDataDisk(vm, volumeid, null);
		return volumeid;
	}

	@Override
	public boolean attachDataDisk(VirtualMachine vm, String volumeid, String DataStore) throws Exception {
		// Here the interface's path argument carries a CloudStack volume id; true is returned
		// whenever execute() returns, and failures surface only as exceptions.
		AttachVolumeCmd attachVolumeCmd = new AttachVolumeCmd(csClient);
		attachVolumeCmd.initParam(volumeid, vm.getId());
		attachVolumeCmd.execute();
		s_logger.info(new StringBuilder("volume[").append(volumeid).append("] attached to vm[").append(vm.getVmName()).append("]").toString());
		return true;
	}

	@Override
	public boolean detachDataDisk(VirtualMachine vm, String volumeid) throws Exception {
		// Like attach, this returns true once execute() returns and reports failure only by
		// throwing.
		DetachVolumeCmd detachVolumeCmd = new DetachVolumeCmd(csClient);
		detachVolumeCmd.initParam(volumeid, vm.getId());
		detachVolumeCmd.execute();
		s_logger.info(new StringBuilder("volume[").append(volumeid).append("] detached from vm[").append(vm.getVmName()).append("]").toString());
		return true;
	}

	@Override
	public boolean deleteDataDisk(String DataStore, String DataCenter, String volumeid) throws Exception {
		// Only the volume id goes into the command; the data store and data center arguments are
		// not sent.
		new DeleteVolumeCmd(csClient, volumeid).execute();
		s_logger.info(new StringBuilder("volume[").append(volumeid).append("] deleted").toString());
		return true;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getZoneid() {
		return zoneid;
	}

	public void setZoneid(String zoneid) {
		this.zoneid = zoneid;
	}

	public String getZonename() {
		return zonename;
	}

	public void setZonename(String zonename) {
		this.zonename = zonename;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getVmname() {
		return vmname;
	}

	public void setVmname(String vmname) {
		this.vmname = vmname;
	}

	public String getVirtualmachineid() {
		return virtualmachineid;
	}

	public void setVirtualmachineid(String virtualmachineid) {
		this.virtualmachineid = virtualmachineid;
	}

	public String getVmstate() {
		return vmstate;
	}

	public void setVmstate(String vmstate) {
		this.vmstate = vmstate;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getDomainid() {
		return domainid;
	}

	public void setDomainid(String domainid) {
		this.domainid = domainid;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getStoragetype() {
		return storagetype;
	}

	public void setStoragetype(String storagetype) {
		this.storagetype = storagetype;
	}

	public String getHypervisor() {
		return hypervisor;
	}

	public void setHypervisor(String hypervisor) {
		this.hypervisor = hypervisor;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public void setDestroyed(boolean destroyed) {
		this.destroyed = destroyed;
	}

	public String getDiskofferingid() {
		return diskofferingid;
	}

	public void setDiskofferingid(String diskofferingid) {
		this.diskofferingid = diskofferingid;
	}

	public String getDiskofferingname() {
		return diskofferingname;
	}

	public void setDiskofferingname(String diskofferingname) {
		this.diskofferingname = diskofferingname;
	}

	public boolean isIsextractable() {
		return isextractable;
	}

	public void setIsextractable(boolean isextractable) {
		this.isextractable = isextractable;
	}

	public boolean isDisplayvolume() {
		return displayvolume;
	}

	public void setDisplayvolume(boolean displayvolume) {
		this.displayvolume = displayvolume;
	}

}
