/*
 * Holds one user record: identity, names, contact, creation text, state, account and domain links,
 * API key pair and flags. Every field is plain data set through setters. Only setAccounttype
 * converts its input.
 */
package com.cloud.hypervisor.cloudstack.mo;

public class UserVO {

	private String id = null;
	private String username = null;
	private String firstname = null;
	private String lastname = null;
	private String email = null;
	private String created = null;
	private String state = null;
	private String account = null;
	private String domainid = null;
	private String domain = null;
	/**
	 * The API key and secret key are kept as plain strings in private fields and are reachable
	 * only through their getters.
	 */
	private String apikey = null;
	private String secretkey = null;
	private String accountid = null;
	private boolean iscallerchilddomain = false;
	private boolean isdefault = false;
	/**
	 * Defaults to 0 and stays 0 if setAccounttype only ever receives null.
	 */
	private int accounttype = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getDomainid() {
		return domainid;
	}

	public void setDomainid(String domainid) {
		this.domainid = domainid;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}

	public String getSecretkey() {
		return secretkey;
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public boolean isIscallerchilddomain() {
		return iscallerchilddomain;
	}

	public void setIscallerchilddomain(boolean iscallerchilddomain) {
		this.iscallerchilddomain = iscallerchilddomain;
	}

	public boolean isIsdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}

	public int getAccounttype() {
		return accounttype;
	}

	/**
	 * Takes text: null is skipped and the previous value is kept, e.g. "1" stores 1, while
	 * non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	public void setAccounttype(String accounttype) {
		if (accounttype != null) {
			this.accounttype = Integer.parseInt(accounttype);
		}
	}

}
