/*
 * Holds the connection settings and current token for one endpoint and user, and keeps the token
 * usable by checking it and fetching a new one when needed. The constructor stores the
 * credentials, then calls getToken, then copies the project id out of the token object that
 * getToken may have replaced.
 */
package com.cloud.openstack.resource;

import com.cloud.openstack.imp.GetTokenCmd;
import com.cloud.openstack.imp.ValidatesTokenCmd;
import com.cloud.openstack.po.TokePO;

public class OpenstackClient {
	protected String ip=null;
	protected String userid = null;
	protected String password = null;
	protected String tenantid = null;
	protected String token = null;
	protected TokePO tokenPo = new TokePO();



	public OpenstackClient(String ip, String userid, String password) throws Exception {
		this.ip = ip;
		this.userid = userid;
		this.password = password;
		this.token = getToken();
		// Must run after getToken, since only a refreshed token replaces tokenPo; before that it
		// is the empty object created at the field.
		this.tenantid = this.tokenPo.getProject_id();
	}

	public String getUser(){
		return this.userid;
	}
	public String getPassword(){
		return this.password;
	}
	public String getIP(){
		return this.ip;
	}
	public String getTenant(){
		return this.tenantid;
	}

	/**
	 * Validates the stored token first, even when it is still null, and requests a new token and
	 * token object only on an invalid result; otherwise it returns the existing token unchanged.
	 * tenantid is not updated here.
	 */
	public String getToken() throws Exception {
		GetTokenCmd getTokenCmd;
		ValidatesTokenCmd validatesTokenCmd = new ValidatesTokenCmd(this.ip, this.userid, this.password);
		validatesTokenCmd.excute(this.token);
		// a Flag of 1 means the current token is not valid, so a new one is requested
		if (1 == validatesTokenCmd.Flag)
		{
			getTokenCmd = new GetTokenCmd(this.ip, this.userid, this.password);
			getTokenCmd.excute();
			this.token = getTokenCmd.getToken();
			this.tokenPo = getTokenCmd.getTokenPo();
		}
		return this.token;
	}




	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTenantid() {
		return tenantid;
	}

	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public TokePO getTokenPo() {
		return tokenPo;
	}

	public void setTokenPo(TokePO tokenPo) {
		this.tokenPo = tokenPo;
	}





}
