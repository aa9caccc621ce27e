package com.cloud.hypervisor.cloudstack.util;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XmlHandler {
	private static final Logger s_logger = Logger.getLogger("libcloud");

	/**
	 * Returns the root element of the xml text, or null if it is empty or can't be parsed.
	 */
	public static Element parse(String xml) {
		if (xml == null || xml.trim().isEmpty()) {
			return null;
		}
		try {
			return DocumentHelper.parseText(xml).getRootElement();
		} catch (DocumentException e) {
			s_logger.error("xml parse failed: " + e.getMessage());
			return null;
		}
	}
}
