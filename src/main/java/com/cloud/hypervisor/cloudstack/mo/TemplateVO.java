/*
 * Holds one template record: its id, names, visibility and readiness flags, cross-zone flag, guest
 * OS id and type name, owning account, and zone. Nothing is validated here, and the three boolean
 * flags start as false until set.
 */
package com.cloud.hypervisor.cloudstack.mo;

public class TemplateVO {

	private String id = null;
	private String name = null;
	private String displayText = null;
	private boolean publicTemplate = false;
	/**
	 * A template whose readiness was never set reads as not ready, since the default is false.
	 */
	private boolean isready = false;
	private boolean crossZones = false;
	/**
	 * guestOSId and ostypename are stored separately; nothing here keeps them consistent.
	 */
	private String guestOSId = null;
	private String ostypename = null;
	private String account = null;
	/**
	 * zoneid and zonename are also independent setters, so one may be set without the other.
	 */
	private String zoneid = null;
	private String zonename = null;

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

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public boolean isPublicTemplate() {
		return publicTemplate;
	}

	public void setPublicTemplate(boolean publicTemplate) {
		this.publicTemplate = publicTemplate;
	}

	public boolean isIsready() {
		return isready;
	}

	public void setIsready(boolean isready) {
		this.isready = isready;
	}

	public boolean isCrossZones() {
		return crossZones;
	}

	public void setCrossZones(boolean crossZones) {
		this.crossZones = crossZones;
	}

	public String getGuestOSId() {
		return guestOSId;
	}

	public void setGuestOSId(String guestOSId) {
		this.guestOSId = guestOSId;
	}

	public String getOstypename() {
		return ostypename;
	}

	public void setOstypename(String ostypename) {
		this.ostypename = ostypename;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getZoneid() {
		return zoneid;
	}

	public void setZoneid(String zoneid) {
		this.zoneid = zoneid;
	}

	public String getZonename() {
		return zonename;
	}

	public void setZonename(String zonename) {
		this.zonename = zonename;
	}

}
