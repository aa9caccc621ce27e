/*
 * Adapts an OpenStack cloud to the Hypervisor interface by running one command object per remote
 * call through a shared OpenstackClient. The methods cover zones, hosts, images, networks,
 * flavors, servers, NIC attach and detach, networks with subnets, and user accounts. Most public
 * operations first validate their arguments, then look up names in listings to turn them into ids,
 * and then issue the create, delete or resize command. Asynchronous deletions and changes are
 * confirmed by polling the matching listing every 3 seconds, for at most 100 rounds (about 5
 * minutes). VM creation and resize make a flavor when needed and delete that flavor after the
 * server command returns.
 */
package com.cloud.openstack.resource;

import com.cloud.base.Context;
import com.cloud.base.Hypervisor;
import com.cloud.base.VirtualMachine;
import com.cloud.openstack.imp.BaseCmd;
import com.cloud.openstack.imp.ConfirmResizedCmd;
import com.cloud.openstack.imp.CreatFlavorCmd;
import com.cloud.openstack.imp.CreatNetworkCmd;
import com.cloud.openstack.imp.CreatServerCmd;
import com.cloud.openstack.imp.CreatSubnetCmd;
import com.cloud.openstack.imp.CreatUserCmd;
import com.cloud.openstack.imp.CreateServerByVolumeCmd;
import com.cloud.openstack.imp.DeleteFlavorByIdCmd;
import com.cloud.openstack.imp.DeleteImageByIdCmd;
import com.cloud.openstack.imp.DeleteNetworkByIdCmd;
import com.cloud.openstack.imp.DeleteUserByIdCmd;
import com.cloud.openstack.imp.GrantRoleCmd;
import com.cloud.openstack.imp.ListAvailabilityZoneCmd;
import com.cloud.openstack.imp.ListFlavorByIdCmd;
import com.cloud.openstack.imp.ListFlavorCmd;
import com.cloud.openstack.imp.ListHostCmd;
import com.cloud.openstack.imp.ListImageByIdCmd;
import com.cloud.openstack.imp.ListImageCmd;
import com.cloud.openstack.imp.ListNetworksCmd;
import com.cloud.openstack.imp.ListPortByVmCmd;
import com.cloud.openstack.imp.ListProjectsForUserCmd;
import com.cloud.openstack.imp.ListRoleCmd;
import com.cloud.openstack.imp.ListServerByIdCmd;
import com.cloud.openstack.imp.ListServerCmd;
import com.cloud.openstack.imp.ListUserCmd;
import com.cloud.openstack.imp.PlugNicCmd;
import com.cloud.openstack.imp.ResizeServerByIdCmd;
import com.cloud.openstack.imp.UnplugNicCmd;
import com.cloud.openstack.po.FlavorPO;
import com.cloud.openstack.po.HostPO;
import com.cloud.openstack.po.ImagePO;
import com.cloud.openstack.po.NetworksPO;
import com.cloud.openstack.po.ProjectPO;
import com.cloud.openstack.po.ServerPO;
import com.cloud.openstack.po.UserPO;
import com.cloud.openstack.po.VolumesPO;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class OpenstackPO implements Hypervisor {
	/**
	 * Shared by every command that this class builds through getClient(). It stays null after the
	 * no-argument constructor until setClient is called, so operations must not run before then.
	 */
	protected OpenstackClient client = null;
	private final static Logger s_logger = Logger.getLogger("openstack");

	/**
	 * Opens the client connection at once. Any failure from the OpenstackClient constructor
	 * propagates, so a constructed instance always has a client.
	 */
	public OpenstackPO(String IP, String userid, String password) throws Exception {
		s_logger.debug(new StringBuilder("Connect to openstack ip[").append(IP)
				.append("] userid[").append(userid).append("]").toString());
		this.client = new OpenstackClient(IP, userid, password);
	}

	/**
	 * Leaves client null. The caller must supply one with setClient before using any operation.
	 */
	public OpenstackPO() {

	}

	public OpenstackClient getClient() {
		return client;
	}

	public void setClient(OpenstackClient client) {
		this.client = client;
	}

	@Override
	public List<String> getDataCenter() throws Exception {
		// Returns the zone names exactly as ListAvailabilityZoneCmd reports them. An empty result
		// is only logged, so callers such as createVm must check for emptiness themselves.
		ListAvailabilityZoneCmd listAvailabilityZoneCmd = new ListAvailabilityZoneCmd(getClient());
		try {
			listAvailabilityZoneCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		List<String> zonelist = listAvailabilityZoneCmd.getZoneList();
		if (zonelist.isEmpty()) {
			s_logger.error("Not any AvailabilityZone was found.");
		}
		return zonelist;
	}


	@Override
	public List<String> getHostByCluster(String DataCenter, String Cluster)
			throws Exception {
		// The DataCenter and Cluster arguments are not passed to the command. Host names come from
		// the full host listing.
		ListHostCmd listHostCmd = new ListHostCmd(getClient());
		try {
			listHostCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		List<HostPO> hostVos = listHostCmd.getHostPos();
		if (hostVos.isEmpty()) {
			s_logger.error("Not any host was found.");
		}
		List<String> hostlist = new ArrayList<String>();
		for (Iterator<HostPO> iterator = hostVos.iterator(); iterator.hasNext();) {
			HostPO hostPO = (HostPO) iterator.next();
			// Several HostPO entries can carry the same host name. The contains check keeps the
			// first one, so each name appears once and in listing order.
			if (!hostlist.contains(hostPO.getHost_name())) {
				hostlist.add(hostPO.getHost_name());
			}
		}
		return hostlist;
	}




	@Override
	public List<String> getTmpWithDc(String DataCenter) throws Exception {
		// Collects image names in listing order. Duplicate names are kept, unlike in
		// getHostByCluster.
		ListImageCmd listImageCmd = new ListImageCmd(getClient());
		try {
			listImageCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		List<ImagePO> imagePOs = listImageCmd.getimagePoS();
		if (imagePOs.isEmpty()) {
			s_logger.error("Not any image was found.");
		}
		List<String> imagelist = new ArrayList<String>();
		for (Iterator<ImagePO> iterator = imagePOs.iterator(); iterator
				.hasNext();) {
			ImagePO imagePO = (ImagePO) iterator.next();
			imagelist.add(imagePO.getName());

		}
		return imagelist;
	}

	    public List<String> getTmpWithRp(String resourcePool) throws Exception {
	        // Passes null because getTmpWithDc does not read its data-center argument. The result
	        // is the same full image list.
	        return getTmpWithDc(null);
	   }

	@Override
	public List<String> getNetwork(String DataCenterOrHost) throws Exception {
		ListNetworksCmd listNetworksCmd = new ListNetworksCmd(getClient());
		try {
			listNetworksCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		List<NetworksPO> networksPOs = listNetworksCmd.getNetworksPos();
		if (networksPOs.isEmpty()) {
			s_logger.error("Not any networks was found.");
		}

		List<String> networklist = new ArrayList<String>();
		for (Iterator<NetworksPO> iterator = networksPOs.iterator(); iterator
				.hasNext();) {
			NetworksPO networksPO = (NetworksPO) iterator.next();
			networklist.add(networksPO.getName());
		}
		return networklist;
	}

	 public List<String> getNetworkWithRp(String resourcePool) throws Exception {
	        // Delegates with null, which getNetwork does not read, so this returns every network
	        // name.
	        return getNetwork(null);
	   }

	public Boolean createVm(String resourcePool, String datastoreName,
			String vmName, int cpuCount, int memoryMB, String templateName,
			String network,String ip) throws Exception {
		try {
			// Fills the extended overload with nulls for host and datastore and zeros for swap,
			// ephemeral and disk size. The resource pool acts as the availability zone. It returns
			// true only when that call does not throw.
			createVm(resourcePool, null, null, vmName, cpuCount, 0, 0,  memoryMB, 
					 templateName, 0, network,ip);
		} catch (Exception e) {
			throw e;
		}
		return true;
	}

	public Boolean createVm(String resourcePool, String vmName, int cpuCount,
			int memoryMB, String templateName, String network,String ip) throws Exception {
		try {
			// Same mapping as the other short overload. The datastore argument is simply absent
			// here.
			createVm(resourcePool, null, null, vmName, cpuCount, 0, 0,  memoryMB, 
					 templateName, 0, network,ip);
		} catch (Exception e) {
			throw e;
		}
		return true;


	}

	@Override
	public Boolean createVm(String DataCenter, String Host, String dsName,
			String vmName, int cpuCount, int swap, int ephemeral, int memoryMB,
			String templateName, int disksizeGB, String network,String ip)
					throws Exception {
		
		if(ip!=null){
			String regex="^(((\\d{1,2})|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))\\.){3}((\\d{1,2})|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))$";
			if(!ip.toString().matches(regex)){
				s_logger.error("the input ip is not vaild");
				throw new com.cloud.hypervisor.exception.ParamException("the input ip is not vaild");
			}
		}
		// Zero is accepted for every count. Only negative values are rejected.
		if(cpuCount<0||memoryMB<0||disksizeGB<0||swap<0||ephemeral<0){
			s_logger.error("the input int is < 0");
			throw new com.cloud.hypervisor.exception.ParamException("the input int is < 0");
		}
		if(DataCenter==null||vmName==null||templateName==null||network==null){
			s_logger.error("the input string is not vaild");
			throw new com.cloud.hypervisor.exception.ParamException("the input string is not vaild");
		}


		// Names are checked through hasVm, which treats an id-shaped string as a server id rather
		// than a name.
		if(hasVm(vmName)){
			s_logger.error(new StringBuilder("the name of ").append(vmName).append("is exsit").toString());
			throw new Exception(new StringBuilder("the name of ").append(vmName).append("is exsit").toString());
		}
		s_logger.debug(new StringBuilder("Check image[").append(templateName).
				append("]").toString());
		ListImageCmd listImageCmd = new ListImageCmd(getClient());
		try {
			listImageCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// The image name is resolved to its id through the listing's name-to-id map. The order of
		// checks is image, then zone, then network, then flavor, so the first missing item
		// determines the exception.
		Map<String,String> imagemap = listImageCmd.getName2id();
		if(imagemap.isEmpty()){
			s_logger.error("Not any image was found");
			throw new com.cloud.hypervisor.exception.ParamException("Not any image was found");
		}
		if (!imagemap.containsKey(templateName)) {
			s_logger.error("the input image not exsit");
			throw new com.cloud.hypervisor.exception.ParamException("the input image not exsit");
		}
		String imageid = imagemap.get(templateName);

		s_logger.debug("Check zone");
		try {
			// Any exception from getDataCenter or from the checks inside this try block is logged
			// and rethrown unchanged.
			List<String> zonelist = getDataCenter();
			if(zonelist.isEmpty()){
				s_logger.error("Not any zone was found");
				throw new com.cloud.hypervisor.exception.ParamException("Not any zone was found");
			}else{
				if(!zonelist.contains(DataCenter)){
					s_logger.error("the input DataCenter not exsit");
					throw new com.cloud.hypervisor.exception.ParamException("the input DataCenter not exsit");
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}


		s_logger.debug("Check network");
		ListNetworksCmd listNetworksCmd = new ListNetworksCmd(getClient());
		try {
			listNetworksCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// The network is resolved by name to its id for the server request. An empty listing
		// raises a plain Exception, not a ParamException.
		Map<String,String> networkmap = listNetworksCmd.getName2id();
		if(networkmap.isEmpty()){
			s_logger.error("Not any network was found");
			throw new Exception("Not any network was found");
		}
		if (!networkmap.containsKey(network)) {
			s_logger.error("the input network not exsit");
			throw new com.cloud.hypervisor.exception.ParamException("the input network not exsit");
		}
		String networkid = networkmap.get(network);

		s_logger.debug("Check flavor");
		ListFlavorCmd listFlavorCmd = new ListFlavorCmd(getClient());
		try {
			listFlavorCmd.excute();
		} catch (Exception e) {
			throw e;
		}
		List<FlavorPO> flavors = listFlavorCmd.getFlavorPoS();
		FlavorPO flavorExpect = null;
		// Reuses the first existing flavor whose vcpus, RAM and disk all equal the request. Swap
		// and ephemeral are not compared. For example, a request of 2 CPUs, 4096 MB and 20 GB
		// picks the first flavor with 2/4096/20.
		for(FlavorPO flavor: flavors){
			if(flavor.getVcpus() == cpuCount && flavor.getRam() == memoryMB && flavor.getDisk() == disksizeGB){
				flavorExpect = flavor;
				break;
			}
		}
		// flavorExpect stays null only when a new flavor was created. That null value is the
		// signal used below to decide whether this method owns the flavor and must delete it.
		String flavorid = null;
		if(flavorExpect == null){
			// need to create new flavor
			try {
				// Creates a flavor built from all five requested sizes, including swap and
				// ephemeral.
				flavorid = creatFlavor(cpuCount, memoryMB, disksizeGB, swap, ephemeral);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}else{
			flavorid = flavorExpect.getId();
		}

		CreatServerCmd creatServerCmd = 
				new CreatServerCmd(getClient(), DataCenter, vmName, flavorid,
						imageid, networkid,ip);
		try {
			creatServerCmd.excute();
		} catch (Exception e) {
			// On failure, the flavor this method created is removed before the original exception
			// is rethrown. A flavor found by reuse is never deleted.
			if(flavorid != null && flavorExpect == null){
				deleteFlavorById(flavorid);
			}
			e.printStackTrace();
			throw e;

		}

		// The server command has returned at this point, and the temporary flavor is deleted on
		// the success path as well. deleteFlavorById then polls until the flavor disappears from
		// the listing.
		if(flavorid != null && flavorExpect == null){
			deleteFlavorById(flavorid);
		}
		s_logger.debug("Create server return");
		return true;
	}




	@Override
	public boolean reconfigVm(VirtualMachine vm, int cpuCount, int swap,
			int ephemeral, int memoryMB) throws Exception {
		s_logger.info(new StringBuilder("Reconfig server[").append(vm.getVmName())
				.append("] to cpuCount[").append(cpuCount).append("] memory[")
				.append(memoryMB).append(" MB]").toString());

		// Only VirtualMachinePO instances are supported. Any other VirtualMachine implementation
		// fails here with ClassCastException.
		VirtualMachinePO vmPo = (VirtualMachinePO)vm;

		if(cpuCount<0||memoryMB<0||swap<0||ephemeral<0){
			s_logger.error("the input int is < 0");
			throw new com.cloud.hypervisor.exception.ParamException("the input int is < 0");
		}
		// Refreshes the server so the status check uses current state. Only ACTIVE or SHUTOFF
		// servers are resized; any other status returns false without changing anything.
		vmPo.updateserver();
		String serverStatus = vmPo.getServer().getStatus();
		if(!("ACTIVE".equals(serverStatus) || "SHUTOFF".equals(serverStatus))){
			s_logger.error(new StringBuilder("the server can not resize, serverStatus:")
					.append(serverStatus).toString());
			return false;
		}
		String flavorid = null;
		// Keeps the current flavor's disk size, so only CPU, memory, swap and ephemeral change. A
		// new flavor is always created here, and no existing one is reused.
		int disksizeGB = vmPo.getFlavor().getDisk();
		try {
			flavorid = creatFlavor(cpuCount, memoryMB, disksizeGB, swap, ephemeral);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		ResizeServerByIdCmd resizeServerByIdCmd =
				new ResizeServerByIdCmd(getClient(), vmPo.getId(), flavorid);

		try {
			resizeServerByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// Removes the flavor created above once the resize command has returned.
		if(flavorid != null){
			deleteFlavorById(flavorid );
		}

		vmPo.updateserver();
		vmPo.updateFlavor();

		// Waits for the VERIFY_RESIZE state before confirming. The confirm command has to come
		// after the resize reaches that state.
		vmPo.waitTask("VERIFY_RESIZE", "resized", 200);


		ConfirmResizedCmd confirmResizedCmd =
				new ConfirmResizedCmd(getClient(), vmPo.getId());

		try {
			confirmResizedCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		// wait until the server is back in its state before the resize
		if("ACTIVE".equals(serverStatus)) {
			vmPo.waitTask("ACTIVE", "active", 100);
		} else if("SHUTOFF".equals(serverStatus)) {
			vmPo.waitTask("SHUTOFF", "stopped", 100);
		}
		s_logger.info(new StringBuilder("Reconfig server[").append(vm.getVmName()).append("] ok").toString());
		return true;

	}

	public ImagePO getImageById(String id) throws Exception {
		// The id must be 8-4-4-4-12 groups of lowercase letters or digits, such as a lowercase
		// UUID. Uppercase ids fail this check and throw.
		if(id.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			ListImageByIdCmd listImageByIdCmd = new ListImageByIdCmd(getClient(),id);
			try {
				listImageByIdCmd.excute();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			ImagePO imagePo = listImageByIdCmd.getImagePo();
			// A null result from the command raises an exception, so this method never returns
			// null.
			if(imagePo == null){
				s_logger.error("the id of image was found, return.");
				throw new Exception("the id of image was found, return.");
			}else{
				return imagePo;
			}
		}
		s_logger.error("the input id is not vaild");
		throw new Exception("the input id is not vaild");

	}

	/**
	 * Returns the command's flavor list. An empty list is only logged, not thrown.
	 */
	public List<FlavorPO> getFlavors() throws Exception {
		ListFlavorCmd listFlavorCmd = new ListFlavorCmd(getClient());
		try {
			listFlavorCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		List<FlavorPO> flavorVos = listFlavorCmd.getFlavorPoS();
		if (flavorVos.isEmpty()) {
			s_logger.error("Not any flavor was found,return");
		}
		return flavorVos;

	}

	public FlavorPO getFlavorById(String id) throws Exception {
		// Unlike getImageById and getServerById, the id is not pattern-checked here and goes
		// straight to the command.
		ListFlavorByIdCmd listFlavorByIdCmd = new ListFlavorByIdCmd(getClient(),id);
		try {
			listFlavorByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		FlavorPO flavorVo = listFlavorByIdCmd.getflavorPo();
		if(flavorVo == null){
			s_logger.error("the id of flavor was found, return.");
			throw new Exception("the id of flavor was found, return.");
		}else{
			return flavorVo;
		}


	}

	public List<ServerPO> getServers() throws Exception {
		ListServerCmd listServerCmd = new ListServerCmd(getClient());
		try {
			listServerCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// An empty list is returned to the caller after logging.
		List<ServerPO> serverVos = listServerCmd.getServerVoS();
		if (serverVos.isEmpty()) {
			s_logger.error("Not any server was found, return.");
		}
		return serverVos;

	}

	public ServerPO getServerById(String id) throws Exception {
		// Uses the same lowercase 8-4-4-4-12 pattern as getImageById. Ids that do not match throw
		// before any remote call is made.
		if(id.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			ListServerByIdCmd listServerByIdCmd = new ListServerByIdCmd(getClient(),id);
			try {
				listServerByIdCmd.excute();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			ServerPO serverVo = listServerByIdCmd.getServerVo();
			if (serverVo == null) {
				s_logger.error("Not server was found, return.");
				throw new Exception("Not server was found, return.");
			} else {
				return  serverVo;
			}
		}
		s_logger.error("the input id is not vaild");
		throw new Exception("the input id is not vaild");

	}

	/**
	 * Creates a flavor and returns its id. The caller owns the flavor and is expected to delete it
	 * with deleteFlavorById once the server command returns.
	 */
	private String creatFlavor(int vcpus, int ram, int disk, int swap, int ephemeral)
			throws Exception{
		if(vcpus<0||ram<0||disk<0||swap<0||ephemeral<0){
			s_logger.error("the input int is < 0");
			throw new com.cloud.hypervisor.exception.ParamException("the input int is < 0");
		}
		String flavorid = null;

		CreatFlavorCmd creatFlavorCmd = new CreatFlavorCmd(getClient(),
				vcpus, ram, disk, swap, ephemeral);
		try {
			creatFlavorCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// Assumes the command returned a flavor object. The id comes from that returned flavor,
		// not from a later listing.
		flavorid = creatFlavorCmd.getFlavor().getId();
		return flavorid;
	}

	private void deleteFlavorById(String id) throws Exception {
		s_logger.info(
				new StringBuilder("deleting flavor id[").append(id).append("]").toString());
		// Ids are checked against the same 8-4-4-4-12 pattern. A non-matching id throws without
		// issuing any delete.
		if(id.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			DeleteFlavorByIdCmd deleteFlavorByIdCmd = 
					new DeleteFlavorByIdCmd(getClient(), id);

			try {
				deleteFlavorByIdCmd.excute();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			s_logger.info("deleted flavor");

			// After the delete command, the flavor listing is polled every 3 seconds, for up to
			// 100 rounds (100 × 3 s = 300 s). The loop stops as soon as the id is absent from the
			// id-to-name map.
			int i = 0;
			do {
				ListFlavorCmd listFlavorCmd = new ListFlavorCmd(getClient());
				try {
					listFlavorCmd.excute();
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				Map<String,String> flavormap = listFlavorCmd.getId2name();
				if(flavormap.isEmpty() || !flavormap.containsKey(id)){
					break;
				}
				Thread.sleep(3000L);
				i ++;
			}while (i < 100); //under 5 minutes

			// i reaches 100 only when every round still found the flavor. That case is reported as
			// a failure by throwing.
			if(100 == i){
				s_logger.error("delete flavor failed");
				throw new Exception("delete flavor failed");
			}

		}else{
			s_logger.error("the input id is not vaild");
			throw new Exception("the input id is not vaild");
		}

	}

	@Override
	public boolean hasVm(String nameOrid) throws Exception {
		s_logger.debug(new StringBuilder("virtualmachine[").append(nameOrid).append("] whether exist").toString());
		boolean isname = false;
		// Chooses the lookup mode from the string's shape. A string matching the lowercase
		// 8-4-4-4-12 id pattern is treated as a server id; anything else is treated as a name.
		if(!nameOrid.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){	
			isname = true;
		}

		if(!isname) {
			ListServerByIdCmd listServerByIdCmd = 
					new ListServerByIdCmd(getClient(),nameOrid);
			try {
				// Any exception from the id lookup is taken to mean the server does not exist, and
				// false is returned. Errors of other kinds therefore also read as "absent".
				listServerByIdCmd.excute();
			} catch (Exception e) {
				s_logger.info(new StringBuilder("virtualmachine[").append(nameOrid).append("] is not exist").toString());
				return false;
			}
			s_logger.debug(new StringBuilder("virtualmachine[").append(nameOrid).append("] is found").toString());
			return true;
		}else{

			ListServerCmd listServerCmd = new ListServerCmd(getClient());
			try {
				listServerCmd.excute();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			List<ServerPO> serverVos = listServerCmd.getServerVoS();

			// Names are compared exactly and case-sensitively. The first match returns true.
			for (int i = 0; i< serverVos.size(); i++) {
				ServerPO server = serverVos.get(i);
				if(server.getName().equals(nameOrid)) {
					s_logger.debug(new StringBuilder("virtualmachine[").append(nameOrid).append("] is found").toString());
					return true;
				}
			}
			s_logger.info(new StringBuilder("virtualmachine[").append(nameOrid).append("] is not exist").toString());
			return false;
		}
	}
	/**
	 * Returns no context object.
	 */
	@Override
	public Context getContext() {
		return null;
	}

	/**
	 * Returns null instead of an empty list, so callers must handle null.
	 */
	@Override
	public List<String> getClusterByDc(String DataCenter) throws Exception {
		return null;
	}

	@Override
	public List<String> getHostByDc(String DataCenter) throws Exception {
		return null;
	}

	@Override
	public List<String> getDsByHost(String Host) throws Exception {
		return null;
	}

	@Override
	public boolean CloneAndTmp(String sourceName, String cloneName)
			throws Exception {
		return false;
	}

	/**
	 * Builds a server from an existing volume instead of an image. It follows the same order as
	 * createVm: validate, check the name, check the volume, zone, network and flavor, then create.
	 */
	public Boolean createVmByVolume(String zone,String vmname, int cpuCount,
			int memoryMB, String volumeid, String network,String ip,String deleteVolumeFlag) throws Exception{

		if(ip != null){
			String regex="^(((\\d{1,2})|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))\\.){3}((\\d{1,2})|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))$";
			if(!ip.toString().matches(regex)){
				s_logger.error("the input ip is not vaild");
				throw new com.cloud.hypervisor.exception.ParamException("the input ip is not vaild");
			}
		}

		if(cpuCount<0||memoryMB<0){
			s_logger.error("the input int cpuCount or memoryMB is < 0");
			throw new com.cloud.hypervisor.exception.ParamException("the input int cpuCount or memoryMB is < 0");
		}

		if(vmname==null||network==null){
			s_logger.error("the input string vmname or network is not vaild");
			throw new com.cloud.hypervisor.exception.ParamException("the input string vmname or network is not vaild");
		}

		if (hasVm(vmname)) {
			s_logger.error(new StringBuilder("the name of ").append(vmname)
					.append("is exsit").toString());
			throw new Exception(new StringBuilder("the name of ").append(vmname)
					.append("is exsit").toString());
		}

		VolumePO vPo = new VolumePO(getClient());
		// A null result from the volume lookup means the volume does not exist. That case is
		// raised as a ParamException.
		VolumesPO volumesPO = vPo.getVolumeById(volumeid);

		if(volumesPO == null){
			s_logger.error(new StringBuilder("The input volume [")
					.append(volumeid).append("] is not exsit.").toString());
			throw new com.cloud.hypervisor.exception.ParamException(new StringBuilder("The input volume [")
					.append(volumeid).append("] is not exsit.").toString());

		}
		// The bootable attribute is read as a string. Only "true", ignoring case, passes, because
		// Boolean.parseBoolean returns false for any other value, including null.
		if(!Boolean.parseBoolean(volumesPO.getBootable())){
			s_logger.error(new StringBuilder("The input volume [")
					.append(volumeid).append("] can not create vm.").toString());
			throw new com.cloud.hypervisor.exception.ParamException(new StringBuilder("The input volume [")
					.append(volumeid).append("] can not create vm.").toString());

		}

		s_logger.debug("Check zone");
		try {
			List<String> zonelist = getDataCenter();
			if(zonelist.isEmpty()){
				s_logger.error("Not any zone was found");
				throw new com.cloud.hypervisor.exception.ParamException("Not any zone was found");
			}else{
				// Unlike createVm, the zone is not null-checked up front. A null zone simply fails
				// this membership test.
				if(!zonelist.contains(zone)){
					s_logger.error("the input DataCenter not exsit");
					throw new com.cloud.hypervisor.exception.ParamException("the input DataCenter not exsit");
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}


		s_logger.debug("Check network");
		ListNetworksCmd listNetworksCmd = new ListNetworksCmd(getClient());
		try {
			listNetworksCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Map<String,String> networkmap = listNetworksCmd.getName2id();
		if(networkmap.isEmpty()){
			s_logger.error("Not any network was found");
			throw new Exception("Not any network was found");
		}
		if (!networkmap.containsKey(network)) {
			s_logger.error("the input network not exsit");
			throw new com.cloud.hypervisor.exception.ParamException("the input network not exsit");
		}
		String networkid = networkmap.get(network);

		s_logger.debug("Check flavor");
		ListFlavorCmd listFlavorCmd = new ListFlavorCmd(getClient());
		try {
			listFlavorCmd.excute();
		} catch (Exception e) {
			throw e;
		}
		List<FlavorPO> flavors = listFlavorCmd.getFlavorPoS();
		FlavorPO flavorExpect = null;
		for(FlavorPO flavor: flavors){
			// Matches on vcpus and RAM only, because the disk comes from the volume. A created
			// flavor therefore has zero disk, swap and ephemeral.
			if(flavor.getVcpus() == cpuCount && flavor.getRam() == memoryMB){
				flavorExpect = flavor;
				break;
			}
		}
		String flavorid = null;
		if(flavorExpect == null){
			// need to create new flavor
			try {
				flavorid = creatFlavor(cpuCount, memoryMB, 0, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}else{
			flavorid = flavorExpect.getId();
		}

		CreateServerByVolumeCmd createServerByVolumeCmd = 
				new CreateServerByVolumeCmd(getClient(), zone, vmname, flavorid,
						volumeid, networkid,ip,deleteVolumeFlag);
		try {
			createServerByVolumeCmd.excute();
		} catch (Exception e) {
			// Deletes only a flavor this method created, both on failure here and after success
			// below, the same as in createVm.
			if(flavorid != null && flavorExpect == null){
				deleteFlavorById(flavorid);
			}
			e.printStackTrace();
			throw e;

		}

		if(flavorid != null && flavorExpect == null){
			deleteFlavorById(flavorid);
		}
		s_logger.debug("Create server success");
		return true;
	}

	public boolean deleteImage(String imageid) throws Exception{
		s_logger.info(new StringBuilder("Delete image [").append(imageid).append("]").toString());
		// getImageById throws for an id that is malformed or not found. Those cases propagate as
		// exceptions rather than returning false.
		ImagePO imagePO = getImageById(imageid);
		if(imagePO != null){
			DeleteImageByIdCmd deleteImageByIdCmd = 
					new DeleteImageByIdCmd(getClient(),imageid);
			try {
				deleteImageByIdCmd.excute();
			} catch (Exception e) {
				// A failure of the delete command returns false instead of throwing. A listing
				// failure during polling is rethrown.
				e.printStackTrace();
				return false;
			}

			int i = 0;
			do {
				ListImageCmd listImageCmd1 = new ListImageCmd(getClient());
				try {
					listImageCmd1.excute();
					Map<String,String> mapcheck = listImageCmd1.getName2id();
					// The listing is name-to-id, so the check looks for the deleted id among the
					// map values. An empty map also counts as deleted.
					if(mapcheck.isEmpty() || !mapcheck.containsValue(imageid)){
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				Thread.sleep(3000L);
				i ++;
			}while (i < 100); //under 5 minutes

			// After 100 rounds of 3 seconds with the image still listed, the method returns false
			// rather than throwing.
			if(100 == i){
				s_logger.error("delete the image failed");
				return false;
			}
			s_logger.info(new StringBuilder("Delete image [").append(imageid).append("] ok").toString());

		}else{
			s_logger.error(new StringBuilder("the input image is not exsit, image: ").
					append(imageid).toString());
			return false;
		}
		return true;
	}



	/**
	 * Creat children user.
	 * @param childAccountName User name of children user.
	 * @param email email of children user.
	 * @param password password of children user.
	 * @param parentAccount parent user name of children user.
	 * @return the created user.
	 * @throws Exception 
	 */
	public UserPO createChildrenAccount(String childAccountName, String email,
			String password, String parentAccount) throws Exception{
		s_logger.info(new StringBuilder("Create children account name[").append(childAccountName)
				.append("] email[").append(email)
				.append("] parentAccount[").append(parentAccount).append("]").toString());

		// The new name must not already exist. The parent must exist in the same user listing,
		// which is fetched again below.
		if(hasAccount(childAccountName)){
			s_logger.error("this childAccountName exsit");
			throw new Exception("this childAccountName exsit");
		}
		ListUserCmd listUserCmd = new ListUserCmd(getClient());
		try {
			listUserCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Map<String, String> usermap = listUserCmd.getName2id();
		if(usermap.isEmpty()){
			s_logger.error("Not any user was found");
			throw new Exception("Not any user was found");
		}
		if(!usermap.containsKey(parentAccount)){
			s_logger.error(new StringBuilder("the input parentAccount is not exsit: ").
					append(parentAccount).toString());
			throw new Exception(new StringBuilder("the input parentAccount is not exsit: ").
					append(parentAccount).toString());
		}
		String userid = usermap.get(parentAccount);

		ListProjectsForUserCmd listProjectsForUserCmd = 
				new ListProjectsForUserCmd(getClient(), userid);
		try {
			listProjectsForUserCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		List<ProjectPO> projectVos = listProjectsForUserCmd.getProjectVos();
		// The parent must belong to exactly one project. Zero projects also fails this check, even
		// though the message mentions more than one. The child is created in that single project.
		if(1 != projectVos.size()){
			s_logger.error("this account is belong to more one project.");
			throw new Exception("this account is belong to more one project.");
		}

		String patentid = projectVos.get(0).getId();

		CreatUserCmd creatUserCmd = new CreatUserCmd(getClient(), childAccountName, 
				password, email, patentid);
		try {
			creatUserCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		UserPO userPo = creatUserCmd.getUserPo();
		if(userPo == null){
			s_logger.error("Creat user failed, return");
			throw new Exception("Creat user failed, return");
		}

		ListRoleCmd listRoleCmd = new ListRoleCmd(getClient());
		try {
			listRoleCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		Map<String, String> rolemap = listRoleCmd.getName2id();
		if(rolemap.isEmpty()){
			s_logger.error("Not any role was found");
			throw new Exception("Not any role was found");
		}
		// Picks the first role name, in the map's iteration order, that equals "user" or "Member"
		// ignoring case. If both exist, whichever comes first in that order wins. i records which
		// one matched.
		Set<String> keys = rolemap.keySet();
		int i = 0;
		String memberroleid = null;
		for(Iterator<String> iterator = keys.iterator();iterator.hasNext();){
			String rolename = iterator.next();
			if("user".equalsIgnoreCase(rolename)){
				i = 1;
				memberroleid = rolemap.get(rolename);
				break;
			}else if("Member".equalsIgnoreCase(rolename)){
				i = 2;
				memberroleid = rolemap.get(rolename);
				break;
			}
		}
		// The role is granted on the parent's project. If no suitable role exists, the user
		// created above remains and an exception is thrown.
		if(i != 0 && memberroleid != null){
			GrantRoleCmd grantRoleCmd =
					new GrantRoleCmd(getClient(), patentid, userPo.getId(), memberroleid);
			try {
				grantRoleCmd.excute();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}else{
			s_logger.error("has no Member or user role");
			throw new Exception("has no Member or user role");
		}
		s_logger.info(new StringBuilder("Create children account name[").append(childAccountName)
				.append("] email[").append(email)
				.append("] parentAccount[").append(parentAccount).append("] ok").toString());
		return userPo;
	}

	/**
	 * Delete children user.
	 * @param childrenAccout User name of children user
	 * @throws Exception 
	 */
	public void deleteChildrenAccount(String childrenAccout) throws Exception{
		s_logger.info(new StringBuilder("Delete children account name[").append(childrenAccout)
				.append("]").toString());

		ListUserCmd listUserCmd = new ListUserCmd(getClient());
		try {
			listUserCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Map<String, String> usermap = listUserCmd.getName2id();
		if(usermap.isEmpty()){
			s_logger.error("Not any user was found");
			throw new Exception("Not any user was found");
		}
		// The user must appear by exact name in the name-to-id map before its id is used for
		// deletion.
		if(usermap.containsKey(childrenAccout)){
			s_logger.debug(new StringBuilder("the input user exist, user name:").
					append(childrenAccout).toString());
		}else{
			s_logger.error(new StringBuilder("the input user is not exsit, user name: ").
					append(childrenAccout).toString());
			throw new Exception(new StringBuilder("the input user is not exsit, user name: ").
					append(childrenAccout).toString());
		}
		String userid = usermap.get(childrenAccout);

		DeleteUserByIdCmd deleteUserByIdCmd = new DeleteUserByIdCmd(getClient(), userid);
		boolean exsitflag;
		try {
			deleteUserByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		int i = 0;
		// After deletion, hasAccount is polled every 3 seconds for up to 100 rounds. The method
		// returns as soon as the name is gone, so the final "ok" log below is reached only if the
		// polling loop exits some other way.
		do {
			exsitflag = hasAccount(childrenAccout);
			if(exsitflag == false){
				return;
			}

			Thread.sleep(3000L);
			i ++;
		}while (i < 100); //under 5 minutes

		if(100 == i){
			s_logger.error("delete the user failed");
			throw new Exception("delete the user failed");
		}
		s_logger.info(new StringBuilder("Delete children account name[").append(childrenAccout)
				.append("] ok").toString());
	}

	public boolean hasAccount(String accountName) throws Exception{
		ListUserCmd listUserCmd = new ListUserCmd(getClient());
		try {
			listUserCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Map<String, String> usermap = listUserCmd.getName2id();
		// An empty user listing is treated as "not found" and returns false, not an error.
		if(usermap.isEmpty()){
			s_logger.info("Not any user was found");
			return false;
		}
		if(usermap.containsKey(accountName)){
			s_logger.debug(new StringBuilder("the input accountName is exsit, user name: ").
					append(accountName).toString());
		}else{
			s_logger.info(new StringBuilder("the input user is not exsit, user name: ").
					append(accountName).toString());
			return false;
		}
		return true;
	}

	public void plugNic(VirtualMachine vm, String network)throws Exception {

		// Requires a VirtualMachinePO. Other VirtualMachine types fail with ClassCastException.
		VirtualMachinePO vmPo = (VirtualMachinePO)vm;
		s_logger.info(new StringBuilder("plugNic vm[").append(vmPo.getVmName()).
				append("] select network[").append(network).append("]").toString());

		ListNetworksCmd listNetworksCmd = new ListNetworksCmd(getClient());
		try {
			listNetworksCmd.excute();
		} catch (Exception e) {
			throw e;
		}
		Map<String,String> networkmap = listNetworksCmd.getName2id();

		if(networkmap.isEmpty()){
			s_logger.error("Not any network was found");
			throw new Exception("Not any network was found");
		}
		if (!networkmap.containsKey(network)) {
			s_logger.error("the input network not exsit");
			throw new com.cloud.hypervisor.exception.ParamException("the input network not exsit");
		}
		String networkid = networkmap.get(network);

		
		// The network is resolved by name to its id before attaching. The command reports the IP
		// address that was assigned to the new interface.
		PlugNicCmd plugNicCmd = new PlugNicCmd(getClient(), vmPo.getId(), networkid);
		try {
			plugNicCmd.excute();
		} catch (Exception e) {
			throw e;
		}

		int k = 0;
		// Refreshes the server every 3 seconds, up to 100 times, until the assigned IP appears as
		// a key in its IP-to-network map. That confirms the interface is visible on the server.
		do {
			vmPo.updateserver();
			Map<String,String> ipAndNetworks = vmPo.getIpAndNetworkMap();
			if(ipAndNetworks.containsKey(plugNicCmd.getIp_address())){
				s_logger.info(new StringBuilder("plugNic vm[").append(vmPo.getVmName()).
						append("] select network[").append(network).append("] ok").toString());
				break;
			}
			Thread.sleep(3000L);
			k ++;
		}while (k < 100); //under 5 minutes

		if(100 == k){
			s_logger.error(new StringBuilder("plugNic vm[").append(vmPo.getVmName()).
					append("] select network[").append(network).append("] failed").toString());
			throw new Exception(new StringBuilder("plugNic vm[").append(vmPo.getVmName()).
					append("] select network[").append(network).append("] failed").toString());
		}

	}

	public void unplugNic(VirtualMachine vm, String port)
			throws Exception {   // port is ip
		VirtualMachinePO vmPo = (VirtualMachinePO)vm;
		s_logger.info(new StringBuilder("unplugNic vm[").append(vmPo.getVmName()).
				append("] with port[").append(port).append("]").toString());

		ListPortByVmCmd listPortByVmCmd = new ListPortByVmCmd(getClient(), vm.getId());

		try {
			listPortByVmCmd.excute();
		} catch (Exception e) {
			throw e;
		}

		Map<String, String> ip2port = listPortByVmCmd.getIp2port();
		if(ip2port.isEmpty()){
			s_logger.error("Not any port was found");
			throw new Exception("Not any port was found");
		}
		if (!ip2port.containsKey(port)) {
			s_logger.error("the input port not exsit");
			throw new com.cloud.hypervisor.exception.ParamException("the input port not exsit");
		}
		String portid = ip2port.get(port);


		UnplugNicCmd unplugNicCmd = new UnplugNicCmd(getClient(), vmPo.getId(), portid);

		try {
			unplugNicCmd.excute();
		} catch (Exception e) {
			throw e;
		}
		int k = 0;
		// Polls until the IP is no longer a key in the server's IP-to-network map. A timeout after
		// 100 rounds of 3 seconds throws.
		do {
			vmPo.updateserver();
			Map<String,String> ipAndNetworks = vmPo.getIpAndNetworkMap();
			if(!ipAndNetworks.containsKey(port)){
				s_logger.info(new StringBuilder("unplugNic vm[").append(vmPo.getVmName()).
						append("] with port[").append(port).append("] ok").toString());
				break;
			}
			Thread.sleep(3000L);
			k ++;
		}while (k < 100); //under 5 minutes

		if(100 == k){
			s_logger.info(new StringBuilder("unplugNic vm[").append(vmPo.getVmName()).
					append("] with port[").append(port).append("] failed").toString());
			throw new Exception(new StringBuilder("unplugNic vm[").append(vmPo.getVmName()).
					append("] with port[").append(port).append("] failed").toString());
		}

	}

	/**
	 * Convert the netmask to CIDR prefix length.
	 * 
	 * @param netmask the netmask address
	 * @return the number of leading one bits
	 */
	private static int convertNetmaskToCIDR(InetAddress netmask) {
		byte[] netmaskBytes = netmask.getAddress();
		int cidr = 0;
		boolean zero = false;
		for(byte b : netmaskBytes){
			int mask = 0x80;

			for(int i = 0; i < 8; i++){
				int result = b & mask;
				if(result == 0){
					zero = true;
				}else if(zero){
					throw new IllegalArgumentException("Invalid netmask.");
				}else{
					cidr++;
				}
				mask >>>= 1;
			}
		}
		return cidr;
	}


	
	/**
	 * Creates a network and then its single subnet. If the netmask conversion or subnet creation
	 * fails, the new network is deleted by name so no subnet-less network is left behind.
	 */
	public void createNetwork(HashMap<String, String> paraMap) throws Exception{

		//check the parameters
		s_logger.info("Creating network");
		if(paraMap.isEmpty()){
			s_logger.error("The input paraMap is empty.");
			throw new com.cloud.hypervisor.exception.ParamException("The input paraMap is empty.");
		}

		if(!paraMap.containsKey("vlanId")){
			s_logger.error("The input paraMap not contain vlanId.");
			throw new com.cloud.hypervisor.exception.ParamException("The input paraMap not contain vlanId.");
		}
		if(!paraMap.containsKey("subnet")){
			s_logger.error("The input paraMap not contain subnet.");
			throw new com.cloud.hypervisor.exception.ParamException("The input paraMap not contain subnet.");
		}
		if(!paraMap.containsKey("netmask")){
			s_logger.error("The input paraMap not contain netmask.");
			throw new com.cloud.hypervisor.exception.ParamException("The input paraMap not contain netmask.");
		}
		if(!paraMap.containsKey("gateway")){
			s_logger.error("The input paraMap not contain gateway.");
			throw new com.cloud.hypervisor.exception.ParamException("The input paraMap not contain gateway.");
		}
		if(!paraMap.containsKey("rangestart")){
			s_logger.error("The input paraMap not contain rangestart.");
			throw new com.cloud.hypervisor.exception.ParamException("The input paraMap not contain rangestart.");
		}
		if(!paraMap.containsKey("rangend")){
			s_logger.error("The input paraMap not contain rangend.");
			throw new com.cloud.hypervisor.exception.ParamException("The input paraMap not contain rangend.");
		}
		String networkname = null;
		// networkname must be present and non-empty. The other required keys are only checked for
		// presence here and for null below.
		if(!paraMap.containsKey("networkname") || paraMap.get("networkname") == null ||
				paraMap.get("networkname").isEmpty()){
			s_logger.error("The input paraMap not contain networkname.");
			throw new com.cloud.hypervisor.exception.ParamException("The input paraMap not contain networkname.");
		}else{
			networkname = paraMap.get("networkname");
		}

		String vlanID = paraMap.get("vlanId");
		//check the vlan id
		if(Integer.parseInt(vlanID) < 1 || Integer.parseInt(vlanID) > 4094) {
			s_logger.error(new StringBuilder("Valid VLAN id are 1 through 4094, but the input vlanID is [")
					.append(vlanID).append("]").toString());
			throw new com.cloud.hypervisor.exception.ParamException(new StringBuilder("Valid VLAN id are 1 through 4094, but the input vlanID is [")
					.append(vlanID).append("]").toString());
		}

		String subnet = paraMap.get("subnet");
		String rangestart = paraMap.get("rangestart");
		String rangend = paraMap.get("rangend");
		String gateway = paraMap.get("gateway");
		String netmask = paraMap.get("netmask");
		if(subnet== null||rangestart == null||rangend== null||gateway== null||netmask == null){
			s_logger.error("The input subnet or rangestart or rangend or gateway or netmask is null.");
			throw new com.cloud.hypervisor.exception.ParamException("The input subnet or rangestart or rangend or gateway or netmask is null.");
		}

		String regex = "^(((\\d{1,2})|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))\\.){3}((\\d{1,2})|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))$";
		// All five addresses must be dotted IPv4 with octets from 0 to 255. The netmask is then
		// validated for contiguous bits later, after the network already exists.
		if(!rangestart.toString().matches(regex) || !rangend.toString().matches(regex)||
				!gateway.toString().matches(regex) || !netmask.toString().matches(regex)
				|| !subnet.toString().matches(regex)){
			s_logger.error("the input subnet or rangestart or rangend or gateway or netmask is not vaild");
			throw new com.cloud.hypervisor.exception.ParamException("the input subnet or rangestart or rangend or gateway or netmask is not vaild");
		}


		String dns_nameservers = null;
		// DNS is optional. A missing, null or empty value leaves dns_nameservers null.
		if(paraMap.containsKey("dns") && paraMap.get("dns") != null && !paraMap.get("dns").isEmpty()){
			dns_nameservers = paraMap.get("dns");
		}


		String subnetname = "public";
		Boolean isshared = true;
		// Only the exact string "false" makes the network non-shared with a subnet named
		// "private". Any other value, or no key, gives a shared "public" subnet.
		if(paraMap.containsKey("isshared")){
			if(Boolean.toString(false).equals(paraMap.get("isshared"))){
				isshared = false;
				subnetname = "private";
			}
		}

		s_logger.debug(new StringBuilder("networkname [").append(networkname).
				append("], subnetname [").append(subnetname).append("]").toString());

		// Network names are checked for uniqueness before creation, using the full name list.
		List<String> networkList = getNetwork(null);
		if(networkList.contains(networkname)){
			s_logger.error(new StringBuilder("the input networkname [")
					.append(networkname).append("] is exsit.").toString());
			throw new com.cloud.hypervisor.exception.ParamException(
					new StringBuilder("the input networkname [")
					.append(networkname).append("] is exsit.").toString());
		}

		CreatNetworkCmd creatNetworkCmd = new CreatNetworkCmd(getClient(),
				Integer.parseInt(vlanID), networkname, isshared);
		int k;
		try {
			creatNetworkCmd.excute();
			k = 0;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		// Polls the network name list every 3 seconds, for up to 100 rounds, until the new name
		// appears.
		do {
			List<String> networkListcheck = getNetwork(null);
			if(networkListcheck.contains(networkname)){
				s_logger.info(new StringBuilder("creat network [").append(networkname).
						append("] with no subnet ok").toString());
				break;
			}
			Thread.sleep(3000L);
			k ++;
		}while (k < 100); //under 5 minutes

		if(100 == k){
			s_logger.error(new StringBuilder("creat network [").append(networkname).
					append("] with no subnet failed").toString());
			throw new Exception(new StringBuilder("creat network [").append(networkname).
					append("] with no subnet failed").toString());
		}

		int result = 0;
		try {
			// Getting the mask
			java.net.InetAddress inetAddress = java.net.InetAddress.getByName(netmask);
			result = convertNetmaskToCIDR(inetAddress);
		} catch (Exception e1) {
			e1.printStackTrace();
			delNetwork(null, null, networkname);
			throw e1;
		}
		String cird = subnet + "/" + String.valueOf(result);
		// Uses the network id returned by the create command, not the one from the polling
		// listing.
		String networkid = creatNetworkCmd.getNetwork().getId();
		CreatSubnetCmd creatSubnetCmd = new CreatSubnetCmd(getClient(),subnetname,networkid,
				rangestart,rangend,gateway,cird,dns_nameservers);
		try {
			creatSubnetCmd.excute();
		} catch (Exception e) {
			e.printStackTrace(); 
			delNetwork(null, null, networkname);
			throw e;
		}
	}



	/**
	 * Only networkname is used. resource and vlanID are not read. The first network with an
	 * exactly equal name is deleted.
	 */
	public void delNetwork(String resource,String vlanID,String networkname) 
			throws Exception {
		s_logger.info("Deleting network");
		ListNetworksCmd listNetworksCmd = new ListNetworksCmd(getClient());
		try {
			listNetworksCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		List<NetworksPO> networksPOs = listNetworksCmd.getNetworksPos();
		if (networksPOs.isEmpty()) {
			s_logger.error("Not any networks was found.");
			throw new com.cloud.hypervisor.exception.ParamException("Not any networks was found.");
		}
		String networkid = null;
		for (Iterator<NetworksPO> iterator = networksPOs.iterator(); iterator
				.hasNext();) {
			NetworksPO networksPO = (NetworksPO) iterator.next();
			if(networksPO.getName().equals(networkname)){
				networkid = networksPO.getId();
				break;
			}
		}
		if(networkid== null){
			s_logger.error("The input network not exist.");
			throw new com.cloud.hypervisor.exception.ParamException("The input network not exist.");
		}
		DeleteNetworkByIdCmd deleteNetworkByIdCmd = 
				new DeleteNetworkByIdCmd(getClient(), networkid);
		try {
			deleteNetworkByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Stores the proxy through static setters on BaseCmd, so the setting is not tied to any one
	 * OpenstackPO instance or client.
	 */
	public static void SeyProxy(String proxyHost, int proxyPort) {
		BaseCmd.setProxyHost(proxyHost);
		BaseCmd.setProxyPort(proxyPort);
		s_logger.info(
        		new StringBuilder("Set proxy host[").append(proxyHost)
        		.append("] port[").append(proxyPort).append("]").toString());
	}
}
