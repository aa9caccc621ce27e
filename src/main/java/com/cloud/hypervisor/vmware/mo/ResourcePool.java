/*
 * Wraps one vSphere resource pool reference and answers network questions about it through
 * property reads on the vmVo context. The owning datacenter found by getOwnerDc anchors the
 * distributed switch and port group lookups and the port group creation, whereas getVsByRes scans
 * every datacenter and cluster for a child pool carrying this pool's name. createDvsPort builds a
 * VLAN port group spec, then creates or updates the group and waits until it is ready.
 */
package com.cloud.hypervisor.vmware.mo;

import com.cloud.hypervisor.exception.ParamException;
import com.cloud.hypervisor.vmware.resource.VmwareContext;
import com.cloud.hypervisor.vmware.resource.VmwareVO;
import com.cloud.utils.Pair;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DVPortgroupConfigSpec;
import com.vmware.vim25.DVSSecurityPolicy;
import com.vmware.vim25.DVSTrafficShapingPolicy;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VMwareDVSPortSetting;
import com.vmware.vim25.VmwareDistributedVirtualSwitchPvlanSpec;
import com.vmware.vim25.VmwareDistributedVirtualSwitchVlanSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ResourcePool extends BaseMO {
	private static final Logger s_logger = Logger.getLogger("vmware");

	public ResourcePool(VmwareContext context, ManagedObjectReference mor) {
		super(context, mor);
	}
	
	/**
	 * Resolves the pool by name from vmVo's resource map and throws ParamException when the name
	 * is absent, before any reference is set.
	 */
	public ResourcePool(VmwareVO vmVo, String name) throws Exception {
		super(vmVo, name);
		
		Map<String, ManagedObjectReference> resMap = vmVo.getResourceMap();
		if (!resMap.containsKey(name)) {
			throw new ParamException("ResoucePool["+name+"] not exist");
		}
		
		setMor(resMap.get(name));
	}
	
	public Pair<DatacenterMO, String> getOwnerDc() throws Exception {
        Pair<DatacenterMO, String> ownerPair = DatacenterMO.getOwnerDatacenter(
        		vmVo.getContext(), getMor());
        
        return ownerPair;
	}
	
	/**
	 * Walks every datacenter of vmVo and then every cluster, reading the cluster's root pool and
	 * its direct child pools; only a child whose name equals this pool's name is used, and the
	 * names of all networks of that child's owner are added. The break ends the search within one
	 * cluster only, so same-named pools in several clusters add their networks again and the list
	 * can hold repeats. Pools nested below the first level are not searched.
	 */
	public List<String> getVsByRes() throws Exception {
		String resourcePool = getName();
		List<String> networks = new ArrayList<String>();
		VmwareContext context = vmVo.getContext();
		
		List<String> dcs = vmVo.getDataCenter();
		for (String dc : dcs) {
			DatacenterMO datacenterMO = new DatacenterMO(context, dc);
			Map<String, ManagedObjectReference> clusterMap = 
					datacenterMO.getClusterByDataCenter();
			Iterator<String> it = clusterMap.keySet().iterator();
			while (it.hasNext()){
				String key =  it.next().toString();
				ManagedObjectReference morCluster = clusterMap.get(key);
			
				ClusterMO clusterMO = new ClusterMO(context, morCluster);
				ManagedObjectReference resourceMor = (ManagedObjectReference) 
						context.getVimClient().getDynamicProperty(
								clusterMO.getMor(), "resourcePool");
				
				List<ManagedObjectReference> rsMorList = (ArrayList<ManagedObjectReference>)
						context.getVimClient().getDynamicProperty(
								resourceMor, "resourcePool");
				
				for (int i=0; i<rsMorList.size(); i ++) {
					String rsname = (String) context.getVimClient().getDynamicProperty(
							rsMorList.get(i), "name");
					if (rsname.equals(resourcePool)) {
						ManagedObjectReference ownerMor =  (ManagedObjectReference)
								context.getVimClient().getDynamicProperty(
										rsMorList.get(i), "owner");
						
						List<ManagedObjectReference> networkMorList = (ArrayList<ManagedObjectReference>)
								context.getVimClient().getDynamicProperty(
										ownerMor, "network");
						for (int j=0; j<networkMorList.size(); j++) {
							String name = (String)context.getVimClient().getDynamicProperty(
									networkMorList.get(j), "name");
							networks.add(name);
						}
						break;
					}
				}
			}
		}
        return networks;
	}
	
	/**
	 * Lists the direct children of the owning datacenter's network folder and keeps those whose
	 * name resolves to a distributed switch through that datacenter, so the result depends only on
	 * which datacenter owns this pool. Keys are switch references, so a repeated reference keeps
	 * the last name seen.
	 */
	public Map<ManagedObjectReference, String> getDvsByRes() throws Exception {
		getName();
		Map<ManagedObjectReference, String> networks = new HashMap<ManagedObjectReference, String>();
		Pair<DatacenterMO, String> dc = getOwnerDc();
        DatacenterMO datacenterMO = dc.first();
		
		ManagedObjectReference folder = (ManagedObjectReference) vmVo.getContext().getVimClient().getDynamicProperty(
				datacenterMO.getMor(), "networkFolder");
		
		List<ManagedObjectReference> entity = (List<ManagedObjectReference>) vmVo.getContext().getVimClient().
				getDynamicProperty(folder, "childEntity");
		
		for (int i=0; i<entity.size(); i++) {
			String dvSwitchName = (String) vmVo.getContext().getVimClient().getDynamicProperty(
					entity.get(i), "name");
			
			ManagedObjectReference dvsMor = datacenterMO.getDvSwitchMor(dvSwitchName);
			if( dvsMor != null ) {
	    		networks.put(dvsMor, dvSwitchName);
			}
				
		}
		
        return networks;
	}
	
	/**
	 * Same walk as getDvsByRes, but it keeps the children whose name resolves to a distributed
	 * port group.
	 */
	public Map<ManagedObjectReference, String> getDvsPortGroup() throws Exception {
		getName();
		Map<ManagedObjectReference, String> portgroups = new HashMap<ManagedObjectReference, String>();
		Pair<DatacenterMO, String> dc = getOwnerDc();
        DatacenterMO datacenterMO = dc.first();
		
		ManagedObjectReference folder = (ManagedObjectReference) vmVo.getContext().getVimClient().getDynamicProperty(
				datacenterMO.getMor(), "networkFolder");
		
		List<ManagedObjectReference> entity = (List<ManagedObjectReference>) vmVo.getContext().getVimClient().
				getDynamicProperty(folder, "childEntity");
		
		for (int i=0; i<entity.size(); i++) {
			String dvsPortGroup = (String) vmVo.getContext().getVimClient().getDynamicProperty(
					entity.get(i), "name");
			
			ManagedObjectReference dvsportGroupMor = datacenterMO.getDvPortGroupMor(dvsPortGroup);
			if( dvsportGroupMor != null ) {
				portgroups.put(dvsportGroupMor, dvsPortGroup);
			}
				
		}
		
        return portgroups;
	}
	
	/**
	 * Creates the named port group on the given switch when the owning datacenter has none by that
	 * name, otherwise updates it only when its VLAN or shaping settings differ; in every case it
	 * then waits for the group to be ready.
	 */
	public void createDvsPort( ManagedObjectReference morDvSwitch, String networkName, int vlanId)
			throws Exception {
		VmwareContext context = vmVo.getContext();
		VmwareDistributedVirtualSwitchVlanSpec vlanSpec = null;
		VmwareDistributedVirtualSwitchPvlanSpec pvlanSpec = null;
		VMwareDVSPortSetting dvsPortSetting = null;
		ManagedObjectReference morNetwork = null;
		DistributedVirtualSwitchMO dvSwitchMo = new DistributedVirtualSwitchMO(context, morDvSwitch);
		DVSTrafficShapingPolicy shapingPolicy = null;
		DVSSecurityPolicy secPolicy = null;
		String vcApiVersion =  HypervisorHostHelper.getVcenterApiVersion(vmVo.getContext());
		// Passed with the reported vCenter API version to the helper, which decides whether the
		// port group spec enables auto expand.
		final String minVcApiVersionSupportingAutoExpand = "5.0";
		//wait up to 15 mins for the port group to become ready
		long timeOutMs = 15 * 60 * 1000;
        DatacenterMO dataCenterMo = (DatacenterMO) getOwnerDc().first();
        
        boolean autoExpandSupported = HypervisorHostHelper.isFeatureSupportedInVcenterApiVersion(vcApiVersion,
                minVcApiVersionSupportingAutoExpand);

		vlanSpec = HypervisorHostHelper.createDVPortVlanIdSpec(vlanId);

		// Shaping and security policies are both still null here, so only the VLAN setting is
		// supplied.
		dvsPortSetting = HypervisorHostHelper.createVmwareDVPortSettingSpec(shapingPolicy, secPolicy, vlanSpec);
		// The new or updated group is specified with 256 ports.
		DVPortgroupConfigSpec dvPortGroupSpec = HypervisorHostHelper.createDvPortGroupSpec(networkName, dvsPortSetting,
				256, autoExpandSupported);

		if (!dataCenterMo.hasDvPortGroup(networkName)) {
			s_logger.info("Distributed Virtual Port group " + networkName + " not found.create it directly");
			try {
				dvSwitchMo.createDVPortGroup(dvPortGroupSpec);
			}catch (Exception e) {
				String msg = "Failed to create distributed virtual port group " + networkName + " on dvSwitch "
						+ dvSwitchMo.getName();
				throw new Exception(msg);
			}

		} else {
			s_logger.info("Found Distributed Virtual Port group " + networkName + ",update it");
			DVPortgroupConfigInfo dvPortgroupInfo = dataCenterMo.getDvPortGroupSpec(networkName);

			// When the existing settings already match, nothing is sent and only the wait below
			// runs.
			if (!HypervisorHostHelper.isSpecMatch(dvPortgroupInfo, vlanId, shapingPolicy)) {
				s_logger.info("Updating Distributed Virtual Port group " + networkName);
				dvPortGroupSpec.setDefaultPortConfig(dvsPortSetting);
				// The existing group's config version is copied into the spec before the update is
				// sent.
				dvPortGroupSpec.setConfigVersion(dvPortgroupInfo.getConfigVersion());

				ManagedObjectReference morDvPortGroup = dataCenterMo.getDvPortGroupMor(networkName);
				try {
					dvSwitchMo.updateDvPortGroup(morDvPortGroup, dvPortGroupSpec);
				} catch (Exception e) {
					String msg = "Failed to update distributed virtual port group " + networkName + " on dvSwitch "
							+ dvSwitchMo.getName();
					throw new Exception(msg);
				}
			}
		}

		// Blocks for up to timeOutMs, which is 15 * 60 * 1000 = 900000 ms.
		morNetwork = HypervisorHostHelper.waitForDvPortGroupReady(dataCenterMo, networkName, timeOutMs);
	}
}
