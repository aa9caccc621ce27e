/*
 * Manages block-storage volumes on an OpenStack cloud behind the Volume interface, along with
 * their snapshots, volume types, QoS specs and upload to images. Most operations follow one path:
 * check an id against a lowercase UUID pattern, look the target up, build a command with the
 * shared client, call excute(), then poll the cloud every few seconds for a bounded number of
 * tries until the expected state shows. getVolumeById, showSnapshot and the check helpers do the
 * lookups, and waitTask does the status polling. The client must be set through the constructor
 * before any call.
 */
package com.cloud.openstack.resource;

import com.cloud.base.VirtualMachine;
import com.cloud.base.Volume;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.imp.AssociateQoSwithVolTypeCmd;
import com.cloud.openstack.imp.AttachVolumeCmd;
import com.cloud.openstack.imp.CreatVolumeCmd;
import com.cloud.openstack.imp.CreateQoSspecCmd;
import com.cloud.openstack.imp.CreateSnapshotCmd;
import com.cloud.openstack.imp.CreateVolumeBySourceCmd;
import com.cloud.openstack.imp.CreateVolumeTypeCmd;
import com.cloud.openstack.imp.DeleteQoSspecByIdCmd;
import com.cloud.openstack.imp.DeleteSnapshotByIdCmd;
import com.cloud.openstack.imp.DeleteVolumeByIdCmd;
import com.cloud.openstack.imp.DeleteVolumeTypeByIdCmd;
import com.cloud.openstack.imp.DetachVolumeCmd;
import com.cloud.openstack.imp.DisassociateQoSwithVolTypeCmd;
import com.cloud.openstack.imp.ExtendVolumeSizeCmd;
import com.cloud.openstack.imp.GetAllAssosForQoSspecCmd;
import com.cloud.openstack.imp.ListImageCmd;
import com.cloud.openstack.imp.ListQoSspecsCmd;
import com.cloud.openstack.imp.ListSnapshotByIdCmd;
import com.cloud.openstack.imp.ListSnapshotCmd;
import com.cloud.openstack.imp.ListVolumeByIdCmd;
import com.cloud.openstack.imp.ListVolumeCmd;
import com.cloud.openstack.imp.ListVolumeTypeCmd;
import com.cloud.openstack.imp.ModifyVolTypeCmd;
import com.cloud.openstack.imp.ResetVolumeStatusCmd;
import com.cloud.openstack.imp.SetKeysInQoSspecCmd;
import com.cloud.openstack.imp.UpdateVolumeBootableCmd;
import com.cloud.openstack.imp.UpdateVolumeNameCmd;
import com.cloud.openstack.imp.VolumeUploadImageCmd;
import com.cloud.openstack.other.AttachmentPo;
import com.cloud.openstack.po.ImagePO;
import com.cloud.openstack.po.QosPO;
import com.cloud.openstack.po.SnapshotPO;
import com.cloud.openstack.po.VolumeTypePO;
import com.cloud.openstack.po.VolumesPO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Each instance holds one client. The volumeName, size and volume fields are plain holders that
 * are set and read only through their accessors.
 */
public class VolumePO implements Volume {

	/**
	 * Every command this class builds reads this through getClient(). It stays null until the
	 * constructor sets it.
	 */
	private OpenstackClient client = null;
	/**
	 * All messages from every instance go to the logger named "openstack".
	 */
	private static final Logger s_logger = Logger.getLogger("openstack");
	private String volumeName = null;
	
	/**
	 * Set and read only through setSize and getSize. No cloud call uses it.
	 */
	private int size = 0;
	
	/**
	 * Holder for a volume record, set and read only through setVolume and getVolume. Methods below
	 * that declare a local variable named volume do not touch this field.
	 */
	private VolumesPO volume = null;
	
	public VolumePO (OpenstackClient client){
		setClient(client);
	}

	/**
	 * Lists every volume visible to the client and returns their names in the order the list
	 * command gives them. An empty result is logged as an error but still returned as an empty
	 * list rather than thrown. A failing list call is printed and rethrown unchanged.
	 */
	public List<String> getVolumes() throws Exception {
		ListVolumeCmd listVolumeCmd = new ListVolumeCmd(getClient());
		try { listVolumeCmd.excute(); } catch (Exception e) {e.printStackTrace();throw e;}
        
    	List<VolumesPO> volumesPos = listVolumeCmd.getVolumePos();
    	if (volumesPos.isEmpty()) {
    		s_logger.error("Not any volume was found.");
    	}
    	List<String> volumeList = new ArrayList<String>();
    	for(int i = 0;i<volumesPos.size();i++){
    		volumeList.add(volumesPos.get(i).getName());
    	}
    	return volumeList;
    	
    }
    
    /**
     * Fetches one volume record by id. The id must be eight, four, four, four and twelve
     * characters of a-z or 0-9 joined by hyphens. For example,
     * 0a1b2c3d-0000-1111-2222-333344445555 passes, while the same text in upper case fails. A
     * missing volume throws rather than returning null, so a caller gets either a record or an
     * exception.
     */
    public VolumesPO getVolumeById(String id) throws Exception{
        
		if ( !id.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			s_logger.error("the input id is not vaild");
			throw new Exception("the input id is not vaild");
		}
		
		ListVolumeByIdCmd listVolumeByIdCmd = new ListVolumeByIdCmd(getClient(), id);
	
		try { listVolumeByIdCmd.excute(); } catch (Exception e) {e.printStackTrace();throw e;}
		VolumesPO volumesPo = listVolumeByIdCmd.getVolumePo();
		if (volumesPo == null) {
			s_logger.error("the id of volume was not found");
			throw new Exception("the id of volume was not found");
		}
		return volumesPo;
	}
	
	/**
	 * Creates an empty volume, blocks until the cloud reports it "available", then returns its id.
	 * A negative size throws; zero passes this check and goes to the cloud as is. When volume_type
	 * is given it must be one of the names from getVolumeType, so passing a type id instead of a
	 * name is rejected with ParamException.
	 */
	public String createVolume(String zone,String name, int disksizeGB, String volume_type) throws Exception {
		
		if (disksizeGB < 0) {
			s_logger.error("the sizeGB < 0, it is notvaild");
			throw new Exception("the sizeGB < 0, it is notvaild");
		}
		
		if(volume_type != null){
			List<String> volumeTypeList = getVolumeType();
			if (!volumeTypeList.contains(volume_type)) {
				s_logger.error("The volumetype ["+volume_type+"] is not exsit.");
				throw new ParamException("The volumetype ["+volume_type+"] is not exsit.");
			}
		}
		
		// The command's response carries the new volume, whose id is used both for the wait and as
		// the return value.
		CreatVolumeCmd creatVolumeCmd = new CreatVolumeCmd(getClient(), name, zone, disksizeGB,volume_type);
		try {creatVolumeCmd.excute();}catch (Exception e) {e.printStackTrace();throw e;}
		
		// Waits up to 100 polls three seconds apart, about five minutes, so callers receive a
		// volume that can be attached straight away.
		waitTask(WAITTYPE.VOLUME,creatVolumeCmd.getVolume().getId(),"available",100);
		
		
		return creatVolumeCmd.getVolume().getId();
	}

	
	/**
	 * Same flow as the four-argument createVolume with no volume type, so no type lookup is made.
	 * The debug line records name and size before validation.
	 */
	public String createDataDisk(String zone,String name, int disksizeGB) throws Exception {
		s_logger.debug("Start create datadisk ["+name+"] with size ["+disksizeGB+"GB]"); 
		if (disksizeGB < 0) {
			s_logger.error("the sizeGB < 0, it is notvaild");
			throw new Exception("the sizeGB < 0, it is notvaild");
		}
		
		CreatVolumeCmd creatVolumeCmd = new CreatVolumeCmd(getClient(), name, zone, disksizeGB, null);
		try {creatVolumeCmd.excute();}catch (Exception e) {e.printStackTrace();throw e;}
		
		waitTask(WAITTYPE.VOLUME,creatVolumeCmd.getVolume().getId(),"available",100);
		
		return creatVolumeCmd.getVolume().getId();
	}

