/*
 * Holds href, rel and type read from a JSON object by getLinkPo. Each key is copied only when it
 * is present and not JSON null. On a fresh object a missing key leaves its field null, and a later
 * call overwrites only the keys it finds.
 */
package com.cloud.openstack.other;

import org.json.JSONObject;

public class LinkPo {

	private String href = null;

	private String rel = null;

	private String type = null;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void getLinkPo(JSONObject link) {
		if (!link.isNull("href")) {
			setHref(link.getString("href"));
		}
		if (!link.isNull("rel")) {
			setRel(link.getString("rel"));
		}
		if (!link.isNull("type")) {
			setType(link.getString("type"));
		}
	}
}
