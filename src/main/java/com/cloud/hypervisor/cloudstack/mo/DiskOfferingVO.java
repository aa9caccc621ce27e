/*
 * Holds one disk offering: its id, names, size, storage type and two flags. Every field starts as
 * null, 0 or false and stays that way until its setter runs.
 */
package com.cloud.hypervisor.cloudstack.mo;

public class DiskOfferingVO {

	private String id = null;
	private String name = null;
	private String displaytext = null;
	/**
	 * Stays 0 until setDisksize runs, so a 0 may also mean the value was never set.
	 */
	private int disksize = 0;
	private StorageType storagetype = null;
	private boolean displayoffering = false;
	private boolean customized = false;

	/**
	 * Only these two constants can be held, and storagetype stays null until a value is set.
	 */
	public enum StorageType {
		shared, local
	}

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

	public int getDisksize() {
		return disksize;
	}

	public void setDisksize(int disksize) {
		this.disksize = disksize;
	}

	public StorageType getStoragetype() {
		return storagetype;
	}

	public void setStoragetype(StorageType storagetype) {
		this.storagetype = storagetype;
	}

	public boolean isDisplayoffering() {
		return displayoffering;
	}

	public void setDisplayoffering(boolean displayoffering) {
		this.displayoffering = displayoffering;
	}

	public boolean iscustomized() {
		return customized;
	}

	public void setcustomized(boolean customized) {
		this.customized = customized;
	}

}
