/*
 * Requests the disk offering list with an XML reply and turns each diskoffering element into a
 * DiskOfferingVO held in a public set. The constructor sets the command name. execute runs the
 * inherited request and then parses responseBuffer. getDiskOfferingSet returns the collected set,
 * which stays empty until execute has run.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.DiskOfferingVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListDiskOfferingsCmd extends BaseCmd {

	private static final Logger s_logger = Logger.getLogger("libcloud");

	/**
	 * Filled by execute and never cleared, so running execute twice on one instance adds the
	 * second reply's offerings to the same set.
	 */
	public Set<DiskOfferingVO> diskOfferingSet = new HashSet<DiskOfferingVO>();

	public ListDiskOfferingsCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "listDiskOfferings";
		setCsClient(csClient);
	}

	@Override
	public void execute() throws Exception {
		// The reply format is fixed to XML before the request, so the parsing branch below is
		// taken.
		resType = ResType.xml;
		try {
			// The four checked exceptions are rethrown unchanged. Any other exception from the
			// inherited execute also propagates, because the method declares Exception.
			super.execute();
		} catch (IOException e) {
			throw e;
		} catch (AuthErrorException e) {
			throw e;
		} catch (JobFailedException e) {
			throw e;
		} catch (ParamException e) {
			throw e;
		}
		if (resType == ResType.xml) {
			Element root = XmlHandler.parse(this.responseBuffer.toString());
			// A null root from the parser stops the call with ParamException before any offering
			// is read.
			if (root == null) {
				s_logger.error("Not any host was found,return");
				throw new ParamException("Not any host was found,return");
			}

			Iterator<Element> iterator = root.elementIterator("diskoffering");
			while (iterator.hasNext()) {
				Element diskoffering = iterator.next();
				DiskOfferingVO diskOfferingVO = new DiskOfferingVO();
				// Each of id, name, displaytext, disksize, iscustomized, storagetype and
				// displayoffering must be present. For a missing child, dom4j's element returns
				// null and getText fails. A disksize that is not an int fails in Integer.parseInt.
				diskOfferingVO.setId(diskoffering.element("id").getText());
				diskOfferingVO.setName(diskoffering.element("name").getText());
				diskOfferingVO.setDisplaytext(diskoffering.element("displaytext").getText());
				diskOfferingVO.setDisksize(Integer.parseInt(diskoffering.element("disksize").getText()));
				// Boolean.parseBoolean yields true only for the text true in any case, so yes or 1
				// read as false.
				diskOfferingVO.setcustomized(Boolean.parseBoolean(diskoffering.element("iscustomized").getText()));
				String storagetype = diskoffering.element("storagetype").getText();
				// Only the exact strings shared and local set a storage type. Shared in capitals
				// or any other value leaves the VO's storage type untouched.
				if (storagetype.equals("shared"))
					diskOfferingVO.setStoragetype(DiskOfferingVO.StorageType.shared);
				else if (storagetype.equals("local"))
					diskOfferingVO.setStoragetype(DiskOfferingVO.StorageType.local);

				diskOfferingVO.setDisplayoffering(Boolean.parseBoolean(diskoffering.element("displayoffering").getText()));
				diskOfferingSet.add(diskOfferingVO);
				s_logger.debug(new StringBuilder().append("DiskOffering name[").append(diskOfferingVO.getName()).append("] iscustom[").append(diskOfferingVO.iscustomized()).append("]").toString());
			}
		}
	}

	public Set<DiskOfferingVO> getDiskOfferingSet() {
		return diskOfferingSet;
	}

}
