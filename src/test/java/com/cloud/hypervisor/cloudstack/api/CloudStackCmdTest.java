/*
 * Runs individual API command classes against the stub server. Each command is built with a
 * context, run with execute(), and read back through its getters or its raw reply. connect()
 * builds two contexts once for the class: root from the root keys, and admin from the domain admin
 * facade, which also starts the server. The tests compare what each role sees and check that
 * root-only commands fail for the admin.
 */
package com.cloud.hypervisor.cloudstack.api;

import static com.cloud.hypervisor.cloudstack.CloudStackStub.IP;
import static com.cloud.hypervisor.cloudstack.CloudStackStub.ROOT_KEY;
import static com.cloud.hypervisor.cloudstack.CloudStackStub.ROOT_SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cloud.hypervisor.cloudstack.CloudStackStub;
import com.cloud.hypervisor.cloudstack.mo.DiskOfferingVO;
import com.cloud.hypervisor.cloudstack.mo.PhysicalHostVO;
import com.cloud.hypervisor.cloudstack.mo.UserVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.resource.CloudStackVO;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.ParamException;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The standalone Cmds that no facade calls, against the CloudStack stand-in.
 */
public class CloudStackCmdTest {

	private static CloudStackContext root;
	private static CloudStackContext admin;

	@BeforeClass
	public static void connect() throws Exception {
		admin = CloudStackStub.domainAdmin().getContext();
		root = new CloudStackContext(IP, ROOT_KEY, ROOT_SECRET);
	}

	@Test
	public void hostsAndOsTypes() throws Exception {
		// A null zone lists the hosts of every zone. The stub holds four, and two of them share a
		// zone with the first host iterated.
		ListHostCmd hosts = new ListHostCmd(root, null);
		hosts.execute();
		assertEquals(4, hosts.getPhysicalHostSet().size());
		PhysicalHostVO host = hosts.getPhysicalHostSet().iterator().next();
		ListHostCmd zoneHosts = new ListHostCmd(root, host.getZoneid());
		zoneHosts.execute();
		assertEquals(2, zoneHosts.getPhysicalHostSet().size());
		assertEquals(16, host.getCpuCores());
		// 64L << 30 is 64 × 1,073,741,824 = 68,719,476,736, so the total memory is reported in
		// bytes.
		assertEquals(64L << 30, host.getTotalmemory());
		// hosts are for the root admin only
		assertThrows(ParamException.class, () -> new ListHostCmd(admin, null).execute());

		ListOsTypesCmd osTypes = new ListOsTypesCmd(admin);
		osTypes.execute();
		assertTrue(osTypes.getId2os().containsValue("CentOS 7 (64-bit)"));
		// Every OS type the admin can see must resolve to the same description through the root's
		// guest-OS mapping, keyed by the same id.
		ListGuestOsMappingCmd mapping = new ListGuestOsMappingCmd(root, null);
		for (String id : osTypes.getId2os().keySet()) {
			assertEquals(osTypes.getId2os().get(id), mapping.getOsTypeById(id));
		}
	}

	@Test
	public void publicIps() throws Exception {
		// This call into sh-guest comes first because the reply check below expects a public
		// address associated with that network.
		new DeployVirtualMachineCmd(admin).initParam("sh-zone01", "ip-vm01", null, "CentOS-7.9-x64", 1, 500, 512, 0, "sh-guest", null);
		ListPublicIpCmd ips = new ListPublicIpCmd(admin);
		ips.execute();
		// responseBuffer holds the raw XML reply, so the check matches element text rather than
		// parsed fields; the reply is also the failure message.
		String reply = ips.responseBuffer.toString();
		assertTrue(reply, reply.contains("<associatednetworkname>sh-guest</associatednetworkname>")
				&& reply.contains("<ipaddress>172.20.2."));
	}

	@Test
	public void customDiskOffering() throws Exception {
		new CreateCustomDiskOfferingCmd(root, "disk-by-root").execute();
		new CreateCustomDiskOfferingCmd(admin, "disk-by-admin").execute(); // refused (printed): root admin only
		ListDiskOfferingsCmd offerings = new ListDiskOfferingsCmd(admin);
		offerings.execute();
		// Only offerings flagged customized are collected by name, so the two assertions show that
		// the root's offering exists and the admin's does not.
		Set<String> customized = new HashSet<String>();
		for (DiskOfferingVO offering : offerings.getDiskOfferingSet()) {
			if (offering.iscustomized()) {
				customized.add(offering.getName());
			}
		}
		assertTrue(customized.toString(), customized.contains("disk-by-root"));
		assertFalse(customized.contains("disk-by-admin"));
	}

	@Test
	public void lockAndEnableAccount() throws Exception {
		// A facade built from the admin context both creates and, at the end, deletes the child
		// account used here.
		CloudStackVO cs = new CloudStackVO(admin);
		UserVO child = cs.createChildrenAccount("lockme01", "lockme01@example.com", "Passw0rd", "dev");
		// The child's own keys build a context whose authAction shows whether the account can
		// still authenticate.
		CloudStackContext childContext = new CloudStackContext(IP, child.getApikey(), child.getSecretkey());
		LockAccountCmd lock = new LockAccountCmd(admin);
		lock.initParam(child.getDomainid(), "lockme01");
		lock.execute();
		// Once the account is locked, authenticating as the child throws. After it is enabled,
		// authAction returns 0, the value an ordinary child account gets in CloudStackVOTest.
		assertThrows(AuthErrorException.class, () -> childContext.authAction());
		EnableAccountCmd enable = new EnableAccountCmd(admin);
		enable.initParam(child.getDomainid(), "lockme01");
		enable.execute();
		assertEquals(0, childContext.authAction());
		cs.deleteChildrenAccount("lockme01");
	}
}
