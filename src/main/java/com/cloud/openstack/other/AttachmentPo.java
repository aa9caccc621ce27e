/*
 * Holds one attachment record and fills it from a JSON object through getAttachmentPo, which
 * copies six string keys into the matching fields through the setters. A key that is absent or
 * JSON null leaves its field unchanged, so a fresh instance keeps null there and a reused instance
 * keeps its earlier value.
 */
package com.cloud.openstack.other;

import org.json.JSONObject;

public class AttachmentPo {

	private String server_id = null;
	
	private String attachment_id = null;
	
	private String host_name = null;
	
	private String volume_id = null;
	
	private String device = null;
	
	private String id = null;



	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public String getAttachment_id() {
		return attachment_id;
	}

	public void setAttachment_id(String attachment_id) {
		this.attachment_id = attachment_id;
	}

	public String getHost_name() {
		return host_name;
	}

	public void setHost_name(String host_name) {
		this.host_name = host_name;
	}

	public String getVolume_id() {
		return volume_id;
	}

	public void setVolume_id(String volume_id) {
		this.volume_id = volume_id;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}
	
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Each key is copied only when it is present and non-null. A failure in any getString call
	 * ends the method, and the fields set before it keep their new values.
	 */
	public void getAttachmentPo(JSONObject attachment)throws Exception{
		if(!attachment.isNull("attachment_id")){
			setAttachment_id(attachment.getString("attachment_id"));
		}
		if(!attachment.isNull("server_id")){
			setServer_id(attachment.getString("server_id"));
		}
		if(!attachment.isNull("host_name")){
			setHost_name(attachment.getString("host_name"));
		}
		if(!attachment.isNull("volume_id")){
			setVolume_id(attachment.getString("volume_id"));
		}
		if(!attachment.isNull("device")){
			setDevice(attachment.getString("device"));
		}
		if(!attachment.isNull("id")){
			setId(attachment.getString("id"));
		}
		
		
	}
	

   
}
