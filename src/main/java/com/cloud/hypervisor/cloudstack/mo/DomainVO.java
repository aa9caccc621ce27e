/*
 * Holds a domain's id, name and level; the level is kept as a String rather than a number.
 */
package com.cloud.hypervisor.cloudstack.mo;

public class DomainVO {

	private String id = null;
	private String name = null;
	private String level = null;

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

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

}
