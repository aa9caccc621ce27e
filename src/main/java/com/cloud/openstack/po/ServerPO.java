/*
 * Builds a server record from one server JSON object. getServerPo copies the scalar fields and
 * hands the nested flavor and image objects to FlavorPO and ImagePO. It walks the addresses map to
 * fill both the network-name list and one AddressPo per entry, then collects the ids of attached
 * volumes. Fields whose key is absent or JSON null keep their current value. The three lists are
 * created empty with the object, and getServerPo only appends to them, so parsing into the same
 * instance twice adds the entries again.
 */
package com.cloud.openstack.po;

import com.cloud.openstack.other.AddressPo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerPO {

	private String id = null;

	private String name = null;

	private String status = null;

	private String vm_state = null;

	private String task_state = null;

	private String host = null;

	private FlavorPO flavor = null;

	private ImagePO image = null;

	/**
	 * Holds one entry per address in every network, grouped by network in key-iteration order;
	 * each AddressPo is also given the name of the network it came from.
	 */
	private List<AddressPo> addresses = new ArrayList<AddressPo>();

	/**
	 * Holds every key of the addresses object, including networks whose value is not an array and
	 * so add no addresses.
	 */
	private List<String> networks_list = new ArrayList<String>();

	private List<String> volumes_attached = new ArrayList<String>();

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

	public String getVm_state() {
		return vm_state;
	}

	public void setVm_state(String vm_state) {
		this.vm_state = vm_state;
	}

	public String getTask_state() {
		return task_state;
	}

	public void setTask_state(String task_state) {
		this.task_state = task_state;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public FlavorPO getFlavor() {
		return flavor;
	}

	public void setFlavor(FlavorPO flavor) {
		this.flavor = flavor;
	}

	public ImagePO getImage() {
		return image;
	}

	public void setImage(ImagePO image) {
		this.image = image;
	}

	public List<AddressPo> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<AddressPo> addresses) {
		this.addresses = addresses;
	}

	public List<String> getNetworks_list() {
		return networks_list;
	}

	public void setNetworks_list(List<String> networks_list) {
		this.networks_list = networks_list;
	}

	public List<String> getVolumes_attached() {
		return volumes_attached;
	}

	public void setVolumes_attached(List<String> volumes_attached) {
		this.volumes_attached = volumes_attached;
	}

	public void getServerPo(JSONObject server) {
		if (!server.isNull("id")) {
			setId(server.getString("id"));
		}
		if (!server.isNull("name")) {
			setName(server.getString("name"));
		}
		if (!server.isNull("status")) {
			setStatus(server.getString("status"));
		}
		// The extended-status and server-attribute keys are looked up by their prefixed names,
		// colon included, and read the same way as the plain keys.
		if (!server.isNull("OS-EXT-STS:vm_state")) {
			setVm_state(server.getString("OS-EXT-STS:vm_state"));
		}
		if (!server.isNull("OS-EXT-STS:task_state")) {
			setTask_state(server.getString("OS-EXT-STS:task_state"));
		}
		if (!server.isNull("OS-EXT-SRV-ATTR:host")) {
			setHost(server.getString("OS-EXT-SRV-ATTR:host"));
		}
		// isNull alone would let through a non-object value such as a string. optJSONObject
		// returns null in that case, so only a real nested object reaches getJSONObject, which
		// would otherwise throw.
		if (!server.isNull("flavor") && server.optJSONObject("flavor") != null) {
			FlavorPO flavorPo = new FlavorPO();
			flavorPo.getFlavorPo(server.getJSONObject("flavor"));
			setFlavor(flavorPo);
		}
		// a server booted from a volume has "image": ""
		if (!server.isNull("image") && server.optJSONObject("image") != null) {
			ImagePO imagePo = new ImagePO();
			imagePo.getImagePo(server.getJSONObject("image"));
			setImage(imagePo);
		}
		if (!server.isNull("addresses") && server.optJSONObject("addresses") != null) {
			JSONObject addressObject = server.getJSONObject("addresses");
			// Each key of addresses is a network name. JSONObject does not guarantee key order, so
			// networks_list may not follow the order of the reply.
			Iterator<String> networks = addressObject.keys();
			while (networks.hasNext()) {
				String network = networks.next();
				// The name is recorded before the array check, so a network whose value is not an
				// array still appears in networks_list.
				this.getNetworks_list().add(network);
				JSONArray addressArray = addressObject.optJSONArray(network);
				if (addressArray == null) {
					continue;
				}
				for (int i = 0; i < addressArray.length(); i++) {
					AddressPo addressPo = new AddressPo();
					addressPo.getAddressPo(addressArray.getJSONObject(i), network);
					this.getAddresses().add(addressPo);
				}
			}
		}
		// Only attached-volume entries with a non-null id are kept. For example, an array of three
		// volume objects where one lacks id adds two ids. The optJSONArray check skips a value
		// that is not an array.
		if (!server.isNull("os-extended-volumes:volumes_attached")
				&& server.optJSONArray("os-extended-volumes:volumes_attached") != null) {
			JSONArray volumes = server.getJSONArray("os-extended-volumes:volumes_attached");
			for (int j = 0; j < volumes.length(); j++) {
				JSONObject volume = volumes.getJSONObject(j);
				if (!volume.isNull("id")) {
					this.getVolumes_attached().add(volume.getString("id"));
				}
			}
		}
	}
}
