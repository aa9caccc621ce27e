/*
 * Wraps one OpenStack server, found by its name, behind the VirtualMachine interface, and runs
 * every remote call as a command object built on one shared client. The constructor turns the name
 * into an id, then loads and caches the server, flavor and image records. The lifecycle methods
 * check the cached status, send one command, and then call waitTask, which refreshes the server
 * record through updateserver every 3 seconds until the status, vm_state and task_state match the
 * target. Most getters read the cached records as they are, so they show the state from the last
 * refresh; getPowerstate and migrate refresh first.
 */
package com.cloud.openstack.resource;

import com.cloud.base.VirtualMachine;
import com.cloud.base.Volume;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;
import com.cloud.openstack.imp.ConfirmResizedCmd;
import com.cloud.openstack.imp.CreatImageByServerCmd;
import com.cloud.openstack.imp.DeleteServerByIdCmd;
import com.cloud.openstack.imp.GetVNCConsoleCmd;
import com.cloud.openstack.imp.ListFlavorByIdCmd;
import com.cloud.openstack.imp.ListHostCmd;
import com.cloud.openstack.imp.ListImageByIdCmd;
import com.cloud.openstack.imp.ListServerByIdCmd;
import com.cloud.openstack.imp.ListServerCmd;
import com.cloud.openstack.imp.ListVolumeByIdCmd;
import com.cloud.openstack.imp.ListVolumeCmd;
import com.cloud.openstack.imp.LiveMigrateServerCmd;
import com.cloud.openstack.imp.MigrateServerByIdCmd;
import com.cloud.openstack.imp.PauseServerByIdCmd;
import com.cloud.openstack.imp.RebootServerByIdCmd;
import com.cloud.openstack.imp.ShelveServerByIdCmd;
import com.cloud.openstack.imp.StartServerByIdCmd;
import com.cloud.openstack.imp.StopServerByIdCmd;
import com.cloud.openstack.imp.SuspendServerByIdCmd;
import com.cloud.openstack.imp.UnPauseServerByIdCmd;
import com.cloud.openstack.imp.UnShelveServerByIdCmd;
import com.cloud.openstack.other.AddressPo;
import com.cloud.openstack.po.FlavorPO;
import com.cloud.openstack.po.HostPO;
import com.cloud.openstack.po.ImagePO;
import com.cloud.openstack.po.ServerPO;
import com.cloud.openstack.po.VolumesPO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds three cached records that later calls read directly. After the constructor returns, server
 * and flavor are always set, and image is set only when the server record carries one.
 */
public class VirtualMachinePO implements VirtualMachine {
	/**
	 * Every command this class creates is built with this client, so each remote call goes through
	 * the same connection settings.
	 */
	private OpenstackClient client = null;
    private static final Logger s_logger = Logger.getLogger("openstack");
    /**
     * Replaced as a whole by updateserver; status checks in the lifecycle methods read this copy,
     * so it can lag behind the service until the next refresh.
     */
    private ServerPO server = null;
    private FlavorPO flavor = null;
    /**
     * Left null when the server record has no image, because the constructor then skips the image
     * lookup.
     */
    private ImagePO image = null;

