/*
 * Checks the CloudStackVO facade, SuperAdminVO and CloudStackContext against the stub server.
 * createVm makes one VM in bj-zone01 with a fixed IP and a 10 GB data disk and keeps a
 * VirtualMachineVO for it. Several tests read or change that VM, and no method order is set, so
 * the reconfigured size and the shutdown in the clone test may already apply when other tests run.
 * The account tests create and remove their own accounts.
 */
package com.cloud.hypervisor.cloudstack.resource;

import static com.cloud.hypervisor.cloudstack.CloudStackStub.ADMIN_KEY;
import static com.cloud.hypervisor.cloudstack.CloudStackStub.ADMIN_SECRET;
import static com.cloud.hypervisor.cloudstack.CloudStackStub.IP;
import static com.cloud.hypervisor.cloudstack.CloudStackStub.ROOT_KEY;
import static com.cloud.hypervisor.cloudstack.CloudStackStub.ROOT_SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cloud.hypervisor.cloudstack.CloudStackStub;
import com.cloud.hypervisor.cloudstack.api.ListTemplateCmd;
import com.cloud.hypervisor.cloudstack.mo.TemplateVO;
import com.cloud.hypervisor.cloudstack.mo.UserVO;
import com.cloud.hypervisor.cloudstack.mo.VirtualMachineVO;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.ParamException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of CloudStackVO, SuperAdminVO and CloudStackContext against the CloudStack stand-in; one VM is shared.
 */
public class CloudStackVOTest {

	private static final String VM = "cs-vm01";
	private static CloudStackVO cs;
	private static VirtualMachineVO vm;

	@BeforeClass
	public static void createVm() throws Exception {
		cs = CloudStackStub.domainAdmin();
		// The last argument fixes the VM's IP, and the 10 before the network name adds a data
		// disk; createdVmIsListedWithDetails checks both.
		assertTrue(cs.createVm("bj-zone01", null, null, VM, 2, 1, 1000, 2048, "CentOS-7.9-x64", 10, "bj-guest", "10.1.1.50"));
		vm = new VirtualMachineVO(cs.getContext(), VM);
	}

	@Test
	public void connectAndRole() throws Exception {
		// authAction returns a role number: 2 for the domain admin, 1 for the root admin and 0 for
		// an ordinary account, as childAccount shows.
		assertEquals(2, cs.getContext().authAction());
		assertEquals("devadmin", cs.getContext().getCurrentUser().getUsername());
		assertEquals(1, new CloudStackContext(IP, ROOT_KEY, ROOT_SECRET).authAction());
		// the root admin is refused: the error is printed and the facade keeps no context
		assertNull(new CloudStackVO(IP, ROOT_KEY, ROOT_SECRET).getContext());
		// A wrong secret and an unknown key both fail authentication by throwing, not by a return
		// value.
		assertThrows(AuthErrorException.class, () -> new CloudStackContext(IP, ADMIN_KEY, "wrong-secret").authAction());
		assertThrows(AuthErrorException.class, () -> new CloudStackContext(IP, "no-such-key", ADMIN_SECRET).authAction());
	}

	@Test
	public void zonesTemplatesNetworks() throws Exception {
		// Zones and templates are compared as sets, so the order of the replies does not matter.
		assertEquals(new HashSet<>(Arrays.asList("bj-zone01", "sh-zone01")), new HashSet<>(cs.getDataCenter()));
		// by name, and by id (the shared VM is in bj-zone01); Win2016-Std is offered in bj-zone01 only
		assertEquals(new HashSet<>(Arrays.asList("CentOS-7.9-x64", "Ubuntu-20.04-x64", "Win2016-Std")),
				new HashSet<>(cs.getTmpWithDc(vm.getZoneid())));
		assertEquals(new HashSet<>(Arrays.asList("CentOS-7.9-x64", "Ubuntu-20.04-x64")), new HashSet<>(cs.getTmpWithDc("sh-zone01")));
		assertEquals(new HashSet<>(Arrays.asList("bj-guest", "bj-dmz")), new HashSet<>(cs.getNetwork("bj-zone01")));
		assertEquals(Arrays.asList("sh-guest"), cs.getNetwork("sh-zone01"));
		// unknown zone
		assertThrows(ParamException.class, () -> cs.getTmpWithDc("no-such-zone"));
		// An unknown zone gives null from getNetwork, while getTmpWithDc and createVm throw
		// ParamException.
		assertNull(cs.getNetwork("no-such-zone"));
		assertThrows(ParamException.class, () -> cs.createVm("no-such-zone", null, null, "cs-vm02", 1, 1, 1000, 512,
				"CentOS-7.9-x64", 0, "bj-guest", null));
	}

	@Test
	public void customOfferings() throws Exception {
		// Both custom offerings are looked up through the admin context and must already exist on
		// the stub.
		assertNotNull(cs.getContext().getCustomServiceOffering());
		assertNotNull(cs.getContext().getCustomDiskOffering());
	}

