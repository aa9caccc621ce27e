/*
 * Holds a zone's id and name as public fields that the getters and setters also read and write.
 */
package com.cloud.hypervisor.cloudstack.mo;

public class ZoneVO {

	public String id = null;
	public String name = null;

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
}
