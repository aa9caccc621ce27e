/*
 * Holds one service offering: its id, names, CPU count and speed, and whether it is customized.
 * All fields are set one by one through setters.
 */
package com.cloud.hypervisor.cloudstack.mo;

public class ServiceOfferingVO {

	private String id = null;
	private String name = null;
	private String displaytext = null;
	/**
	 * Both CPU values stay 0 until their setters run, so a 0 can mean unset.
	 */
	private int cpunumber = 0;
	private int cpuspeed = 0;
	private boolean customized = false;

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

	public String getDisplaytext() {
		return displaytext;
	}

	public void setDisplaytext(String displaytext) {
		this.displaytext = displaytext;
	}

	public int getCpunumber() {
		return cpunumber;
	}

	public void setCpunumber(int cpunumber) {
		this.cpunumber = cpunumber;
	}

	public int getCpuspeed() {
		return cpuspeed;
	}

	public void setCpuspeed(int cpuspeed) {
		this.cpuspeed = cpuspeed;
	}

	public boolean isCustomized() {
		return customized;
	}

	public void setCustomized(boolean customized) {
		this.customized = customized;
	}

}
