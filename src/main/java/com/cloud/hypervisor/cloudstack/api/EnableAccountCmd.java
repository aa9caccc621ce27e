/*
 * Enables an account named within a domain. initParam lists every account and requires one whose
 * name and domain id both equal the inputs before adding them as parameters. execute refuses to
 * run until both account and domainid are present, so calling it without initParam, or without
 * matching addParam calls, throws ParamException.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.AccountVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class EnableAccountCmd extends AsyncCmd{
	private static final Logger s_logger = Logger
			.getLogger("libcloud");

	public EnableAccountCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "enableAccount";
	}
	
	public void initParam(String domainid,String account) throws Exception{
		boolean match = false;
		ListAccountsCmd listAccountsCmd = new ListAccountsCmd(csClient);
		listAccountsCmd.execute();
		Set<AccountVO> accountVOs = listAccountsCmd.getAccountSet();
		Iterator<AccountVO> iterator = accountVOs.iterator();
		while(iterator.hasNext()) {
			AccountVO accountVO = iterator.next();
			// Both fields must match on the same account; an account of that name in another
			// domain does not count.
			if(accountVO.getName().equals(account) && accountVO.getDomainid().equals(domainid))
			{
				match = true;
				break;
			}
		}
		
		if(!match) {  
			throw new JobFailedException("Domain or account is not exist or account is not belong to specified domain");
		}
		
		addParam("account", account);
		addParam("domainid", domainid);
	}

	public void execute() throws Exception{
		if(!getParaMap().containsKey("account") || !getParaMap().containsKey("domainid"))
		{
			throw new ParamException("must init Parameter first,account and domainid");
		}
		// Goes through the inherited execute rather than async_execute.
		super.execute();
	}
}
