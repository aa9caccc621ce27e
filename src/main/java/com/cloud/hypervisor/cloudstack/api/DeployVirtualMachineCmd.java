/*
 * Resolves names to ids and submits a deployVirtualMachine request for a KVM guest. initParam
 * looks up the zone, then a template within that zone, takes the custom disk and service offerings
 * held by the CloudStackContext, and finds the network by exact name among all listed networks.
 * Any lookup failure throws before a parameter is added. It then adds the parameters and calls
 * execute itself, so one initParam call both prepares and sends the request.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.NetWorkVO;
import com.cloud.hypervisor.cloudstack.mo.TemplateVO;
import com.cloud.hypervisor.cloudstack.mo.ZoneVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import org.apache.log4j.Logger;

public class DeployVirtualMachineCmd extends AsyncCmd{
	private static final Logger s_logger = Logger.getLogger("libcloud");
	
	public DeployVirtualMachineCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "deployVirtualMachine";
		setCsClient(csClient);
	}
	
	public void execute() throws Exception{
		async_execute();
	}
	
	/**
	 * prepare the param before create vm
	 * @param zone
	 * @param name
	 * @param host
	 * @param template
	 * @param cpucore  count
	 * @param cpuspeed  MHZ
	 * @param memory  MB
	 * @param disksizeGB  GB
	 * @param network  network name
	 * @param ipaddress  null is dhcp
	 * @throws Exception 
	 */
	
	public void initParam(String zone, String name, 
			    String host, String template,int cpucore,int cpuspeed, int memory,int disksizeGB,String network,String ipaddress)throws Exception
	{
		String zoneid = null;
		String templateid = null;
		String networkid =null;	
		String custom_serviceoffering_id = null;
		String custom_diskoffering_id = null;
		
		ListZonesCmd listZonesCmd = new ListZonesCmd(getCsClient(),zone);
		listZonesCmd.execute();
		// Only the first zone returned for the given name is used.
		ZoneVO[] zoneArray = listZonesCmd.getZoneSet().toArray(new ZoneVO[0]);
		if(zoneArray ==null || zoneArray.length ==0)
		{
			s_logger.error("zone[" + zone + "] is not found");
			throw new ParamException("zone[" + zone + "] is not found");
		}
		else
		{
			zoneid = zoneArray[0].getId();
		}
		// The template lookup is narrowed by the zone id just found, so the zone must resolve
		// first.
		ListTemplateCmd listTemplateCmd = new ListTemplateCmd(getCsClient(),zoneid,template);
		listTemplateCmd.execute();
		TemplateVO[] tmpArray = listTemplateCmd.getTemplateSet().toArray(new TemplateVO[0]);
		if(tmpArray ==null || tmpArray.length ==0)
		{
			s_logger.error("template[" + template + "] is not found");
			throw new ParamException("Tempalte[" + template + "] is not found");
		}
		else
		{
			templateid = tmpArray[0].getId();
		}
		
		 // Both offering ids come from the context, not from a listing call here. A null from
		 // either stops the deploy with a JobFailedException.
		 custom_diskoffering_id = csClient.getCustomDiskOffering();
		 if(custom_diskoffering_id == null) {
			 s_logger.error("custom diskoffering is not found");
			 throw new JobFailedException("custom diskoffering is not found");
		 }
		 
		 custom_serviceoffering_id = csClient.getCustomServiceOffering();
		 if(custom_serviceoffering_id == null) {
			 s_logger.error("custom service offering is not found");
			 throw new JobFailedException("custom service offering  is not found");
		 }
		
		ListNetworksCmd listNetworksCmd = new ListNetworksCmd(csClient);
		listNetworksCmd.execute();
		NetWorkVO[] netArray = listNetworksCmd.getNetWorkSet().toArray(new NetWorkVO[0]);
		if(netArray ==null || netArray.length ==0)
		{
			throw new ParamException("Not any Network is  found");
		}
		else
		{
			// Names are compared with equals, so the match is exact and case-sensitive, and the
			// first network with that name supplies the id.
			for(int i=0; i< netArray.length; i++) {
				if(netArray[i].getName().equals(network)) {
					networkid = netArray[i].getId();
					break;
				}
			}
			if(networkid == null) {
				s_logger.error("network[" + network +"] is not found");
				throw new ParamException("Network" + network + " is  found");
			}
		}
		addParam("zoneid", zoneid);
		addParam("name", name);
		addParam("displayname", name);
		addParam("hypervisor", "KVM");
		addParam("serviceofferingid", custom_serviceoffering_id);
        // CPU count, speed and memory go as details of the custom service offering. For example, 2
        // cores, 2000 MHz and 4096 MB become details[0].cpuNumber=2, cpuSpeed=2000 and
        // memory=4096.
        addParam("details[0].cpuNumber", cpucore);
	    addParam("details[0].cpuSpeed", cpuspeed);
        addParam("details[0].memory", memory);
        // A data disk is requested only for a positive size. disksizeGB 20 adds the custom disk
        // offering and size 20, while 0 or less adds neither.
        if(disksizeGB > 0) {
        	addParam("diskofferingid", custom_diskoffering_id);
        	addParam("size", disksizeGB);
   	    }
        addParam("iptonetworklist[0].networkid", networkid);
        // With a null ipaddress no address is sent for the network, which the javadoc describes as
        // DHCP.
        if(ipaddress != null)
        {
        	addParam("iptonetworklist[0].ip", ipaddress);
        }
        
	    addParam("templateid", templateid);
	    
	            
	    s_logger.info("create vm[" + name +
	    		"] cpu[" + cpucore +
	    		"] mem[" + memory + 
	    		"] network[" + network + "]");
	    // Sending happens here, so callers do not call execute after initParam.
	    execute();
	}

}
