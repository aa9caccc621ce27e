/*
 * Holds one snapshot record: its id, owning domain, state, name, the id, name and type of a
 * volume, and a zone id. Every field is a String that is stored exactly as given, with no checks.
 */
package com.cloud.hypervisor.cloudstack.mo;

public class SnapshotVO {

	private String id = null;
	private String domainid = null;
	private String domain = null;
	/**
	 * Free text; no set of allowed states is enforced here.
	 */
	private String state = null;
	private String name = null;
	/**
	 * The three volume fields are set separately and are never checked against each other.
	 */
	private String volumeid = null;
	private String volumename = null;
	private String volumetype = null;
	private String zoneid = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVolumeid() {
		return volumeid;
	}

	public void setVolumeid(String volumeid) {
		this.volumeid = volumeid;
	}

	public String getVolumename() {
		return volumename;
	}

	public void setVolumename(String volumename) {
		this.volumename = volumename;
	}

	public String getVolumetype() {
		return volumetype;
	}

	public void setVolumetype(String volumetype) {
		this.volumetype = volumetype;
	}

	public String getZoneid() {
		return zoneid;
	}

	public void setZoneid(String zoneid) {
		this.zoneid = zoneid;
	}

}
