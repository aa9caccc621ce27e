/*
 * Tests VolumePO on the shared local service, using os for image checks and a test server for
 * attaching disks. Each test creates volumes, snapshots, types or QoS specs under its own names
 * and deletes them again. A snapshot goes before the volumes, and a volume before its type. Sizes
 * are in GB throughout.
 */
package com.cloud.openstack.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.base.Volume;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.imp.ListQoSspecsCmd;
import com.cloud.openstack.po.QosPO;
import com.cloud.openstack.po.VolumesPO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class VolumePOTest {

	private static OpenstackClient client;
	private static OpenstackPO os;
	private static VolumePO volumes;

	@BeforeClass
	public static void connect() throws Exception {
		client = OpenstackStub.start();
		os = OpenstackStub.openstack(client);
		volumes = new VolumePO(client);
	}

	@Test
	public void volumeEditsAndDataDisks() throws Exception {
		// Four-argument form: zone, name, size in GB and a null; it returns the volume id, which
		// checkVolume maps back to the name.
		String id = volumes.createVolume("nova", "数据盘", 1, null);
		assertTrue(volumes.getVolumes().contains("数据盘"));
		assertEquals("数据盘", volumes.checkVolume(id));
		VolumesPO volume = volumes.getVolumeById(id);
		assertEquals(1, volume.getSize());
		assertEquals("available", volume.getStatus());
		// A fresh blank volume is not bootable until editVolume sets the flag.
		assertFalse(volumes.getBootable(id));

		// The arguments are the id, the new name and the bootable flag as a string.
		assertTrue(volumes.editVolume(id, "disk-renamed", "true"));
		assertEquals("disk-renamed", volumes.getVolumeById(id).getName());
		assertTrue(volumes.getBootable(id));
		assertTrue(volumes.extendDataDisk(id, 2));
		assertEquals(2, volumes.getVolumeById(id).getSize());
		// Extending to the size the volume already has returns false rather than throwing.
		assertFalse(volumes.extendDataDisk(id, 2));
		assertTrue(volumes.resetVolumeStatus(id, "error"));
		assertEquals("error", volumes.getVolumeById(id).getStatus());
		// Back to available, so the volume can be attached below.
		assertTrue(volumes.resetVolumeStatus(id, "available"));

		String blank = volumes.createDataDisk("nova", "blank", 1);
		// The zone may be null.
		String loose = volumes.createDataDisk(null, "loose", 1);
		VirtualMachinePO vm = OpenstackStub.createServer(client, "vm-disks");
		// addVmDataDisk makes and attaches a new 1 GB disk and returns its id; its name is read
		// back because the test does not choose it.
		String added = volumes.addVmDataDisk(vm, 1);
		String addedName = volumes.checkVolume(added);
		assertTrue(volumes.attachDataDisk(vm, id, null));
		// Attach comes in a three-argument and a two-argument form.
		assertTrue(volumes.attachDataDisk(vm, blank));
		assertEquals("in-use", volumes.getVolumeById(blank).getStatus());
		assertEquals(3, vm.getVolumeAndSize().size());
		// the server's volumes only, not "loose"
		Set<String> names = new HashSet<String>();
		int size = 0;
		for (Volume disk : vm.getVolumes()) {
			names.add(disk.getVolumeName());
			size += disk.getSize();
		}
		assertEquals(new HashSet<String>(Arrays.asList(addedName, "disk-renamed", "blank")), names);
		// 1 GB added + 2 GB renamed (extended above) + 1 GB blank = 4.
		assertEquals(4, size);

		assertTrue(volumes.detachDataDisk(vm, id));
		assertEquals("available", volumes.getVolumeById(id).getStatus());
		assertTrue(volumes.detachDataDisk(vm, blank));
		// Only the disk made by addVmDataDisk is still attached.
		assertEquals(1, vm.getServer().getVolumes_attached().size());
		assertTrue(volumes.deleteDataDisk(null, null, id));
		assertTrue(volumes.deleteDataDisk(blank));
		assertTrue(volumes.deleteDataDisk(loose));
		vm.destroySelf();
		// Destroying the server detaches that disk but keeps it, unlike the boot volume in
		// OpenstackPOTest.
		assertEquals("available", volumes.getVolumeById(added).getStatus());
		assertTrue(volumes.deleteDataDisk(added));
		assertFalse(volumes.getVolumes().contains(addedName));
	}

	@Test
	public void snapshotsSourcesAndImages() throws Exception {
		String source = volumes.createVolume("nova", "source", 1, null);
		String snapshot = volumes.createSnapshot("快照卷", source, false);
		// Seven-argument form: zone, name, size, null, then snapshot id, image id and source
		// volume id, of which at most one may be set.
		String fromSnapshot = volumes.createVolume("nova", "from-snapshot", 1, null, snapshot, null, null);
		assertEquals(snapshot, volumes.getVolumeById(fromSnapshot).getSnapshot_id());
		String fromVolume = volumes.createVolume("nova", "from-volume", 1, null, null, null, source);
		assertEquals(source, volumes.getVolumeById(fromVolume).getSource_volid());
		// an image of 13,287,936 bytes needs 1 GB
		String fromImage = volumes.createVolume("nova", "from-image", 1, null, null, OpenstackStub.imageId(client, "cirros"), null);
		assertEquals(1, volumes.getVolumeById(fromImage).getSize());
		assertTrue(volumes.getBootable(fromImage));
		try {
			// Two sources at once raise ParamException.
			volumes.createVolume("nova", "two-sources", 1, null, snapshot, null, source);
			fail("one source at most");
		} catch (ParamException e) {
		}

		// Uploading a volume returns the new image id.
		String image = volumes.volumeUploadImage(source, "image-of-volume");
		assertEquals("ACTIVE", os.getImageById(image).getStatus());
		assertTrue(os.getTmpWithDc(null).contains("image-of-volume"));
		assertTrue(os.deleteImage(image));

		// The snapshot is deleted first, and its source volume last.
		assertTrue(volumes.deleteSnapshot(snapshot));
		for (String id : new String[] {fromSnapshot, fromVolume, fromImage, source}) {
			assertTrue(volumes.deleteDataDisk(id));
		}
	}

	@Test
	public void volumeTypesAndQos() throws Exception {
		// Returns the type id, while listings show the type name.
		String type = volumes.CreateVolumeType("gold", "fast disks");
		assertTrue(volumes.getVolumeType().contains("gold"));
		String id = volumes.createVolume("nova", "typed", 1, null);
		assertTrue(volumes.modifyVolType(id, "gold"));
		assertEquals("gold", volumes.getVolumeById(id).getVolume_type());

		String qos = volumes.createQosSpec("qos-gold");
		assertTrue(volumes.getQosSpec().contains("qos-gold"));
		HashMap<String, String> keys = new HashMap<String, String>();
		keys.put("read_iops_sec", "500");
		keys.put("write_iops_sec", "200");
		// Key values are passed as strings.
		assertTrue(volumes.SetKeysInQoSspec(qos, keys));
		ListQoSspecsCmd specs = new ListQoSspecsCmd(client);
		specs.excute();
		for (QosPO spec : specs.getQosS()) {
			if (qos.equals(spec.getId())) {
				// The stored specs must equal the keys that were sent.
				assertEquals(keys, spec.getSpecs());
			}
		}
		assertTrue(volumes.associateQoSwithVolType(qos, type));
		assertTrue(volumes.disassociateQoSwithVolType(qos, type));
		assertFalse(volumes.disassociateQoSwithVolType(qos, type)); // no longer associated
		assertTrue(volumes.deleteQosSpec(qos));
		assertFalse(volumes.getQosSpec().contains("qos-gold"));

		// The typed volume is deleted before its type.
		assertTrue(volumes.deleteDataDisk(id));
		assertTrue(volumes.DeleteVolumeType(type));
		assertFalse(volumes.getVolumeType().contains("gold"));
	}
}
