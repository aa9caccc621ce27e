/*
 * Exercises VolumeMO's data-disk jobs on one VM, mo-disk, which is cloned once for the class. It
 * adds, grows, detaches and re-attaches a disk on the VM, and it creates, grows, attaches and
 * deletes a standalone disk. Results are checked both through the VM's disk list and through files
 * under the bigdata datastore's URL, opened as a local directory, so that path must be reachable
 * from the test JVM.
 */
package com.cloud.hypervisor.vmware.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.hypervisor.vmware.resource.VcenterStub;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.cloud.hypervisor.vmware.resource.VmwareVO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class VolumeMOTest {
	private static VmwareContext context;
	private static VirtualMachineMO vmMo;
	/**
	 * The bigdata datastore's URL, used as a file path to check which vmdk files exist.
	 */
	private static String bigdata;

	@BeforeClass
	public static void connect() throws Exception {
		VmwareVO vmVo = VcenterStub.connect();
		context = vmVo.getContext();
		// One clone is shared by every test, and each test detaches whatever it attaches to it.
		vmMo = VirtualMachineMOTest.cloneVm(vmVo, "centos71x64", "mo-disk", null);
		bigdata = new DatastoreMO(context, "bigdata").getUrl();
	}

	/** Size in GB of each disk of the VM, by file. */
	private static Map<String, Integer> disks() throws Exception {
		Map<String, Integer> disks = new HashMap<String, Integer>();
		for (VMDiskOnDsInfo disk : vmMo.getVMDiskOnDsInfo()) {
			disks.put(disk.getDiskFile(), disk.getDiskSize());
		}
		return disks;
	}

	@Test
	public void disksOnVm() throws Exception {
		VolumeMO volumeMo = new VolumeMO(context);
		String vmdk = volumeMo.addVmDataDisk(vmMo, 2);
		// The new disk takes the VM's name with the suffix _1 in the VM's folder, and the VM then
		// has its 1 GB system disk plus the 2 GB data disk.
		assertEquals("[bigdata] mo-disk/mo-disk_1.vmdk", vmdk);
		assertEquals(Map.of("[bigdata] mo-disk/mo-disk.vmdk", 1, vmdk, 2), disks());
		// The data sits in a -flat.vmdk file beside the descriptor.
		assertTrue(new File(bigdata, "mo-disk/mo-disk_1-flat.vmdk").exists());

		vmMo.extendDisk(vmdk, 3);
		assertEquals(3, (int) disks().get(vmdk));

		volumeMo.detachDataDisk(vmMo, vmdk);
		assertFalse(disks().containsKey(vmdk));
		// Detaching leaves the files on the datastore, and a second detach of the same path throws
		// NoEntityFoundException.
		assertTrue(new File(bigdata, "mo-disk/mo-disk_1-flat.vmdk").exists());
		try {
			volumeMo.detachDataDisk(vmMo, vmdk);
			fail("detached twice");
		} catch (NoEntityFoundException e) {
		}

		// Re-attaching this disk also names its datastore.
		volumeMo.attachDataDisk(vmMo, vmdk, "bigdata");
		assertTrue(disks().containsKey(vmdk));
		volumeMo.detachDataDisk(vmMo, vmdk);
	}

	@Test
	public void detachedDisks() throws Exception {
		VolumeMO volumeMo = new VolumeMO(context);
		File flat = new File(bigdata, "mo-data-flat.vmdk");
		// The disk is created as mo-data.vmdk at the datastore root, not in a VM folder.
		volumeMo.createDataDisk("bigdata", "mo-data", 1);
		assertTrue(new File(bigdata, "mo-data.vmdk").exists());
		assertTrue(flat.exists());

		volumeMo.extendDataDisk("[bigdata] mo-data.vmdk", 2);
		// Growing to 2 GB makes the flat file exactly 2 << 30 = 2147483648 bytes.
		assertEquals(2L << 30, flat.length());

		volumeMo.attachDataDisk(vmMo, "[bigdata] mo-data.vmdk");
		assertTrue(disks().containsKey("[bigdata] mo-data.vmdk"));
		volumeMo.detachDataDisk(vmMo, "[bigdata] mo-data.vmdk");

		volumeMo.deleteDataDisk("[bigdata] mo-data.vmdk");
		// deleteDataDisk removes both the flat file and the descriptor.
		assertFalse(flat.exists());
		assertFalse(new File(bigdata, "mo-data.vmdk").exists());
	}

	@Test
	public void errors() throws Exception {
		VolumeMO volumeMo = new VolumeMO(context);
		try {
			// A missing file on a known datastore fails as JobFailedException, whereas an unknown
			// datastore is reported as NoEntityFoundException.
			volumeMo.extendDataDisk("[bigdata] no-such.vmdk", 2);
			fail("unknown file");
		} catch (JobFailedException e) {
		}
		try {
			volumeMo.deleteDataDisk("[bigdata] no-such.vmdk");
			fail("unknown file");
		} catch (JobFailedException e) {
		}
		try {
			volumeMo.attachDataDisk(vmMo, "[bigdata] no-such.vmdk");
			fail("unknown file");
		} catch (JobFailedException e) {
		}
		try {
			volumeMo.createDataDisk("no-such-ds", "mo-data", 1);
			fail("unknown datastore");
		} catch (NoEntityFoundException e) {
			assertEquals("Datastore[no-such-ds] not exist", e.getMessage());
		}
		try {
			// A path without the [datastore] prefix is rejected with ParamException.
			volumeMo.deleteDataDisk("mo-data.vmdk");
			fail("no datastore in the name");
		} catch (ParamException e) {
		}
	}
}
