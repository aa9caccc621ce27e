/*
 * Builds and submits a createVolume request. initParam checks its inputs against live listings
 * before adding any parameter: it picks a customized disk offering, optionally confirms that the
 * account belongs to the given domain, and confirms that the zone exists. execute then sends
 * whatever initParam added through the inherited asynchronous call without checking it, so
 * initParam has to run first.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.AccountVO;
import com.cloud.hypervisor.cloudstack.mo.DiskOfferingVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.exception.ParamException;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class CreateVolumeCmd extends AsyncCmd{
	private static final Logger s_logger = Logger.getLogger("libcloud");
	
	public CreateVolumeCmd(CloudStackContext csClient) {
		super(csClient);
		cmd = "createVolume";
	}

	public void initParam(String volume_name,String account,String domainid,int size,String zoneid)throws Exception{
		// A null name or a size of zero or less is rejected before any listing call is made.
		if(volume_name == null || size <= 0)
		{
			throw new ParamException("Param Error!");
		}
		String diskofferingid = null;
		boolean displayvolume = true;
		ListDiskOfferingsCmd listDiskOfferingsCmd = new ListDiskOfferingsCmd(csClient);
		listDiskOfferingsCmd.execute();
		Set<DiskOfferingVO>diskOfferingVOs = listDiskOfferingsCmd.getDiskOfferingSet();
		Iterator<DiskOfferingVO> iterator = diskOfferingVOs.iterator();
		// The loop stops at the first offering the set's iterator yields with iscustomized true.
		// Without any such offering, the request is refused below.
		while(iterator.hasNext()) {
			DiskOfferingVO diskOfferingVO = iterator.next();
			if(diskOfferingVO.iscustomized() == true)
			{
				diskofferingid = diskOfferingVO.getId();
				break;
			}
		}
		if(diskofferingid == null)
		{
			throw new ParamException("Not any Custom DiskOffering is found");
		}
		
		// Account and domainid are checked and sent only as a pair; if either is null, neither is
		// added and no account lookup happens.
		if(account != null && domainid != null)
		{

			ListAccountsCmd listAccountsCmd = new ListAccountsCmd(csClient);
			listAccountsCmd.addParam("name", account);
			listAccountsCmd.execute();
			Set<AccountVO> accountSet = listAccountsCmd.getAccountSet();
			if(accountSet.size() == 0 || accountSet == null)
			{
				throw new ParamException("Account[" + account +"] is not found");
			}
			else
			{
				// Only the first account returned for the name is compared with domainid. For
				// example, account "ops" found in domain D1 fails here when domainid is D2.
				AccountVO [] accounts = accountSet.toArray(new AccountVO[0]);
				if(!accounts[0].getDomainid().equals(domainid))
				{
					throw new ParamException("Account[" + account +"] is not belong to domain[" + domainid + "]");
				}
			}
			addParam("account", account);
			addParam("domainid", domainid);
		}
		ListZonesCmd listZonesCmd = new ListZonesCmd(csClient);
		listZonesCmd.addParam("id", zoneid);
		listZonesCmd.execute();
		if(listZonesCmd.getZoneSet().size() == 0 || listZonesCmd.getZoneSet() == null)
		{
			throw new ParamException("Zone[" + zoneid +"] is not found");
		}
		addParam("name", volume_name);
		addParam("diskofferingid", diskofferingid);
		// displayvolume is always sent as "true" because it is fixed above.
		addParam("displayvolume", Boolean.toString(displayvolume));
		addParam("size", size);
		addParam("zoneid", zoneid);
	}
    public void execute()throws Exception{
		async_execute();
    }
}
