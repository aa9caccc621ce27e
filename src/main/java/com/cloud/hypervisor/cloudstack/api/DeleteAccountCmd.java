/*
 * Resolves an account given either by id or by name and issues deleteAccount for it. initParam
 * fetches every account, picks the match and adds the id parameter; execute passes straight to
 * BaseCmd.execute, so initParam has to run first.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.AccountVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class DeleteAccountCmd extends BaseCmd{
	private static final Logger s_logger = Logger.getLogger("libcloud");
	
	public DeleteAccountCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "deleteAccount";
	}

	public void initParam(String childrenAccout) throws Exception{
		String accountid = null;
		ListAccountsCmd listAccountsCmd = new ListAccountsCmd(csClient);
		listAccountsCmd.execute();
		// An empty or absent account list ends initParam with a JobFailedException before any
		// matching is tried.
		if((null == listAccountsCmd.getAccountSet())  ||
				(listAccountsCmd.getAccountSet().size() == 0)) {
			throw new JobFailedException("Not any account is found");
		}
		else
		{
			// A value shaped as 8-4-4-4-12 groups of lowercase letters and digits, such as
			// "0a1b2c3d-0000-1111-2222-333344445555", is compared with account ids. Anything else,
			// such as "ops", is compared with account names.
			if(childrenAccout.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$"))
			{
				Iterator<AccountVO> iterator = listAccountsCmd.getAccountSet().iterator();
				while(iterator.hasNext()) {
					AccountVO accountVO = iterator.next();
					if(childrenAccout.equals(accountVO.getId()))
					{
						accountid = accountVO.getId();
						break;
					}
				}
				if(accountid == null)
				{
					throw new ParamException("Account[" + childrenAccout + "] is not found");
				}
				// On the id path the input string itself is sent, since it equals the matched id.
				addParam("id", childrenAccout);
			}
			else
			{
				Iterator<AccountVO> iterator = listAccountsCmd.getAccountSet().iterator();
				while(iterator.hasNext()) {
					AccountVO accountVO = iterator.next();
					if(childrenAccout.equals(accountVO.getName()))
					{
						accountid = accountVO.getId();
						break;
					}
				}
				if(accountid == null)
				{
					throw new ParamException("Account[" + childrenAccout + "] is not found");
				}
				// On the name path, the id of the first account whose name matched is sent.
				addParam("id", accountid);
			}
		}

	}
    public void execute()throws Exception{
    	super.execute();
    }
}
