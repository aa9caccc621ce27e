/*
 * Requests networks, either all of them or one by id, and stores the id and name of each network
 * element as a NetWorkVO. execute checks any id parameter against a lowercase 8-4-4-4-12 pattern
 * before sending and parses the XML reply. It then clears responseBuffer. Results accumulate in
 * netWorkSet across calls.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.NetWorkVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListNetworksCmd extends BaseCmd {

	private static final Logger s_logger = Logger.getLogger("libcloud");

	public Set<NetWorkVO> netWorkSet = new HashSet<NetWorkVO>();

	public ListNetworksCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "listNetworks";
		this.setCsClient(csClient);
	}

	public ListNetworksCmd(CloudStackContext csClient, String network) {
		super(csClient);
		cmd = "listNetworks";
		this.setCsClient(csClient);
		addParam("id", network);
	}

	@Override
	public void execute() throws ParamException {
		String networkid = getParaMap().containsKey("id") ? (String) getParaMap().get("id") : null;
		// Only a supplied id is checked, and a missing id passes. For example,
		// 1a2b3c4d-0000-1111-2222-333344445555 passes, while the same text in capitals or without
		// hyphens raises ParamException.
		if (networkid != null && (!networkid.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$"))) {
			throw new ParamException("Paramter network id is required");
		}
		resType = ResType.xml;
		try {
			// Exceptions from the inherited execute are printed and not rethrown, so parsing goes
			// on with whatever responseBuffer holds.
			super.execute();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (resType == ResType.xml) {
			Element root = XmlHandler.parse(this.responseBuffer.toString());
			if (root == null) {
				s_logger.error("Not any network  was found,return");
				throw new ParamException("Not any network  was found,return");
			}

			Iterator<Element> iterator = root.elementIterator("network");
			while (iterator.hasNext()) {
				Element network = iterator.next();
				NetWorkVO netWorkVO = new NetWorkVO();
				netWorkVO.setId(network.element("id").getText());
				netWorkVO.setName(network.element("name").getText());
				netWorkSet.add(netWorkVO);
				s_logger.debug(new StringBuilder().append("Network name[").append(netWorkVO.getName()).append("]").toString());
			}
		}
		// After parsing, responseBuffer is null on this instance until execute runs again.
		this.responseBuffer = null;
	}

	public Set<NetWorkVO> getNetWorkSet() {
		return netWorkSet;
	}

}