	/**
	 * Creates a new data disk of the given size and attaches it to the VM, returning the volume id
	 * once the attachment is confirmed. The VirtualMachine must be a VirtualMachinePO, or the cast
	 * throws ClassCastException. The volume is created with no zone or type, then checked for
	 * "available" again before the attach request is sent.
	 */
	@Override
	public String addVmDataDisk(VirtualMachine vm, int disksizeGB)throws Exception {
		s_logger.info("server["+vm.getVmName()+"] addVmDataDisk size["+disksizeGB+"]");
		VirtualMachinePO vmPo = (VirtualMachinePO) vm;
		if (disksizeGB < 0) {
			s_logger.error("the disksizeGB < 0, it is not vaild");
			throw new Exception("the disksizeGB < 0, it is not vaild");
		}
		
		// A random UUID serves as the volume name, so each call creates a distinctly named disk.
		String name = UUID.randomUUID().toString();
		
		
		// A null volume type makes createVolume skip its type-list check.
		String volumeid = createVolume(null, name, disksizeGB, null);
		
		VolumesPO volumesPo = getVolumeById(volumeid);
		if (volumesPo == null) {
			s_logger.error("the id["+volumeid+"] of volume was not found");
			throw new Exception("the id["+volumeid+"] of volume was not found");
		}
		s_logger.info("volume id["+volumeid+"] status["+volumesPo.getStatus()+"]" );
		
		//check volume status
		int i = 0;
		// Extra status check of up to 60 polls one second apart. createVolume returns only after
		// seeing "available", so the first test usually passes and no sleep happens.
		while(!"available".equals(volumesPo.getStatus()) && 60>i){
			volumesPo = getVolumeById(volumeid);
			Thread.sleep(1000);
			i++;
		}
		s_logger.info("volume id["+volumeid+"] status["+volumesPo.getStatus()+"]" );
		// If the volume is still not "available" after the polls, attaching is refused with an
		// exception.
		if (!"available".equals(volumesPo.getStatus())) {
			s_logger.error("the status of volume is not available, status:" + volumesPo.getStatus());
			throw new Exception("the status of volume is not available");
		}
		
		AttachVolumeCmd attachVolumeCmd = new AttachVolumeCmd(getClient(), vmPo.getServer().getId(), volumeid);
		
		try {
			attachVolumeCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		int count = 0;
		
		// Attach is confirmed only when three views agree: the refreshed server lists the volume
		// id, the volume reports "in-use", and one of its attachments names this server. The loop
		// runs up to 100 rounds three seconds apart, about five minutes, and each failed round
		// sleeps before retrying.
		do{
			vmPo.updateserver();
			List<String> volumeidlist = vmPo.getServer().getVolumes_attached();
			
			if(!volumeidlist.isEmpty() && volumeidlist.contains(volumeid)){
				
				VolumesPO vPo = getVolumeById(volumeid);
				if("in-use".equals(vPo.getStatus())){
					List<AttachmentPo> attachlist = vPo.getAttachments();
					 for(AttachmentPo aPo:attachlist){
						if (vmPo.getServer().getId().equals(aPo.getServer_id()))  {
							s_logger.info("attach volume["+volumesPo.getName()+"] to VirtualMachine["+vmPo.getServer().getName()+"] success");
							return volumeid;
						}
						
					}
				}
			}
			Thread.sleep(3000);
			count++;
		}while(count < 100);
		
		// After 100 failed rounds the method throws, naming the volume and the VM.
		if(100 == count ){
			s_logger.error("attach volume["+volumesPo.getName()+"] to VirtualMachine["+vmPo.getServer().getName()+"] failed");
			throw new Exception("attach volume["+volumesPo.getName()+"] to VirtualMachine["+vmPo.getServer().getName()+"] failed");
		}else{
			return null;
		}
	}

	/**
	 * Attaches an existing volume, whose id is passed in vmdkDatastorePath, to the VM and returns
	 * true once the attachment is confirmed. Unlike addVmDataDisk, it does not wait for the volume
	 * to become available: any status other than "available" fails at once. The id is validated
	 * here and again inside getVolumeById.
	 */
	@Override
	public boolean attachDataDisk(VirtualMachine vm, String vmdkDatastorePath, String DataStore) throws Exception   {
		s_logger.info("Attach disk server name["+vm.getVmName() + "] diskid["+vmdkDatastorePath+"]");
		VirtualMachinePO vmPo = (VirtualMachinePO) vm;
		
		if ( !vmdkDatastorePath.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			s_logger.error("the volume id["+vmdkDatastorePath+"] is not vaild");
			throw new Exception("the volume id["+vmdkDatastorePath+"] is not vaild");
		}
		
		VolumesPO volumesPo = getVolumeById(vmdkDatastorePath);
		if (volumesPo == null) {
			s_logger.error("the id["+vmdkDatastorePath+"] of volume was not found");
			throw new Exception("the id["+vmdkDatastorePath+"] of volume was not found");
		}
		s_logger.info("volume id["+vmdkDatastorePath+"] status["+volumesPo.getStatus()+"]" );
		if (!"available".equals(volumesPo.getStatus())) {
			s_logger.error("the status of volume is not available, status:" + volumesPo.getStatus());
			throw new Exception("the status of volume is not available");
		}
		
		AttachVolumeCmd attachVolumeCmd = new AttachVolumeCmd(getClient(), vmPo.getServer().getId(), vmdkDatastorePath);
		
		try {
			attachVolumeCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		int count = 0;
		// Same three-way confirmation as addVmDataDisk: the server lists the volume, its status is
		// "in-use", and an attachment names this server's id. It gives up with an exception after
		// 100 rounds of three seconds.
		do{
			vmPo.updateserver();
			List<String> volumeidlist = vmPo.getServer().getVolumes_attached();
			
			if(!volumeidlist.isEmpty() && volumeidlist.contains(vmdkDatastorePath)){
				
				VolumesPO vPo = getVolumeById(vmdkDatastorePath);
				if("in-use".equals(vPo.getStatus())){
					List<AttachmentPo> attachlist = vPo.getAttachments();
					 for(AttachmentPo aPo:attachlist){
						if (vmPo.getServer().getId().equals(aPo.getServer_id()))  {
							s_logger.info("attach volume["+volumesPo.getName()+"] to VirtualMachine["+vmPo.getServer().getName()+"] success");
							return true;
						}
						
					}
				}
			}
			Thread.sleep(3000);
			count++;
		}while(count < 100);
		
		if(100 == count ){
			s_logger.error("attach volume["+volumesPo.getName()+"] to VirtualMachine["+vmPo.getServer().getName()+"] failed");
			throw new Exception("attach volume["+volumesPo.getName()+"] to VirtualMachine["+vmPo.getServer().getName()+"] failed");
		}else{
			return false;
		}
	}

	 /**
	  * Two-argument form with the same validation, single status check, attach call and
	  * confirmation loop as the three-argument attachDataDisk.
	  */
	 public boolean attachDataDisk(VirtualMachine vm, String vmdkDatastorePath)  throws Exception {
		 s_logger.info("Attach disk server name["+vm.getVmName() + "] diskid["+vmdkDatastorePath+"]");
		 
		 
		 VirtualMachinePO vmPo = (VirtualMachinePO) vm;
		 
		
		 if ( !vmdkDatastorePath.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			 s_logger.error("the volume id["+vmdkDatastorePath+"] is not vaild");
			 throw new Exception("the volume id["+vmdkDatastorePath+"] is not vaild");
		 }
			
		 VolumesPO volumesPo = getVolumeById(vmdkDatastorePath);
		 if (volumesPo == null) {
			 s_logger.error("the id["+vmdkDatastorePath+"] of volume was not found");
			 throw new Exception("the id["+vmdkDatastorePath+"] of volume was not found");
		 }
		 s_logger.info("volume id["+vmdkDatastorePath+"] status["+volumesPo.getStatus()+"]" );
		 
		 
		 if (!"available".equals(volumesPo.getStatus())) {
			 s_logger.error("the status of volume is not available, status:" + volumesPo.getStatus());
			 throw new Exception("the status of volume is not available");
		 }
		 
		 AttachVolumeCmd attachVolumeCmd = new AttachVolumeCmd(getClient(), vmPo.getServer().getId(), vmdkDatastorePath);
			
			try {
				attachVolumeCmd.excute();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			int count = 0;
			do{
				vmPo.updateserver();
				List<String> volumeidlist = vmPo.getServer().getVolumes_attached();
				
				if(!volumeidlist.isEmpty() && volumeidlist.contains(vmdkDatastorePath)){
					
					VolumesPO vPo = getVolumeById(vmdkDatastorePath);
					if("in-use".equals(vPo.getStatus())){
						List<AttachmentPo> attachlist = vPo.getAttachments();
						 for(AttachmentPo aPo:attachlist){
							if (vmPo.getServer().getId().equals(aPo.getServer_id()))  {
								s_logger.info("attach volume["+volumesPo.getName()+"] to VirtualMachine["+vmPo.getServer().getName()+"] success");
								return true;
							}
							
						}
					}
				}
				Thread.sleep(3000);
				count++;
			}while(count < 100);
			
			if(100 == count ){
				s_logger.error("attach volume["+volumesPo.getName()+"] to VirtualMachine["+vmPo.getServer().getName()+"] failed");
				throw new Exception("attach volume["+volumesPo.getName()+"] to VirtualMachine["+vmPo.getServer().getName()+"] failed");
			}else{
				return false;
			}
	}

	/**
	 * Detaches the volume from the VM and returns true once the server no longer lists it. The
	 * volume must be "in-use" and one of its attachments must carry this VM's id; otherwise it
	 * throws before any detach request is sent.
	 */
	@Override
	public boolean detachDataDisk(VirtualMachine vm, String vmdkDatastorePath)  throws Exception {
		
		s_logger.info("Dettach disk server name["+vm.getVmName() + "] diskid["+vmdkDatastorePath+"]");
		
		VirtualMachinePO vmPo = (VirtualMachinePO) vm;
		
		if ( !vmdkDatastorePath.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			s_logger.error("the volumeid id["+vmdkDatastorePath+"] is not vaild");
			throw new Exception("the volumeid id["+vmdkDatastorePath+"] is not vaild");
		}
		
		VolumesPO volumesPo = getVolumeById(vmdkDatastorePath);
		if (volumesPo == null) {
			s_logger.error("the id["+vmdkDatastorePath+"] of volume was not found");
			throw new Exception("the id["+vmdkDatastorePath+"] of volume was not found");
		}
		s_logger.info("volume id["+vmdkDatastorePath+"] status["+volumesPo.getStatus()+"]" );
		
		if (!"in-use".equals(volumesPo.getStatus())) {
			s_logger.error("this volume is not attached");
			throw new Exception("this volume is not attached");
		}
	
		boolean attachflag = false;
		
		
		List<AttachmentPo> attachlist = volumesPo.getAttachments();
		for(AttachmentPo attachmentPo:attachlist){
			
			// The match uses vmPo.getId(), whereas the detach command below is built with
			// vmPo.getServer().getId().
			if (vmPo.getId().equals(attachmentPo.getServer_id()) ){
				attachflag = true;
			}
		}
		
		if (!attachflag) {
			s_logger.error("this volume not attach this server");
			throw new Exception("this volume not attach this server");
		}
		else{
			s_logger.info("detach volume["+volumesPo.getName()+"] from VirtualMachine["+vmPo.getServer().getName()+"]");
			DetachVolumeCmd detachVolumeCmd = new DetachVolumeCmd(getClient(), vmPo.getServer().getId(), vmdkDatastorePath);
			try {
				detachVolumeCmd.excute();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			
			int count = 0;
			// Polls the refreshed server every three seconds, up to 100 times. An empty attached
			// list, or one without this id, counts as detached and returns true at once.
			do{
				vmPo.updateserver();
				List<String> volumeidlist = vmPo.getServer().getVolumes_attached();
				
				if(!volumeidlist.isEmpty() && volumeidlist.contains(vmdkDatastorePath)){
					Thread.sleep(3000);
					count++;
				}else{
					s_logger.info("detach volume["+volumesPo.getName()+"] from VirtualMachine["+vmPo.getServer().getName()+"] success");
					return true;
				}
			}while(count < 100);
			
			if(100 == count ){
				s_logger.error("detach volume["+volumesPo.getName()+"] from VirtualMachine["+vmPo.getServer().getName()+"] failed");
				throw new Exception("detach volume["+volumesPo.getName()+"] from VirtualMachine["+vmPo.getServer().getName()+"] failed");
			}else{
				return false;
			}
		}
	}

	/**
	 * Deletes a volume by id, passed in vmdkpath, and returns true once it no longer appears in
	 * the full volume list. Only the statuses "available", "in-use", "error" and "error_restoring"
	 * are accepted. Any other status, such as "creating", throws before the delete request is
	 * sent.
	 */
	@Override
	public boolean deleteDataDisk(String DataStore,String DataCenter, String vmdkpath) throws Exception {
		
		s_logger.info("Delete volume id["+vmdkpath+"]");

	
		if ( !vmdkpath.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			s_logger.error("the volumeid id["+vmdkpath+"] is not vaild");
			throw new Exception("the volumeid id["+vmdkpath+"] is not vaild");
		}
		VolumesPO volumesPo = getVolumeById(vmdkpath);
	
		if (volumesPo == null) {
			s_logger.error("the id of volume was not found");
			throw new Exception("the id of volume was not found");
		}
		String volumeStatus = volumesPo.getStatus();
		s_logger.info("volume id["+vmdkpath+"] status["+volumeStatus+"]" );
		
	
		if (!("available").equals(volumeStatus)
				&& !("in-use").equals(volumeStatus)
				&& !("error").equals(volumeStatus)
				&& !("error_restoring").equals(volumeStatus)) {
			s_logger.error("the status of volume is not vaild, status:" + volumesPo.getStatus());
			throw new Exception("the status of volume is not vaild");
		}
		
		DeleteVolumeByIdCmd deleteVolumeByIdCmd = new DeleteVolumeByIdCmd(getClient(), vmdkpath);
		try {
			deleteVolumeByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		int count = 0;
		// Each round lists all volumes and checks the id-to-name map; if the id is absent or the
		// list is empty, the delete is treated as finished. A failing list call ends the wait by
		// rethrowing. The loop gives up after 100 rounds three seconds apart.
		do{
			ListVolumeCmd listVolumeCmd = new ListVolumeCmd(getClient());
			try { listVolumeCmd.excute(); } catch (Exception e) {e.printStackTrace();throw e;}
			
	    	Map<String, String> volumemap = listVolumeCmd.getId2name();
	    	if(!volumemap.isEmpty() && volumemap.containsKey(vmdkpath)){
	    		
	    		Thread.sleep(3000);
	    		count++;
	    	}else{
	    		s_logger.info("Delete volume id["+vmdkpath+"] ok");
	    		return true;
	    	}
		}while(count < 100);
		if(100 == count ){
			s_logger.error("delete volume failed");
			throw new Exception("delete volume failed");
		}else{
			return false;
		}
	}
	
	/**
	 * Single-argument delete with the same status rule and list-based wait as the three-argument
	 * form.
	 */
	public boolean deleteDataDisk(String vmdkDatastorePath) throws Exception{
		
		
		s_logger.info("Delete volume id["+vmdkDatastorePath+"]");

		if ( !vmdkDatastorePath.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			s_logger.error("the volumeid id["+vmdkDatastorePath+"] is not vaild");
			throw new Exception("the volumeid id["+vmdkDatastorePath+"] is not vaild");
		}
		VolumesPO volumesPo = getVolumeById(vmdkDatastorePath);
		
		if (volumesPo == null) {
			s_logger.error("the id of volume was not found");
			throw new Exception("the id of volume was not found");
		}
		String volumeStatus = volumesPo.getStatus();
		s_logger.info("volume id["+vmdkDatastorePath+"] status["+volumeStatus+"]" );
		
		if (!("available").equals(volumeStatus) && !("in-use").equals(volumeStatus)
				&&!("error").equals(volumeStatus)&&!("error_restoring").equals(volumeStatus)) {
			s_logger.error("the status of volume is not vaild, status:" + volumesPo.getStatus());
			throw new Exception("the status of volume is not vaild");
		}
		
		DeleteVolumeByIdCmd deleteVolumeByIdCmd = new DeleteVolumeByIdCmd(getClient(), vmdkDatastorePath);
		try {
			deleteVolumeByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		int count = 0;
				
		do{
			ListVolumeCmd listVolumeCmd = new ListVolumeCmd(getClient());
			try { listVolumeCmd.excute(); } catch (Exception e) {e.printStackTrace();throw e;}
			
	    	Map<String, String> volumemap = listVolumeCmd.getId2name();
	    	if(!volumemap.isEmpty() && volumemap.containsKey(vmdkDatastorePath)){
	    		
	    		Thread.sleep(3000);
	    		count++;
	    	}else{
	    		s_logger.info("Delete volume id["+vmdkDatastorePath+"] ok");
	    		return true;
	    	}	
		}while(count < 100);
		if(100 == count ){
			s_logger.error("delete volume failed");
			throw new Exception("delete volume failed");
		}else{
			return false;
		}
	}

	
	
	
	public OpenstackClient getClient() {
		return client;
	}

	/**
	 * The constructor goes through here. Every method that builds a command reads the client back
	 * through getClient, so a new client takes effect on the next call.
	 */
	public void setClient(OpenstackClient client) {
		this.client = client;
	}


	@Override
	public String getVolumeName() {
		return volumeName;
	}


	@Override
	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	@Override
	public void setSize(long size) {
		this.size = (int) size;
	}
 
	@Override
	public int getSize() {
		return size;
	}
	
	
	/**
	 * Reads the volume's bootable attribute, a string, and parses it with Boolean.parseBoolean.
	 * "true" in any letter case gives true; anything else, including "false" or null, gives false.
	 * An unknown or badly formed id throws from getVolumeById.
	 */
	public boolean getBootable(String volumeid)throws Exception {
		boolean flag = false;
		VolumesPO volume = getVolumeById(volumeid);
		if (volume == null) {
			s_logger.error("the input volumeid [" + volumeid +"] is not exsit");
			throw new ParamException("the input volumeid [" + volumeid +"] is not exsit");
		}
		flag = Boolean.parseBoolean(volume.getBootable());	
		
		return flag;
	}
	
	/**
	 * Snapshots a volume, waits until the snapshot reports "available", and returns its id. The
	 * volume must exist, and force is passed straight to the create command. The wait uses up to
	 * 100 polls three seconds apart.
	 */
	public String createSnapshot(String snapshotname , String volumeid, boolean force)throws Exception {
		String snapshotid = null; 
		
		if(getVolumeById(volumeid) == null){
			s_logger.error("The input volumeid [" + volumeid +"] is not exsit.");
			throw new ParamException("The input volumeid [" + volumeid +"] is not exsit.");
		}
		
		try{
			CreateSnapshotCmd createSnapshotCmd = new CreateSnapshotCmd(getClient(), snapshotname, volumeid, force);
			createSnapshotCmd.excute();
			snapshotid = createSnapshotCmd.getSnapshotid();
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		waitTask(WAITTYPE.SNAPSHOT, snapshotid, "available", 100);
		
		return snapshotid;
	}
	
	/**
	 * Sends a delete for the snapshot and returns true as soon as the request succeeds, without
	 * waiting for the snapshot to disappear. A failing delete request is printed and reported as
	 * false rather than thrown, while a badly formed or unknown id throws from showSnapshot.
	 */
	public boolean deleteSnapshot(String snapshotid)throws Exception {
		boolean flag =false;
		SnapshotPO showSnapshot = showSnapshot(snapshotid);
		if(showSnapshot == null){
			s_logger.error("The input snapshotid [" + snapshotid +"] is not exsit.");
			return flag;
		}
		try{
			DeleteSnapshotByIdCmd deleteSnapshotByIdCmd = new DeleteSnapshotByIdCmd(getClient(), snapshotid);
			deleteSnapshotByIdCmd.excute();
			flag = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Creates a volume from exactly one source and waits for it to become "available". If several
	 * ids are passed, a snapshot wins over an image, and an image over a source volume. The losing
	 * ids are set to null so only one reaches the command. The requested size is raised, never
	 * lowered, to what the chosen source needs.
	 */
	private String createVolumeBySource(String name,int size,String snapshotid,String imageRef,String source_volid)throws Exception {
		if(snapshotid != null){
			if(!snapshotid.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
				s_logger.error("the input snapshot id ["+snapshotid + "] is not vaild");
				throw new ParamException("the input snapshot id ["+snapshotid + "] is not vaild");
			}
			SnapshotPO snapshot = null;
			try {
				snapshot = showSnapshot(snapshotid);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			// The snapshot reports its size as a string, which is parsed here. For example, a
			// request of 10 against a snapshot of "20" becomes 20, while a request of 30 stays 30.
			if(size < Integer.valueOf(snapshot.getSize())){
				size = Integer.valueOf(snapshot.getSize());
			}
			imageRef = null;
			source_volid = null;
		}else if(imageRef != null){
			if(!imageRef.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
				s_logger.error("the input imageRef ["+imageRef + "] is not vaild");
				throw new ParamException("the input imageRef ["+imageRef+ "] is not vaild");
			}
			OpenstackPO openstackPO = new OpenstackPO();
			openstackPO.setClient(getClient());
			ImagePO image = null;
			try {
				image = openstackPO.getImageById(imageRef);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			// A positive minimum disk on the image takes precedence. Otherwise the image byte size
			// is turned into whole GiB by dividing by 1024 three times and rounding up. For
			// example, 1610612736 bytes is 1.5 GiB, so a request of 1 becomes 2.
			if(image.getMinDisk() > 0){
				if(size < image.getMinDisk()){
					size = image.getMinDisk();
				}
			}else{
				double sizegb = (double)((image.getSize()/1024.0)/1024.0/1024.0);
				if(size < Math.ceil(sizegb)){
					size =  (int) Math.ceil(sizegb);
				}
			}
			snapshotid = null;
			source_volid = null;
		}else if(source_volid != null){
			if(!source_volid.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
				s_logger.error("the input source_volid ["+source_volid + "] is not vaild");
				throw new ParamException("the input source_volid ["+source_volid+ "] is not vaild");
			}
			VolumesPO volume = null;
			try {
				volume = getVolumeById(source_volid);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			// A clone is made at least as large as its source volume.
			if(size < volume.getSize())size = volume.getSize();
			snapshotid = null;
			imageRef = null;
		}

		// The name and adjusted size go to the command with at most one source id set. If all
		// three were null, none is set and the size is unchanged.
		CreateVolumeBySourceCmd createVolumeBySourceCmd = new CreateVolumeBySourceCmd(getClient(), name, size, snapshotid, imageRef, source_volid);
		try {
			createVolumeBySourceCmd.excute();
		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}
		waitTask(WAITTYPE.VOLUME,createVolumeBySourceCmd.getVolume().getId(),"available",100);
		return createVolumeBySourceCmd.getVolume().getId();
	}
	
	/**
	 * Dispatches on which source is given. All three source ids null means a plain volume with the
	 * type applied at creation; exactly one non-null means a volume built from that source; two or
	 * three non-null throws ParamException. On the source path, the volume type is applied
	 * afterwards through modifyVolType, because createVolumeBySource takes no type.
	 */
	public String createVolume(String zone,String name, int sizeGB, 
			String volume_type,String snapshotid,String imageid,String source_volid_id)throws Exception{
		String volumeid = null;
		// True when exactly one of the three source ids is non-null. For example, a snapshot with
		// no image or source volume gives true, while a snapshot and an image together give false.
		Boolean flag = (snapshotid!=null && imageid==null && source_volid_id== null)||
						 (snapshotid==null && imageid!=null && source_volid_id== null)||
						 (snapshotid==null && imageid==null && source_volid_id!= null);
						
		if(snapshotid == null && imageid== null && source_volid_id==null){		
			volumeid = createVolume (zone, name, sizeGB, volume_type);
		}else if(flag){
			// Each source is looked up in its matching list first. A lookup that finds no match
			// returns null, so that branch is skipped and volumeid is not set by it.
			if(snapshotid != null  && checkSnapshot(snapshotid) != null){
				volumeid = createVolumeBySource(name, sizeGB, snapshotid, null, null);
			}
			if(imageid != null && checkImage(imageid) != null){
				volumeid = createVolumeBySource(name,sizeGB,null,imageid,null);
			}
			if (source_volid_id != null && checkVolume(source_volid_id) != null){
				volumeid = createVolumeBySource(name,sizeGB,null,null,source_volid_id);
			}
			
			// The type name is checked against the type list, then set with modifyVolType, which
			// waits for the change to show on the volume.
			if(volume_type != null){
				List<String> volumeTypeList = getVolumeType();
				if (!volumeTypeList.contains(volume_type)) {
					s_logger.error("The volumetype ["+volume_type+"] is not exsit or not vaild.");
					throw new ParamException("The volumetype ["+volume_type+"] is not exsit or not vaild.");
				}
				modifyVolType(volumeid, volume_type);
			}
			
		}else{
			s_logger.error("the input snapshotname or imagename or source_volid_name is wrong, please specify one of them is not null or all are null.");
			throw new ParamException("the input snapshotname or imagename or source_volid_name is wrong, please specify one of them is not null or all are null.");
		}
		return volumeid;
	}
	
	// Polls the volume, snapshot or image until it reaches the given status, up to count times
	private void waitTask(WAITTYPE waitype,String id,String status,int count)throws Exception{
		// Polls the resource selected by waitype until its status string equals status, sleeping
		// three seconds between polls. A null status or a negative count throws before any poll.
		// Volume and image waits throw when the poll counter reaches count, so with count 100 the
		// wait lasts about five minutes. The snapshot wait throws when the last status read still
		// differs.
		switch(waitype) {
			case VOLUME: 	
					if(status == null || count < 0){
						s_logger.error("The input param is not vaild");
						throw new Exception("The input param is not vaild");
					}
					VolumesPO volume = null;
					try {
						volume = getVolumeById(id);
					} catch (Exception e1) {
						e1.printStackTrace();
						throw e1;
					}
					int i = 0;
					// The status is read once before the loop, so a volume already in the target
					// state returns with no sleep. Each round fetches the volume again, then
					// sleeps.
					while(!status.equals(volume.getStatus()) && i < count){
						volume = getVolumeById(id);
						Thread.sleep(3000);
						i++;
					}
					if(i == count){
						s_logger.error("This task for volume failed");
						throw new Exception("This task for volume failed");
					}
					break;
			case SNAPSHOT:
					if(status == null || count < 0){
						s_logger.error("The input param is not vaild");
						throw new Exception("The input param is not vaild");
					}
					SnapshotPO snapshotPO = showSnapshot(id);
					// The for header's update clause sleeps after each fetch, so fetches alternate
					// with three-second sleeps for at most count rounds.
					for(int a=0;!status.equals(snapshotPO.getStatus())&&a<count;a++,Thread.sleep(3000)){
						snapshotPO = showSnapshot(id);
					}
					if(!status.equals(snapshotPO.getStatus())){
						s_logger.error("This task for snapshot failed");
						throw new Exception("This task for snapshot failed");
					}
					break;
			case IMAGE:
					if(status == null || count < 0){
						s_logger.error("The input param is not vaild");
						throw new Exception("The input param is not vaild");
					}
					// Images are read through a fresh OpenstackPO given this class's client, which
					// supplies getImageById.
					OpenstackPO openstackPO = new OpenstackPO();
					openstackPO.setClient(getClient());
					ImagePO image = null;
					try {
						image = openstackPO.getImageById(id);
					} catch (Exception e1) {
						e1.printStackTrace();
						throw e1;
					}
					int k = 0;
					while(!status.equals(image.getStatus()) && k < count){
						image = openstackPO.getImageById(id);
						Thread.sleep(3000);
						k++;
					}
					if(k == count){
						s_logger.error("This task for image failed");
						throw new Exception("This task for image failed");
					}
					break;
			}
	}
	
	/**
	 * Fetches one snapshot record by id, after the same lowercase UUID check used for volumes.
	 * Unlike the check helpers, an unknown id throws instead of returning null. A failing fetch is
	 * rethrown without printing.
	 */
	private SnapshotPO showSnapshot(String id)throws Exception{
		if (!id.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")){
			s_logger.error("the snapshotid is not vaild");
			throw new ParamException("the snapshotid is not vaild");
		}
		
		ListSnapshotByIdCmd listSnapshotByIdCmd = new ListSnapshotByIdCmd(getClient(), id);
	
		try { listSnapshotByIdCmd.excute(); } catch (Exception e) {throw e;}
		SnapshotPO snapshotPO = listSnapshotByIdCmd.getSnapshotPO();
		if (snapshotPO == null) {
			s_logger.error("the id of snapshot was not found");
			throw new Exception("the id of snapshot was not found");
		}
		
		return snapshotPO;
	}
	
	/**
	 * Grows a volume to size and returns true once the volume reports exactly that size. Failed
	 * preconditions and a failing extend request return false rather than throwing. The volume
	 * must be "available" and the new size strictly larger: a volume of size 10 asked for 10
	 * returns false, while 20 is sent. Lookups inside the wait can still throw.
	 */
	public boolean extendDataDisk(String volumeid, int size)throws Exception{
		
		VolumesPO volume = getVolumeById(volumeid);
		if(volume == null){
			s_logger.error("The input volumeId ["+volumeid+"] is not exsit.");
			return false;
		}
		
		if(!volume.getStatus().equals("available")){
			s_logger.error("This volume status is ["+volume.getStatus()+"], not available.");
			return false;
		}
		if(size <= volume.getSize()){
			s_logger.error("The input size ["+size+"] must more than the volume size ["+volume.getSize()+"].");
			return false;
		}
		ExtendVolumeSizeCmd extendVolumeSizeCmd = new ExtendVolumeSizeCmd(getClient(), volumeid, size);
		int count = 0;
		try {
			extendVolumeSizeCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Polls every three seconds, up to 100 times, until the reported size equals the requested
		// one; otherwise it returns false.
		do{
			VolumesPO volumecheck = getVolumeById(volumeid);
			if(volumecheck.getSize() == size){
				return true;
			}
			Thread.sleep(3000);
			count++;
		}while(count < 100);
		if(100 == count){
			s_logger.error("Extend volume size failed");
			return false;
		}
		return false;
	}
	
	/**
	 * Changes a volume's type to the named one and returns true once the volume reports that type.
	 * If the volume already has that type, it returns true without any request. A named type must
	 * appear in getVolumeType's list, or the result is false; a null name skips that check and
	 * goes to the command as is. A failing request returns false, and the wait lasts up to 100
	 * polls three seconds apart.
	 */
	public boolean modifyVolType(String volumeid,String newVolTypeName)throws Exception{
		
		VolumesPO volume = getVolumeById(volumeid);
		if(volume == null){
			s_logger.error("the input volume ["+volumeid+"] is not exsit" );
			return false;
		}
		
		if(volume != null && volume.getVolume_type()!= null && 
				volume.getVolume_type().equals(newVolTypeName)){
			s_logger.info("the volumeType of this volume ["+volumeid+"] is ["+ volume.getVolume_type()+"], and equals with the input new volTypeName [" + newVolTypeName +"]" );
			return true;
		}
		
		if(newVolTypeName != null){
			List<String> volumeTypeList = getVolumeType();
			if (!volumeTypeList.contains(newVolTypeName)) {
				s_logger.error("The volumetype ["+newVolTypeName+"] is not exsit.");
				return false;
			}
		}
		
		
		ModifyVolTypeCmd modifyVolTypeCmd = new ModifyVolTypeCmd(getClient(), volumeid, newVolTypeName);
		int count = 0;
		try {
			modifyVolTypeCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		do{
			VolumesPO volumecheck = getVolumeById(volumeid);
			if(volumecheck.getVolume_type()!= null &&
					volumecheck.getVolume_type().equals(newVolTypeName)){
				return true;
			}
			Thread.sleep(3000);
			count++;
		}while(count < 100);
		if(100 == count){
			s_logger.error("Modify volumetype failed");
			return false;
		}
		return false;
		
	}
	
	/**
	 * Sets a volume's status field to the given value and waits until the volume reports it. A
	 * failing reset request returns false, and the wait throws if the status never shows. The
	 * status string goes to the command without any check.
	 */
	public boolean resetVolumeStatus(String volumeid,String status)throws Exception{
		
		if (getVolumeById(volumeid) == null) {
			s_logger.info("The input volume ["+volumeid+"] is not exsit.");
			return true;
		}
				
		ResetVolumeStatusCmd resetVolumeStatusCmd = new ResetVolumeStatusCmd(getClient(), volumeid, status);
		try {
			resetVolumeStatusCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		waitTask(WAITTYPE.VOLUME, volumeid, status, 100);
		return true;
	}
	
	/**
	 * Renames the volume and/or changes its bootable flag, sending only fields that are non-null
	 * and differ from the current values. If both are null or unchanged, no request is sent and
	 * the result is true. The name is updated before the flag, and a failure in either returns
	 * false, so a rename may already have taken effect when the flag update fails.
	 */
	public boolean editVolume(String volumeid,String newname,String bootable_flag)throws Exception{
				
		VolumesPO volume = getVolumeById(volumeid);
		if (volume == null) {
			s_logger.error("The input volumeid ["+volumeid+"] is not exsit.");
			return false;
		}
		
		if(newname != null && !volume.getName().equals(newname)){
			UpdateVolumeNameCmd updateVolumeNameCmd = new UpdateVolumeNameCmd(getClient(), volumeid, newname);
			try {
				updateVolumeNameCmd.excute();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		if(bootable_flag != null && !volume.getBootable().equals(bootable_flag)){
			UpdateVolumeBootableCmd updateVolumeBootableCmd = new UpdateVolumeBootableCmd(getClient(), volumeid, bootable_flag);
			try {
				updateVolumeBootableCmd.excute();
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the names of all volume types; the other methods check type names against this list.
	 * An empty list is logged but returned, not thrown.
	 */
	public List<String> getVolumeType()throws Exception{
		ListVolumeTypeCmd listVolumeTypeCmd = new ListVolumeTypeCmd(getClient());
		try { listVolumeTypeCmd.excute(); } catch (Exception e) {e.printStackTrace();throw e;}
        
    	List<VolumeTypePO> volumeTypes = listVolumeTypeCmd.getVolumeTypes();
    	if (volumeTypes.isEmpty()) {
    		s_logger.error("Not any volume types was found.");
    	}
    	List<String> volumeTypeList = new ArrayList<String>();
    	for(int i = 0;i<volumeTypes.size();i++){
    		volumeTypeList.add(volumeTypes.get(i).getName());
    	}
    	
		return volumeTypeList;
	}
	
	/**
	 * Creates a volume type whose name is not already in the type list. It polls the list until
	 * the name appears, then returns the new id read from the create response. A duplicate name
	 * throws ParamException, and 100 unsuccessful rounds of three seconds throw
	 * JobFailedException.
	 */
	public String CreateVolumeType(String name,String description)throws Exception{
		
		List<String> volumeTypeList = getVolumeType();
		if (volumeTypeList.contains(name)) {
			s_logger.error("The name ["+name+"] is already exsit or not vaild.");
			throw new ParamException("The name ["+name+"] is already exsit or not vaild.");
		}
		
		CreateVolumeTypeCmd cmd = new CreateVolumeTypeCmd(getClient(), name, description);
		int count = 0;
		try {
			cmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		do{
			List<String> volumeTypeListCheck = getVolumeType();
			if(volumeTypeListCheck.contains(name)){
				return cmd.getVolumeType().getId();
			}
			
			Thread.sleep(3000);
			count++;
		}while(count < 100);
		if(100 == count){
			s_logger.error("create volume type failed");
			throw new JobFailedException("create volume type failed");
		}
		
		return null;
	}
	
	/**
	 * Deletes a volume type by id once checkVolType finds it. It returns false for an unknown id
	 * or a failing request, and does not wait for the type to leave the list. A malformed id or an
	 * empty type list throws from checkVolType.
	 */
	public boolean DeleteVolumeType(String voltypeid) throws Exception{
		
		String voltypeName = checkVolType(voltypeid);
		if (voltypeName == null) {
			s_logger.error("The input voltypeid ["+voltypeid+"] is not exsit.");
			return false;
		}
		DeleteVolumeTypeByIdCmd deleteVolumeTypeByIdCmd = new DeleteVolumeTypeByIdCmd(getClient(), voltypeid);
		try {
			deleteVolumeTypeByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
		
	/**
	 * Returns the names of all QoS specs in the order the command gives them; the create and
	 * association methods compare names against this list.
	 */
	public List<String> getQosSpec() throws Exception{
		ListQoSspecsCmd listQoSspecsCmd = new ListQoSspecsCmd(getClient());
		try { listQoSspecsCmd.excute(); } catch (Exception e) {e.printStackTrace();throw e;}
        
    	List<QosPO> QosS = listQoSspecsCmd.getQosS();
    	if ( QosS== null) {
    		s_logger.error("Not any Qos spec was found.");
    	}
    	List<String> QosList = new ArrayList<String>();
    	for(int i = 0;i<QosS.size();i++){
    		QosList.add(QosS.get(i).getName());
    	}
    	
		return QosList;
	}
	
	/**
	 * Creates a QoS spec under a new name and returns its id from the create response once the
	 * name shows up in getQosSpec. A duplicate name throws ParamException, and 100 rounds three
	 * seconds apart without the name throw JobFailedException.
	 */
	public String createQosSpec(String name)throws Exception{
		List<String> QosList = getQosSpec();
		
		if (QosList.contains(name)) {
			s_logger.error("The input name ["+name+"] is already exsit.");
			throw new ParamException("The input name ["+name+"] is already exsit.");
		}
		
		CreateQoSspecCmd createQoSspecCmd = new CreateQoSspecCmd(getClient(),name);
		int count = 0;
		try {
			createQoSspecCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		do{
			List<String> QosListCheck = getQosSpec();
			if(QosListCheck.contains(name)){
				return createQoSspecCmd.getQos().getId();
			}
			
			Thread.sleep(3000);
			count++;
		}while(count < 100);
		if(100 == count){
			s_logger.error("create QosSpec failed");
			throw new JobFailedException("create QosSpec failed");
		}
		
		return null;
	}
	
	/**
	 * Sends the key/value map to the QoS spec given by id, returning false for an unknown id or a
	 * failing request. The map is passed to the command as given, with no checks on keys or
	 * values.
	 */
	public boolean SetKeysInQoSspec(String qosid , HashMap<String, String> key_value)throws Exception{
		
		String Qosname = checkQos(qosid);
		if (Qosname == null) {
			s_logger.error("The input qosid ["+qosid+"] is not exsit.");
			return false;
		}
		
		SetKeysInQoSspecCmd setKeysInQoSspecCmd = new SetKeysInQoSspecCmd(getClient(), qosid, key_value);
		try {
			setKeysInQoSspecCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Looks up a volume's name by id in the full volume list. It returns null when the id is
	 * absent, but throws ParamException when there are no volumes at all, so on an empty cloud a
	 * lookup fails instead of answering null. No UUID check is made here.
	 */
	public String checkVolume(String volumeid)throws Exception{
		
		ListVolumeCmd listVolumeCmd = new ListVolumeCmd(getClient());
		
		try {
			listVolumeCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		Map<String, String> id2name = listVolumeCmd.getId2name();
		if (id2name.size() == 0) {
			s_logger.error("there is no volumes");
			throw new ParamException("there is no volumes");
		}
		
		if (id2name.containsKey(volumeid)) {
			return id2name.get(volumeid);
		}
		
		return null;
	}
	
	/**
	 * Finds a snapshot's name by id. The list command yields a name-to-id map, so the keys are
	 * scanned for the first one whose value equals the id. Returns null if none matches, and
	 * throws ParamException if there are no snapshots.
	 */
	private String checkSnapshot(String snapshotid) throws Exception{
		String snapshotname = null;
		
		if (!snapshotid.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")) {
			s_logger.error("the input snapshotid ["+snapshotid+"] is not vaild.");
			throw new ParamException("the input snapshotid ["+snapshotid+"] is not vaild.");
		}
		
		ListSnapshotCmd listSnapshotCmd = new ListSnapshotCmd(getClient());
		try {
			listSnapshotCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		Map<String, String> map = listSnapshotCmd.getName2id();
		if (map.size() == 0) {
			s_logger.error("there is no snapshot");
			throw new ParamException("there is no snapshots");
		}
		Iterator<String> keys = map.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			if (map.get(key).equals(snapshotid)) {
				snapshotname = key;
				break;
			}
		}
		
		return snapshotname;
	}
	
	/**
	 * Resolves a QoS spec id to its name through the id-to-name map of the QoS list. Returns null
	 * if the id is absent; throws ParamException if the id is malformed or no specs exist.
	 */
	private String checkQos(String qosid)throws Exception{
		String Qosname = null;
		if (!qosid.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")) {
			s_logger.error("the input qosid ["+qosid+"] is not vaild.");
			throw new ParamException("the input qosid ["+qosid+"] is not vaild.");
		}
		
		ListQoSspecsCmd listQoSspecsCmd = new ListQoSspecsCmd (getClient());
		try {
			listQoSspecsCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Map<String, String> id2name = listQoSspecsCmd.getId2name();
		if (id2name.size() == 0) {
			s_logger.error("there is no Qos specs");
			throw new ParamException("there is no Qos specs");
		}
		
		if (id2name.containsKey(qosid)) {
			Qosname = id2name.get(qosid);
		}
		
		return Qosname;
	}
	
	/**
	 * Resolves a volume type id to its name through the id-to-name map of the type list. Returns
	 * null if the id is absent; throws ParamException if the id is malformed or no types exist.
	 */
	private String checkVolType(String voltypeid) throws Exception{
		String voltypeName = null;
		
		if (!voltypeid.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")) {
			s_logger.error("the input voltypeid [" +voltypeid+"] is not vaild.");
			throw new ParamException("the input voltypeid [" +voltypeid+"] is not vaild.");
		}
		
		ListVolumeTypeCmd listVolumeTypeCmd = new ListVolumeTypeCmd(getClient());
		try {
			listVolumeTypeCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		Map<String, String> map = listVolumeTypeCmd.getId2name();
		if (map.size() == 0) {
			s_logger.error("there is no volumetype");
			throw new ParamException("there is no volumetype");
		}
		if (map.containsKey(voltypeid)) {
			voltypeName = map.get(voltypeid);
		}
		
		return voltypeName;
	}
	
	/**
	 * Finds an image's name by id by scanning the name-to-id map from the image list, as
	 * checkSnapshot does. Returns null when no entry matches; throws ParamException for a
	 * malformed id or an empty image list.
	 */
	private String checkImage(String imageid)throws Exception{
		String imagename = null;
		
		if (!imageid.matches("^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$")) {
			s_logger.error("the input imageid [" +imageid+"] is not vaild.");
			throw new ParamException("the input imageid [" +imageid+"] is not vaild.");
		}
		
		ListImageCmd listImageCmd = new ListImageCmd(getClient());
		try {
			listImageCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		Map<String, String> map = listImageCmd.getName2id();
		if (map.size() == 0) {
			s_logger.error("there is no image");
			throw new ParamException("there is no image");
		}
		Iterator<String> keys = map.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			if (map.get(key).equals(imageid)) {
				imagename = key;
				break;
			}
		}

		return imagename;
	}
	
	/**
	 * Returns the names of everything associated with a QoS spec, taken from the values of the
	 * command's id-to-name map in its iteration order, and logs each at debug level. An unknown id
	 * throws ParamException here, whereas the public QoS methods return false.
	 */
	private List<String> GetAllAssosForQoSspec(String QosId)throws Exception{
		String QosName = checkQos(QosId);
		if (QosName == null) {
			s_logger.error("The input QosId ["+QosId+"] is not exsit.");
			throw new ParamException("The input QosId ["+QosId+"] is not exsit.");
		}
		GetAllAssosForQoSspecCmd getAllAssosForQoSspecCmd = new GetAllAssosForQoSspecCmd(getClient(), QosId);
		
		try {
			getAllAssosForQoSspecCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		Map<String, String> map = getAllAssosForQoSspecCmd.getId2name();
		List<String> associations = new ArrayList<String>();
		
		Iterator<String> keys = map.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			associations.add(map.get(key));
			s_logger.debug("name:"+map.get(key));
		}
		
		return associations;
	}
	
	/**
	 * Deletes a QoS spec by id after checkQos finds it. Returns false for an unknown id or a
	 * failing request, with no wait for removal.
	 */
	public boolean deleteQosSpec(String QosId)throws Exception{
		
		String QosName = checkQos(QosId);
		if (QosName == null) {
			s_logger.error("The input QosId ["+QosId+"] is not exsit.");
			return false;
		}
		
		DeleteQoSspecByIdCmd deleteQoSspecCmd = new DeleteQoSspecByIdCmd(getClient(), QosId);
		try {
			deleteQoSspecCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Links a QoS spec to a volume type once both ids resolve. Unlike disassociation, it does not
	 * first look at existing associations. Unknown ids or a failing request give false.
	 */
	public boolean associateQoSwithVolType(String QosId,String VolTypeId)throws Exception{
		
		if (checkQos(QosId) == null) {
			s_logger.error("The input QosId ["+QosId+"] is not exsit.");
			return false;
		}
		
		if (checkVolType(VolTypeId) == null) {
			s_logger.error("The input VolTypeId ["+VolTypeId+"] is not exsit.");
			return false;
		}
		
		AssociateQoSwithVolTypeCmd associateQoSwithVolTypeCmd = new AssociateQoSwithVolTypeCmd (getClient(), QosId, VolTypeId);
		try {
			associateQoSwithVolTypeCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Unlinks a QoS spec from a volume type after both ids resolve and the type's name is found
	 * among the spec's associations. The association is matched by name, so this check relies on
	 * GetAllAssosForQoSspec returning names rather than ids.
	 */
	public boolean disassociateQoSwithVolType(String QosId,String VolTypeId)throws Exception{
		
		String QosName = checkQos(QosId);
		if (QosName == null) {
			s_logger.error("The input QosId ["+QosId+"] is not exsit.");
			return false;
		}
		
		String VolTypeName = checkVolType(VolTypeId);
		if (VolTypeName == null) {
			s_logger.error("The input VolTypeId ["+VolTypeId+"] is not exsit.");
			return false;
		}
		
		List<String> associations = GetAllAssosForQoSspec(QosId);
		if(!associations.contains(VolTypeName)){
			s_logger.error("this Qos [" + QosName + "] not associate to this volumetype ["+VolTypeName +"]");
			return false;
		}
		
		DisassociateQoSwithVolTypeCmd disassociateQoSwithVolTypeCmd = 
									new DisassociateQoSwithVolTypeCmd(getClient(), QosId, VolTypeId);
		try {
			disassociateQoSwithVolTypeCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Uploads a volume's contents as a new image under imageName and returns the image id once the
	 * image reports "ACTIVE". The wait allows 400 polls three seconds apart, about twenty minutes.
	 * An unknown volume throws before the upload request is sent.
	 */
	public String volumeUploadImage(String volumeid, String imageName)throws Exception{
		
		if (getVolumeById(volumeid) == null) {
			s_logger.error("The input volumeid ["+volumeid+"] is not exsit.");
			throw new ParamException("The input volumeid ["+volumeid+"] is not exsit.");
		}
		
		VolumeUploadImageCmd volumeUploadImageCmd = new VolumeUploadImageCmd(getClient(),volumeid, imageName);
		try {
			volumeUploadImageCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		waitTask(WAITTYPE.IMAGE, volumeUploadImageCmd.getVolume_image().getImage_id(), "ACTIVE", 400);
		
		return volumeUploadImageCmd.getVolume_image().getImage_id();
	
	}
	
	public VolumesPO getVolume() {
		return volume;
	}

	
	public void setVolume(VolumesPO volume) {
		this.volume = volume;
	}

	/**
	 * Selects which lookup waitTask polls with: getVolumeById, showSnapshot or
	 * OpenstackPO.getImageById.
	 */
	private enum WAITTYPE{
		VOLUME,SNAPSHOT,IMAGE
	}
		
}
