/*
 * Locks an account through the asynchronous disableAccount API, with lock set to true. initParam
 * first lists all accounts and adds the account and domainid parameters only when an account with
 * that name exists in that domain. execute refuses to run until both parameters are present, so
 * initParam must be called first.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.AccountVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class LockAccountCmd extends AsyncCmd {
	private static final Logger s_logger = Logger.getLogger("libcloud");

	public LockAccountCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "disableAccount";
		this.addParam("lock", "true");
	}

	public void initParam(final String domainid,
			final String account) throws Exception {
		ListAccountsCmd listAccountsCmd = new ListAccountsCmd(this.csClient);
		listAccountsCmd.execute();
		boolean match = false;
		Set<AccountVO> accountVOs = listAccountsCmd.getAccountSet();
		Iterator<AccountVO> iterator = accountVOs.iterator();
		while (iterator.hasNext()) {
			AccountVO accountVO = iterator.next();
			// Name and domain id must match on the same account; an account with that name in
			// another domain does not count.
			if (accountVO.getName().equals(account)
					&& accountVO.getDomainid().equals(domainid)) {
				match = true;
				break;
			}
		}
		if (!match) {
			throw new JobFailedException(
					"Domain or account is not exist or account is not belong to specified domain");
		}
		this.addParam("account", account);
		this.addParam("domainid", domainid);
	}

	public void execute() throws Exception {
		if (this.getParaMap().containsKey("account")
				&& this.getParaMap().containsKey("domainid")) {

			super.async_execute();
		} else {
			throw new ParamException(
					"must init Parameter first,account and domainid");
		}

	}
}
