/*
 * Runs the listZones API, either for all zones or for one zone picked by id or by name, and
 * collects each returned zone's id and name into zoneSet. execute parses the XML only when resType
 * is xml. It clears responseBuffer at the end, so the raw response is not kept after a run.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.ZoneVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListZonesCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("libcloud");
	/**
	 * Created in each constructor and not reset by execute, so running execute twice on one object
	 * adds the zones to the same set again.
	 */
	public Set<ZoneVO> zoneSet;

	public Set<ZoneVO> getZoneSet() {
		return zoneSet;
	}

	public ListZonesCmd(CloudStackContext csClient) {
		super(csClient);
		zoneSet = new HashSet<ZoneVO>();
		cmd = "listZones";
		this.setCsClient(csClient);
	}

	public ListZonesCmd(CloudStackContext csClient, String DcIdorDcName) {
		super(csClient);
		zoneSet = new HashSet<ZoneVO>();
		cmd = "listZones";
		// a UUID is looked up by id, anything else by name
		if (DcIdorDcName.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")) {
			this.addParam("id", DcIdorDcName);
		} else {
			this.addParam("name", DcIdorDcName);
		}

		this.setCsClient(csClient);
	}

	public CloudStackContext getCsClient() {
		return csClient;
	}

	/**
	 * Also copies the context's IP into the command, so replacing the context keeps the target
	 * address in step with it.
	 */
	public void setCsClient(CloudStackContext csClient) {
		this.csClient = csClient;
		setIp(csClient.getIP());
	}

	public void execute() throws Exception {
		try {
			super.execute();
		} catch (AuthErrorException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (JobFailedException e) {
			throw e;
		} catch (ParamException e) {
			// A ParamException with no response at all becomes a zone-not-found error; one that
			// comes with a response is rethrown as is.
			if (super.responseBuffer == null) {
				throw new ParamException("Not any zone is found");
			} else {
				throw e;
			}
		} catch (InSufficientException e) {
			// InSufficientException is only printed, and parsing then goes ahead with whatever
			// response is held.
			e.printStackTrace();
		}
		if (this.resType == ResType.xml) {

			Element rootElement = XmlHandler
					.parse(this.responseBuffer.toString());

			if (rootElement == null) {
				s_logger.error("Not any zone was found,return");
				throw new ParamException("Not any zone was found,return");
			}

			Iterator<Element> iterator = rootElement.elementIterator("zone");
			while (iterator.hasNext()) {
				Element zone = iterator.next();
				ZoneVO zoneVO = new ZoneVO();
				String id = zone.element("id").getText();
				String name = zone.element("name").getText();
				zoneVO.setId(id);
				zoneVO.setName(name);

				zoneSet.add(zoneVO);
				s_logger.debug("zone id[" + id + "] name[" + name + "]");

			}

		}
		this.responseBuffer = null;
	}
}
