/*
 * Fills an image record from JSON. getImagePo copies scalar keys, with size taken from the
 * prefixed key OS-EXT-IMG-SIZE:size. It appends one LinkPo per links element and rebuilds metadata
 * as a string map. A key that is absent or JSON null leaves its field at its initial value of
 * null, 0 or an empty collection.
 */
package com.cloud.openstack.po;

import com.cloud.openstack.other.LinkPo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagePO {

	private String id = null;

	private String name = null;

	private String status = null;

	private String updated = null;

	private int size = 0;

	private String created = null;

	private int minDisk = 0;

	private int progress = 0;

	private int minRam = 0;

	private Map<String, String> metadata = new HashMap<String, String>();

	private List<LinkPo> links = new ArrayList<LinkPo>();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getMinDisk() {
		return minDisk;
	}

	public void setMinDisk(int minDisk) {
		this.minDisk = minDisk;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getMinRam() {
		return minRam;
	}

	public void setMinRam(int minRam) {
		this.minRam = minRam;
	}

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

	public List<LinkPo> getLinks() {
		return links;
	}

	public void setLinks(List<LinkPo> links) {
		this.links = links;
	}

	/**
	 * Links are appended to the existing list, while metadata, when present, is replaced by a
	 * newly built map. So a second call duplicates the links but leaves only the latest JSON's
	 * non-null metadata entries.
	 */
	public void getImagePo(JSONObject image) {
		if (!image.isNull("id")) {
			setId(image.getString("id"));
		}
		if (!image.isNull("name")) {
			setName(image.getString("name"));
		}
		if (!image.isNull("status")) {
			setStatus(image.getString("status"));
		}
		// getInt accepts a number or a numeric string and throws a JSONException for anything
		// else. That exception ends the method, and the fields set before it keep their new
		// values.
		if (!image.isNull("minDisk")) {
			setMinDisk(image.getInt("minDisk"));
		}
		if (!image.isNull("minRam")) {
			setMinRam(image.getInt("minRam"));
		}
		if (!image.isNull("progress")) {
			setProgress(image.getInt("progress"));
		}
		if (!image.isNull("OS-EXT-IMG-SIZE:size")) {
			setSize(image.getInt("OS-EXT-IMG-SIZE:size"));
		}
		if (!image.isNull("updated")) {
			setUpdated(image.getString("updated"));
		}
		if (!image.isNull("created")) {
			setCreated(image.getString("created"));
		}

		if (!image.isNull("links")) {
			// optJSONArray returns null for a value that is not an array, so links given as an
			// object or string are skipped.
			if (image.optJSONArray("links") != null) {
				JSONArray imageLinks = image.getJSONArray("links");
				for (int j = 0; j < imageLinks.length(); j++) {
					LinkPo linkVo = new LinkPo();
					JSONObject link = imageLinks.getJSONObject(j);
					linkVo.getLinkPo(link);
					this.getLinks().add(linkVo);
				}
			}
		}

		if (!image.isNull("metadata")) {
			if (image.optJSONObject("metadata") != null) {
				JSONObject imagemetadata = image.getJSONObject("metadata");

				if (imagemetadata != null) {
					// A new map is built and set at the end, which discards any earlier entries.
					// Null-valued keys are skipped, so {"k1":"v","k2":null} yields a map holding
					// only k1 mapped to v.
					Map<String, String> map = new HashMap<String, String>();
					Iterator<String> imagemetadatas = imagemetadata.keys();
					while (imagemetadatas.hasNext()) {
						String key1 = imagemetadatas.next();

						if (!imagemetadata.isNull(key1)) {
							map.put(key1, imagemetadata.getString(key1));
						}
					}
					setMetadata(map);
				}
			}
		}

	}

}
