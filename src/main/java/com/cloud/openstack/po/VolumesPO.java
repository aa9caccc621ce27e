/*
 * Holds the fields of one block-storage volume as read from a JSON object, and fills them through
 * getVolumePo. The caller creates an instance and passes one volume object. Each key that is
 * present and not JSON null is copied through its setter, while absent keys leave the field at its
 * initial value (null, 0 or an empty collection). Nested attachment and link arrays become
 * AttachmentPo and LinkPo objects, each filled by its own parsing method, and metadata objects
 * become string maps. Keys that carry an extension prefix, such as the host or tenant attributes,
 * are stored under shorter field names.
 */
package com.cloud.openstack.po;

import com.cloud.openstack.other.AttachmentPo;
import com.cloud.openstack.other.LinkPo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolumesPO {
	private String migration_status = null;

	/**
	 * Starts empty rather than null, so getVolumePo can append to it directly and callers can
	 * iterate without a null check; the same holds for links and both metadata maps.
	 */
	private List<AttachmentPo> attachments = new ArrayList<AttachmentPo>();

	private List<LinkPo> links = new ArrayList<LinkPo>();

	private String availability_zone = null;

	/**
	 * Filled from the "os-vol-host-attr:host" key, not from a key named hostattr.
	 */
	private String hostattr = null;

	/**
	 * Boxed so that null can mean the key was absent or null, which is distinct from false;
	 * multiattach follows the same rule.
	 */
	private Boolean encrypted = null;

	private String extended_status = null;

	private String replication_status = null;

	private String snapshot_id = null;

	private String id = null;

	/**
	 * Stays 0 when the JSON has no usable "size" value, so a size of 0 cannot be told apart from a
	 * missing size.
	 */
	private int size = 0;

	private String user_id = null;

	private String tenant_id = null;

	/**
	 * Read from "os-vol-mig-status-attr:migstat"; name_id comes from the same prefix with
	 * "name_id".
	 */
	private String migstat = null;

	/**
	 * getVolumePo copies in only entries whose values are not JSON null.
	 */
	private Map<String, String> metadata = new HashMap<String, String>();

	private String status = null;

	private Map<String, String> volume_image_metadata = new HashMap<String, String>();

	private String description = null;

	private Boolean multiattach = null;

	private String driver_data = null;

	private String source_volid = null;

	private String consistencygroup_id = null;

	private String name_id = null;

	private String name = null;

	/**
	 * Kept as a String, unlike encrypted and multiattach, and read with getString.
	 */
	private String bootable = null;

	private String created_at = null;

	private String volume_type = null;

	public String getMigration_status() {
		return migration_status;
	}

	public void setMigration_status(String migration_status) {
		this.migration_status = migration_status;
	}

	public List<AttachmentPo> getAttachments() {
		return attachments;
	}

	/**
	 * Replaces the list reference itself; getVolumePo later appends to whatever list is held here,
	 * so a null set here makes parsing an attachments array throw.
	 */
	public void setAttachments(List<AttachmentPo> attachments) {
		this.attachments = attachments;
	}

	public List<LinkPo> getLinks() {
		return links;
	}

	public void setLinks(List<LinkPo> links) {
		this.links = links;
	}

	public String getAvailability_zone() {
		return availability_zone;
	}

	public void setAvailability_zone(String availability_zone) {
		this.availability_zone = availability_zone;
	}

	public String getHostattr() {
		return hostattr;
	}

	public void setHostattr(String hostattr) {
		this.hostattr = hostattr;
	}

	public Boolean getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(Boolean encrypted) {
		this.encrypted = encrypted;
	}

	public String getExtended_status() {
		return extended_status;
	}

	public void setExtended_status(String extended_status) {
		this.extended_status = extended_status;
	}

	public String getReplication_status() {
		return replication_status;
	}

	public void setReplication_status(String replication_status) {
		this.replication_status = replication_status;
	}

	public String getSnapshot_id() {
		return snapshot_id;
	}

	public void setSnapshot_id(String snapshot_id) {
		this.snapshot_id = snapshot_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}

	public String getMigstat() {
		return migstat;
	}

	public void setMigstat(String migstat) {
		this.migstat = migstat;
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Map<String, String> getVolume_image_metadata() {
		return volume_image_metadata;
	}

	public void setVolume_image_metadata(Map<String, String> volume_image_metadata) {
		this.volume_image_metadata = volume_image_metadata;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getMultiattach() {
		return multiattach;
	}

	public void setMultiattach(Boolean multiattach) {
		this.multiattach = multiattach;
	}

	public String getDriver_data() {
		return driver_data;
	}

	public void setDriver_data(String driver_data) {
		this.driver_data = driver_data;
	}

	public String getSource_volid() {
		return source_volid;
	}

	public void setSource_volid(String source_volid) {
		this.source_volid = source_volid;
	}

	public String getConsistencygroup_id() {
		return consistencygroup_id;
	}

	public void setConsistencygroup_id(String consistencygroup_id) {
		this.consistencygroup_id = consistencygroup_id;
	}

	public String getName_id() {
		return name_id;
	}

	public void setName_id(String name_id) {
		this.name_id = name_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBootable() {
		return bootable;
	}

	public void setBootable(String bootable) {
		this.bootable = bootable;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getVolume_type() {
		return volume_type;
	}

	public void setVolume_type(String volume_type) {
		this.volume_type = volume_type;
	}

	/**
	 * Copies every recognised key of volume into this object; org.json's isNull is true both for a
	 * missing key and for an explicit null, so either case leaves the field untouched. Lists and
	 * maps are appended to, not cleared, so calling it twice on one instance duplicates
	 * attachments and links. For example, {"size": 10, "os-vol-tenant-attr:tenant_id": "t1"} sets
	 * size to 10 and tenant_id to "t1" and leaves everything else at its default.
	 */
	public void getVolumePo(JSONObject volume)
			throws Exception {
		if (!volume.isNull("migration_status")) {
			this.setMigration_status(volume.getString("migration_status"));
		}
		// optJSONArray returns null unless the value really is an array, so getJSONArray below
		// cannot fail on a wrong type; a non-array value is skipped silently.
		if (!volume.isNull("attachments")&&volume.optJSONArray("attachments")!=null) {
			JSONArray attachments = volume.getJSONArray("attachments");
			for (int j =0; j<attachments.length(); j++) {
				JSONObject attachment = attachments.getJSONObject(j);
				AttachmentPo attachmentVo = new AttachmentPo();
				// Each element must be a JSON object, otherwise getJSONObject throws out of this
				// method; AttachmentPo fills itself from that element.
				attachmentVo.getAttachmentPo(attachment);
				this.getAttachments().add(attachmentVo);
			}
		}
		if (!volume.isNull("links")&&volume.optJSONArray("links")!=null) {
			JSONArray links = volume.getJSONArray("links");
			for (int k = 0; k<links.length(); k++) {
				JSONObject link = links.getJSONObject(k);
				LinkPo linkVo = new LinkPo();
				linkVo.getLinkPo(link);
				this.getLinks().add(linkVo);
			}
		}
		if (!volume.isNull("availability_zone")) {
			this.setAvailability_zone(volume.getString("availability_zone"));
		}
		// Extension keys with a prefix and colon are read verbatim; here the host attribute lands
		// in hostattr.
		if (!volume.isNull("os-vol-host-attr:host")) {
			this.setHostattr(volume.getString("os-vol-host-attr:host"));
		}
		if (!volume.isNull("encrypted")) {
			// getBoolean accepts a JSON boolean or the strings "true"/"false" in any case, and
			// throws for anything else.
			this.setEncrypted(volume.getBoolean("encrypted"));
		}
		if (!volume.isNull("os-volume-replication:extended_status")) {
			this.setExtended_status(volume
					.getString("os-volume-replication:extended_status"));
		}
		if (!volume.isNull("replication_status")) {
			this.setReplication_status(volume.getString("replication_status"));
		}
		if (!volume.isNull("snapshot_id")) {
			this.setSnapshot_id(volume.getString("snapshot_id"));
		}
		if (!volume.isNull("id")) {
			this.setId(volume.getString("id"));
		}
		if (!volume.isNull("size")) {
			// getInt also accepts a numeric string or a decimal, which it truncates; for example,
			// "10" or 10.0 both yield 10.
			this.setSize(volume.getInt("size"));
		}
		if (!volume.isNull("user_id")) {
			this.setUser_id(volume.getString("user_id"));
		}
		if (!volume.isNull("os-vol-tenant-attr:tenant_id")) {
			this.setTenant_id(volume.getString("os-vol-tenant-attr:tenant_id"));
		}
		if (!volume.isNull("os-vol-mig-status-attr:migstat")) {
			this.setMigstat(volume.getString("os-vol-mig-status-attr:migstat"));
		}
		// As with the arrays, optJSONObject guards against a value of the wrong type, so a string
		// or array here is ignored.
		if (!volume.isNull("metadata")&&volume.optJSONObject("metadata")!=null) {
			JSONObject volumemetadata = volume.getJSONObject("metadata");
			if (volumemetadata != null) {
				Iterator<String> keys = volumemetadata.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Null-valued keys are dropped: {"a":"x","b":null} yields the map {a=x}.
					if(!volumemetadata.isNull(key)){
						this.getMetadata().put(key, volumemetadata.getString(key));
					}
				}
			}
		}
		if (!volume.isNull("volume_image_metadata")&&volume.optJSONObject("volume_image_metadata")!=null) {
			JSONObject volume_image_metadata = volume.getJSONObject("volume_image_metadata");
			if (volume_image_metadata != null) {
				Iterator<String> keys = volume_image_metadata.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if(!volume_image_metadata.isNull(key)){
						// Same filtering as metadata: one entry per non-null key, overwriting any
						// value already stored under that key.
						this.getVolume_image_metadata().put(key, volume_image_metadata.getString(key));
					}
				}
			}
		}

		if (!volume.isNull("status")) {
			this.setStatus(volume.getString("status"));
		}
		if (!volume.isNull("description")) {
			this.setDescription(volume.getString("description"));
		}
		if (!volume.isNull("multiattach")) {
			this.setMultiattach(volume.getBoolean("multiattach"));
		}
		if (!volume.isNull("os-volume-replication:driver_data")) {
			this.setDriver_data(volume
					.getString("os-volume-replication:driver_data"));
		}
		if (!volume.isNull("source_volid")) {
			this.setSource_volid(volume.getString("source_volid"));
		}
		if (!volume.isNull("consistencygroup_id")) {
			this.setConsistencygroup_id(volume.getString("consistencygroup_id"));
		}
		if (!volume.isNull("os-vol-mig-status-attr:name_id")) {
			this.setName_id(volume.getString("os-vol-mig-status-attr:name_id"));
		}
		if (!volume.isNull("name")) {
			this.setName(volume.getString("name"));
		}
		if (!volume.isNull("bootable")) {
			this.setBootable(volume.getString("bootable"));
		}
		if (!volume.isNull("created_at")) {
			this.setCreated_at(volume.getString("created_at"));
		}
		if (!volume.isNull("volume_type")) {
			this.setVolume_type(volume.getString("volume_type"));
		}
	}

}
