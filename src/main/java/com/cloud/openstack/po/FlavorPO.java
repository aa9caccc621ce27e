/*
 * Maps a flavor's JSON into typed fields. getFlavorPo reads both plain keys and prefixed keys such
 * as OS-FLV-DISABLED:disabled, converts numbers with getInt and flags with getBoolean, and appends
 * one LinkPo per links element. A key that is absent or null leaves its field at its initial value
 * of 0, null or an empty list. Swap is kept as a string because the JSON may carry it as either a
 * number or a string.
 */
package com.cloud.openstack.po;

import com.cloud.openstack.other.LinkPo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlavorPO {

	private String name = null;
	private int ram = 0;
	/**
	 * Boolean rather than boolean so that null can mark a flag the JSON never supplied; access
	 * uses the same convention.
	 */
	private Boolean disabled = null;
	private int vcpus = 0;
	private String swap = null;
	private Boolean access = null;
	/**
	 * Filled from rxtx_factor with getInt, which keeps only the integer part of a number, so 1.5
	 * is stored as 1.
	 */
	private int factor = 0;
	private int ephemeral = 0;
	private int disk = 0;
	private String id = null;
	private List<LinkPo> links = new ArrayList<LinkPo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRam() {
		return ram;
	}

	public void setRam(int ram) {
		this.ram = ram;
	}

	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	public Boolean getAccess() {
		return access;
	}

	public void setAccess(Boolean access) {
		this.access = access;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getVcpus() {
		return vcpus;
	}

	public void setVcpus(int vcpus) {
		this.vcpus = vcpus;
	}

	public int getEphemeral() {
		return ephemeral;
	}

	public void setEphemeral(int ephemeral) {
		this.ephemeral = ephemeral;
	}

	public int getDisk() {
		return disk;
	}

	public void setDisk(int disk) {
		this.disk = disk;
	}

	public String getSwap() {
		return swap;
	}

	public void setSwap(String swap) {
		this.swap = swap;
	}

	public int getFactor() {
		return factor;
	}

	public void setFactor(int factor) {
		this.factor = factor;
	}

	public List<LinkPo> getLinks() {
		return links;
	}

	public void setLinks(List<LinkPo> links) {
		this.links = links;
	}

	public void getFlavorPo(JSONObject flavor) {
		if (!flavor.isNull("name")) {
			setName(flavor.getString("name"));
		}
		if (!flavor.isNull("id")) {
			setId(flavor.getString("id"));
		}
		if (!flavor.isNull("os-flavor-access:is_public")) {
			setAccess(flavor.getBoolean("os-flavor-access:is_public"));
		}
		if (!flavor.isNull("OS-FLV-DISABLED:disabled")) {
			setDisabled(flavor.getBoolean("OS-FLV-DISABLED:disabled"));
		}
		if (!flavor.isNull("disk")) {
			setDisk(flavor.getInt("disk"));
		}
		if (!flavor.isNull("OS-FLV-EXT-DATA:ephemeral")) {
			setEphemeral(flavor.getInt("OS-FLV-EXT-DATA:ephemeral"));
		}
		if (!flavor.isNull("rxtx_factor")) {
			setFactor(flavor.getInt("rxtx_factor"));
		}
		if (!flavor.isNull("ram")) {
			setRam(flavor.getInt("ram"));
		}
		if (!flavor.isNull("swap")) {
			// A numeric swap such as 512 is stored as the string "512"; any other value is read
			// with getString unchanged.
			if (flavor.get("swap") instanceof Number) {
				int swap = flavor.getInt("swap");
				setSwap(swap+"");
			}else{
				setSwap(flavor.getString("swap"));				
			}
		}
		if (!flavor.isNull("vcpus")) {
			setVcpus(flavor.getInt("vcpus"));
		}

		// Links are appended to the existing list, so a repeated call duplicates them. A links
		// value that is not an array is skipped, because optJSONArray returns null for it.
		if (!flavor.isNull("links")) {
			if (flavor.optJSONArray("links") != null) {
				JSONArray flavorLinks = flavor.getJSONArray("links");
				for (int j = 0; j < flavorLinks.length(); j++) {
					LinkPo linkVo = new LinkPo();
					JSONObject link = flavorLinks.getJSONObject(j);
					linkVo.getLinkPo(link);
					this.getLinks().add(linkVo);
				}
			}
		}
	}

}
