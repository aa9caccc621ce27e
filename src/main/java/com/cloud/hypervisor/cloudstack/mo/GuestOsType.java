/*
 * Holds one guest OS type: its id, category id, description and a user-defined flag, all filled
 * through setters.
 */
package com.cloud.hypervisor.cloudstack.mo;

public class GuestOsType {

	private String id = null;
	private String oscategoryid = null;
	private String description = null;
	/**
	 * Defaults to false, so a flag that was never set reads as not user defined.
	 */
	private boolean isuserdefined = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOscategoryid() {
		return oscategoryid;
	}

	public void setOscategoryid(String oscategoryid) {
		this.oscategoryid = oscategoryid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isIsuserdefined() {
		return isuserdefined;
	}

	public void setIsuserdefined(boolean isuserdefined) {
		this.isuserdefined = isuserdefined;
	}

}
