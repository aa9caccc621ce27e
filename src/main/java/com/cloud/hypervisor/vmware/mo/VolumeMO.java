/*
 * Manages virtual disk files through vSphere in two ways. Disks on a virtual machine are attached,
 * added or detached by sending one device-change spec through the VirtualMachineMO's reconfigure.
 * Standalone files are created, extended or deleted through the VirtualDiskManager, and each task
 * is awaited through the context's client. Every file name has the form "[datastore] path"; the
 * datastore is parsed from it and used to look up its datacenter, which the disk-manager calls
 * need. addDisk is the shared path for attaching and adding, and it always uses the first SCSI
 * controller.
 */
package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.vmware.vim25.FileBackedVirtualDiskSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Disk files (vmdk): on a virtual machine (add, attach, detach) or on their own (create, extend, delete).
 * A file is named "[datastore] folder/file.vmdk".
 */
public class VolumeMO {
	private static final Logger s_logger = Logger.getLogger("libcloud");
	private VmwareContext context = null;

	public VolumeMO(VmwareContext context) {
		this.context = context;
	}

	/**
	 * Attaches the existing disk file vmdk, on the datastore dsName, to the virtual machine.
	 */
	public void attachDataDisk(VirtualMachineMO vmMo, String vmdk, String dsName) throws Exception {
		s_logger.info("attach disk " + vmdk + " to virtual machine[" + vmMo.getName() + "]");
		// Capacity 0 and a null file operation mean the existing file is only referenced; no file
		// is created, and thin provisioning stays unset.
		addDisk(vmMo, vmdk, new DatastoreMO(context, dsName).getMor(), 0, null);
	}

	public void attachDataDisk(VirtualMachineMO vmMo, String vmdk) throws Exception {
		// The datastore comes from the bracketed prefix, so "[ds1] vm/a.vmdk" gives "ds1".
		attachDataDisk(vmMo, vmdk, getDatastoreName(vmdk));
	}

	/**
	 * Creates a disk of sizeGB GB in the virtual machine's folder, adds it to the virtual machine and returns its file.
	 */
	public String addVmDataDisk(VirtualMachineMO vmMo, int sizeGB) throws Exception {
		// The value is the .vmx path, such as "[ds1] vm/vm.vmx"; only its datastore part is used.
		String vmPath = (String) vmMo.getProperty("config.files.vmPathName");
		s_logger.info("add a disk of " + sizeGB + "GB to virtual machine[" + vmMo.getName() + "]");
		// Only "[datastore]" is passed, so the server picks the file name. The size is in KB: 10
		// GB gives 10485760. The long literals keep sizes above 2047 GB from overflowing int.
		VirtualDisk disk = addDisk(vmMo, "[" + getDatastoreName(vmPath) + "]", null, sizeGB * 1024L * 1024L,
				VirtualDeviceConfigSpecFileOperation.create);
		// The returned disk is the local spec, whose file name is still just "[datastore]". The
		// real name is read back by matching the controller key and unit number that addDisk
		// chose.
		for (VirtualDisk added : vmMo.getDisks()) {
			if (disk.getControllerKey().equals(added.getControllerKey()) && disk.getUnitNumber().equals(added.getUnitNumber())) {
				return ((VirtualDiskFlatVer2BackingInfo) added.getBacking()).getFileName();
			}
		}
		throw new NoEntityFoundException("virtual machine[" + vmMo.getName() + "] lost its new disk");
	}

	/**
	 * Adds a disk on the first free unit of the virtual machine's first SCSI controller.
	 */
	private VirtualDisk addDisk(VirtualMachineMO vmMo, String fileName, ManagedObjectReference morDs, long capacityKB,
			VirtualDeviceConfigSpecFileOperation fileOperation) throws Exception {
		List<VirtualDevice> devices = vmMo.getDevices();
		VirtualSCSIController controller = null;
		for (VirtualDevice device : devices) {
			// The null check keeps the first SCSI controller found; later controllers are ignored.
			if (controller == null && device instanceof VirtualSCSIController) {
				controller = (VirtualSCSIController) device;
			}
		}
		if (controller == null) {
			throw new NoEntityFoundException("virtual machine[" + vmMo.getName() + "] has no SCSI controller");
		}
		int unit = 0;
		// Starts at 0 and skips the controller's own unit and any taken units. For example, with
		// units 0 and 1 in use, the disk gets unit 2.
		while (unit == controller.getScsiCtlrUnitNumber() || isUnitUsed(devices, controller.getKey(), unit)) {
			unit++;
		}

		VirtualDiskFlatVer2BackingInfo backing = new VirtualDiskFlatVer2BackingInfo();
		backing.setFileName(fileName);
		backing.setDatastore(morDs);
		backing.setDiskMode("persistent");
		// Thin provisioning is set only when a new file is created; for an existing file it stays
		// null.
		backing.setThinProvisioned(fileOperation == null ? null : Boolean.TRUE);
		VirtualDisk disk = new VirtualDisk();
		// A negative key marks a new device; the server assigns the real one.
		disk.setKey(-1);
		disk.setControllerKey(controller.getKey());
		disk.setUnitNumber(unit);
		disk.setCapacityInKB(capacityKB);
		disk.setBacking(backing);
		VirtualDeviceConfigSpec change = VirtualMachineMO.getDeviceChange(VirtualDeviceConfigSpecOperation.add, disk);
		change.setFileOperation(fileOperation);
		vmMo.reconfigure(Arrays.asList(change));
		// This is the spec as sent, not the server's copy, so its key is still -1.
		return disk;
	}

