/*
 * Holds an id and a name read from a JSON object by getIdNamePo. A key that is missing or JSON
 * null leaves its field as it was, which is null by default.
 */
package com.cloud.openstack.other;

import org.json.JSONObject;

public class IdNamePo {

	private String id = null;

	private String name = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void getIdNamePo(JSONObject idName) {
		if (!idName.isNull("id")) {
			setId(idName.getString("id"));
		}
		if (!idName.isNull("name")) {
			setName(idName.getString("name"));
		}
	}
}
