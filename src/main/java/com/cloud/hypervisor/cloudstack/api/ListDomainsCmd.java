/*
 * Requests the domain list and keeps only the domains whose level text is exactly 1, storing each
 * as a DomainVO. execute replaces domainSet with a new set on every call. getDomainSet therefore
 * returns null before the first call and afterwards holds only the latest reply's domains.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.DomainVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.JobFailedException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListDomainsCmd extends BaseCmd {

	private static final Logger s_logger = Logger.getLogger("libcloud");

	public Set<DomainVO> domainSet = null;

	public Set<DomainVO> getDomainSet() {
		return this.domainSet;
	}

	public ListDomainsCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "listDomains";
		setCsClient(csClient);
	}

	@Override
	public void execute() throws Exception {
		domainSet = new HashSet<DomainVO>();
		super.execute();
		// Written as ResType.xml.equals, so a null resType just skips parsing and leaves the fresh
		// empty set.
		if (ResType.xml.equals(this.resType)) {
			Element root = XmlHandler.parse(this.responseBuffer.toString());
			// A reply that does not parse is reported as JobFailedException here, not as the
			// ParamException the other list commands use.
			if (root == null) {
				s_logger.error("Not any children domain was found,return");
				throw new JobFailedException("Not any children domain was found,return");
			}

			Iterator<Element> iterator = root.elementIterator("domain");
			while (iterator.hasNext()) {
				Element domain = iterator.next();
				// id, name and level are read before the level filter, so a domain at any level
				// that lacks one of them ends the whole call.
				String id = domain.element("id").getText();
				String name = domain.element("name").getText();
				String level = domain.element("level").getText();
				// only direct children of the root domain are collected
				if ("1".equals(level)) {
					DomainVO domainVO = new DomainVO();
					domainVO.setId(id);
					domainVO.setName(name);
					domainVO.setLevel(level);
					domainSet.add(domainVO);
					s_logger.debug(new StringBuilder().append("domain[").append(domainVO.getName()).append("] level[").append(domainVO.getLevel()).append("] id[").append(domainVO.getId()).append("]").toString());
				}
			}
		}
	}

}
