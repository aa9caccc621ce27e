/*
 * Holds the CloudStack endpoint address and API key pair, and answers questions that each need one
 * listing call: the id of a customized service or disk offering, and the account and user that own
 * this context's API key. Each method builds a fresh list command with this object as its client,
 * runs execute, then walks the returned set in iteration order. authAction and getCurrentUser
 * match users against the apiKey field, so replacing it with setApiKey changes which account they
 * find.
 */
package com.cloud.hypervisor.cloudstack.resource;

import com.cloud.base.Client;
import com.cloud.base.Context;
import com.cloud.hypervisor.cloudstack.api.ListAccountsCmd;
import com.cloud.hypervisor.cloudstack.api.ListDiskOfferingsCmd;
import com.cloud.hypervisor.cloudstack.api.ListServiceOfferingsCmd;
import com.cloud.hypervisor.cloudstack.mo.AccountVO;
import com.cloud.hypervisor.cloudstack.mo.DiskOfferingVO;
import com.cloud.hypervisor.cloudstack.mo.ServiceOfferingVO;
import com.cloud.hypervisor.cloudstack.mo.UserVO;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class CloudStackContext extends Client implements Context {
	
	private static final Logger s_logger = Logger.getLogger("libcloud");
	
	/**
	 * The keys are passed to Client and also copied into this class's own fields, which the
	 * account lookups below compare against.
	 */
	public CloudStackContext(String IP,String apikey, String secretkey){
		super(IP,apikey, secretkey);
		this.apiKey = apikey;
		this.secretKey = secretkey;
	}
	
	/**
	   * Returns the id of the first customized ServiceOffering, or null if there is none.
	   */
	public String getCustomServiceOffering() {
		String soid = null;
		ListServiceOfferingsCmd listServiceOfferingsCmd = new ListServiceOfferingsCmd(this);
		// IOException and ParamException are only printed; the loop below then reads whatever set
		// the command holds.
		try {
			listServiceOfferingsCmd.execute();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParamException e) {
			e.printStackTrace();
		}
		Iterator<ServiceOfferingVO> iterator = listServiceOfferingsCmd.getServiceOfferingSet().iterator();
		ServiceOfferingVO serviceOfferingVO ;
		while (iterator.hasNext()){
 			serviceOfferingVO = iterator.next();
			// The first customized offering in the set's iteration order wins; if none is
			// customized the method returns null.
			if(serviceOfferingVO.isCustomized()){
				return soid = serviceOfferingVO.getId();
			}
		}
		return null;
	}
	
	public String getCustomDiskOffering() throws Exception{
		String soid = null;
		ListDiskOfferingsCmd listDiskOfferingsCmd = new ListDiskOfferingsCmd(this);
		// Unlike getCustomServiceOffering, failures of execute reach the caller here.
		listDiskOfferingsCmd.execute();
		Iterator<DiskOfferingVO> iterator = listDiskOfferingsCmd.getDiskOfferingSet().iterator();
		DiskOfferingVO diskOfferingVO ;
		while (iterator.hasNext()){
 			diskOfferingVO = iterator.next();
			if(diskOfferingVO.iscustomized()){
				return soid = diskOfferingVO.getId();
			}
		}
		return null;
	}
	
	

	public String apiKey = null;
	
	public String secretKey = null;


	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
	@Override
	public String getIP(){
		return IP;
	}

	
	/**
	 * Returns the account type of the account whose user carries this context's API key; type 1 is
	 * logged as root admin, any other value as domain admin or user. Users with a null key are
	 * skipped, and finding no match throws ParamException instead of returning a value.
	 */
	public int authAction() throws Exception{
		ListAccountsCmd listAccountsCmd = new ListAccountsCmd(this);
		listAccountsCmd.execute();
		Set<AccountVO> accountVOs = listAccountsCmd.getAccountSet();
		Iterator<AccountVO> iterator = accountVOs.iterator();
		AccountVO accountVO ;
		UserVO userVO;
		while (iterator.hasNext()){
			accountVO = iterator.next();
			userVO = accountVO.getUserVO();
			if (userVO.getApikey()!=null && userVO.getApikey().equals(this.apiKey)){
				s_logger.debug(new StringBuilder("Current Account[").append(accountVO.getName()).append("] Type[").append((accountVO.getAccountType()==1 ? "root admin":"domain admin or user")).append("]").toString());
				return accountVO.getAccountType();
			}
		}
		throw new ParamException("Not any Account is found");
	}
	
	/**
	 * Runs the same search as authAction, but returns the matching UserVO, and returns null when
	 * no account matches.
	 */
	public UserVO getCurrentUser() throws Exception{
		ListAccountsCmd listAccountsCmd = new ListAccountsCmd(this);
		listAccountsCmd.execute();
		Set<AccountVO> accountVOs = listAccountsCmd.getAccountSet();
		Iterator<AccountVO> iterator = accountVOs.iterator();
		AccountVO accountVO ;
		UserVO userVO;
		while (iterator.hasNext()){
			accountVO = iterator.next();
			userVO = accountVO.getUserVO();
			if (userVO.getApikey()!=null && userVO.getApikey().equals(this.apiKey)){
				s_logger.info(new StringBuilder("Current Account[").append(accountVO.getName()).append("] Type[").append((accountVO.getAccountType()==1 ? "root admin":"domain admin or user")).append("]").toString());
				return userVO;
			}
		}
		return null;
	}
}
