/*
 * Requests featured templates in one zone, optionally narrowed to a single template by id or by
 * name, and copies each template element into a TemplateVO. The zone comes from the three-argument
 * constructor or from initParam, and execute refuses to run without it. Results accumulate in
 * templateSet across calls.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.TemplateVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.ParamException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ListTemplateCmd extends BaseCmd {

	private static final Logger s_logger = Logger.getLogger("libcloud");
	public Set<TemplateVO> templateSet = new HashSet<TemplateVO>();

	public ListTemplateCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "listTemplates";
		this.setIp(csClient.getIP());
		this.setCsClient(csClient);
		// featured is the only template filter set. This constructor adds no zone, so initParam
		// must be called before execute.
		getParaMap().put("templatefilter", "featured");
	}

	public void initParam(String DataCenter) throws ParamException {
		// A null zone, or one not matching the lowercase 8-4-4-4-12 pattern such as an id in
		// capitals, raises ParamException. A valid zone is stored as zoneid.
		if (DataCenter == null || !DataCenter.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$"))
			throw new ParamException("Param zone is error");
		getParaMap().put("zoneid", DataCenter);
	}

	public ListTemplateCmd(CloudStackContext csClient, String DataCenter, String template) {
		super(csClient);
		cmd = "listTemplates";
		this.setIp(csClient.getIP());
		this.setCsClient(csClient);
		getParaMap().put("templatefilter", "featured");
		// Here an invalid or null zone is left out without an error, and execute then reports the
		// missing zoneid.
		if (DataCenter != null && DataCenter.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")) {
			getParaMap().put("zoneid", DataCenter);
		}
		if (template != null) {
			// a UUID selects the template by id, anything else by name
			if (template.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")) {
				getParaMap().put("id", template);
			} else {
				getParaMap().put("name", template);
			}
		}
	}

	@Override
	public void execute() throws ParamException {
		// This is the only check made before the request, and it is what enforces the call order
		// of initParam before execute.
		if (!getParaMap().containsKey("zoneid")) {
			throw new ParamException("Parameter zoneid is required");
		}
		resType = ResType.xml;
		// Request failures are printed, not rethrown, and parsing proceeds on the current
		// responseBuffer.
		try {
			super.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resType == ResType.xml) {
			Element root = XmlHandler.parse(this.responseBuffer.toString());
			if (root == null) {
				s_logger.error("Not any Template was found,return");
				throw new ParamException("Not any Template was found,return");
			}
			s_logger.debug(new StringBuilder().append("root : ").append(root.getName()).toString());
			Iterator<Element> iterator = root.elementIterator("template");
			while (iterator.hasNext()) {
				TemplateVO templateVO = new TemplateVO();
				Element template = iterator.next();
				// Every child read below, including crossZones with its capital Z, must exist in
				// each template element, or getText fails on null and the loop stops with the set
				// partly filled.
				templateVO.setId(template.element("id").getText());
				templateVO.setName(template.element("name").getText());
				templateVO.setDisplayText(template.element("displaytext").getText());
				// The three boolean fields are true only for the text true in any case.
				templateVO.setPublicTemplate(Boolean.parseBoolean(template.element("ispublic").getText()));
				templateVO.setIsready(Boolean.parseBoolean(template.element("isready").getText()));
				templateVO.setCrossZones(Boolean.parseBoolean(template.element("crossZones").getText()));
				templateVO.setGuestOSId(template.element("ostypeid").getText());
				templateVO.setOstypename(template.element("ostypename").getText());
				templateVO.setAccount(template.element("account").getText());
				templateVO.setZoneid(template.element("zoneid").getText());
				templateVO.setZonename(template.element("zonename").getText());
				templateSet.add(templateVO);
				s_logger.debug(new StringBuilder().append("Template name[").append(templateVO.getName()).append("] zone[").append(templateVO.getZonename()).append("]").toString());
			}
		}

	}

	public Set<TemplateVO> getTemplateSet() {
		return templateSet;
	}
}
