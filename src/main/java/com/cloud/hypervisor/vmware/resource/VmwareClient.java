package com.cloud.hypervisor.vmware.resource;

import com.cloud.hypervisor.exception.JobFailedException;
import com.vmware.vim25.FileTransferInformation;
import com.vmware.vim25.GuestFileAttributes;
import com.vmware.vim25.GuestProgramSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NamePasswordAuthentication;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.mo.GuestOperationsManager;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class VmwareClient {
	private static final Logger s_logger = Logger.getLogger("libcloud");

	//array-valued properties, which come back as an empty list when the server leaves them out
	private static final List<String> ARRAY_PROPERTIES = Arrays.asList("ResourcePool.resourcePool",
			"ComputeResource.network", "ComputeResource.host", "ComputeResource.datastore",
			"Folder.childEntity", "Datacenter.network", "Datacenter.datastore", "HostSystem.datastore",
			"HostSystem.network", "Network.vm", "Network.host", "DistributedVirtualSwitch.portgroup");

	private String ip = null;
	private String user = null;
	private String password = null;
	private ServiceInstance serviceInstance = null;

	public VmwareClient(String ip, String user, String password) {
		this.ip = ip;
		this.user = user;
		this.password = password;
	}

	/**
	 * Logs in to the vCenter at https://ip/sdk (ip may carry a port), trusting any certificate.
	 */
	public void connect() throws Exception {
		serviceInstance = new ServiceInstance(new URL("https://" + ip + "/sdk"), user, password, true);
		s_logger.info("connected to vCenter " + ip);
	}

	public void disconnect() {
		if (serviceInstance != null) {
			serviceInstance.getServerConnection().logout();
			serviceInstance = null;
		}
	}

	public ServiceInstance getServiceInstance() {
		return serviceInstance;
	}

	public ManagedObjectReference getRootFolder() {
		return serviceInstance.getRootFolder().getMOR();
	}

	/**
	 * Returns the value of a property of a managed object; array values come back as an ArrayList.
	 */
	public Object getDynamicProperty(ManagedObjectReference mor, String propertyName) throws Exception {
		ManagedObject mo = MorUtil.createExactManagedObject(serviceInstance.getServerConnection(), mor);
		Object value = mo.getPropertyByPath(propertyName);
		if (value instanceof Object[]) {
			return new ArrayList<Object>(Arrays.asList((Object[]) value));
		}
		for (Class<?> c = mo.getClass(); value == null && c != ManagedObject.class; c = c.getSuperclass()) {
			if (ARRAY_PROPERTIES.contains(c.getSimpleName() + "." + propertyName)) {
				return new ArrayList<Object>();
			}
		}
		return value;
	}

	/**
	 * Returns the managed objects of the given type found under root, with their names.
	 */
	public Map<ManagedObjectReference, String> getEntities(ManagedObjectReference root, String type)
			throws Exception {
		PropertySpec propertySpec = new PropertySpec();
		propertySpec.setType(type);
		propertySpec.setPathSet(new String[] { "name" });
		ObjectSpec objectSpec = PropertyCollectorUtil.creatObjectSpec(root, Boolean.FALSE,
				PropertyCollectorUtil.buildFullTraversalV4());
		PropertyFilterSpec filterSpec = new PropertyFilterSpec();
		filterSpec.setPropSet(new PropertySpec[] { propertySpec });
		filterSpec.setObjectSet(new ObjectSpec[] { objectSpec });

		Map<ManagedObjectReference, String> entities = new LinkedHashMap<ManagedObjectReference, String>();
		ObjectContent[] contents = serviceInstance.getPropertyCollector().retrieveProperties(
				new PropertyFilterSpec[] { filterSpec });
		for (int i = 0; contents != null && i < contents.length; i++) {
			if (contents[i].getPropSet() != null) {
				entities.put(contents[i].getObj(), (String) contents[i].getPropSet()[0].getVal());
			}
		}
		return entities;
	}

	/**
	 * Writes a file into the guest of a running virtual machine through VMware Tools.
	 */
	public void putGuestFile(ManagedObjectReference vmMor, String path, String content) throws Exception {
		byte[] data = content.getBytes("UTF-8");
		String url = getGuestOperations().getFileManager(getVm(vmMor)).initiateFileTransferToGuest(
				getGuestAuth(), path, new GuestFileAttributes(), data.length, true);
		HttpURLConnection conn = openTransfer(url);
		conn.setRequestMethod("PUT");
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(data.length);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(data);
		}
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new JobFailedException("write " + path + " into the guest failed: HTTP " + conn.getResponseCode());
		}
	}

	/**
	 * Copies a file out of the guest of a running virtual machine into a temporary file, which the caller deletes.
	 */
	public File getGuestFile(ManagedObjectReference vmMor, String path) throws Exception {
		FileTransferInformation info = getGuestOperations().getFileManager(getVm(vmMor)).initiateFileTransferFromGuest(
				getGuestAuth(), path);
		HttpURLConnection conn = openTransfer(info.getUrl());
		File file = File.createTempFile("guest", ".tmp");
		try (InputStream in = conn.getInputStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/**
	 * Starts a program in the guest of a running virtual machine; returns its process id.
	 */
	public long startGuestProgram(ManagedObjectReference vmMor, String programPath, String arguments) throws Exception {
		GuestProgramSpec spec = new GuestProgramSpec();
		spec.setProgramPath(programPath);
		spec.setArguments(arguments);
		return getGuestOperations().getProcessManager(getVm(vmMor)).startProgramInGuest(getGuestAuth(), spec);
	}

	private GuestOperationsManager getGuestOperations() {
		return serviceInstance.getGuestOperationsManager();
	}

	private VirtualMachine getVm(ManagedObjectReference vmMor) {
		return new VirtualMachine(serviceInstance.getServerConnection(), vmMor);
	}

	/**
	 * The guest account: system properties vmware.guest.user (default root) and vmware.guest.password (default
	 * password).
	 */
	private NamePasswordAuthentication getGuestAuth() {
		NamePasswordAuthentication auth = new NamePasswordAuthentication();
		auth.setUsername(System.getProperty("vmware.guest.user", "root"));
		auth.setPassword(System.getProperty("vmware.guest.password", "password"));
		auth.setInteractiveSession(false);
		return auth;
	}

	/**
	 * A transfer URL's host "*" stands for the server the call was made to.
	 */
	private HttpURLConnection openTransfer(String url) throws Exception {
		return (HttpURLConnection) new URL(url.replace("://*", "://" + ip)).openConnection();
	}

	/**
	 * Polls the task every 500 ms while it runs, 100 ms while queued (vijava's waitForTask() also sleeps the queued
	 * delay, 1 s by default, once the task has ended).
	 */
	/**
	 * Returns the managed object of the given type named name under root; null if there is none.
	 */
	public ManagedObjectReference findEntity(ManagedObjectReference root, String type, String name) throws Exception {
		for (Map.Entry<ManagedObjectReference, String> entity : getEntities(root, type).entrySet()) {
			if (entity.getValue().equals(name)) {
				return entity.getKey();
			}
		}
		return null;
	}

	public void waitForTask(Task task) throws Exception {
		if (!Task.SUCCESS.equals(task.waitForTask(500, 100))) {
			throw new JobFailedException(task.getTaskInfo().getError().getLocalizedMessage());
		}
	}
}
