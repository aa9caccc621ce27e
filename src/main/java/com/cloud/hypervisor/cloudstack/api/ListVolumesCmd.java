/*
 * Runs the listVolumes API across all accounts and builds one VolumeVO per volume XML element,
 * kept in a set alongside an id-to-name map. initParam may narrow the query to one VM or one
 * volume before execute runs. Optional elements such as deviceid, vmname, storage, hypervisor and
 * the disk offering are read only when present; the others are read unconditionally.
 * Authentication errors pass through, while other parameter failures and a missing or unparsable
 * response surface as ParamException.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.VolumeVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.ParamException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListVolumesCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("libcloud");

	/**
	 * Null until execute parses a response; ListVirtualMachineCmd reads it to sum volume sizes per
	 * VM.
	 */
	private Set<VolumeVO> volumeSet = null;

	public Set<VolumeVO> getVolumeSet() {
		return volumeSet;
	}

	/**
	 * Volume id to volume name, rebuilt together with volumeSet on each execute.
	 */
	private Map<String, String> id2name = null;

	public ListVolumesCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "listVolumes";
		this.addParam("listAll", "true");
	}

	/**
	 * Either argument may be null to leave that filter out, and the two can be combined.
	 */
	public void initParam(String vmid, String volumeid) {
		if (vmid != null) {
			this.addParam("virtualmachineid", vmid);
		}
		if (volumeid != null) {
			this.addParam("id", volumeid);
		}
	}

	public void execute() throws Exception {
		// Authentication errors are rethrown unchanged, while a ParamException is replaced by a
		// generic not-found message.
		try {
			super.execute();
		} catch (AuthErrorException e) {
			throw e;
		} catch (ParamException e) {
			throw new ParamException("Not any Volume was found,return");
		}
		if (super.responseBuffer == null) {
			s_logger.error("Not any Volume was found,return");
			throw new ParamException("Not any Volume was found,return");
		}
		s_logger.debug("listvolumes response["
				+ super.responseBuffer.toString() + "]");

		Element root = XmlHandler.parse(responseBuffer.toString());

		if (root != null && root.element("") == null) {

			this.volumeSet = new HashSet<VolumeVO>();
			this.id2name = new HashMap<String, String>();

			Iterator<Element> iterator = root.elementIterator("volume");
			while (iterator.hasNext()) {
				Element volumElement = iterator.next();
				VolumeVO volumeVO = new VolumeVO(this.getCsClient());

				volumeVO.setId(volumElement.element("id").getText());
				volumeVO.setVolumeName(volumElement.element("name").getText());
				volumeVO.setZoneid(volumElement.element("zoneid").getText());
				volumeVO.setZonename(volumElement.element("zonename").getText());
				volumeVO.setType(volumElement.element("type").getText());
				// deviceid becomes a device path: 1 maps to /dev/xvdb, and 4 to 9 map to /dev/xvde
				// through /dev/xvdj. Any other value, such as 0 or 3, is stored as the raw number.
				if (volumElement.element("deviceid") != null) {
					String mount_point = volumElement.element("deviceid")
							.getText();
					String device = mount_point;
					if (mount_point.equals("1")) {
						device = "/dev/xvdb";
					} else if (mount_point.equals("2")) {
						device = "/dev/xvdc";
					} else if (mount_point.equals("4")) {
						device = "/dev/xvde";
					} else if (mount_point.equals("5")) {
						device = "/dev/xvdf";
					} else if (mount_point.equals("6")) {
						device = "/dev/xvdg";
					} else if (mount_point.equals("7")) {
						device = "/dev/xvdh";
					} else if (mount_point.equals("8")) {
						device = "/dev/xvdi";
					} else if (mount_point.equals("9")) {
						device = "/dev/xvdj";
					}
					volumeVO.setDeviceid(device);
				}
				// vmname, virtualmachineid and vmstate are read only for volumes attached to a VM.
				// A detached volume leaves them unset, and ListVirtualMachineCmd checks
				// virtualmachineid for null before comparing it.
				if (volumElement.element("vmname") != null) {
					volumeVO.setVmname(volumElement.element("vmname").getText());
					volumeVO.setVirtualmachineid(volumElement
							.elementText("virtualmachineid"));
					volumeVO.setVmstate(volumElement.element("vmstate")
							.getText());
				}
				// size is parsed as a long; a volume element without a size stops the whole parse
				// before that volume is added.
				volumeVO.setSize(Long.parseLong(volumElement.element("size")
						.getText()));
				volumeVO.setCreated(volumElement.element("created").getText());
				volumeVO.setState(volumElement.element("state").getText());
				volumeVO.setAccount(volumElement.element("account").getText());
				volumeVO.setDomainid(volumElement.element("domainid").getText());
				volumeVO.setDomain(volumElement.element("domain").getText());
				volumeVO.setStoragetype(volumElement.element("storagetype")
						.getText());
				// A missing hypervisor element is recorded as unknown.
				volumeVO.setHypervisor((volumElement.element("hypervisor") != null 
						? volumElement.elementText("hypervisor") 
						: "unknown"));
				if (volumElement.element("storage") != null) {
					volumeVO.setStorage(volumElement.element("storage")
							.getText());
				}
				volumeVO.setDestroyed(Boolean.parseBoolean(volumElement.element(
						"destroyed").getText()));
				if (volumElement.element("diskofferingid") != null) {
					volumeVO.setDiskofferingid(volumElement.element(
							"diskofferingid").getText());
					volumeVO.setDiskofferingname(volumElement.element(
							"diskofferingname").getText());
				}
				volumeVO.setIsextractable(Boolean.parseBoolean(volumElement
						.element("isextractable").getText()));
				// A volume without displayvolume is treated as displayed.
				volumeVO.setDisplayvolume(Boolean.parseBoolean(
						volumElement.element("displayvolume") != null
							? volumElement.elementText("displayvolume")
							: "true"));// default true
				this.getVolumeSet().add(volumeVO);
				this.id2name.put(volumeVO.getId(), volumeVO.getVolumeName());

				s_logger.debug("Volume[" + volumeVO.getVolumeName()
						+ "] VirtualMachine[" + volumeVO.getVmname()
						+ "] mount point[" + volumeVO.getDeviceid()
						+ "] state[" + volumeVO.getState() + "] type["
						+ volumeVO.getType() + "]");

			}

		} else {
			s_logger.error("Not any Volume was found,return");
			throw new ParamException("Not any Volume was found,return");
		}

	}

}
