/*
 * Drives one VM through console, disk, power, migration and destroy operations on the stub server.
 * createVm deploys it once through the domain admin facade and wraps it in a VirtualMachineVO that
 * every test shares. The disk test adds and removes a data disk, so the VM ends with only its root
 * volume. Migration uses a view of the VM opened with the root keys, because the admin is refused.
 */
package com.cloud.hypervisor.cloudstack.mo;

import static com.cloud.hypervisor.cloudstack.CloudStackStub.IP;
import static com.cloud.hypervisor.cloudstack.CloudStackStub.ROOT_KEY;
import static com.cloud.hypervisor.cloudstack.CloudStackStub.ROOT_SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cloud.base.Volume;
import com.cloud.hypervisor.cloudstack.CloudStackStub;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.resource.CloudStackVO;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The VirtualMachine and Volume jobs of VirtualMachineVO and VolumeVO against the CloudStack stand-in, on one VM
 * that the last test destroys (so the tests run in name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VirtualMachineVOTest {

	private static final String VM = "mo-vm01";
	private static CloudStackVO cs;
	private static VirtualMachineVO vm;

	@BeforeClass
	public static void createVm() throws Exception {
		cs = CloudStackStub.domainAdmin();
		// The 0 before the network asks for no data disk, so dataDisks starts from the root volume
		// alone. The final null requests no fixed address, so the IP is assigned from the network.
		cs.createVm("sh-zone01", null, null, VM, 1, 1, 1000, 1024, "Ubuntu-20.04-x64", 0, "sh-guest", null);
		// The VM is looked up by name here; powerMigrateDestroy builds another view by id, so both
		// kinds of lookup are exercised.
		vm = new VirtualMachineVO(cs.getContext(), VM);
	}

	@Test
	public void consoleUrlAndIpMap() throws Exception {
		String url = vm.getConsoleUrl();
		// The console URL must point at the stub's own host and port. Fetching it returns a page
		// that names both the VM and the host it runs on.
		assertTrue(url, url.startsWith("http://127.0.0.1:8080/client/console?"));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains(VM) && page.contains(vm.getHostname()));
		}
		// The VM has a single NIC, so the map holds exactly its IP mapped to the sh-guest network
		// name.
		assertEquals(Collections.singletonMap(vm.getIpaddr(), "sh-guest"), vm.getIpAndNetworkMap());
		assertTrue(vm.getIpaddr().startsWith("10.2.1."));
	}

	@Test
	public void dataDisks() throws Exception {
		VolumeVO volumeVO = new VolumeVO(cs.getContext());
		// Adds a 5 GB disk and returns its id. Sizes are collected by volume name as strings, so
		// the root's 20 and the new 5 are matched as text.
		String volumeId = volumeVO.addVmDataDisk(vm, 5);
		Map<String, String> sizes = new HashMap<String, String>();
		for (Map<String, String> volume : vm.getVolumeAndSize()) {
			sizes.put(volume.get("name"), volume.get("size"));
		}
		assertEquals(2, sizes.size());
		assertTrue(sizes.toString(), sizes.containsValue("20") && sizes.containsValue("5"));
		// an attached volume is not deleted
		assertThrows(JobFailedException.class, () -> volumeVO.deleteDataDisk(null, null, volumeId));
		// After the detach, getVolumes lists only the ROOT volume, and the now-free disk can be
		// deleted.
		assertTrue(volumeVO.detachDataDisk(vm, volumeId));
		List<Volume> volumes = vm.getVolumes();
		assertEquals(1, volumes.size());
		assertEquals("ROOT", ((VolumeVO) volumes.get(0)).getType());
		assertTrue(volumeVO.deleteDataDisk(null, null, volumeId));
		// Attaching a deleted id fails as a job error, while a size of 0 is rejected up front as a
		// parameter error.
		assertThrows(JobFailedException.class, () -> volumeVO.attachDataDisk(vm, volumeId, null));
		assertThrows(ParamException.class, () -> volumeVO.addVmDataDisk(vm, 0));
	}

	@Test
	public void powerMigrateDestroy() throws Exception {
		// shutdown and powerOn leave the object's power state current. After rebootGuest, update()
		// is called before the state is read.
		vm.shutdown();
		assertEquals("stopped", vm.getPowerstate());
		vm.powerOn();
		assertEquals("running", vm.getPowerstate());
		vm.rebootGuest();
		vm.update();
		assertEquals("running", vm.getPowerstate());

		// migrating is for the root admin only
		assertThrows(ParamException.class, () -> vm.migrate("sh-kvm02"));
		// A second view of the same VM, found by id under a root context, because migrate refuses
		// the domain admin. An unknown host name is a parameter error.
		VirtualMachineVO asRoot = new VirtualMachineVO(new CloudStackContext(IP, ROOT_KEY, ROOT_SECRET), vm.getId());
		assertThrows(ParamException.class, () -> asRoot.migrate("no-such-host"));
		// Picks whichever of the two hosts the VM is not on, so the move is a real change and
		// getHostname must then report the target.
		String target = asRoot.getHostname().equals("sh-kvm01") ? "sh-kvm02" : "sh-kvm01";
		asRoot.migrate(target);
		assertEquals(target, asRoot.getHostname());

		// Destroys the shared VM through the admin view, after which hasVm by id is false; any
		// test sorted after this one would find no VM.
		vm.destroySelf();
		assertFalse(cs.hasVm(vm.getId()));
	}
}
