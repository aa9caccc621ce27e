/*
 * Drives a CloudStack API session that must belong to a super admin, building and removing parent
 * accounts, each a domain plus an account of the same name. The constructor opens the session and
 * rejects it unless authAction reports 1, and every command then shares that one context.
 * createParentAccount runs domain creation, account creation, key registration and an account
 * listing in that order; deleteParentAccount finds the domain by name, may refuse when type-0
 * accounts remain in it, then deletes the domain.
 */
package com.cloud.hypervisor.cloudstack.resource;

import com.cloud.hypervisor.cloudstack.api.CreateAccountCmd;
import com.cloud.hypervisor.cloudstack.api.CreateDomainCmd;
import com.cloud.hypervisor.cloudstack.api.DeleteDomainCmd;
import com.cloud.hypervisor.cloudstack.api.ListAccountsCmd;
import com.cloud.hypervisor.cloudstack.api.ListDomainsCmd;
import com.cloud.hypervisor.cloudstack.api.RegisterUserKeys;
import com.cloud.hypervisor.cloudstack.mo.AccountVO;
import com.cloud.hypervisor.cloudstack.mo.DomainVO;
import com.cloud.hypervisor.cloudstack.mo.UserVO;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class SuperAdminVO {
	
	private static final Logger s_logger = Logger.getLogger("libcloud");
	/**
	 * Set once in the constructor and passed to every command built in this class.
	 */
	private CloudStackContext client = null;
	
	public CloudStackContext getContext(){
		return client;
	}
	
	public SuperAdminVO(String IP,
							String apikey, 
							String secretkey	
		){
		client = new CloudStackContext(IP, apikey, secretkey);

		// Stays 0 if authAction throws, because the exception is only printed, so a failed call
		// ends in the IllegalStateException below like any result other than 1.
		int auth = 0;
		try {
			auth = getContext().authAction();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (auth != 1) {
			throw new IllegalStateException("Must be Super Admin before you can use it");
		}
	}
	
	public UserVO createParentAccount (String ParentAccountName, String email, String password)
			throws AuthErrorException, IOException, JobFailedException,
			ParamException, InSufficientException, Exception{
		// The email doubles as first and last name, so an account needs only the parent name,
		// email and password.
		String firstname = email;
		String lastname = email;
		
		CreateDomainCmd createDomainCmd = new CreateDomainCmd(client, ParentAccountName);
		createDomainCmd.execute();
		DomainVO domainVO = createDomainCmd.getDomainVO();
		
		CreateAccountCmd createAccountCmd = new CreateAccountCmd(client);
		createAccountCmd.initParam(email, firstname, lastname, password, 
			ParentAccountName, ParentAccountName, "2");
		createAccountCmd.execute();
		
		UserVO userVO = createAccountCmd.getUserVO();
		RegisterUserKeys registerUserKeys = new RegisterUserKeys(client, userVO.getId());
		registerUserKeys.execute();
		s_logger.info("Create Parent Account Success");
		
		// The account is read back by name within the new domain, and the user returned comes from
		// this listing, made after key registration, not from the create response.
		ListAccountsCmd listAccountsCmd = new ListAccountsCmd(client);
		listAccountsCmd.getParaMap().put("name", ParentAccountName);
		listAccountsCmd.getParaMap().put("domainid", domainVO.getId());
		listAccountsCmd.execute();
		Set<AccountVO> accountVOs = listAccountsCmd.getAccountSet();
		Iterator<AccountVO> iterator = accountVOs.iterator();
		AccountVO accountVO;
		while(iterator.hasNext()) {
			accountVO = iterator.next();
			if (accountVO.getName().equals(ParentAccountName)) {
				UserVO userVO2 = accountVO.getUserVO();
				s_logger.info("Parent Account["+userVO2.getUsername()+"] " +
						"apikey["+userVO2.getApikey()+"] "+
						"domain["+userVO2.getDomain()+"]");
				return userVO2;
			}
		}
		// Reached when no listed account has exactly the parent name.
		return null;
	}
	
	public void deleteParentAccount (String ParentAccount, boolean reforce) throws Exception {
		
		// Stays null when no domain name matches exactly; the first match wins.
		String domainid = null;
		ListDomainsCmd listDomainsCmd = new ListDomainsCmd(client);
		listDomainsCmd.execute();
		Set<DomainVO> domainVOs = listDomainsCmd.getDomainSet();
		Iterator<DomainVO> iterator = domainVOs.iterator();
		while(iterator.hasNext()) {
			DomainVO domainVO = iterator.next();
			if (domainVO.getName().equals(ParentAccount)) {
				domainid = domainVO.getId();
				break;
			}
		}
		
		// Without reforce, any account of type 0 inside the domain aborts with a ParamException
		// before anything is deleted.
		if (!reforce) {
			ListAccountsCmd listAccountsCmd = new ListAccountsCmd(client);
			listAccountsCmd.execute();
			Set<AccountVO> accountVOs = listAccountsCmd.getAccountSet();
			Iterator<AccountVO> iterator2 = accountVOs.iterator();
			AccountVO accountVO;
			while(iterator2.hasNext()) {
				accountVO = iterator2.next();
				if (accountVO.getDomainid().equals(domainid) && 
					accountVO.getAccountType() == 0) {
					s_logger.info("Parent account["+ParentAccount+"] has " +
							"children account["+accountVO.getName()+"]");
					throw new ParamException("Parent account["+ParentAccount+"] has " +
							"children account["+accountVO.getName()+"]");
				}
			}
		}
		// From here cleanup is always sent as true; reforce only decides whether the child check
		// above runs.
		reforce = true;
		
		DeleteDomainCmd deleteDomainCmd = new DeleteDomainCmd(client);
		deleteDomainCmd.addParam("id", domainid);
		deleteDomainCmd.addParam("cleanup", String.valueOf(reforce));
		deleteDomainCmd.execute();
		
		s_logger.info("Delete parent account["+ParentAccount+"] " +
				"reforce["+reforce+"] success");
	}
}
