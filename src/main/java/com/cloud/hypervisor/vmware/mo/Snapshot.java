package com.cloud.hypervisor.vmware.mo;

import java.util.Date;

/**
 * A snapshot of a virtual machine: its name and when it was taken.
 */
public class Snapshot {

	private String name = null;
	private Date createTime = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