    /**
     * Runs four remote lookups in a fixed order: the server list, the server detail, the flavor,
     * and then the image if there is one. Each step needs an id taken from the result of the step
     * before it.
     */
    public VirtualMachinePO(OpenstackClient client, String servername) throws Exception {
    	this.setClient(client);
        // get all server list
        ListServerCmd listServerCmd = new ListServerCmd(
            getClient());
        try {
			// Any failure of the listing is printed and then rethrown unchanged, so the caller
			// sees the original exception.
			listServerCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();		   		
			throw e;
		}
        Map<String, String> servermap = listServerCmd.getName2id();
        // An empty map gives a plain Exception, while a name missing from a non-empty map gives
        // the ParamException in the else branch, so callers can tell the two cases apart by type.
        if (servermap.isEmpty()) {
        	s_logger.error("Not any server was found.");
        	throw  new Exception("Not any server was found.");
        }
        if (servermap.containsKey(servername)) {
            String serverid = servermap.get(servername);
            ListServerByIdCmd listServerByIdCmd = new ListServerByIdCmd(
                getClient(), serverid);
            try {
    			listServerByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();		   		
    			throw e;
    		}
            // The server record must be stored before the flavor step, because the flavor id is
            // read from it on the next line.
            setServer(listServerByIdCmd.getServerVo());
            FlavorPO flavorPo = server.getFlavor();
            
            ListFlavorByIdCmd listFlavorByIdCmd = new ListFlavorByIdCmd(
                getClient(), flavorPo.getId());            
            try {
    			listFlavorByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();		   		
    			throw e;
    		}
            // A lookup that completes but finds nothing gives a null record; it is turned into a
            // JobFailedException so that flavor is never left null.
            if (listFlavorByIdCmd.getflavorPo() == null) {
            	s_logger
            	.error("flavor["
            		+ flavorPo.getId() + "]is not found");
                throw new JobFailedException("flavor["
                    + flavorPo.getId() + "]is not found");
            }
            setFlavor(listFlavorByIdCmd.getflavorPo());
            ImagePO imageVo = server.getImage();
            
            if (imageVo != null) {
            	// The id must be five groups of lowercase letters or digits, sized 8-4-4-4-12 and
            	// joined by hyphens. An id with uppercase letters, or a group one character short,
            	// fails the match, and the constructor throws before it sends the image request.
            	if (!(imageVo.getId()).matches( "^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$" )) {
					  s_logger.error("the get imageid is not vaild");
					  throw new ParamException("the get imageid is not vaild");
				  }
                ListImageByIdCmd listImageByIdCmd = new ListImageByIdCmd(
                    getClient(), imageVo.getId());
                try {
        			listImageByIdCmd.excute();
        		} catch (Exception e) {
        			e.printStackTrace();		   		
        			throw e;
        		}
                if (listImageByIdCmd.getImagePo() == null) {
                	s_logger
                	.error("image["
                		+ imageVo.getId() + "]is not found");
                    throw new JobFailedException("image["
                        + imageVo.getId() + "]is not found");
                }
                setImage(listImageByIdCmd.getImagePo());
            }
        }
        else {
        	s_logger
        	.error("the server is not exsit");
        	throw new ParamException("the server is not exsit");
        }
    }

    /**
     * Re-fetches the server by its cached id and replaces the whole server record. The flavor and
     * image records are not touched, so updateFlavor and updateImage must be called separately to
     * follow them.
     */
    public void updateserver() throws Exception {
    	// Uses the same 8-4-4-4-12 lowercase pattern as the constructor; an id that does not match
    	// gives a ParamException and sends no request.
    	if ((this.getServer().getId()).matches( "^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$" )) {
			  ListServerByIdCmd listServerByIdCmd = new ListServerByIdCmd(
		                getClient(), this.getServer().getId());
		            try {
						listServerByIdCmd.excute();
					} catch (Exception e) {
						e.printStackTrace();		   		
		    			throw e;
					}
		            // A null detail means the server could not be found under that id; the old
		            // record is kept and a JobFailedException is thrown.
		            if (listServerByIdCmd.getServerVo() == null) {
		            	 s_logger
		            	.error("Server["
		            		+ this.getServer().getId() + "]is not found");
		                throw new JobFailedException("Server["
		                    + this.getServer().getId() + "]is not found");
		            }  
		    this.setServer(listServerByIdCmd.getServerVo());
		 } 
		 else {
			  s_logger.error("the id is not vaild");
			  throw new ParamException("the id is not vaild");
		 }

    }

