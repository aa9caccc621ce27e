/*
 * Holds the result of uploading a volume as an image, flattened into one object.
 * getImageOfVolumePO copies top-level keys such as status, image_id and size. If a volume_type
 * object is present, it then copies that object's fields into the volume_type_* fields and its
 * extra_specs entries into a string map. Every key is optional, and an absent or JSON-null key
 * leaves its field at its initial value. Most initial values are null or 0, but the deleted and
 * is_public flags start as false and true, so for those two a missing key cannot be told apart
 * from a reported value.
 */
package com.cloud.openstack.po;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ImageOfVolumePO {

	private String status = null;

	private String image_id = null;

	private String image_name = null;

	private String volume_type_name = null;

	private String volume_type_qos_specs_id = null;

	/**
	 * Starts at false rather than null, so it stays false when the JSON gives no deleted flag.
	 */
	private Boolean volume_type_deleted = false;

	private String volume_type_created_at = null;

	private String volume_type_updated_at = null;

	/**
	 * Gains one entry for each non-null extra_specs key. Entries are added to whatever the map
	 * already holds and are never cleared here.
	 */
	private Map<String, String> volume_type_extra_specs = new HashMap<String, String>();

	/**
	 * Starts at true, so a volume type that carries no is_public key reads as public.
	 */
	private Boolean volume_type_is_public = true;

	private String volume_type_deleted_at = null;

	private String volume_type_id = null;

	private String volume_type_description = null;

	private String container_format = null;

	private int size = 0;

	private String disk_format = null;

	private String id = null;

	private String display_description = null;

	private String updated_at = null;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	public String getVolume_type_name() {
		return volume_type_name;
	}

	public void setVolume_type_name(String volume_type_name) {
		this.volume_type_name = volume_type_name;
	}

	public String getVolume_type_qos_specs_id() {
		return volume_type_qos_specs_id;
	}

	public void setVolume_type_qos_specs_id(String volume_type_qos_specs_id) {
		this.volume_type_qos_specs_id = volume_type_qos_specs_id;
	}

	public Boolean getVolume_type_deleted() {
		return volume_type_deleted;
	}

	public void setVolume_type_deleted(Boolean volume_type_deleted) {
		this.volume_type_deleted = volume_type_deleted;
	}

	public String getVolume_type_created_at() {
		return volume_type_created_at;
	}

	public void setVolume_type_created_at(String volume_type_created_at) {
		this.volume_type_created_at = volume_type_created_at;
	}

	public String getVolume_type_updated_at() {
		return volume_type_updated_at;
	}

	public void setVolume_type_updated_at(String volume_type_updated_at) {
		this.volume_type_updated_at = volume_type_updated_at;
	}

	public Map<String, String> getVolume_type_extra_specs() {
		return volume_type_extra_specs;
	}

	public void setVolume_type_extra_specs(
			Map<String, String> volume_type_extra_specs) {
		this.volume_type_extra_specs = volume_type_extra_specs;
	}

	public Boolean getVolume_type_is_public() {
		return volume_type_is_public;
	}

	public void setVolume_type_is_public(Boolean volume_type_is_public) {
		this.volume_type_is_public = volume_type_is_public;
	}

	public String getVolume_type_deleted_at() {
		return volume_type_deleted_at;
	}

	public void setVolume_type_deleted_at(String volume_type_deleted_at) {
		this.volume_type_deleted_at = volume_type_deleted_at;
	}

	public String getVolume_type_id() {
		return volume_type_id;
	}

	public void setVolume_type_id(String volume_type_id) {
		this.volume_type_id = volume_type_id;
	}

	public String getVolume_type_description() {
		return volume_type_description;
	}

	public void setVolume_type_description(String volume_type_description) {
		this.volume_type_description = volume_type_description;
	}

	public String getContainer_format() {
		return container_format;
	}

	public void setContainer_format(String container_format) {
		this.container_format = container_format;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getDisk_format() {
		return disk_format;
	}

	public void setDisk_format(String disk_format) {
		this.disk_format = disk_format;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplay_description() {
		return display_description;
	}

	public void setDisplay_description(String display_description) {
		this.display_description = display_description;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	/**
	 * Reads the top-level keys first and the nested volume_type last. An exception from any
	 * getter, for example getInt on a non-numeric size, ends the method, and the fields set before
	 * it keep their new values.
	 */
	public void getImageOfVolumePO(JSONObject volume_upload_image)
			throws Exception {
		if (!volume_upload_image.isNull("status")) {
			setStatus(volume_upload_image.getString("status"));
		}
		if (!volume_upload_image.isNull("image_id")) {
			setImage_id(volume_upload_image.getString("image_id"));
		}
		if (!volume_upload_image.isNull("image_name")) {
			setImage_name(volume_upload_image.getString("image_name"));
		}
		if (!volume_upload_image.isNull("container_format")) {
			setContainer_format(volume_upload_image
					.getString("container_format"));
		}
		if (!volume_upload_image.isNull("size")) {
			// getInt accepts a number or a numeric string. A fractional number keeps only its
			// integer part, so 2.7 becomes 2.
			setSize(volume_upload_image.getInt("size"));
		}
		if (!volume_upload_image.isNull("disk_format")) {
			setDisk_format(volume_upload_image.getString("disk_format"));
		}
		if (!volume_upload_image.isNull("id")) {
			setId(volume_upload_image.getString("id"));
		}
		if (!volume_upload_image.isNull("display_description")) {
			setDisplay_description(volume_upload_image
					.getString("display_description"));
		}
		if (!volume_upload_image.isNull("updated_at")) {
			setUpdated_at(volume_upload_image.getString("updated_at"));
		}
		// getJSONObject throws a JSONException if volume_type holds something other than an
		// object, such as a string. In that case none of the volume_type_* fields are set.
		if (!volume_upload_image.isNull("volume_type")) {
			JSONObject volume_type = volume_upload_image
					.getJSONObject("volume_type");

			if (!volume_type.isNull("name")) {
				setVolume_type_name(volume_type.getString("name"));
			}
			if (!volume_type.isNull("qos_specs_id")) {
				setVolume_type_qos_specs_id(volume_type
						.getString("qos_specs_id"));
			}
			if (!volume_type.isNull("deleted")) {
				setVolume_type_deleted(volume_type.getBoolean("deleted"));
			}
			if (!volume_type.isNull("created_at")) {
				setVolume_type_created_at(volume_type.getString("created_at"));
			}
			if (!volume_type.isNull("updated_at")) {
				setVolume_type_updated_at(volume_type.getString("updated_at"));
			}
			if (!volume_type.isNull("is_public")) {
				setVolume_type_is_public(volume_type.getBoolean("is_public"));
			}
			if (!volume_type.isNull("deleted_at")) {
				setVolume_type_deleted_at(volume_type.getString("deleted_at"));
			}
			if (!volume_type.isNull("id")) {
				setVolume_type_id(volume_type.getString("id"));
			}
			if (!volume_type.isNull("description")) {
				setVolume_type_description(volume_type
						.getString("description"));
			}
			if (!volume_type.isNull("extra_specs")) {
				// optJSONObject returns null for a value that is not an object, so extra_specs
				// given as a string or array is skipped rather than throwing. Once this check
				// passes, the null check below cannot fail.
				if (volume_type.optJSONObject("extra_specs") != null) {
					JSONObject extra_specs = volume_type
							.getJSONObject("extra_specs");

					if (extra_specs != null) {
						Iterator<String> keys = extra_specs.keys();
						while (keys.hasNext()) {
							String key2 = keys.next();

							// Keys whose value is JSON null are left out of the map. For example,
							// {"k1":"v","k2":null} adds only k1 mapped to v.
							if (!extra_specs.isNull(key2)) {
								this.getVolume_type_extra_specs().put(key2,
										extra_specs.getString(key2));
							}
						}
					}
				}
			}
		}

	}

}
