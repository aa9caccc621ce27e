/*
 * Represents one CloudStack virtual machine as a local copy of its listing and runs actions on it
 * through the shared CloudStackContext. The name-or-id constructor and update() both run
 * ListVirtualMachineCmd and copy the matching entry into this object through load(), so getters
 * return what the last listing reported. Stop, start and migrate go through AsyncCmd and then call
 * update(). Reboot, destroy and the volume queries send their own commands and leave the cached
 * fields unchanged.
 */
package com.cloud.hypervisor.cloudstack.mo;

import com.cloud.base.VirtualMachine;
import com.cloud.base.Volume;
import com.cloud.hypervisor.cloudstack.api.AsyncCmd;
import com.cloud.hypervisor.cloudstack.api.BaseCmd;
import com.cloud.hypervisor.cloudstack.api.DestroyVirtualMachineCmd;
import com.cloud.hypervisor.cloudstack.api.ListHostCmd;
import com.cloud.hypervisor.cloudstack.api.ListVirtualMachineCmd;
import com.cloud.hypervisor.cloudstack.api.ListVolumesCmd;
import com.cloud.hypervisor.cloudstack.api.RestartVmCmd;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.ParamException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class VirtualMachineVO implements VirtualMachine {
	private static final Logger s_logger = Logger.getLogger("libcloud");

	/**
	 * Passed to every command this class builds, so all calls from one object go through the same
	 * context.
	 */
	private CloudStackContext csClient = null;
	private String name = null;
	private String powerstate = null;
	/**
	 * load() assigns the listed entry's array reference here, so the array is shared rather than
	 * copied.
	 */
	private String[] networkname = null;
	/**
	 * Source for getIpAndNetworkMap; load() swaps in the listed entry's set, so both objects then
	 * share one set.
	 */
	private Set<NicVO> nicSet = new HashSet<NicVO>();
	private String id = null;
	private String displayname = null;
	private String zoneid = null;
	private String zonename = null;
	private String hostid = null;
	private String hostname = null;
	private String templateid = null;
	private String templatename = null;
	private int cpunumber = 0;
	private int cpuspeed = 0;
	private int memory = 0;
	private String guestosid = null;
	private String ostypeid = null;
	private String guestos = null;
	private String created = null;
	private String hypervisor = null;
	private String ipaddr = null;
	private String networkid = null;
	private String netmask = null;
	private String gateway = null;
	private int disksize = 0;

	/**
	 * Leaves every field at its default; setters, or setId followed by update(), fill it.
	 */
	public VirtualMachineVO(CloudStackContext csClient) {
		this.csClient = csClient;
	}

	/**
	 * Loads the virtualmachine by id (a UUID) or by name.
	 */
	public VirtualMachineVO(CloudStackContext csClient, String nameOrId) throws Exception {
		this.csClient = csClient;
		String vmid = nameOrId;
		ListVirtualMachineCmd listVirtualMachineCmd;
		// A lowercase UUID shape, 8-4-4-4-12 characters of a-z and 0-9, is treated as an id and
		// listed directly, e.g. "3f2a9c10-1b2c-4d5e-8f90-a1b2c3d4e5f6"; "web-01" or an upper-case
		// UUID goes to the name lookup instead.
		if (nameOrId.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")) {
			listVirtualMachineCmd = new ListVirtualMachineCmd(csClient, nameOrId);
			listVirtualMachineCmd.execute();
		} else {
			listVirtualMachineCmd = new ListVirtualMachineCmd(csClient);
			listVirtualMachineCmd.execute();
			// If the id found here matches no listed VM, load() copies nothing and every field
			// keeps its default.
			vmid = listVirtualMachineCmd.getidByName(nameOrId);
		}
		load(listVirtualMachineCmd, vmid);
	}

	/**
	 * Reloads the virtualmachine from the server.
	 */
	public void update() throws Exception {
		// Relies on an id from an earlier load or setId; if the VM is no longer listed, load()
		// finds no match and the old values stay.
		ListVirtualMachineCmd listVirtualMachineCmd = new ListVirtualMachineCmd(csClient, getId());
		listVirtualMachineCmd.execute();
		load(listVirtualMachineCmd, getId());
	}

	/**
	 * Copies every field from the listed entry whose id equals vmid; with no match nothing
	 * changes, and if several entries share the id the last one wins. getId() is called on each
	 * entry, so each is expected to carry an id.
	 */
	private void load(ListVirtualMachineCmd listVirtualMachineCmd, String vmid) {
		for (VirtualMachineVO vo : listVirtualMachineCmd.getVirtualMachineSet()) {
			if (vo.getId().equals(vmid)) {
				id = vo.id;
				name = vo.name;
				displayname = vo.displayname;
				powerstate = vo.powerstate;
				zoneid = vo.zoneid;
				zonename = vo.zonename;
				hostid = vo.hostid;
				hostname = vo.hostname;
				templateid = vo.templateid;
				templatename = vo.templatename;
				cpunumber = vo.cpunumber;
				cpuspeed = vo.cpuspeed;
				memory = vo.memory;
				guestosid = vo.guestosid;
				ostypeid = vo.ostypeid;
				guestos = vo.guestos;
				created = vo.created;
				hypervisor = vo.hypervisor;
				ipaddr = vo.ipaddr;
				networkid = vo.networkid;
				networkname = vo.networkname;
				netmask = vo.netmask;
				gateway = vo.gateway;
				disksize = vo.disksize;
				nicSet = vo.nicSet;
			}
		}
	}

	@Override
	public String getVmName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The state in lower case: running, stopped, starting, stopping ...
	 */
	@Override
	public String getPowerstate() {
		// Lower-cased with the default locale, e.g. "Running" becomes "running"; null stays null.
		return powerstate == null ? null : powerstate.toLowerCase();
	}

	public void setPowerstate(String powerstate) {
		this.powerstate = powerstate;
	}

	@Override
	public String[] getNetworkname() {
		return networkname;
	}

	public void setNetworkname(String[] networkname) {
		this.networkname = networkname;
	}

	public Set<NicVO> getNicSet() {
		return nicSet;
	}

	@Override
	public void shutdown() throws Exception {
		asyncAction("stopVirtualMachine");
	}

	@Override
	public void powerOn() throws Exception {
		asyncAction("startVirtualMachine");
	}

	/**
	 * Sends the named API command with this VM's id through async_execute, then calls update() so
	 * the cached state is fetched again after the call returns.
	 */
	private void asyncAction(String command) throws Exception {
		s_logger.info(new StringBuilder(command).append(" virtualmachine[").append(name).append("]").toString());
		AsyncCmd asyncCmd = new AsyncCmd(csClient);
		asyncCmd.cmd = command;
		asyncCmd.addParam("id", getId());
		asyncCmd.async_execute();
		update();
	}

	@Override
	public void rebootGuest() throws Exception {
		// Unlike shutdown and powerOn there is no update() afterwards, so getPowerstate keeps its
		// earlier value.
		RestartVmCmd restartVmCmd = new RestartVmCmd(csClient);
		restartVmCmd.initParam(getId());
		restartVmCmd.execute();
	}

	/**
	 * Migrates to the host of the same zone whose name or id is targetHost.
	 */
	@Override
	public void migrate(String targetHost) throws Exception {
		// Only hosts in the VM's cached zone are searched, so the target must be in that zone.
		ListHostCmd listHostCmd = new ListHostCmd(csClient, getZoneid());
		listHostCmd.execute();
		String hostid = null;
		for (PhysicalHostVO hostVO : listHostCmd.getPhysicalHostSet()) {
			// Matches by name or id; if several hosts match, the last one listed wins.
			if (targetHost.equals(hostVO.getName()) || targetHost.equals(hostVO.getId())) {
				hostid = hostVO.getId();
			}
		}
		// An unknown host fails here, before any migration command is sent.
		if (hostid == null) {
			throw new ParamException("Host[" + targetHost + "] is not found");
		}
		s_logger.info(new StringBuilder("migrate virtualmachine[").append(name).append("] to host[").append(targetHost).append("]").toString());
		AsyncCmd asyncCmd = new AsyncCmd(csClient);
		asyncCmd.cmd = "migrateVirtualMachine";
		asyncCmd.addParam("virtualmachineid", getId());
		asyncCmd.addParam("hostid", hostid);
		asyncCmd.async_execute();
		// Refreshes hostid and hostname so they show where the VM now runs.
		update();
	}

	@Override
	public void destroySelf() throws Exception {
		// Local fields are neither cleared nor refreshed, so this object keeps describing the
		// destroyed VM.
		new DestroyVirtualMachineCmd(csClient, getId()).execute();
	}

	@Override
	public String getConsoleUrl() {
		// BaseCmd is instantiated through an empty anonymous subclass; the URL comes from
		// getVncUrl, with cmd "access" and the vm id as the only parameter.
		BaseCmd consoleCmd = new BaseCmd(csClient) {
		};
		consoleCmd.cmd = "access";
		consoleCmd.addParam("vm", getId());
		return consoleCmd.getVncUrl();
	}

	@Override
	public Map<String, String> getIpAndNetworkMap() {
		// Keyed by IP address, so NICs sharing an address collapse into one entry, and a NIC with
		// no address goes under the null key.
		Map<String, String> ipAndNetwork = new HashMap<String, String>();
		for (NicVO nic : nicSet) {
			ipAndNetwork.put(nic.getIpaddress(), nic.getNetworkname());
		}
		return ipAndNetwork;
	}

	@Override
	public List<Map<String, String>> getVolumeAndSize() throws Exception {
		// Size text is the whole-GB value from VolumeVO, e.g. a 10737418240-byte volume gives
		// "10".
		List<Map<String, String>> volumeAndSize = new ArrayList<Map<String, String>>();
		for (Volume volume : getVolumes()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", volume.getVolumeName());
			map.put("size", String.valueOf(volume.getSize()));
			volumeAndSize.add(map);
		}
		return volumeAndSize;
	}

	@Override
	public List<Volume> getVolumes() throws Exception {
		// Queries the server on every call using this VM's id; the result is a new ArrayList built
		// from the command's volume set.
		ListVolumesCmd listVolumesCmd = new ListVolumesCmd(csClient);
		listVolumesCmd.initParam(getId(), null);
		listVolumesCmd.execute();
		return new ArrayList<Volume>(listVolumesCmd.getVolumeSet());
	}

	@Override
	public boolean isTemplate() {
		return false;
	}

	@Override
	public boolean createSnapshot(String snapshotName, String snapshotDescription, boolean dumpMemory,
			boolean quiesce, boolean sync) {
		return false;
	}

	@Override
	public boolean revertToSnapshot(String snapshotname) {
		return false;
	}

	@Override
	public boolean removeSnapshot(String snapshotname, boolean removechildren) {
		return false;
	}

	@Override
	public List<String> getSnapshotList() {
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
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

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getTemplateid() {
		return templateid;
	}

	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}

	public String getTemplatename() {
		return templatename;
	}

	public void setTemplatename(String templatename) {
		this.templatename = templatename;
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

	public int getMemory() {
		return memory;
	}

	public void setMemory(int memory) {
		this.memory = memory;
	}

	public String getGuestosid() {
		return guestosid;
	}

	public void setGuestosid(String guestosid) {
		this.guestosid = guestosid;
	}

	public String getOstypeid() {
		return ostypeid;
	}

	public void setOstypeid(String ostypeid) {
		this.ostypeid = ostypeid;
	}

	public String getGuestos() {
		return guestos;
	}

	public void setGuestos(String guestos) {
		this.guestos = guestos;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getHypervisor() {
		return hypervisor;
	}

	public void setHypervisor(String hypervisor) {
		this.hypervisor = hypervisor;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public String getNetworkid() {
		return networkid;
	}

	public void setNetworkid(String networkid) {
		this.networkid = networkid;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public int getDisksize() {
		return disksize;
	}

	public void setDisksize(int disksize) {
		this.disksize = disksize;
	}

}
