package com.cloud.hypervisor.vmware.resource;

public class VmwareContext {
	private VmwareClient client = null;

	public VmwareContext(String ip, String user, String password) {
		client = new VmwareClient(ip, user, password);
	}

	public VmwareClient getClient() {
		return client;
	}

	public VmwareClient getVimClient() {
		return client;
	}

	/**
	 * Returns the full name of the vCenter, e.g. "VMware vCenter Server 6.5.0 build-5973321".
	 */
	public String getVersion() {
		return client.getServiceInstance().getAboutInfo().getFullName();
	}
}
