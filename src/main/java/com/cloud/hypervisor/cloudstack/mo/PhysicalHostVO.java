/*
 * Holds one physical host as plain data: identity, state, IP, zone, hypervisor, CPU sockets, speed
 * and cores, and memory totals. Nothing is validated or derived here. Each field keeps its default
 * of null or 0 until its setter runs. VirtualMachineVO.migrate reads the id and name of these
 * records to resolve a target host.
 */
package com.cloud.hypervisor.cloudstack.mo;

public class PhysicalHostVO {

	/**
	 * migrate compares the requested target against both this id and the name, and sends the id
	 * on.
	 */
	private String id = null;
	private String name = null;
	private String state = null;
	private String ip = null;
	private String zoneid = null;
	private String zonename = null;
	private String hypervisor = null;
	private int cpusockets = 0;
	private int cpuspeed = 0;
	/**
	 * Kept as a String and never parsed here, unlike the numeric CPU fields, so callers must
	 * convert it themselves.
	 */
	private String cpuallocated = null;
	/**
	 * Memory figures are long, so totals beyond the int range still fit.
	 */
	private long totalmemory = 0;
	private long memoryallocated = 0;
	private String type = null;
	private int cpuCores = 0;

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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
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

	public String getHypervisor() {
		return hypervisor;
	}

	public void setHypervisor(String hypervisor) {
		this.hypervisor = hypervisor;
	}

	public int getCpusockets() {
		return cpusockets;
	}

	public void setCpusockets(int cpusockets) {
		this.cpusockets = cpusockets;
	}

	public int getCpuspeed() {
		return cpuspeed;
	}

	public void setCpuspeed(int cpuspeed) {
		this.cpuspeed = cpuspeed;
	}

	public String getCpuallocated() {
		return cpuallocated;
	}

	public void setCpuallocated(String cpuallocated) {
		this.cpuallocated = cpuallocated;
	}

	public long getTotalmemory() {
		return totalmemory;
	}

	public void setTotalmemory(long totalmemory) {
		this.totalmemory = totalmemory;
	}

	public long getMemoryallocated() {
		return memoryallocated;
	}

	public void setMemoryallocated(long memoryallocated) {
		this.memoryallocated = memoryallocated;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCpuCores() {
		return cpuCores;
	}

	public void setCpucores(int cpuCores) {
		this.cpuCores = cpuCores;
	}

}