	private boolean isUnitUsed(List<VirtualDevice> devices, int controllerKey, int unit) {
		for (VirtualDevice device : devices) {
			// The null checks avoid unboxing the Integer fields of devices that sit on no
			// controller.
			if (device.getControllerKey() != null && device.getControllerKey() == controllerKey
					&& device.getUnitNumber() != null && device.getUnitNumber() == unit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Detaches the disk file vmdk from the virtual machine; the file stays.
	 */
	public void detachDataDisk(VirtualMachineMO vmMo, String vmdk) throws Exception {
		s_logger.info("detach disk " + vmdk + " from virtual machine[" + vmMo.getName() + "]");
		// getDisk finds the device by its file name; the remove spec has no file operation, so
		// only the device is dropped.
		vmMo.reconfigure(Arrays.asList(VirtualMachineMO.getDeviceChange(VirtualDeviceConfigSpecOperation.remove,
				vmMo.getDisk(vmdk))));
	}

	/**
	 * Creates the thin disk file "[dsName] diskName.vmdk" of sizeGB GB.
	 */
	public void createDataDisk(String dsName, String diskName, int sizeGB) throws Exception {
		// For example, ("ds1", "vol/d1", 5) gives "[ds1] vol/d1.vmdk" with a size of 5242880 KB.
		String vmdk = "[" + dsName + "] " + diskName + ".vmdk";
		FileBackedVirtualDiskSpec spec = new FileBackedVirtualDiskSpec();
		spec.setCapacityKb(sizeGB * 1024L * 1024L);
		spec.setAdapterType("lsiLogic");
		spec.setDiskType("thin");
		s_logger.info("create disk " + vmdk + " of " + sizeGB + "GB");
		// Blocks until the task ends; waitForTask throws JobFailedException if the task does not
		// succeed.
		waitForTask(getServiceInstance().getVirtualDiskManager().createVirtualDisk_Task(vmdk, getDatacenter(vmdk), spec));
	}

	/**
	 * Grows the disk file vmdk to sizeGB GB.
	 */
	public void extendDataDisk(String vmdk, int sizeGB) throws Exception {
		s_logger.info("extend disk " + vmdk + " to " + sizeGB + "GB");
		// The final false is the eagerZero flag, so the added space is not zeroed in advance.
		waitForTask(getServiceInstance().getVirtualDiskManager().extendVirtualDisk_Task(vmdk, getDatacenter(vmdk),
				sizeGB * 1024L * 1024L, false));
	}

	public void deleteDataDisk(String vmdk) throws Exception {
		s_logger.info("delete disk " + vmdk);
		waitForTask(getServiceInstance().getVirtualDiskManager().deleteVirtualDisk_Task(vmdk, getDatacenter(vmdk)));
	}

	private ServiceInstance getServiceInstance() {
		return context.getVimClient().getServiceInstance();
	}

	private void waitForTask(Task task) throws Exception {
		context.getVimClient().waitForTask(task);
	}

	/**
	 * Returns the datacenter of the datastore holding the file.
	 */
	private Datacenter getDatacenter(String vmdk) throws Exception {
		DatastoreMO dsMo = new DatastoreMO(context, getDatastoreName(vmdk));
		ManagedObjectReference morDc = DatacenterMO.getOwnerDatacenter(context, dsMo.getMor()).first().getMor();
		// Wraps the reference in a vijava Datacenter bound to the same server connection, which
		// the disk-manager calls take.
		return new Datacenter(getServiceInstance().getServerConnection(), morDc);
	}

	/**
	 * Returns the datastore of a file name "[datastore] path".
	 */
	private String getDatastoreName(String fileName) throws ParamException {
		// A name without a leading "[" or without any "]" is rejected, for example "ds1/a.vmdk".
		if (!fileName.startsWith("[") || fileName.indexOf(']') < 0) {
			throw new ParamException("file[" + fileName + "] is not named [datastore] path");
		}
		return fileName.substring(1, fileName.indexOf(']'));
	}
}
