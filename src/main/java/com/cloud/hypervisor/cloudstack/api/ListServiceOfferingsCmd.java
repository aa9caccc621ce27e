/*
 * Requests the service offerings and turns each serviceoffering element into a ServiceOfferingVO.
 * Each holds id, name, display text, a customized flag and, where present, CPU count and speed.
 * execute runs the inherited request and parses responseBuffer when the reply type is XML.
 * Offerings are added to serviceOfferingSet, which getServiceOfferingSet returns.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.ServiceOfferingVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListServiceOfferingsCmd extends BaseCmd {

	private static final Logger s_logger = Logger.getLogger("libcloud");

	public Set<ServiceOfferingVO> serviceOfferingSet = new HashSet<ServiceOfferingVO>();

	public ListServiceOfferingsCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "listServiceOfferings";
	}

	public Set<ServiceOfferingVO> getServiceOfferingSet() {
		return serviceOfferingSet;
	}

	@Override
	public void execute() throws IOException, ParamException {
		// Any failure in the inherited execute is printed, and parsing still runs on resType and
		// responseBuffer as they stand.
		try {
			super.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// resType is not set in this class, so this branch runs only when the reply type is
		// already XML.
		if (resType == ResType.xml) {
			Element root = XmlHandler.parse(this.responseBuffer.toString());
			if (root == null) {
				s_logger.error("Not any ServiceOffering was found,return");
				throw new ParamException("Not any ServiceOffering was found,return");
			}
			Iterator<Element> iterator = root.elementIterator("serviceoffering");
			while (iterator.hasNext()) {
				Element serviceoffering = iterator.next();
				ServiceOfferingVO serviceofferingVO = new ServiceOfferingVO();
				serviceofferingVO.setId(serviceoffering.element("id").getText());
				serviceofferingVO.setName(serviceoffering.element("name").getText());
				serviceofferingVO.setDisplaytext(serviceoffering.element("displaytext").getText());
				// cpunumber and cpuspeed are optional. An offering without them keeps the VO's own
				// values for count and speed, while id, name, displaytext and iscustomized must
				// always be present.
				if (serviceoffering.element("cpunumber") != null) {
					serviceofferingVO.setCpunumber(Integer.parseInt(serviceoffering.element("cpunumber").getText()));
				}
				if (serviceoffering.element("cpuspeed") != null) {
					serviceofferingVO.setCpuspeed(Integer.parseInt(serviceoffering.element("cpuspeed").getText()));
				}
				// The customized flag is true only for the text true in any case.
				serviceofferingVO.setCustomized(Boolean.parseBoolean(serviceoffering.element("iscustomized").getText()));
				serviceOfferingSet.add(serviceofferingVO);
				s_logger.debug(new StringBuilder().append("ServiceOffering name[").append(serviceofferingVO.getName()).append("] iscustom[").append(serviceofferingVO.isCustomized()).append("]").toString());
			}
		}
	}
}
