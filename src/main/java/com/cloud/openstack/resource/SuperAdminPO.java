/*
 * Performs administrator-side account provisioning against the identity service through one shared
 * OpenstackClient. Creating a parent account runs in order: check that the name is unused, create
 * a project, create a user in it, look up the roles and grant the first one named admin on that
 * project. Deleting one resolves the user and its single project, removes or refuses child users,
 * deletes the user, and polls until the project has no users. It then deletes the project and
 * polls until it is gone. Every step throws on failure, and the checks made here log an error
 * first.
 */
package com.cloud.openstack.resource;

import com.cloud.openstack.imp.CreatProjectCmd;
import com.cloud.openstack.imp.CreatUserCmd;
import com.cloud.openstack.imp.DeleteProjectByIdCmd;
import com.cloud.openstack.imp.DeleteUserByIdCmd;
import com.cloud.openstack.imp.GrantRoleCmd;
import com.cloud.openstack.imp.ListProjectsCmd;
import com.cloud.openstack.imp.ListProjectsForUserCmd;
import com.cloud.openstack.imp.ListRoleCmd;
import com.cloud.openstack.imp.ListUserCmd;
import com.cloud.openstack.po.ProjectPO;
import com.cloud.openstack.po.UserPO;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class SuperAdminPO {
	protected OpenstackClient client = null;
	private static final Logger s_logger = Logger.getLogger("openstack");

	/**
	 * The client fetches its token in its own constructor, so creating this object already
	 * contacts the endpoint.
	 */
	public SuperAdminPO(String IP, String userid, String password) throws Exception {
		this.client = new OpenstackClient(IP, userid, password);
	}


	/**
	 * Returns the new user; any exception leaves in place whatever earlier steps created.
	 */
	public UserPO createParentAccount(String ParentAccountName, String Email, String password) throws Exception {
		s_logger.info("Create parent account name[" + ParentAccountName + "] email[" + Email + "] password[******]");

		OpenstackPO osPo=new OpenstackPO();
		osPo.setClient(client);
		if(osPo.hasAccount(ParentAccountName)){
			s_logger.error("this ParentAccountName exsit");
			throw new Exception("this ParentAccountName exsit");
		}
		// The project is named after the account, and the user is created with that project's id,
		// so these calls must stay in this order.
		CreatProjectCmd creatProjectCmd = new CreatProjectCmd(getClient(), ParentAccountName);
		try {
			creatProjectCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		ProjectPO projectVo = creatProjectCmd.getProjectVo();
		if (projectVo == null) {
			s_logger.error("Creat project failed, return");
			throw new Exception("Creat project failed, return");
		}

		CreatUserCmd creatUserCmd = new CreatUserCmd(getClient(), ParentAccountName, password, Email, projectVo.getId());
		try {
			creatUserCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		UserPO userPO = creatUserCmd.getUserPo();
		if (userPO == null) {
			s_logger.error("Creat user failed, return");
			throw new Exception("Creat user failed, return");
		}

		ListRoleCmd listRoleCmd = new ListRoleCmd(getClient());
		try {
			listRoleCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Map<String, String> rolemap = listRoleCmd.getName2id();
		if (rolemap.isEmpty()) {
			s_logger.error("Not any role was found");
			throw new Exception("Not any role was found");
		}
		Set<String> keys = rolemap.keySet();
		Iterator<String> iterator = keys.iterator();
		// Set to 1 once an admin role is granted; a value still 0 after the loop means no role
		// name matched.
		int i = 0;
		while (iterator.hasNext()) {
			String rolename = iterator.next();
			// The match ignores case, so "Admin" or "ADMIN" also count; the break ensures only the
			// first match is granted.
			if ("admin".equalsIgnoreCase(rolename)) {
				i = 1;
				String adminroleid = rolemap.get(rolename);
				GrantRoleCmd grantRoleCmd = new GrantRoleCmd(getClient(),projectVo.getId(), userPO.getId(), adminroleid);
				try {
					grantRoleCmd.excute();
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				break;
			}
		}
		if (i == 0) {
			s_logger.error("has no admin role");
			throw new Exception("has no admin role");
		}
		s_logger.info("Create parent account name[" + ParentAccountName + "] email[" + Email + "] password[******] ok");
		return userPO;
	}

	/**
	 * When reforce is true, the other users of the project are deleted first; when false, their
	 * presence aborts before anything is removed.
	 */
	public void deleteParentAccount(String ParentAccount, boolean reforce) throws Exception {
		s_logger.info("Delete parent account name[" + ParentAccount + "]");
		ListUserCmd listUserCmd = new ListUserCmd(getClient());
		try {
			listUserCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Map<String, String> usermap = listUserCmd.getName2id();
		if (!usermap.containsKey(ParentAccount)) {
			s_logger.error("the input parentAccount is not exsit: " + ParentAccount);
			throw new Exception("the input parentAccount is not exsit: " + ParentAccount);
		}
		String userid = usermap.get(ParentAccount);
		ListProjectsForUserCmd listProjectsForUserCmd = new ListProjectsForUserCmd(getClient(), userid);
		try {
			listProjectsForUserCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		List<ProjectPO> projectVos = listProjectsForUserCmd.getProjectVos();
		// Exactly one project is required; an account with zero projects also ends here with the
		// same message.
		if (1 != projectVos.size()) {
			s_logger.error("this account is belong to more one project.");
			throw new Exception("this account is belong to more one project.");
		}
		String patentid = projectVos.get(0).getId();
		s_logger.info("Delete parent account force:" + reforce);
		DeleteUserByIdCmd deleteUserByIdCmd;
		// Comes from the listing made above, so users created since then are not seen by the loops
		// below.
		List<UserPO> userPos = listUserCmd.getUserPos();

		UserPO userPo;
		if (reforce) {
			Iterator<UserPO> iterator = userPos.iterator();
			while (iterator.hasNext()) {
				userPo = iterator.next();
				// A child is any other user whose default project is the parent's project; the
				// parent itself is skipped here and deleted last.
				if ((patentid.equals(userPo.getDefault_project_id())) && (!userid.equals(userPo.getId()))) {
					deleteUserByIdCmd = new DeleteUserByIdCmd(getClient(), userPo.getId());
					try {
						deleteUserByIdCmd.excute();
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
				}
			}
		} else if (!reforce) {
			Iterator<UserPO> iterator = userPos.iterator();
			while (iterator.hasNext()) {
				userPo = iterator.next();
				if ((patentid.equals(userPo.getDefault_project_id())) && (!userid.equals(userPo.getId()))) {
					s_logger.error("this ParentAccount has childAccountName.");
					throw new Exception("this ParentAccount has childAccountName.");
				}
			}
		}
		deleteUserByIdCmd = new DeleteUserByIdCmd(getClient(), userid);
		try {
			deleteUserByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		OpenstackPO osPo=new OpenstackPO();
		osPo.setClient(client);
		ListUserCmd listUserCmd2;
		boolean flag=false;
		// Polls up to 100 times at 3-second intervals, about 300 seconds, until no listed user has
		// the project as its default; reaching 100 counts as failure.
		int i=0;
		// wait until no user of the project is listed any more
		do {
			flag=false;
			listUserCmd2 = new ListUserCmd(getClient());
			try {
				listUserCmd2.excute();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			List<UserPO> userlist = listUserCmd2.getUserPos();
			Iterator<UserPO> iterator = userlist.iterator();
			while (iterator.hasNext()) {
				UserPO uPo = iterator.next();
				if (patentid.equals(uPo.getDefault_project_id())) {
					flag=true;
				}
			}
			// Sleeps even after a listing that found no user left, so each pass costs at least 3
			// seconds.
			Thread.sleep(3000);
			i++;
		} while ((i<100)&&flag);
		if(100==i){
			s_logger.error("delete the user failed");
			throw new Exception("delete the user failed");
		}

		DeleteProjectByIdCmd deleteProjectByIdCmd = new DeleteProjectByIdCmd(getClient(), patentid);
		try {
			deleteProjectByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		int j = 0;
		// wait until the project is no longer listed
		do {
			ListProjectsCmd listProjectsCmd = new ListProjectsCmd(getClient());
			try {
				listProjectsCmd.excute();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			Map<String, String> projectmap = listProjectsCmd.getName2id();
			// Returns as soon as no listed project has this id, so on success the method ends
			// here.
			if ((projectmap.isEmpty()) || (!projectmap.containsValue(patentid))) {
				s_logger.info("Delete project id[" + patentid + "] ok");
				return;
			}
			Thread.sleep(3000);
			j++;
		} while (j < 100);
		if(100==j){
			s_logger.error("delete the project failed");
			throw new Exception("delete the project failed");
		}
		s_logger.info("Delete parent account name[" + ParentAccount + "] ok");
	}

	public OpenstackClient getClient() {
		return this.client;
	}

	public void setClient(OpenstackClient client) {
		this.client = client;
	}
}
