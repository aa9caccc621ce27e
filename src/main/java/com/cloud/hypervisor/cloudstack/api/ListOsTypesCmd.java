/*
 * Requests the OS types and records each ostype element twice: as a GuestOsType in osTypeSet and
 * as an id-to-description entry in id2os. Both collections are created with the instance and only
 * grow. The getters therefore return empty collections before execute and accumulated results
 * after it.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.GuestOsType;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListOsTypesCmd extends BaseCmd {
	private static final Logger s_logger = Logger.getLogger("libcloud");
	private Set<GuestOsType> osTypeSet = new HashSet<GuestOsType>();
	private Map<String, String> id2os = new HashMap<String, String>();

	public Map<String, String> getId2os() {
		return id2os;
	}

	public Set<GuestOsType> getOsTypeSet() {
		return osTypeSet;
	}

	public ListOsTypesCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "listOsTypes";
	}

	@Override
	public void execute() throws Exception {
		super.execute();
		// The reply text goes straight to the XML parser with no resType branch, so this command
		// expects an XML reply.
		Element root = XmlHandler.parse(this.responseBuffer.toString());
		Iterator<Element> iterator = root.elementIterator("ostype");
		while (iterator.hasNext()) {
			Element element = iterator.next();
			GuestOsType ostype = new GuestOsType();
			ostype.setId(getValueFromeElement(element, "id"));
			ostype.setOscategoryid(getValueFromeElement(element, "oscategoryid"));
			ostype.setDescription(getValueFromeElement(element, "description"));
			// isuserdefined is true only for the text true in any case.
			ostype.setIsuserdefined(Boolean.parseBoolean((getValueFromeElement(element, "isuserdefined"))));
			getOsTypeSet().add(ostype);
			// A repeated id leaves the description of its last ostype element in id2os.
			id2os.put(ostype.getId(), ostype.getDescription());
		}
	}
}
