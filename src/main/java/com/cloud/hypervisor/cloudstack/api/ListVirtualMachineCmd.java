/*
 * Lists virtual machines through the listVirtualMachines API and turns each returned
 * virtualmachine XML element into a VirtualMachineVO with its NICs, guest OS name and summed
 * attached volume size. execute first runs the base request with an XML response type. It then
 * runs ListOsTypesCmd once for OS names and, for each VM, a ListVolumesCmd whose volumes are
 * matched to the VM by id. Results go into virtualMachineSet and into a name-to-id map that
 * getidByName reads, so execute must run before that lookup. The one-argument constructor lists
 * all VMs; the two-argument one limits the query to one id.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.NicVO;
import com.cloud.hypervisor.cloudstack.mo.VirtualMachineVO;
import com.cloud.hypervisor.cloudstack.mo.VolumeVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.exception.ParamException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListVirtualMachineCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("libcloud");

	/**
	 * Holds one VO per returned virtualmachine element; execute replaces it with a new set on each
	 * run.
	 */
	public Set<VirtualMachineVO> virtualMachineSet;

	public Set<VirtualMachineVO> getVirtualMachineSet() {
		return virtualMachineSet;
	}

	public void setVirtualMachineSet(Set<VirtualMachineVO> virtualMachineSet) {
		this.virtualMachineSet = virtualMachineSet;
	}

	/**
	 * Maps each VM's getVmName value to its id; it is built in execute and is null before then.
	 * With duplicate names the later VM's id wins, because HashMap.put replaces the earlier entry.
	 */
	private Map<String, String> name2id = null;

	public ListVirtualMachineCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "listVirtualMachines";
		addParam("listall", "true");
		setIp(csClient.getIP());
		setCsClient(csClient);
	}

	public ListVirtualMachineCmd(CloudStackContext csClient, String vmid) {
		super(csClient);
		cmd = "listVirtualMachines";
		addParam("id", vmid);
	}

	/**
	 * Reads the map built by execute, so execute must be called first; an unknown name throws
	 * NoEntityFoundException rather than returning null.
	 */
	public String getidByName(String name) {
		if (!name2id.containsKey(name)) {
			throw new NoEntityFoundException("VirtualMachine[" + name
					+ "]is not found");
		}

		else
			return name2id.get(name);
	}

	public void execute() throws Exception {
		// Asks the base command for an XML response; the parsing below runs only if resType is
		// still xml after super.execute.
		this.resType = ResType.xml;
		try {
			super.execute();
		} catch (JobFailedException e) {
			// A failed request is rethrown with the id parameter in the message, reporting the VM
			// as not found.
			throw new JobFailedException("VirtualMachine["
					+ (String) this.getParaMap().get("id") + "] is not found");
		}

		if (this.resType == ResType.xml) {
			// OS types are fetched once per execute, so that each VM's guestosid can be turned
			// into an OS name below.
			ListOsTypesCmd listOsTypesCmd = new ListOsTypesCmd(this.getCsClient());
			listOsTypesCmd.execute();
			Element root = XmlHandler.parse(this.responseBuffer.toString());

			if (root == null) {
				s_logger.error("Not any Template was found,return");
				throw new ParamException("Not any Template was found,return");
			}

			String hostid = null;
			String hostname = null;
			this.virtualMachineSet = new HashSet<VirtualMachineVO>();
			this.name2id = new HashMap<String, String>();

			Iterator<Element> iterator = root
					.elementIterator("virtualmachine");
			while (iterator.hasNext()) {
				Element vmElement = iterator.next();
				VirtualMachineVO virtualHostVO = new VirtualMachineVO(this.getCsClient());
				// basic information
				virtualHostVO.setId(this.getValueFromeElement(vmElement, "id"));
				virtualHostVO.setName(this.getValueFromeElement(vmElement,
						"name"));
				virtualHostVO.setDisplayname(this.getValueFromeElement(
						vmElement, "displayname"));
				virtualHostVO.setPowerstate(this.getValueFromeElement(
						vmElement, "state"));
				virtualHostVO.setZoneid(this.getValueFromeElement(vmElement,
						"zoneid"));
				virtualHostVO.setZonename(this.getValueFromeElement(vmElement,
						"zonename"));
				// hostid and hostname are set only when present, so a VM whose element lacks them
				// keeps the VO's defaults for those fields.
				hostid = this.getValueFromeElement(vmElement, "hostid");
				if (hostid != null) {
					virtualHostVO.setHostid(hostid);
				}
				hostname = this.getValueFromeElement(vmElement, "hostname");
				if (hostname != null) {
					virtualHostVO.setHostname(hostname);
				}
				virtualHostVO.setTemplateid(this.getValueFromeElement(
						vmElement, "templateid"));
				virtualHostVO.setTemplatename(this.getValueFromeElement(
						vmElement, "templatename"));
				virtualHostVO.setCpunumber(Integer.parseInt(this
						.getValueFromeElement(vmElement, "cpunumber")));
				virtualHostVO.setCpuspeed(Integer.parseInt(this
						.getValueFromeElement(vmElement, "cpuspeed")));
				virtualHostVO.setMemory(Integer.parseInt(this
						.getValueFromeElement(vmElement, "memory")));
				virtualHostVO.setGuestosid(this.getValueFromeElement(vmElement,
						"guestosid"));
				virtualHostVO.setOstypeid(this.getValueFromeElement(vmElement,
						"ostypeid"));
				// Looks up the OS name by guestosid in the map from ListOsTypesCmd.
				virtualHostVO
						.setGuestos((String) listOsTypesCmd.getId2os().get(
								virtualHostVO.getGuestosid()));

				virtualHostVO.setCreated(this.getValueFromeElement(vmElement,
						"created"));
				virtualHostVO.setHypervisor(this.getValueFromeElement(
						vmElement, "hypervisor"));

				// nic information
				Iterator<Element> iterator2 = vmElement
						.elementIterator("nic");
				// Each nic element overwrites the VM-level ip, network id, network name, netmask
				// and gateway fields, so with two NICs those fields come from the second one
				// wherever it has them. A NicVO joins the VM's nic set only when it has an
				// ipaddress.
				while (iterator2.hasNext()) {
					NicVO nic = new NicVO();
					Element nicElement = iterator2.next();
					String ipaddr = this.getValueFromeElement(nicElement,
							"ipaddress");
					String networkid = this.getValueFromeElement(nicElement,
							"networkid");
					String networkname = this.getValueFromeElement(nicElement,
							"networkname");
					String netmask = this.getValueFromeElement(nicElement,
							"netmask");
					String gateway = this.getValueFromeElement(nicElement,
							"gateway");
					if (ipaddr != null) {
						virtualHostVO.setIpaddr(ipaddr);
						nic.setIpaddress(ipaddr);
						virtualHostVO.getNicSet().add(nic);
					}
					if (networkid != null) {
						virtualHostVO.setNetworkid(networkid);
						nic.setNetworkid(networkid);
					}
					if (networkname != null) {
						virtualHostVO.setNetworkname(new String[] { networkname });
						nic.setNetworkname(networkname);
					}
					if (netmask != null) {
						virtualHostVO.setNetmask(netmask);
						nic.setNetmask(netmask);
					}
					if (gateway != null) {
						virtualHostVO.setGateway(gateway);
						nic.setGateway(gateway);
					}

				}

				// sum the sizes of the volumes attached to this vm
				int disksizeGB = 0;
				// A fresh listVolumes call is made for every VM, and only volumes whose
				// virtualmachineid equals this VM's id are counted. Example: volumes of size 20
				// and 50 on this VM and one of size 10 on another VM give 70.
				ListVolumesCmd listVolumesCmd = new ListVolumesCmd(
						this.getCsClient());
				listVolumesCmd.execute();
				Iterator<VolumeVO> iterator3 = listVolumesCmd.getVolumeSet()
						.iterator();
				while (iterator3.hasNext()) {
					VolumeVO volume = iterator3.next();
					if (volume.getVirtualmachineid() != null
							&& volume.getVirtualmachineid().equals(
									virtualHostVO.getId())) {
						disksizeGB += volume.getSize();
					}
				}
				virtualHostVO.setDisksize(disksizeGB);

				this.virtualMachineSet.add(virtualHostVO);
				// Keyed by getVmName, which is the value getidByName looks up.
				this.name2id.put(virtualHostVO.getVmName(),
						virtualHostVO.getId());

				s_logger.debug("VirtualMachine name["
						+ virtualHostVO.getVmName() + "] cpu["
						+ virtualHostVO.getCpunumber() + "] os["
						+ virtualHostVO.getGuestos() + "] created["
						+ virtualHostVO.getCreated() + "] state["
						+ virtualHostVO.getPowerstate() + "] ip["
						+ virtualHostVO.getIpaddr() + "] disk["
						+ virtualHostVO.getDisksize() + "GB]");
			}

			// A response with no virtualmachine elements is reported as a failure instead of
			// returning an empty set.
			if (this.getVirtualMachineSet() == null
					|| this.getVirtualMachineSet().size() == 0
					|| this.name2id == null || this.name2id.isEmpty())
				throw new JobFailedException("Not any VirtualMachine is found");

		}
	}
}
