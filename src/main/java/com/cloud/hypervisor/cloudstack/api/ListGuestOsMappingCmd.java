/*
 * Requests the guest OS mappings and builds a map from each ostypeid to its osdisplayname, which
 * getOsTypeById reads. The map is filled lazily. getOsTypeById runs execute first whenever the map
 * is null or empty, and returns null if the map is still null afterwards.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListGuestOsMappingCmd extends BaseCmd {

	private static final Logger s_logger = Logger.getLogger("libcloud");
	/**
	 * Stays null until execute reaches the XML branch, which then replaces it with a new map.
	 */
	private Map<String, String> oSMap = null;

	public ListGuestOsMappingCmd(CloudStackContext csClient, String DataCenter) {
		super(csClient);
		cmd = "listGuestOsMapping";
		this.setIp(csClient.getIP());
		this.setCsClient(csClient);
	}

	@Override
	public void execute() throws JobFailedException, ParamException {
		// Failures of the inherited execute are dropped here, so the null check on responseBuffer
		// below is what turns a missing reply into JobFailedException.
		try {
			super.execute();
		} catch (IOException io) {

		} catch (Exception e) {

		}
		if (this.responseBuffer == null) {
			throw new JobFailedException("Not any response received");
		}
		if (resType == ResType.xml) {
			Element root = XmlHandler.parse(this.responseBuffer.toString());
			if (root == null) {
				throw new ParamException("Not any Template was found,return");
			}
			s_logger.debug(new StringBuilder().append("listguestosmapping response:").append(this.responseBuffer.toString()).toString());
			oSMap = new HashMap<String, String>();
			Iterator<Element> iterator = root.elementIterator("guestosmapping");
			while (iterator.hasNext()) {
				Element guestos = iterator.next();
				String ostypeid = getValueFromeElement(guestos, "ostypeid");
				String osdisplayname = getValueFromeElement(guestos, "osdisplayname");
				// HashMap.put replaces earlier entries, so a repeated ostypeid keeps the display
				// name of the last element carrying it.
				oSMap.put(ostypeid, osdisplayname);
			}
		}
	}

	public String getOsTypeById(String id) {
		// An empty map also triggers a request, so a reply with no mappings is fetched again on
		// every lookup. Failures are only printed, and the null guard below then returns null.
		if (oSMap == null || oSMap.isEmpty()) {
			try {
				this.execute();
			} catch (JobFailedException e) {
				e.printStackTrace();
			} catch (ParamException e) {
				e.printStackTrace();
			}
		}
		return oSMap == null ? null : oSMap.get(id);
	}
}