	/**
	 * Takes the flavor id from the current server record, so it picks up a changed flavor only if
	 * updateserver has run first.
	 */
	public void updateFlavor() throws Exception {
		FlavorPO flavorPo = this.getServer().getFlavor();
		ListFlavorByIdCmd listFlavorByIdCmd = new ListFlavorByIdCmd(
		        getClient(), flavorPo.getId());
		try {
			listFlavorByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		if (listFlavorByIdCmd.getflavorPo() == null) {
		    s_logger.error("flavor["
		       		+ flavorPo.getId() + "]is not found");
		    throw new JobFailedException("flavor["
		              + flavorPo.getId() + "]is not found");
		    }
		this.setFlavor(listFlavorByIdCmd.getflavorPo());
    }

	public void updateImage() throws Exception {
		ImagePO imageVo = this.getServer().getImage();
		// When the image id does not match the pattern, this method returns quietly and keeps the
		// old image, unlike the constructor, which throws in that case.
		if ((imageVo.getId()).matches( "^[a-z0-9]{8}(-[a-z0-9]{4}){3}-[a-z0-9]{12}$" )) {
    	    ListImageByIdCmd listImageByIdCmd = new ListImageByIdCmd(
                    getClient(), imageVo.getId());
                try {
        			listImageByIdCmd.excute();
        		} catch (Exception e) {
        			e.printStackTrace();		   		
        			throw e;
        		}
                if (listImageByIdCmd.getImagePo() == null) {
                	s_logger
                	.error("image["
                		+ imageVo.getId() + "]is not found");
                    throw new JobFailedException("image["
                        + imageVo.getId() + "]is not found");
                }
                this.setImage(listImageByIdCmd.getImagePo());
		}
    }
	
	/**
	 * Polls until the server shows the wanted status and vm_state with no task_state, or until
	 * count refreshes have been made. Each refresh is followed by a 3-second sleep, so a count of
	 * 100 allows about 300 seconds. With a count of 0, only the first refresh runs before the
	 * final check.
	 */
	public void waitTask(String serverstatus, String vm_status,int count) throws Exception {
	      // A negative count or a null target is rejected before any remote call is made.
	      if (serverstatus == null ||vm_status == null ||count < 0) {
        	s_logger.error("The input param is not vaild");
        	throw  new Exception("The input param is not vaild");
        }
        updateserver();
        int i = 0;
        // The loop continues while any one of the three conditions fails; a non-null task_state
        // alone keeps it waiting even after status and vm_state match.
        while((!(serverstatus.equals(this.getServer().getStatus())))
        		||(!(vm_status.equals(this.getServer().getVm_state())))
        		||(this.getServer().getTask_state() != null)) {	     
    		if (i < count) {
    			updateserver();
    			Thread.sleep(3000);
    			i++;	
    		}
    		else {
    			break;
    		}
    	}
    	// Repeats the loop condition. When the loop ends because the limit was reached and the
    	// state still does not match, the method fails with a generic Exception.
    	if ((serverstatus.equals(this.getServer().getStatus()))
    	        	&&(vm_status.equals(this.getServer().getVm_state()))
    	        	&&(this.getServer().getTask_state() == null)) { 			
    	}
    	else{
        	s_logger.error("This task for server failed");
        	throw  new Exception("This task for server failed");
    	}
    }
    
    @Override
    public String getVmName() throws Exception {
        s_logger.debug("Get server["
            + server.getName() + "] name");
        return server.getName();
    }

    /**
     * Refreshes the server, then maps its three state fields onto running, starting, stopping or
     * stopped. For any other combination it returns the raw vm_state.
     */
    @Override
    public String getPowerstate() throws Exception {
        s_logger.debug("Get server["
            + server.getName() + "] powerstate");
        updateserver(); 
        // nova extend 
        String serverStatus = this.getServer().getStatus();
        String vm_status = this.getServer().getVm_state();
        String task_status = this.getServer().getTask_state();
        s_logger.debug("Get server[" + server.getName() + "] serverStatus["
            + serverStatus + "] vm_status[" + vm_status + "] task_status["
            + task_status + "]");
        
        // task_state is treated as empty whether it is null or the literal text "null", here and
        // in the stopped branch.
        if (("ACTIVE".equals(serverStatus)) && ("active".equals(vm_status))
            && ((task_status == null) || ("null".equals(task_status)))) {
            // running
            s_logger.debug("powerstate[running]");
            return "running";
        } else if ((("BUILD".equals(serverStatus)) && ("building".equals(vm_status)))
            || (("powering-on".equals(task_status)) && ("stopped".equals(vm_status)))
            || (("REBOOT".equals(serverStatus)) && ("reboot_started"
                .equals(task_status)))
            || (("HARD_REBOOT".equals(serverStatus)) && ("rebooting_hard"
                .equals(task_status)))
            || (("REBOOT".equals(serverStatus)) && ("rebooting"
                .equals(task_status)))
            || (("HARD_REBOOT".equals(serverStatus)) && ("reboot_pending_hard"
                .equals(task_status)))) {
            // starting
            s_logger.debug("powerstate[starting]");
            return "starting";
        } else if (("powering-off".equals(task_status))
            || ("deleting".equals(task_status))) {
            // stopping
            s_logger.debug("powerstate[stopping]");
            return "stopping";
        } else if (("SHUTOFF".equals(serverStatus)) && ("stopped".equals(vm_status))
            && ("null".equals(task_status) || (task_status == null))) {
            // stopped
            s_logger.debug("powerstate[stopped]");
            return "stopped";
        } else {
            return vm_status;
        }
    }

    /**
     * Reads the cached image, which the constructor leaves null when the server has no image
     * record.
     */
    @Override
    public String getGuestos() {
    	 s_logger.debug("Get server[" + server.getName() + "] image["
    	            + image.getName() + "]");
        return image.getName();
    }

    /**
     * Returns the address of the first entry of type fixed, in list order, from the cached server
     * record. It returns null when no entry has that type.
     */
    @Override
    public String getIpaddr() throws Exception {
    	 s_logger.debug("Get server[" + server.getName() + "] ip");
        List<AddressPo> addlist = server.getAddresses();
        for (AddressPo addressPo : addlist) {
        	if ("fixed".equals(addressPo.getType())) {
        		s_logger.debug("Got server[" + server.getName() + "] ip["
        	            + addressPo.getAddr() + "]");
                return addressPo.getAddr();
            }
        }
        s_logger.debug("Got server[" + server.getName() + "] ip[null]");
        return null;
    }

    /**
     * Copies the cached network list into an array of the same size, in the same order.
     */
    @Override
    public String[] getNetworkname() throws Exception {
    	 s_logger.debug("Get server[" + server.getName() + "] network names");
        List<String> netlist = server.getNetworks_list();
        int size = netlist.size();
        String[] networkname = netlist.toArray(new String[size]);
        s_logger.debug("Got server[" + server.getName() + "] network names:"
   	            + Arrays.toString(networkname));
        return networkname;
    }

    /**
     * Memory, disk size and CPU count come from the cached flavor, so after a resize they change
     * only once updateFlavor has run.
     */
    @Override
    public int getMemory() throws Exception {
    	 s_logger.debug("Get server[" + server.getName() + "] memory["
    	            + flavor.getRam() +"]");
        return flavor.getRam();
    }

    @Override
    public int getDisksize() throws Exception {
    	s_logger.debug("Get server[" + server.getName() + "] disksize["
	            + flavor.getDisk() + "]");
        return flavor.getDisk();
    }
    
    @Override
    public String getHostname() {
    	s_logger.debug("Get server[" + server.getName() + "] host["
            + server.getHost() + "]");
      return server.getHost();
    }

    @Override
    public int getCpunumber() throws Exception {
    	 s_logger.debug("Get server[" + server.getName() + "] cpu number["
    	            + flavor.getVcpus() + "]");
        return flavor.getVcpus();
    }

    @Override
    public String getId() throws Exception {
    	s_logger.debug("Get server[" + server.getName() + "] id["
	            + server.getId() + "]");
        return server.getId();
    }

    /**
     * Returns the cached status without refreshing it; the lifecycle checks below rely on this, so
     * they judge the state from the last refresh.
     */
    private String getVmServerStatus() throws Exception {
    	s_logger.debug("Get server status["
	            + server.getStatus() + "]");
        return server.getStatus();
    }

    /**
     * Accepts only ACTIVE or ERROR. It sends the stop request, then waits up to 100 polls for
     * SHUTOFF and stopped with no task.
     */
    @Override
    public void shutdown() throws Exception {
    	s_logger.info("server name[" + this.getVmName() + "] shutting down");
        String status = getVmServerStatus();
        StopServerByIdCmd stopServerByIdCmd = null;
        if (("ACTIVE".equals(status)) || ("ERROR").equals(status)) {
            stopServerByIdCmd = new StopServerByIdCmd(getClient(),
                this.getServer().getId());
            try {
    			stopServerByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
            waitTask("SHUTOFF","stopped",100);
            s_logger.info("server name[" + this.getVmName() + "] shutted down");
            return;
        } else {
        	s_logger
            .error("the server can not stop, server Status:"
            + status);
            throw new ParamException("the server can not stop, server Status:" + status);
        } 
    }

    /**
     * Accepts only SHUTOFF and waits up to 100 polls for ACTIVE and active.
     */
    @Override
    public void powerOn() throws Exception {
    	s_logger.info("server name[" + this.getVmName() + "] powering on");
        String status = getVmServerStatus();
        if ("SHUTOFF".equals(status)) {
            StartServerByIdCmd startServerByIdCmd = new StartServerByIdCmd(
                getClient(), this.getServer().getId());
            try {
    			startServerByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
            waitTask("ACTIVE","active",100);
            s_logger.info("server name[" + this.getVmName() + "] powered on");
            return;
        }
        else {
        	s_logger
            .error("the server can not start, server Status:"
            + status);
            throw new ParamException("the server can not start, server Status:" + status);
        } 
    }

    /**
     * Refuses only SHELVED_OFFLOADED and ERROR; every other status gets a SOFT reboot, followed by
     * a wait for ACTIVE and active.
     */
    @Override
    public void rebootGuest() throws Exception {
    	s_logger.info("server name[" + this.getVmName() + "] rebooting");
        String status = getVmServerStatus();
        if (("SHELVED_OFFLOADED".equals(status))
            || ("ERROR".equals(status))) {
        	s_logger
            .error("the server can not reboot, server Status:"
            + this.getVmServerStatus());
            throw new ParamException("the server can not reboot, server Status:" + getVmServerStatus());
        } else {
            RebootServerByIdCmd rebootServerByIdCmd = new RebootServerByIdCmd(
                getClient(), this.getServer().getId(),"SOFT");
            try {
    			rebootServerByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
            waitTask("ACTIVE","active",100);
            s_logger.info("server name[" + this.getVmName() + "] rebooted");
            return;
        }
    }
    
    /**
     * Same status rules and wait as rebootGuest, but sends the reboot type HARD.
     */
    public void hardRebootGuest() throws Exception {
    	s_logger.info("server name[" + this.getVmName() + "] hard rebooting");
        String status = getVmServerStatus();
        if (("SHELVED_OFFLOADED".equals(status))
            || ("ERROR".equals(status))) {
        	s_logger
            .error("the server can not reboot, server Status:"
            + this.getVmServerStatus());
            throw new ParamException("the server can not reboot, server Status:" + getVmServerStatus());
        } else {
            RebootServerByIdCmd rebootServerByIdCmd = new RebootServerByIdCmd(
                getClient(), this.getServer().getId(),"HARD");
            try {
    			rebootServerByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
            waitTask("ACTIVE","active",100);
            s_logger.info("server name[" + this.getVmName() + "] hard rebooted");
            return; 
        }
    }
    
    /**
     * Checks that the target matches a host name in the host list exactly, then sends the live
     * migration request and returns without waiting. The caller migrate does the waiting.
     */
    public void livemigrate(String host) throws Exception {
    	boolean hostexsit = false;
    	ListHostCmd listHostCmd = new ListHostCmd(getClient());
		try {
			listHostCmd.excute();
			List<HostPO> hostlist = listHostCmd.getHostPos();
			for (int i = 0; i < hostlist.size(); i ++) {
				   if ((hostlist.get(i).getHost_name()).equals(host)) {
					   hostexsit = true;
					   break;
				   }
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// An unknown host name is rejected before any migration request is sent.
		if(hostexsit == false) {
			  s_logger.error("the input host is not exsit");
			  throw new ParamException("the input host is not exsit");
		  }
        LiveMigrateServerCmd livemigrateServerByIdCmd = new LiveMigrateServerCmd(getClient(),this.getServer().getId(), host);
        try {
			livemigrateServerByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
        return;
    }

    /**
     * Refreshes the server and keeps its status and vm_state from before the move. A null target
     * does a cold migration, which needs a resize confirmation step; a named target does a live
     * migration. In both cases the method then waits for the server to return to the status and
     * vm_state it had at the start.
     */
    @Override
    public void migrate(String targetHost) throws Exception {
    	s_logger.info("Migrate server name[" + this.getVmName()+ "]");
    	updateserver();
    	String status = this.getServer().getStatus();   
    	String vm_state = this.getServer().getVm_state();
    	MigrateServerByIdCmd migrateServerByIdCmd = null;
    	ConfirmResizedCmd confirmResizedCmd = null;
    	s_logger.info("server[" + this.getVmName()+ "] status["+ status + "] vm_state[" + vm_state + "]");
    	if (targetHost == null) {	
    	  // A cold migration is allowed from ACTIVE or SHUTOFF.
    	  if (("ACTIVE".equals(status)) || ("SHUTOFF").equals(status)) {
            migrateServerByIdCmd = new MigrateServerByIdCmd(getClient(), this.getServer().getId());
            try {
    			migrateServerByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}    		
            // The confirmation is sent only after the server reaches VERIFY_RESIZE and resized,
            // with up to 200 polls of 3 seconds each.
            waitTask("VERIFY_RESIZE","resized",200);
            confirmResizedCmd = new ConfirmResizedCmd(getClient(), this.getServer().getId());
            try {
    			confirmResizedCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
    	} 
    	else {
    		  s_logger
    		  .error("the server can not resize, serverStatus:"
    						+ status);
    		  throw new Exception("the server can not resize, serverStatus:"
    						+ status);
    	} 
    	}
    	else {
    		// A live migration is allowed only from ACTIVE.
    		if ("ACTIVE".equals(status)) {
        	    livemigrate(targetHost);
    		} 
        	else {
      		  s_logger
      		  .error("the server can not resize, serverStatus:"
      						+ status);
      		  throw new Exception("the server can not resize, serverStatus:"
      						+ status);
      	    }
    	}
    	// Uses the state captured before the migration. For example, a server that was SHUTOFF and
    	// stopped must end as SHUTOFF and stopped within 200 polls.
    	waitTask(status, vm_state,200);
    	s_logger.info("Migrate server name[" + this.getVmName()+ "] ok");
    	return;
    }
  
    /**
     * Accepts only ACTIVE and waits up to 100 polls for PAUSED and paused.
     */
    public void pause() throws Exception {
        if ("ACTIVE".equals(this.getVmServerStatus())) {
            PauseServerByIdCmd pauseServerByIdCmd = new PauseServerByIdCmd(
                getClient(), this.getServer().getId());
            try {
    			pauseServerByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
           
            waitTask("PAUSED","paused",100);
            return;
        }
        else {
        	s_logger
            .error("the server can not pause, server Status:"
                        + getVmServerStatus());
        	throw new ParamException("the server can not pause, server Status:"
                    + getVmServerStatus());
        }
    }

    /**
     * Accepts only PAUSED and waits for ACTIVE and active.
     */
    public void unpause() throws Exception {
    	if ("PAUSED".equals(this.getVmServerStatus())) {
            UnPauseServerByIdCmd unpauseServerByIdCmd = new UnPauseServerByIdCmd(
                getClient(), this.getServer().getId());
            try {
    			unpauseServerByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
            waitTask("ACTIVE","active",100);
            return;
        }
        else {
        	s_logger
            .error("the server can not unpause, server Status:"
                        + getVmServerStatus());
            throw new ParamException("the server can not unpause, server Status:"
                        + getVmServerStatus()); 
        }
    }

    /**
     * Accepts only ACTIVE and waits up to 100 polls for SUSPENDED and suspended.
     */
    public void suspend() throws Exception {
    	if ("ACTIVE".equals(this.getVmServerStatus())) {
            SuspendServerByIdCmd suspendServerByIdCmd = new SuspendServerByIdCmd(
                getClient(), this.getServer().getId());
            try {
    			suspendServerByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
            waitTask("SUSPENDED","suspended",100);
            return;
        }
    	else {
    		s_logger.error("the server can not suspend, server Status:"
                    + getVmServerStatus());
    		throw new ParamException("the server can not suspend, server Status:"
                    + getVmServerStatus()); 
    	}
    }

    /**
     * Accepts ACTIVE, SHUTOFF, PAUSED or SUSPENDED. The wait targets SHELVED_OFFLOADED, so a
     * server that stays SHELVED for all 100 polls makes waitTask throw.
     */
    public void shelve() throws Exception {
    	String status = getVmServerStatus();
    	if (("ACTIVE".equals(status)) || ("SHUTOFF".equals(status))
    	        || ("PAUSED".equals(status)) || ("SUSPENDED".equals(status))) {
        	ShelveServerByIdCmd shelveServerByIdCmd = new ShelveServerByIdCmd(
                getClient(), this.getServer().getId());
            try {
    			shelveServerByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
            waitTask("SHELVED_OFFLOADED","shelved_offloaded",100);
            return;
          }
          else {
        	  s_logger.error("the server can not shelve, server Status:"
                      + status);
        	  throw new ParamException("the server can not shelve, server Status:"
                      + status); 
          }
    }

    /**
     * Accepts both shelved statuses and waits for ACTIVE and active.
     */
    public void unshelve() throws Exception {
    	String status = getVmServerStatus();
    	if (("SHELVED".equals(status))
            || ("SHELVED_OFFLOADED".equals(status))) {
        	UnShelveServerByIdCmd unShelveServerByIdCmd = new UnShelveServerByIdCmd(
                getClient(), this.getServer().getId());
            try {
    			unShelveServerByIdCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
            waitTask("ACTIVE","active",100);
            return;      
        }
    	else {
    		 s_logger
    		 .error("the server can not unshelve, server Status:"
                      + status);
    		 throw new ParamException("the server can not unshelve, server Status:"
                      + status); 
        }
    }

    /**
     * Sends the delete request, then lists all servers up to 100 times, 3 seconds apart. It treats
     * the server as gone once the list is empty, its name is missing, or its id is no longer among
     * the values.
     */
    @Override
    public void destroySelf() throws Exception {
    	s_logger.info("Destroy server["
                + getVmName() + "]");
    	DeleteServerByIdCmd deleteServerByIdCmd = new DeleteServerByIdCmd(getClient(), this.getServer().getId());
    	try {
			deleteServerByIdCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	updateserver();
    	int i=0;
        while(true) {	     
    		if (i < 100) {
    			ListServerCmd listServerCmd = new ListServerCmd(getClient());
    	        try {
    				listServerCmd.excute();
    			} catch (Exception e) {
    				e.printStackTrace();
    				throw e;
    			}
    	        Map<String, String> servermap = listServerCmd.getName2id();
    	        // getVmName and getId read the cached record, so the name and id compared here are
    	        // the ones from before the delete.
    	        if (servermap.isEmpty() || (!servermap.containsKey(getVmName())) || (!servermap.containsValue(getId()))) {
    	        	break;
    	        }
    			Thread.sleep(3000);
    			i++;	
    		}
    		else {
    			break;
    		}
    	}
    	// Breaking out early leaves i below 100; i equals 100 only when every poll still found the
    	// server, and only then does the method fail.
    	if (100==i) {
        	s_logger.error("delete the server failed");
        	throw  new Exception("delete the server failed");
    	}
    	else{
    		 s_logger.info("Destroy server["
    	                + getVmName() + "] ok");
    		 return;
    	}
    }

    /**
     * Sends a single request for a VNC console of the server. A null URL in the reply gives a
     * JobFailedException.
     */
    @Override
    public String getConsoleUrl() throws Exception {
    	s_logger.debug("Get server["+ getVmName() + "] ConsoleUrl");
    	GetVNCConsoleCmd getVNCConsoleCmd = new GetVNCConsoleCmd(
                getClient(), this.getServer().getId());
    	   try {
    			getVNCConsoleCmd.excute();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
    	String consoleUrl = getVNCConsoleCmd.getConsoleURL();
    	if (consoleUrl == null) {
    		 s_logger
    		 .error("get consoleUrl failed");
             throw new JobFailedException("get consoleUrl failed");	    	
    	}
    	s_logger.debug("Got server["
        + getVmName() + "] ConsoleUrl["
        + consoleUrl + "]");
    	return consoleUrl; 
    }
    
    /**
     * Builds its map from the cached address list, keyed by address. If two entries share an
     * address, the later entry's network replaces the earlier one.
     */
    @Override
    public Map<String, String> getIpAndNetworkMap() throws Exception {
    	 s_logger.debug("Get server["+getVmName()+"] IpAndNetworkMap");
        List<AddressPo> addlist = this.getServer().getAddresses();
        Map<String, String> ip2network = new HashMap<String, String>();
        for (AddressPo addressPo : addlist) {
        	ip2network.put(addressPo.getAddr(),addressPo.getNetwork() );
        	 s_logger.debug("ip["
             + addressPo.getAddr() + "] network["+ addressPo.getNetwork() + "]");
        }
        s_logger.debug("Got IpAndNetworkMap"); 
        return ip2network;
    }
    
    /**
     * Makes one detail request for each attached volume id, in list order. Each map holds a name
     * and a size, with the size written as text.
     */
    @Override
    public List<Map<String, String>> getVolumeAndSize() throws Exception {
    	s_logger.debug("Get server["+getVmName()+"] VolumeAndSize");
        List<String> volumeidlist = this.getServer().getVolumes_attached();
        List<Map<String, String>> volume2size = new ArrayList<Map<String, String>>();
        for (int i = 0; i < volumeidlist.size(); i ++) {
        	String volumeid = volumeidlist.get(i);
        	ListVolumeByIdCmd listVolumeByIdCmd = new ListVolumeByIdCmd(
                    getClient(), volumeid);
                try {
        			listVolumeByIdCmd.excute();
        		} catch (Exception e) {
        			e.printStackTrace();
        			throw e;
        		}
                VolumesPO volumePO = listVolumeByIdCmd.getVolumePo();
                // A single missing volume aborts the whole call, so no partial list is returned.
                if (volumePO == null) {
                	 s_logger
                	 .error("the id["
    	                            + volumeidlist.get(i) + "] of volume was not found");
                     throw new Exception("the id["
    	                            + volumeidlist.get(i) + "] of volume was not found");
                }
        	Map<String, String> map = new HashMap<String, String>();
        	map.put("name", volumePO.getName());
        	map.put("size",String.valueOf(volumePO.getSize()));
        	volume2size.add(map);
        	s_logger.debug("volume name["
                + volumePO.getName() + "] size["+ String.valueOf(volumePO.getSize()) + "]");
        }
        s_logger.debug("Got VolumeAndSize");
        return volume2size;
    }
    
    /**
     * Refreshes the server, then, in one of four allowed statuses, sends the image creation
     * request and returns true without waiting for the image. In any other status it logs the
     * problem and returns false instead of throwing.
     */
    public boolean createSnapshot(String snapshotName) throws Exception {
	  updateserver();
      String serverStatus = getVmServerStatus();
      CreatImageByServerCmd creatImageByServerCmd = null;
      if (("ACTIVE".equals(serverStatus)) || ("SHUTOFF".equals(serverStatus))
          || ("PAUSED".equals(serverStatus))
          || ("SUSPENDED".equals(serverStatus))) {
    	 creatImageByServerCmd = new CreatImageByServerCmd(
              getClient(), this.getServer().getId(), snapshotName);
          try {
  			creatImageByServerCmd.excute();
  			return true;
  		} catch (Exception e) {
  			e.printStackTrace();
  			throw e;
  		}
      } else {
          s_logger.error("the server can not creat image, serverStatus:"
                      + serverStatus);
          return false;
      }

    }

    @Override
    public boolean isTemplate() {
    	// Always false for a running server wrapper; no remote call is made.
    	return false; 
    }

    @Override
    public boolean createSnapshot(String snapshotName,
        String snapshotDescription, boolean dumpMemory, boolean quiesce,
        boolean sync) throws Exception {
    	// Returns false without contacting the service; only the one-argument createSnapshot sends
    	// a request.
    	return false;
    }

    @Override
    public boolean revertToSnapshot(String snapshotname) throws Exception {
    	 return false;
    }

    @Override
    public boolean removeSnapshot(String snapshotname, boolean removechildren)
        throws Exception {
    	return false;
    }

    @Override
    public List<String> getSnapshotList() throws Exception {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }
    
    /**
     * Lists every volume, then keeps only those whose id appears in the cached server's attached
     * list. Only the name and size are copied into each returned volume.
     */
    @Override
    public List<Volume> getVolumes() throws Exception {
    	List<Volume> volumePOs = new ArrayList<Volume>();
        ListVolumeCmd listVolumeCmd = new ListVolumeCmd(
            getClient());         
        try {
			listVolumeCmd.excute();
		} catch (Exception e) {
			e.printStackTrace();	   		
			throw e;
		}
        Iterator<VolumesPO> iterator = listVolumeCmd.getVolumePos().iterator();
        while (iterator.hasNext()) {
            VolumePO volumePO = new VolumePO(getClient());
            VolumesPO volumesPO = iterator.next();
            // The attached list is read from the cached record, so volumes attached after the last
            // refresh are left out.
            if (!this.getServer().getVolumes_attached().contains(volumesPO.getId())) {
                continue;
            }
            volumePO.setVolumeName(volumesPO.getName());
            volumePO.setSize(volumesPO.getSize());
            volumePOs.add(volumePO);
        }
    	return volumePOs;
    }

	public OpenstackClient getClient() {
		return client;
	}

	public void setClient(OpenstackClient client) {
		this.client = client;
	}

	public ServerPO getServer() {
		return server;
	}

	/**
	 * Also called by updateserver, which replaces the record wholesale rather than merging fields.
	 */
	public void setServer(ServerPO server) {
		this.server = server;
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

}
