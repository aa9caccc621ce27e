/*
 * Checks DatastoreMO's getters for the datastore named data on the vCenter stub. They are compared
 * with the summary that the vim25 Datastore object reads for the same managed object reference,
 * and with fixed facts about the stub. The test also checks that a datastore without an
 * uncommitted figure yields null, and that an unknown name makes the constructor throw
 * NoEntityFoundException.
 */
package com.cloud.hypervisor.vmware.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.vmware.resource.VcenterStub;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.mo.Datastore;

import java.io.File;

import org.junit.Test;

public class DatastoreMOTest {

	@Test
	public void datastoreFacts() throws Exception {
		VmwareContext context = VcenterStub.connect().getContext();
		DatastoreMO dsMo = new DatastoreMO(context, "data");
		DatastoreSummary summary = new Datastore(context.getVimClient().getServiceInstance().getServerConnection(),
				dsMo.getMor()).getSummary();
		assertEquals("data", dsMo.getName());
		assertEquals(summary.getCapacity(), dsMo.getCapacity());
		assertEquals(summary.getFreeSpace(), dsMo.getFreeSpace());
		assertTrue(dsMo.getFreeSpace() > 0 && dsMo.getFreeSpace() <= dsMo.getCapacity());
		// 20L << 30 is 20 × 1,073,741,824 = 21,474,836,480 bytes. It is boxed as a Long because
		// getUncommitted can return null, as it does for bigdata below.
		assertEquals(Long.valueOf(20L << 30), dsMo.getUncommitted());
		assertEquals("OTHER", dsMo.getType());
		// The URL is a local directory path on the stub, so File can check that the directory
		// exists.
		assertTrue(new File(dsMo.getUrl()).isDirectory());
		assertTrue(dsMo.getAccessible());
		assertTrue(dsMo.getLocalFlag());
		assertNull(dsMo.getVmfsDiskName());
		assertNull(new DatastoreMO(context, "bigdata").getUncommitted());
		try {
			new DatastoreMO(context, "no-such-ds");
			fail("unknown datastore");
		} catch (NoEntityFoundException e) {
		}
	}
}
