/*
 * Requests the host list, optionally limited to one zone, and keeps only hosts whose type is
 * Routing. It copies their identity, zone, hypervisor, CPU and memory figures into PhysicalHostVO
 * objects. The constructor adds zoneid when a zone is given. execute forces XML, runs the request
 * and parses responseBuffer. getPhysicalHostSet returns the set, which grows with each call.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.PhysicalHostVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.ParamException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListHostCmd extends BaseCmd {

	private static final Logger s_logger = Logger.getLogger("libcloud");

	public Set<PhysicalHostVO> physicalHostSet = new HashSet<PhysicalHostVO>();

	public ListHostCmd(CloudStackContext csClient, String DataCenter) {
		super(csClient);
		cmd = "listHosts";
		this.setIp(csClient.getIP());
		this.setCsClient(csClient);
		// A null DataCenter leaves zoneid out, so no zone filter is sent with the request.
		if (DataCenter != null)
			getParaMap().put("zoneid", DataCenter);
	}

	@Override
	public CloudStackContext getCsClient() {
		return csClient;
	}

	@Override
	public void setCsClient(CloudStackContext csClient) {
		this.csClient = csClient;
	}

	@Override
	public void execute() throws Exception {
		resType = ResType.xml;
		super.execute();
		if (resType == ResType.xml) {
			Element root = XmlHandler.parse(this.responseBuffer.toString());
			if (root == null) {
				s_logger.error("Not any host was found,return");
				throw new ParamException("Not any host was found,return");
			}
			s_logger.debug(new StringBuilder().append("root : ").append(root.getName()).toString());
			Iterator<Element> iterator = root.elementIterator("host");
			while (iterator.hasNext()) {
				// A PhysicalHostVO is built for every host element but is added to the set only in
				// the Routing branch.
				PhysicalHostVO hostVO = new PhysicalHostVO();
				Element host = iterator.next();
				// type is read before the filter, so every host element needs a type child. The
				// other children are required only for Routing hosts, and the match is
				// case-sensitive.
				String type = host.element("type").getText();
				if (type.equals("Routing")) {
					hostVO.setId(host.element("id").getText());
					hostVO.setName(host.element("name").getText());
					hostVO.setState(host.element("state").getText());
					hostVO.setIp(host.element("ipaddress").getText());
					hostVO.setZoneid(host.element("zoneid").getText());
					hostVO.setZonename(host.element("zonename").getText());
					hostVO.setHypervisor(host.element("hypervisor").getText());
					// The cpunumber element feeds setCpucores. cpusockets, cpunumber and cpuspeed
					// must parse as int, and memorytotal and memoryallocated as long. Otherwise
					// NumberFormatException ends the loop with the set partly filled.
					hostVO.setCpusockets(Integer.parseInt(host.element("cpusockets").getText()));
					hostVO.setCpucores(Integer.parseInt(host.element("cpunumber").getText()));
					hostVO.setCpuspeed(Integer.parseInt(host.element("cpuspeed").getText()));
					// cpuallocated is kept as raw text, so any format the reply uses passes
					// through unparsed.
					hostVO.setCpuallocated(host.element("cpuallocated").getText());
					hostVO.setTotalmemory(Long.parseLong(host.element("memorytotal").getText()));
					hostVO.setMemoryallocated(Long.parseLong(host.element("memoryallocated").getText()));
					hostVO.setType(type);
					physicalHostSet.add(hostVO);
					// Total memory is logged after two integer divisions by 1024. For example,
					// 4294967296 logs as 4096MB and 1073741823 as 1023MB, because the remainder is
					// dropped at each step.
					s_logger.info(new StringBuilder().append("host[").append(hostVO.getName()).append("]").append(" type[").append(hostVO.getType()).append("]").append(" CpuCores[").append(hostVO.getCpuCores())
							.append("]").append(" CpuSockets[").append(hostVO.getCpusockets()).append("]").append(" mem[").append(hostVO.getTotalmemory() / 1024L / 1024L).append("MB]").append(" ip[").append(hostVO.getIp())
							.append("]").append(" state[").append(hostVO.getState()).append("]").append(" hyper[").append(hostVO.getHypervisor()).append("]").toString());
				}
			}
		}

	}

	public Set<PhysicalHostVO> getPhysicalHostSet() {
		return physicalHostSet;
	}

}
