/*
 * Holds the start and end strings of a range read from a JSON object by getIpPoolPo. Each bound is
 * copied only when its key is present and not JSON null.
 */
package com.cloud.openstack.other;

import org.json.JSONObject;

public class IpPoolPo {

	private String start = null;

	private String end = null;

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void getIpPoolPo(JSONObject pool) {
		if (!pool.isNull("start")) {
			setStart(pool.getString("start"));
		}
		if (!pool.isNull("end")) {
			setEnd(pool.getString("end"));
		}
	}
}
