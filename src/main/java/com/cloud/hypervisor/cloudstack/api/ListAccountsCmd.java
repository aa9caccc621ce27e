/*
 * Lists accounts and turns the XML reply into AccountVO objects, each carrying one UserVO. execute
 * replaces accountSet, forces listAll=true, and URL-encodes any name filter in the parameter map.
 * It then runs BaseCmd.execute and parses responseBuffer only when resType is xml. The delete,
 * enable and create commands read the result through getAccountSet after execute returns.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.AccountVO;
import com.cloud.hypervisor.cloudstack.mo.UserVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.JobFailedException;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListAccountsCmd extends BaseCmd{
	private static final Logger s_logger = Logger.getLogger("libcloud");
	public Set<AccountVO> getAccountSet() {
		return accountSet;
	}

	public void setAccountSet(Set<AccountVO> accountSet) {
		this.accountSet = accountSet;
	}


	/**
	 * Null until the first execute, which replaces it with a fresh HashSet, so each run's results
	 * replace the previous ones instead of adding to them.
	 */
	public Set<AccountVO> accountSet;

	public ListAccountsCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "listAccounts";
	}
	
    public void execute()throws Exception{
    	String id, name, accounttype, domain, domainid;
		accountSet = new HashSet<AccountVO>();
		// listAll=true is added on every call, whether or not a name filter is set.
		addParam("listAll", "true");//set list all accounts
        if(getParaMap().containsKey("name")) {    
            String tmp = (String) getParaMap().get("name");
            // The name filter is encoded as UTF-8 in place, so a name like "dev team" reaches the
            // request as "dev+team".
            getParaMap().put("name", URLEncoder.encode(tmp, "utf-8"));
        }
        
    	super.execute();
		// For any other response type the set stays empty and no error is raised.
		if(ResType.xml.equals(resType))
		{
			Element root = XmlHandler.parse(responseBuffer.toString());
			// A null parse result is reported as a JobFailedException, while a parsed root with no
			// account children simply yields an empty set.
			if(root ==null)
			{
				s_logger.error("Not any account was found,return");
				throw new JobFailedException("Not any account was found,return");
			}
			Iterator<Element> iterator = root.elementIterator("account");
		
			while(iterator.hasNext())
			{
				Element account = iterator.next();
				AccountVO accountVO = new AccountVO();
				id  = account.elementText("id");
				name = account.elementText("name");
				accounttype = account.elementText("accounttype");
				domain = account.elementText("domain");
				domainid = account.elementText("domainid");
				accountVO.setId(id);
				accountVO.setName(name);
				accountVO.setAccountType(accounttype);
				accountVO.setDomain(domain);
				accountVO.setDomainid(domainid);
				
				Iterator<Element> iterator2 = account.elementIterator("user");
				UserVO userVO = new UserVO();
				// Only the first user element is read. An account with none still gets an empty
				// UserVO, whose username logs as null.
				if(iterator2.hasNext())
				{
					Element user = iterator2.next();
					
			        userVO.setId(user.elementText("id"));
			        userVO.setUsername(user.elementText("username"));
			        userVO.setFirstname(user.elementText("firstname"));
					userVO.setLastname(user.elementText("lastname"));
					userVO.setEmail(user.elementText("email"));
					userVO.setCreated(user.elementText("created"));
					userVO.setState(user.elementText("state"));
					userVO.setAccount(user.elementText("account"));
					userVO.setAccounttype(user.elementText("accounttype"));
					userVO.setDomainid(user.elementText("domainid"));
					userVO.setDomain(user.elementText("domain"));
					userVO.setApikey(user.elementText("apikey"));
					userVO.setSecretkey(user.elementText("secretkey"));
					userVO.setAccountid(user.elementText("accountid"));
					// Boolean.parseBoolean gives false for a missing value or any value other than
					// "true", so absent flags read as false.
					userVO.setIscallerchilddomain(Boolean.parseBoolean(user.elementText("iscallerchilddomain")));
					userVO.setIsdefault(Boolean.parseBoolean(user.elementText("isdefault")));
				}
				accountVO.setUserVO(userVO);
				getAccountSet().add(accountVO);
				// The log calls accounttype "0" a user and any other value a domain admin.
				s_logger.debug("User[" + userVO.getUsername() +
						"] id[" + id
						+ "] domain[" + domain
						+ "] Type[" + (accounttype.equals("0")?"user":"domain admin") + "]");
			}
		}	
		
	}
}
