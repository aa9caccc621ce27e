/*
 * Holds one account record: its ids, name, domain, linked user and numeric account type, all
 * filled through setters.
 */
package com.cloud.hypervisor.cloudstack.mo;

public class AccountVO {

	private String id = null;
	private String name = null;
	private String domain = null;
	private String domainid = null;
	private UserVO userVO = null;
	private int accountType = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomainid() {
		return domainid;
	}

	public void setDomainid(String domainid) {
		this.domainid = domainid;
	}

	public UserVO getUserVO() {
		return userVO;
	}

	public void setUserVO(UserVO userVO) {
		this.userVO = userVO;
	}

	public int getAccountType() {
		return accountType;
	}

	/**
	 * The type arrives as text and is parsed here, e.g. "2" stores 2; null or non-numeric text
	 * makes Integer.parseInt throw NumberFormatException, and the old value is kept.
	 */
	public void setAccountType(String accountType) {
		this.accountType = Integer.parseInt(accountType);
	}

}
