/*
 * Tests parent accounts made by SuperAdminPO against the shared local service. os, built by
 * OpenstackStub.openstack on the admin client, handles child accounts and account lookups, and
 * projectId checks projects by name. Both parent accounts the test creates are deleted again, and
 * with them their projects.
 */
package com.cloud.openstack.resource;

import static com.cloud.openstack.resource.OpenstackStub.ADMIN_ID;
import static com.cloud.openstack.resource.OpenstackStub.ADMIN_PASSWORD;
import static com.cloud.openstack.resource.OpenstackStub.IP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.openstack.imp.GrantRoleCmd;
import com.cloud.openstack.imp.ListProjectsCmd;
import com.cloud.openstack.imp.ListRoleCmd;
import com.cloud.openstack.po.UserPO;

import org.junit.BeforeClass;
import org.junit.Test;

public class SuperAdminPOTest {

	private static OpenstackClient client;
	private static OpenstackPO os;
	private static SuperAdminPO superAdmin;

	@BeforeClass
	public static void connect() throws Exception {
		client = OpenstackStub.start();
		os = OpenstackStub.openstack(client);
		superAdmin = new SuperAdminPO(IP, ADMIN_ID, ADMIN_PASSWORD);
	}

	/**
	 * Null when no project has that name, which is how the test checks deletion.
	 */
	private static String projectId(String name) throws Exception {
		ListProjectsCmd projects = new ListProjectsCmd(client);
		projects.excute();
		return projects.getName2id().get(name);
	}

	@Test
	public void parentAccounts() throws Exception {
		// Creating a parent also creates a project of the same name.
		UserPO parent = superAdmin.createParentAccount("tenant-a", "a@example.com", "pw-a");
		String project = projectId("tenant-a");
		assertNotNull(project);
		// the parent signs in to its own project
		assertEquals(project, new OpenstackClient(IP, parent.getId(), "pw-a").getTenant());
		os.createChildrenAccount("tenant-a-child", null, "pw-c", "tenant-a");
		try {
			// false refuses to delete a parent that still has a child, with a message holding "has
			// childAccountName".
			superAdmin.deleteParentAccount("tenant-a", false);
			fail("a parent with a child is kept without force");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("has childAccountName"));
		}
		assertTrue(os.hasAccount("tenant-a"));
		// true removes the parent, its child and its project.
		superAdmin.deleteParentAccount("tenant-a", true);
		assertFalse(os.hasAccount("tenant-a"));
		assertFalse(os.hasAccount("tenant-a-child"));
		assertNull(projectId("tenant-a"));

		// while the admin holds a role in a second project, it cannot take a child account
		superAdmin.createParentAccount("tenant-b", "b@example.com", "pw-b");
		ListRoleCmd roles = new ListRoleCmd(client);
		roles.excute();
		// Granting the admin the "user" role in tenant-b puts the admin in two projects.
		new GrantRoleCmd(client, projectId("tenant-b"), ADMIN_ID, roles.getName2id().get("user")).excute();
		try {
			os.createChildrenAccount("admin-child", null, "pw", "admin");
			fail("the parent is in two projects");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("more one project"));
		}
		assertFalse(os.hasAccount("admin-child"));
		// With no child, deleting without force succeeds and removes the project too.
		superAdmin.deleteParentAccount("tenant-b", false);
		assertFalse(os.hasAccount("tenant-b"));
		assertNull(projectId("tenant-b"));
	}
}
