package com.cloud.hypervisor.vmware.resource;

import com.cloud.hypervisor.exception.JobFailedException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;

import java.net.URL;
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
			"Folder.childEntity", "Datacenter.network", "Datacenter.datastore");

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

	public void waitForTask(Task task) throws Exception {
		if (!Task.SUCCESS.equals(task.waitForTask())) {
			throw new JobFailedException(task.getTaskInfo().getError().getLocalizedMessage());
		}
	}
}
