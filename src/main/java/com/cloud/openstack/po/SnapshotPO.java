/*
 * Holds a snapshot read from a JSON object by getSnapshotPo: id, name, status and volume_id as
 * strings, and size as an int. Each key is copied only when present and not JSON null.
 */
package com.cloud.openstack.po;

import org.json.JSONObject;

public class SnapshotPO {

	private String id = null;

	private String name = null;

	private String status = null;

	private String volume_id = null;

	private int size = 0;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVolume_id() {
		return volume_id;
	}

	public void setVolume_id(String volume_id) {
		this.volume_id = volume_id;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void getSnapshotPo(JSONObject snapshot) {
		if (!snapshot.isNull("id")) {
			setId(snapshot.getString("id"));
		}
		if (!snapshot.isNull("name")) {
			setName(snapshot.getString("name"));
		}
		if (!snapshot.isNull("status")) {
			setStatus(snapshot.getString("status"));
		}
		if (!snapshot.isNull("volume_id")) {
			setVolume_id(snapshot.getString("volume_id"));
		}
		// size stays 0 when the key is absent or null, so a 0 can mean either a zero size or that
		// no size was given.
		if (!snapshot.isNull("size")) {
			setSize(snapshot.getInt("size"));
		}
	}
}
