/*
 * Implements the Hypervisor operations against a CloudStack endpoint: each method builds one or
 * more API command objects on the shared CloudStackContext, calls execute and reads the resulting
 * value-object sets. Zone, template and network lookups turn a data-center name into a zone id
 * before querying. reconfigVm and CloneAndTmp chain several commands, first finding a customized
 * service offering or a root volume and then scaling or templating. The account helpers create a
 * child account, register its keys and re-read it, or delete one by name, while the cluster, host
 * and datastore queries return null.
 */
package com.cloud.hypervisor.cloudstack.resource;

import com.cloud.base.Hypervisor;
import com.cloud.base.VirtualMachine;
import com.cloud.hypervisor.cloudstack.api.CreateAccountCmd;
import com.cloud.hypervisor.cloudstack.api.CreateTemplateCmd;
import com.cloud.hypervisor.cloudstack.api.CreateVolSnapShotCmd;
import com.cloud.hypervisor.cloudstack.api.DeleteAccountCmd;
import com.cloud.hypervisor.cloudstack.api.DeployVirtualMachineCmd;
import com.cloud.hypervisor.cloudstack.api.ListAccountsCmd;
import com.cloud.hypervisor.cloudstack.api.ListNetworksCmd;
import com.cloud.hypervisor.cloudstack.api.ListServiceOfferingsCmd;
import com.cloud.hypervisor.cloudstack.api.ListTemplateCmd;
import com.cloud.hypervisor.cloudstack.api.ListVirtualMachineCmd;
import com.cloud.hypervisor.cloudstack.api.ListVolumesCmd;
import com.cloud.hypervisor.cloudstack.api.ListZonesCmd;
import com.cloud.hypervisor.cloudstack.api.RegisterUserKeys;
import com.cloud.hypervisor.cloudstack.api.ScaleVirtualMachineCmd;
import com.cloud.hypervisor.cloudstack.mo.AccountVO;
import com.cloud.hypervisor.cloudstack.mo.NetWorkVO;
import com.cloud.hypervisor.cloudstack.mo.ServiceOfferingVO;
import com.cloud.hypervisor.cloudstack.mo.SnapshotVO;
import com.cloud.hypervisor.cloudstack.mo.TemplateVO;
import com.cloud.hypervisor.cloudstack.mo.UserVO;
import com.cloud.hypervisor.cloudstack.mo.VirtualMachineVO;
import com.cloud.hypervisor.cloudstack.mo.VolumeVO;
import com.cloud.hypervisor.cloudstack.mo.ZoneVO;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.NoEntityFoundException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class CloudStackVO implements Hypervisor{
	
	private static final Logger s_logger = Logger.getLogger("libcloud");
	/**
	 * Every command is built on this context; it is null if the key-based constructor found an
	 * account of type 1.
	 */
	private CloudStackContext client = null;
	
	public CloudStackVO(CloudStackContext client){
		this.client = client;
	}
	/**
	 * Authenticates at once through authAction. Any failure, including the ParamException raised
	 * for account type 1, is only printed, so the object is still built; for type 1 the client is
	 * cleared first, and getContext then returns null.
	 */
	public CloudStackVO(String IP,String apikey, String secretkey){
		client = new CloudStackContext(IP,apikey, secretkey);
		try {
			int auth = client.authAction();
			if (auth == 1){ //it's Super Admin! it's very powerful,so you can't use it..
				client = null;
				throw new ParamException("This is Super Admin! it's very powerful,so you can't use it");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public CloudStackContext getContext() {
		return client;
	}
	public void setClient(CloudStackContext client){
		this.client = client;
	}
	
	@Override
	public Boolean createVm(String DataCenter, String Host, String dsName,
			String vmName, int cpuCount, int coresPerSocket, int cpuSpeedMHz,
			int memoryMB, String templateName, int disksizeGB, String network, String ip) throws Exception {
		// initParam fills the deploy command from the zone, name, host, template, CPU, memory,
		// disk, network and ip arguments, and true is returned once the command is filled.
		DeployVirtualMachineCmd deployVirtualMachineCmd = new DeployVirtualMachineCmd(client);
		deployVirtualMachineCmd.initParam(DataCenter, vmName, Host, templateName, cpuCount, cpuSpeedMHz, memoryMB, disksizeGB, network, ip);
		return true;
	}

	@Override
	public List<String> getDataCenter() throws Exception {
		List<String> zones = new ArrayList<String>();
		ListZonesCmd listZonesCmd = new ListZonesCmd(client);
		Set<ZoneVO> zoneVOs = null;
		// ParamException is logged before it is rethrown; the other listed exceptions pass through
		// unchanged.
		try {
			listZonesCmd.execute();
			
		} catch (IOException e) {
			throw e;
		} catch (ParamException e) {
			s_logger.error(new StringBuilder("get DataCenter error:").append(e.getMessage()).toString());
			throw e;
		} catch (AuthErrorException e) {
			throw e;
		} catch (JobFailedException e) {
			throw e;
		}
		zoneVOs = listZonesCmd.getZoneSet();
		// A null or empty zone set is treated as an error, so callers never receive an empty list.
		if (zoneVOs == null || zoneVOs.size()==0) {
			s_logger.error("Not any zone has been found");
			throw new ParamException("Not any zone has been found");
		}
		Iterator<ZoneVO> iterator = zoneVOs.iterator();
		ZoneVO zoneVO ;
		while (iterator.hasNext()){
			zoneVO = iterator.next();
			zones.add(zoneVO.getName());
		}
		return zones;
	}

	@Override
	public List<String> getClusterByDc(String DataCenter) throws Exception {
		return null;
	}

	@Override
	public List<String> getTmpWithDc(String DcIdOrName) throws Exception {
		// The zone listing is filtered by the argument; toArray never yields null, so only a zero
		// length triggers the error.
		ListZonesCmd listZonesCmd = new ListZonesCmd(getContext(), DcIdOrName);
		listZonesCmd.execute();
		ZoneVO[] DcArray = listZonesCmd.getZoneSet().toArray(new ZoneVO[0]);
		if(DcArray == null || DcArray.length==0){
			s_logger.debug(new StringBuilder("DataCenter/Zone [").append(DcIdOrName).append("] is not exist").toString());
			throw new ParamException(new StringBuilder("DataCenter/Zone [").append(DcIdOrName).append("] is not exist").toString());
		}
		
		
		List<String> tmpNameList = new ArrayList<String>();
		String dcId;
		// An argument not in the lowercase 8-4-4-4-12 id form is taken as a name and resolved to
		// the id of the first zone returned; an argument in id form is used directly.
		if (!DcIdOrName.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			dcId = DcArray[0].getId();
		}else{
			dcId = DcIdOrName;
		}
		ListTemplateCmd listTemplateCmd = new ListTemplateCmd(client);
		listTemplateCmd.initParam(dcId);
		// Only featured templates of that zone are listed, and their names are returned in set
		// order.
		listTemplateCmd.addParam("templatefilter", "featured");
		listTemplateCmd.execute();
		Set<TemplateVO> templateVOs = listTemplateCmd.getTemplateSet();
		Iterator<TemplateVO> iterator = templateVOs.iterator();
		TemplateVO templateVO ;
		while(iterator.hasNext()){
			templateVO = iterator.next();
			tmpNameList.add(templateVO.getName());
		}
		return tmpNameList;
	}

	@Override
	public List<String> getHostByDc(String DataCenter) throws Exception {
		return null;
	}

	@Override
	public List<String> getHostByCluster(String DataCenter, String Cluster) throws Exception{
		return null;
	}

	@Override
	public List<String> getDsByHost(String Host) throws Exception {
		return null;
	}

	@Override
	public List<String> getNetwork(String DataCenter) throws Exception {
		List<String> networks = new ArrayList<String>();
		ListZonesCmd listZonesCmd = new ListZonesCmd(getContext(), DataCenter);
		listZonesCmd.execute();
		Set<ZoneVO> zoneVOs = listZonesCmd.getZoneSet();
		String dcId = null;
		if (zoneVOs!=null){
			Iterator<ZoneVO> iterator = zoneVOs.iterator();
			ZoneVO zoneVO ;
			while (iterator.hasNext()){
				zoneVO = iterator.next();
				// Only a zone whose name equals the argument exactly supplies the id; with no such
				// zone the method returns null rather than an empty list.
				if (zoneVO.name.equals(DataCenter)){
					dcId = zoneVO.id;
					break;
				}
			}
		}
		if(dcId==null){		
			s_logger.debug(new StringBuilder("DataCenter/Zone [").append(DataCenter).append("] is not exist").toString());
			return null;
		}
		ListNetworksCmd listNetworksCmd = new ListNetworksCmd(client);
		listNetworksCmd.addParam("zoneid", dcId);
		// A ParamException from the network listing is printed and the method carries on; if the
		// network set is null, an empty list is returned.
		try {
			listNetworksCmd.execute();
		} catch (ParamException e) {
			e.printStackTrace();
		}
		
		if (listNetworksCmd.getNetWorkSet()!=null){
			Iterator<NetWorkVO> iterator = listNetworksCmd.getNetWorkSet().iterator();
			NetWorkVO netWorkVO ;
			while (iterator.hasNext()){
				netWorkVO = iterator.next();
				networks.add(netWorkVO.getName());
			}
			return networks;
		}
		return networks;
	}

	@Override
	public boolean reconfigVm(VirtualMachine vm, int cpuCount,
			int coresPerSocket, int cpuSpeedMHz, int memoryMB) throws Exception{
		s_logger.info(new StringBuilder("reconfig virtualmachine[").append(vm.getVmName()).append("] cpuCount").append(cpuCount).append("] coresPerSocket[").append(coresPerSocket).append("] cpuSpeedMHz[").append(cpuSpeedMHz).append("] memory[").append(memoryMB).append("]").toString());
		// The cast requires a VirtualMachineVO; any other VirtualMachine type throws
		// ClassCastException.
		VirtualMachineVO vmVo = (VirtualMachineVO) vm;
		String soid = null;
		ListServiceOfferingsCmd listServiceOfferingsCmd = new ListServiceOfferingsCmd(getContext());
		listServiceOfferingsCmd.addParam("VirtualMachineId",vmVo.getId());
		try {
			listServiceOfferingsCmd.execute();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParamException e) {
			e.printStackTrace();
		}
		Iterator<ServiceOfferingVO> iterator = listServiceOfferingsCmd.getServiceOfferingSet().iterator();
		ServiceOfferingVO serviceOfferingVO ;
		// The loop keeps overwriting soid, so the last customized offering in iteration order is
		// used, unlike CloudStackContext.getCustomServiceOffering, which takes the first.
		while (iterator.hasNext()){
			serviceOfferingVO = iterator.next();
			if(serviceOfferingVO.isCustomized()){
				soid = serviceOfferingVO.getId();
			}
		}
		if (soid==null){
			throw new JobFailedException("Not any Custom ServiceOffering is avaliable");
		}
		// Scaling to the customized offering carries the requested CPU count, CPU speed in MHz and
		// memory in MB as details[0] entries; coresPerSocket is only logged.
		ScaleVirtualMachineCmd scaleVirtualMachineCmd = new ScaleVirtualMachineCmd(getContext());
		scaleVirtualMachineCmd.addParam("id", vmVo.getId());
		scaleVirtualMachineCmd.addParam("serviceofferingid", soid);
		scaleVirtualMachineCmd.addParam("details[0].cpuNumber", cpuCount);
		scaleVirtualMachineCmd.addParam("details[0].cpuSpeed", cpuSpeedMHz);
		scaleVirtualMachineCmd.addParam("details[0].memory", memoryMB);
		scaleVirtualMachineCmd.execute();
		s_logger.info("reconfig over");
		// update is called on the VO after the scale command completes, before success is
		// reported.
		vmVo.update();
		return true;
	}
	
	/**
	 * Creates an account of type 0 under parentAccount, using the email as both first and last
	 * name, and registers API keys for its new user. It then lists accounts filtered by that
	 * user's username and domain id, and returns the user of the account whose name equals
	 * childAccountName, or null if the listing has none.
	 */
	public UserVO createChildrenAccount(String childAccountName,String email,String password,String parentAccount) throws Exception {
		String firstname = email;
		String lastname = email;
		String accounttype = "0";
		UserVO userVO = null;
		
		CreateAccountCmd createAccountCmd = new CreateAccountCmd(client);
		createAccountCmd.initParam(email, firstname, lastname, password, childAccountName, parentAccount, accounttype);
		createAccountCmd.execute();
		userVO = createAccountCmd.getUserVO();
		
		RegisterUserKeys registerUserKeys = new RegisterUserKeys(client, userVO.getId());
		registerUserKeys.execute();
		
		// Re-reading after key registration returns the user as the listing now reports it, rather
		// than the UserVO from the create call.
		ListAccountsCmd listAccountsCmd = new ListAccountsCmd(client);
		listAccountsCmd.getParaMap().put("name", userVO.getUsername());
		listAccountsCmd.getParaMap().put("domainid", userVO.getDomainid());
		listAccountsCmd.execute();
		Set<AccountVO> accountVOs = listAccountsCmd.getAccountSet();
		Iterator<AccountVO> iterator = accountVOs.iterator();
		AccountVO accountVO ;
		while (iterator.hasNext()){
			accountVO = iterator.next();
			if (accountVO.getName().equals(childAccountName)){
				userVO = accountVO.getUserVO();
				s_logger.info(new StringBuilder("create children account[").append(userVO.getUsername()).append("] Type[").append((userVO.getAccounttype()==0 ? "user":"domain admin")).append("]").toString());
				return userVO;
			}
		}
		return null;
	}
	
	public void deleteChildrenAccount(String childrenAccout) throws Exception{
		// The current user is read before the deletion and is used only in the log line.
		UserVO currentAccount = client.getCurrentUser();
		DeleteAccountCmd deleteAccountCmd = new DeleteAccountCmd(client);
		deleteAccountCmd.initParam(childrenAccout);
		deleteAccountCmd.execute();
		s_logger.info(new StringBuilder("Current account[").append(currentAccount.getUsername()).append("],delete children account[").append(childrenAccout).append("]").toString());
	}
	
	@Override
	public boolean hasVm(String name_id) throws Exception {
		boolean isname = false;
		// This is the same id test as in getTmpWithDc: a string that does not match is treated as
		// a VM name.
		if (!name_id.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			isname = true;
		}
		
		if(!isname){
			// For an id, a JobFailedException from the filtered listing means the VM is absent;
			// any other exception reaches the caller.
			ListVirtualMachineCmd listVirtualMachineCmd = new ListVirtualMachineCmd(getContext(), name_id);
			try {
				listVirtualMachineCmd.execute();
			} catch (JobFailedException e) {
				s_logger.info(new StringBuilder("virtualmachine[").append(name_id).append("] is not exist").toString());
				return false;
			}
		}else{
			ListVirtualMachineCmd listVirtualMachineCmd = new ListVirtualMachineCmd(getContext());
			// For a name, every VM is listed, and getidByName signals absence by throwing
			// NoEntityFoundException.
			listVirtualMachineCmd.execute();
			try {
				listVirtualMachineCmd.getidByName(name_id);
			} catch (NoEntityFoundException e) {
				s_logger.info(new StringBuilder("virtualmachine[").append(name_id).append("] is not exist").toString());
				return false;
			}
		}
		s_logger.info(new StringBuilder("virtualmachine[").append(name_id).append("] is found").toString());
		return true;	
	}
	
	public VirtualMachineVO[] getvirtualmachine() throws Exception{
		VirtualMachineVO[] vmList = null;
		ListVirtualMachineCmd listVirtualMachineCmd = new ListVirtualMachineCmd(getContext());
		listVirtualMachineCmd.execute();
		// Returns every VM the listing reports; an empty set gives an empty array.
		vmList =  listVirtualMachineCmd.getVirtualMachineSet().toArray(new VirtualMachineVO[0]);
		return vmList;	
	}

	

	
	@Override
	public boolean CloneAndTmp(String sourceName,String cloneName) throws Exception{
		s_logger.info(new StringBuilder("create template[").append(cloneName).append("] from vm[").append(sourceName).append("]").toString());
		String volumeid = null;
		VolumeVO root = null;
		CloudStackContext context = getContext();
		// The VO is built from the source VM name, and its guest OS id and power state choose the
		// template parameters.
		VirtualMachineVO vmVo = new VirtualMachineVO(context, sourceName);
		String ostypeid = vmVo.getGuestosid();
		ListVolumesCmd listVolumesCmd = new ListVolumesCmd(context);
		listVolumesCmd.addParam("virtualmachineid", vmVo.getId());
		listVolumesCmd.execute();
		Set<VolumeVO> volumeVOs = listVolumesCmd.getVolumeSet();
		// The first volume whose type is ROOT, compared case-insensitively, becomes the template
		// source.
		for (VolumeVO volumeVO : volumeVOs) {
			if(volumeVO.getType().equalsIgnoreCase("ROOT")){
				root = volumeVO;
				volumeid = root.getId();
				s_logger.info(new StringBuilder("vm[").append(sourceName).append("] root volume[").append(volumeid).append("]").toString());
				break;
			}
		}
		CreateTemplateCmd createTemplateCmd = new CreateTemplateCmd(context,cloneName,cloneName,ostypeid);
		// A running VM is templated from a fresh snapshot of its root volume, a stopped one
		// straight from the root volume; volumeid is reused to hold the snapshot id. For any other
		// power state, neither snapshotid nor volumeid is added.
		if(vmVo.getPowerstate().equals("running")){
			s_logger.info(new StringBuilder("vm[").append(sourceName).append("] is running").toString());
			CreateVolSnapShotCmd cmd = new CreateVolSnapShotCmd(context,root.getId());
			cmd.execute();
			SnapshotVO snapshotVO = cmd.getSnapshotVO();
			volumeid = snapshotVO.getId();
			createTemplateCmd.addParam("snapshotid", volumeid);
		}else if (vmVo.getPowerstate().equals("stopped")){
			s_logger.info(new StringBuilder("vm[").append(sourceName).append("] is stopped").toString());
			createTemplateCmd.addParam("volumeid", volumeid);
		}
		// The template is private and not featured, has password support turned off, and is marked
		// dynamically scalable.
		createTemplateCmd.addParam("osTypeId", ostypeid);
		createTemplateCmd.addParam("ispublic","false");
		createTemplateCmd.addParam("passwordEnabled", "false");
		createTemplateCmd.addParam("isdynamicallyscalable", "true");
		createTemplateCmd.addParam("isfeatured", "false");
		
		createTemplateCmd.execute();
		return true;
	}

}