	@Test
	public void createdVmIsListedWithDetails() throws Exception {
		VirtualMachineVO listed = null;
		// Scans every VM the admin can see and keeps the last one named cs-vm01; its id must match
		// the one from createVm.
		for (VirtualMachineVO each : cs.getvirtualmachine()) {
			if (each.getVmName().equals(VM)) {
				listed = each;
			}
		}
		assertNotNull(listed);
		assertEquals(vm.getId(), listed.getId());
		assertEquals("10.1.1.50", listed.getIpaddr());
		// getNetworkname returns an array, and its first entry is the VM's only network.
		assertEquals("bj-guest", listed.getNetworkname()[0]);
		assertEquals("CentOS 7 (64-bit)", listed.getGuestos());
		assertEquals(30, listed.getDisksize()); // 20 GB root from the template, 10 GB data disk
	}

	@Test
	public void hasVm() throws Exception {
		assertTrue(cs.hasVm(VM));
		assertTrue(cs.hasVm(vm.getId()));
		assertFalse(cs.hasVm("no-such-vm"));
		// A random UUID matches nothing, so hasVm is checked by id as well as by name, in both the
		// found and the missing case.
		assertFalse(cs.hasVm(UUID.randomUUID().toString()));
	}

	@Test
	public void reconfigVm() throws Exception {
		// Raises the CPU count from 2 to 4 and the memory from 2048 to 4096. The shared vm object
		// shows the new values without a separate update call.
		assertTrue(cs.reconfigVm(vm, 4, 1, 2000, 4096));
		assertEquals(4, vm.getCpunumber());
		assertEquals(4096, vm.getMemory());
	}

	@Test
	public void cloneRunningAndStoppedVmToTemplates() throws Exception {
		// update() refreshes the power state first, because another test may have changed it. The
		// first clone is made by name from the running VM, the second by id after shutdown.
		vm.update();
		assertEquals("running", vm.getPowerstate());
		assertTrue(cs.CloneAndTmp(VM, "tpl-from-running"));
		vm.shutdown();
		assertTrue(cs.CloneAndTmp(vm.getId(), "tpl-from-stopped"));
		for (String name : new String[] { "tpl-from-running", "tpl-from-stopped" }) {
			// Each template is listed by name in the VM's zone with templatefilter self, so only
			// the account's own templates are searched. Exactly one must match, carry the VM's
			// guest OS id and be private.
			ListTemplateCmd list = new ListTemplateCmd(cs.getContext(), vm.getZoneid(), name);
			list.addParam("templatefilter", "self");
			list.execute();
			assertEquals(1, list.getTemplateSet().size());
			TemplateVO template = list.getTemplateSet().iterator().next();
			assertEquals(vm.getGuestosid(), template.getGuestOSId());
			assertFalse(template.isPublicTemplate());
		}
		// private templates are not featured, so they are not offered for new VMs
		assertFalse(cs.getTmpWithDc("bj-zone01").contains("tpl-from-running"));
	}

	@Test
	public void childAccount() throws Exception {
		// The account is created in domain dev, and accounttype 0 with authAction 0 marks it as an
		// ordinary user.
		UserVO child = cs.createChildrenAccount("kid01", "kid01@example.com", "Passw0rd", "dev");
		assertEquals(0, child.getAccounttype());
		CloudStackContext childContext = new CloudStackContext(IP, child.getApikey(), child.getSecretkey());
		assertEquals(0, childContext.authAction());
		cs.deleteChildrenAccount("kid01");
		// Deleting the account invalidates its keys, so the context built earlier now fails
		// authentication.
		assertThrows(AuthErrorException.class, () -> childContext.authAction());
	}

	@Test
	public void parentAccount() throws Exception {
		// The SuperAdminVO constructor rejects the domain admin keys, so only the root keys can
		// build one.
		assertThrows(IllegalStateException.class, () -> new SuperAdminVO(IP, ADMIN_KEY, ADMIN_SECRET));
		SuperAdminVO admin = new SuperAdminVO(IP, ROOT_KEY, ROOT_SECRET);
		// The parent comes back as a domain admin (accounttype 2) of a new domain named tenant01.
		// Its keys build a facade that can create a child in that domain.
		UserVO parent = admin.createParentAccount("tenant01", "tenant01@example.com", "Passw0rd");
		assertEquals(2, parent.getAccounttype());
		assertEquals("tenant01", parent.getDomain());
		CloudStackVO tenant = new CloudStackVO(IP, parent.getApikey(), parent.getSecretkey());
		UserVO child = tenant.createChildrenAccount("tenant01kid", "kid@example.com", "Passw0rd", "tenant01");
		CloudStackContext childContext = new CloudStackContext(IP, child.getApikey(), child.getSecretkey());
		assertEquals(0, childContext.authAction());
		// a parent with children is kept unless forced
		assertThrows(ParamException.class, () -> admin.deleteParentAccount("tenant01", false));
		// The refused non-forced delete leaves the parent working. The forced delete then removes
		// both the parent and its child, so both contexts fail.
		assertEquals(2, tenant.getContext().authAction());
		admin.deleteParentAccount("tenant01", true);
		assertThrows(AuthErrorException.class, () -> tenant.getContext().authAction());
		assertThrows(AuthErrorException.class, () -> childContext.authAction());
	}
}
