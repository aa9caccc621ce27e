/*
 * Exercises a vSphere connection by hand through static routines, each calling one VmwareVO,
 * VirtualMachineMO, HostMO, DatastoreMO or VolumeMO operation against fixed inventory names and
 * logging or printing the result. main loads the log4j configuration and can set JVM proxy
 * properties. It then builds the shared static VmwareVO, connects its client, runs one chosen
 * routine and disconnects. Each non-empty routine reads the static vmVo field, so it works only
 * after main has assigned it. Most routines catch and print their own exceptions so a failing step
 * does not stop the caller; a few print and rethrow instead.
 */
package com.cloud.vmware.test;

import com.cloud.hypervisor.vmware.mo.DatacenterMO;
import com.cloud.hypervisor.vmware.mo.DatastoreMO;
import com.cloud.hypervisor.vmware.mo.HostMO;
import com.cloud.hypervisor.vmware.mo.HostNicsInfo;
import com.cloud.hypervisor.vmware.mo.NetIpConfig;
import com.cloud.hypervisor.vmware.mo.NetworkInfo;
import com.cloud.hypervisor.vmware.mo.Snapshot;
import com.cloud.hypervisor.vmware.mo.VMDiskOnDsInfo;
import com.cloud.hypervisor.vmware.mo.VMNetInfo;
import com.cloud.hypervisor.vmware.mo.VirtualMachineMO;
import com.cloud.hypervisor.vmware.mo.VolumeMO;
import com.cloud.hypervisor.vmware.resource.VmwareVO;
import com.cloud.utils.LogUtils;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.RuntimeFault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * All members are static, so the single connection held in vmVo is shared by every routine run in
 * the same process.
 */
public class TestVmware {
	/**
	 * Output goes to the log4j logger named "vmware"; whether its debug and info lines appear
	 * depends on the configuration that main loads through LogUtils.initLog4j before any routine
	 * logs.
	 */
	private static final Logger s_logger = Logger.getLogger("vmware");
	/**
	 * The server address comes from the vmware.ip system property, so it can be overridden at
	 * launch with -Dvmware.ip; the fallback applies only when that property is absent.
	 */
	private static final String ip = System.getProperty("vmware.ip", "172.23.3.100");
	/**
	 * These credentials and ip are passed together to the VmwareVO constructor in main.
	 */
	private static final String user = "administrator@vsphere.local";
	private static final String password = "CHANGE_ME";
	/**
	 * When true, main sets JVM-wide HTTP and HTTPS proxy system properties ahead of the connect
	 * call; as declared it is false, so that block is skipped.
	 */
	private static boolean isProxy = false;
	/**
	 * Stays null until main assigns it, so any routine called before that assignment fails with a
	 * NullPointerException on its first use.
	 */
	private static VmwareVO vmVo = null;
	/**
	 * Runs the inventory lookups from datacenter to cluster, host, datastores, templates and
	 * networks, then TestCreate and TestVmDetails. Each callee catches its own exceptions, so a
	 * failure in one step is printed and the sequence still moves on to the next.
	 */
	public static void TestHypervisor(){
		TestGetDataCenter();
		TestGetClusterByDc();
		TestGetHostByCluster();
 		TestGetDsByHost();
		TestGetTmpByDc();
		TestGetNetwork();
		
		TestCreate();
		TestVmDetails();
	}
	
	public static void TestGetDataCenter(){
		try {
			List<String> list = vmVo.getDataCenter();
			// An empty list makes get(0) throw IndexOutOfBoundsException, which the catch below
			// prints like any other failure.
			s_logger.debug("list:"+list.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public static void TestGetClusterByDc(){
		try {
			// The returned value is discarded; the call only shows whether the lookup completes or
			// throws.
			vmVo.getClusterByDc("test");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public static void TestGetHostByCluster(){
		try {
			// The same two names are passed to getResourcePool and, with a third name added, to
			// getDataStoreByResourcePool further down.
			vmVo.getHostByCluster("ZJZJ-TEST", "ZJZJ-TEST01");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void TestGetTmpByDc(){
		try {
			vmVo.getTmpWithDc("ZJZJ-TEST");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void TestGetDsByHost(){
 		try {
			// The host is identified by its network address rather than by an inventory name.
			vmVo.getDsByHost("172.23.8.204"); 
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
	
	public static void TestGetNetwork(){
		
		try {
			vmVo.getNetwork("test-hp01-02.example");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void TestCreate(){
	}

	public static void TestVmDetails(){

		VirtualMachineMO vmMo;
		try {
			// The wrapper is resolved by VM name from the shared context and then asked to migrate
			// with its storage to the target "vps02". A failure in either step ends up in the
			// single catch below.
			vmMo = new VirtualMachineMO(vmVo.getContext(), "test-yan-1");
			vmMo.migrageWithStorage("vps02");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	public static void TestattachDisk(){
		
		// VolumeMO is constructed outside the try, so a null vmVo here throws out of the method
		// instead of being printed.
		VolumeMO volumeMO = new VolumeMO(vmVo.getContext());
		try {
			
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "tester-1");
			// The disk path uses the "[datastore] folder/file.vmdk" form; the third argument
			// repeats the datastore name that appears inside the brackets.
			volumeMO.attachDataDisk(vmMo, "[testervmps] tester-1_1/tester-1_2.vmdk", "testervmps");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Takes an already resolved VM wrapper from the caller. addVmDataDisk is given size 10 and
	 * returns a string, which is logged at debug level. As with TestattachDisk, VolumeMO is built
	 * before the try block.
	 */
	public static void TestAddDisk(VirtualMachineMO vmMo){
		VolumeMO volumeMO = new VolumeMO(vmVo.getContext());
		try {
			String disk = volumeMO.addVmDataDisk(vmMo, 10);
			s_logger.debug("disk["+disk+"]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void TestDetachDisk(){
		VolumeMO volumeMO = new VolumeMO(vmVo.getContext());
		try {
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "tester-3");
			// Detach uses the same bracketed datastore path form as attach, naming the exact vmdk
			// to remove from the VM.
			volumeMO.detachDataDisk(vmMo, "[ZJZJ-TEST-Store00] tester-3/tester-3_1.vmdk");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void TestGetConsoleUrl(){
		
		try {
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "55");
			String consoleString = vmMo.getConsoleUrl();
			s_logger.debug("url:" + consoleString);
		} catch (RuntimeFault e1) {
			e1.printStackTrace();
		}  catch (Exception e1) {
			e1.printStackTrace();
		} 
	}
	public static void TestSafeShutdown(){
		try{
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "tester-1");
			// This goes through shutdown; testdestroy instead uses powerOffNoCheck before removing
			// the VM.
			vmMo.shutdown();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void TestSnapshot(){
		try{
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "tester-测试机");
			// The snapshot list is fetched but not kept; testVM logs snapshot names and times
			// through getSnapshot instead.
			vmMo.getSnapshotList();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void TestCreateResoucePool(){
		
		try {
			
			// Passes three names and ignores any result; only an exception reveals failure.
			vmVo.CreateResoucePool("test", "Cluster-1", "tester-2");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void TestGetResourcePool(){
		try{
			vmVo.getResourcePool("ZJZJ-TEST", "ZJZJ-TEST01");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void TestGetDataStoreByResourcePool(){
		try{
			vmVo.getDataStoreByResourcePool("ZJZJ-TEST","ZJZJ-TEST01","tester");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void TestRegisterVM(){
		try{
			vmVo.registerVm("tester-1","172.23.8.200","testervmps");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * For each name in vmnames, logs whether hasVm finds it, then wraps it in a VirtualMachineMO.
	 * A null managed object reference triggers a search through every datacenter returned by
	 * getDataCenter, logging for each one whether findVm located the VM. Otherwise the name,
	 * address, id and CPU-count getters are called and their results discarded.
	 */
	public static void Test5_1version(){
		
		String[] vmnames = {"示例客户DB01_5.91"};
		try {
				for (int i = 0; i < vmnames.length; i++) {
					
					if (vmVo.hasVm(vmnames[i])) {
						s_logger.debug("virtualmachine["+vmnames[i]+
								" is exist");
					}else{
						s_logger.info("virtualmachine["+vmnames[i] + " is not exist");
					}

					// The wrapper is created even when hasVm reported the VM missing, so the
					// reference check below decides the path.
					VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), vmnames[i]);
					// A null reference from the name-based wrapper switches to the per-datacenter
					// search instead of reading properties.
					if(vmMo.getMor()==null){
						List<String> dcList = vmVo.getDataCenter();
						for(String dc: dcList){
							DatacenterMO dcMo = new DatacenterMO(vmVo.getContext(), dc);
							// vmMo is overwritten for each datacenter, so after the loop it holds
							// only the last datacenter's result; it is not read again in this
							// iteration.
							vmMo = dcMo.findVm(vmnames[i]);
							if (vmMo == null){
								s_logger.info("virtualmachine" + vmnames[i] + "manageobjectreference is null,and not found in Datacenter[" + dcMo.getName() + "]");
							}else{
								s_logger.info("virtualmachine" + vmnames[i] +"manageobjectreference is null," + "butfound in Datacenter[" + dcMo.getName() + "]");
							}
						}
					}else{
						vmMo.getVmName();
						vmMo.getIpaddr();
						vmMo.getId();
						vmMo.getCpunumber();
					}								
			
				}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	
	public static void TestCloneAndTmp(){
		
		try {
			// Passes a source name and a template name to CloneAndTmp and ignores any result.
			vmVo.CloneAndTmp("DHCP-3", "DHCP-template");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void TestGetNetworkWithRp(){
		
		try {
			// Each network name found for the resource pool is logged on its own line. In the
			// catch below, a null exception message is logged as the text "null".
			List<String> networks = vmVo.getNetworkWithRp("tester-云服务器资源池");
			for(int i=0;i<networks.size();i++){
				s_logger.info("networkname:"+networks.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			s_logger.error(e.getMessage());
		}
		
	}
	
	/**
	 * Prints and then rethrows, so unlike most routines here the caller sees the failure. The
	 * throws clause is required because the caught Exception is rethrown.
	 */
	public static void TestGetDvsWithRp() throws Exception{
		try {
			List<String> dvList = vmVo.getDvsWithRp("tester");
			for(int i=0;i<dvList.size();i++){
				s_logger.info("dSwitchname:"+dvList.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	public static void TestGetDatastoreWithRp() throws Exception{
		
		try {
			// Follows the same log-each-name-then-rethrow pattern as TestGetDvsWithRp, listing
			// datastore names for the pool.
			List<String> dsList = vmVo.getDatastoreWithRp("tester");
			for(int i=0;i<dsList.size();i++){
				s_logger.info("datastorename:"+dsList.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	public static void TestGetDvsPortgroupAndVlanId() throws Exception{
		try {
			// The map goes from port group name to VLAN id, and pairs are logged in the map's own
			// iteration order.
			Map<String,Integer> map = vmVo.getDvsPortgroupAndVlanId("dvSwitch");
			Iterator<String> names = map.keySet().iterator();
			while(names.hasNext()){
				String name = names.next();
				// Unboxing into int throws NullPointerException for a null value; that is printed
				// and rethrown like any other failure.
				int vlanId = map.get(name);
				s_logger.info("portgroupname:["+name+"],vlanId:["+vlanId+"]");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
			
	}
	
	public static void TestGetvsPortgroupAndVlanId() throws Exception{
		try {
			// Same listing as the distributed-switch variant, but scoped by resource pool and
			// standard switch name.
			Map<String,Integer> map = vmVo.getvsPortgroupAndVlanId("tester","vSwitch1");
			Iterator<String> names = map.keySet().iterator();
			while(names.hasNext()){
				String name = names.next();
				int vlanId = map.get(name);
				s_logger.info("portgroupname:["+name+"],vlanId:["+vlanId+"]");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
			
	}

	public static void TestCreateNetwork(){
		// Every setting, including the VLAN number and the boolean flags, is passed as a string in
		// one HashMap. This is the only routine main runs between connect and disconnect.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("vlanId","2512");
		map.put("resourcepool","sample-user");
		map.put("ondhcp","false");
		map.put("isdistributed","true");
	    map.put("dvswitch","dvSwitch");
	    map.put("networkname","vlan2514");
		try {
			vmVo.createNetwork(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void TestDeleteNetwork(){
		try {
			// Takes the pool, the VLAN number as a string, and the network name, and ignores any
			// result.
			vmVo.delNetwork("tester","3009", "100.0SZF_VLAN3009");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void TestEnableNetwork(){
		
		// Describes a whole subnet as strings, namely subnet, mask, gateway, an address range, DNS
		// and the network name. The router address is set to the same value as the range start.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("vlanId","4063");
		map.put("subnet","192.168.63.0");
		map.put("netmask","255.255.255.0");
		map.put("gateway","192.168.63.254");
		map.put("rangestart","192.168.63.100");
		map.put("rangend","192.168.63.108");
		map.put("vRouterIp","192.168.63.100");
		map.put("resourcepool","testIp");
	    map.put("dns","114.114.114.114");
	    map.put("network","VLAN4063");
		try {
			vmVo.enablevRouterWithNetwork(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	public static void TestdisableNetwork(){
		// Only the VLAN number and resource pool are supplied here, fewer keys than enabling
		// needed.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("vlanId","3007");
		map.put("resourcepool","tester");
		try {
			vmVo.disablevRouterWithNetwork(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void TestGetvSwitchWithRp() throws Exception{
		try{
			List<String> list = vmVo.getvSwitchWithRp("tester");
			for (int i = 0; i < list.size(); i++){
				s_logger.info("vSwitchName:" + list.get(i));
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	public static void testCreate(){
		try {
			// Order matters: the VM is created first, then looked up by the same name, then
			// powered on, and only after that are addresses read.
			vmVo.createVm("tester", "test-centos70x64", 1, 1024, "centos70x64", "VLAN4061", null);
			
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "test-centos70x64");
			vmMo.powerOn();
			// This inner try keeps a failed getVFWIpaddr from skipping the getIpaddr call and log
			// below it.
			try {
					String ip = vmMo.getVFWIpaddr("4061", "VLAN4061");
					s_logger.info("ip:"+ip);
				} catch (Exception e) {
					e.printStackTrace();
				}
			

			String ip1 = vmMo.getIpaddr();
			s_logger.info("ip1:" + ip1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void testCreate1(){
		try {
			vmVo.createVm("tester", "test-SG6000-VM01-5.5R1P8-INSPUR-T2F1", 1, 1024, "SG6000-VM01-5.5R1P8-INSPUR-T2F1", "27.0jxw_vlan2527", null);
			
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "test-SG6000-VM01-5.5R1P8-INSPUR-T2F1");
			// The first three NIC names are mapped to three networks. A VM with fewer than three
			// NICs makes list.get throw IndexOutOfBoundsException, which the outer catch prints
			// before power-on is reached.
			List<String> list = vmMo.getNicDevicesName();
			Map<String,String> nic2network = new HashMap<String,String>();
			nic2network.put(list.get(0),"27.0jxw_vlan2527");
			nic2network.put(list.get(1),"28.0jxw_vlan2528");
			nic2network.put(list.get(2),"29.0jxw_vlan2529");
			// The NIC-to-network mapping is applied before powerOn, so the VM starts with its
			// adapters already on the intended networks.
			vmMo.configNetworkOfNic(nic2network);

			vmMo.powerOn();
			
			// Each network gets its own try, so a failed lookup is logged as an error and the next
			// network is still queried; the exceptions themselves are not printed.
			try {
				String ip29 = vmMo.getVFWIpaddr("2529", "29.0jxw_vlan2529");
				s_logger.info("ip29:" + ip29);
			} catch (Exception e) {
				s_logger.error("get this ip of network 29.0jxw_vlan2529 failed");
			}
			try {
				String ip28 = vmMo.getVFWIpaddr("2528", "28.0jxw_vlan2528");
				s_logger.info("ip28:" + ip28);
			} catch (Exception e) {
				s_logger.error("get this ip of network 28.0jxw_vlan2528 failed");
			}
			try {
				String ip27 = vmMo.getVFWIpaddr("2527", "27.0jxw_vlan2527");
				s_logger.info("ip27:" + ip27);
			} catch (Exception e) {
				s_logger.error("get this ip of network 27.0jxw_vlan2527 failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void testCreate2(){
		try {
			// Creates from a template with 2048 of memory and no further network lookups or
			// power-on.
			vmVo.createVm("tester", "test-CQ111", 1, 2048, "重庆WINDOWS2008 R2  64标准版", "test-dhcp", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void testdestroy(){
		try {
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "test-centos71x64");
			// powerOffNoCheck runs before destroySelf, so the VM is off when removal is requested.
			vmMo.powerOffNoCheck();
			vmMo.destroySelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void testBulkCreate(){
		try {
			List<String> vmnames = new ArrayList<String>();
			// With the bound 2 this yields the names "centos71-0" and "centos71-1", created in one
			// createBulkVm call.
			for(int i=0;i<2;i++){
				vmnames.add("centos71-"+i);
			}
			vmVo.createBulkVm("tester", vmnames, 1, 1024, "centos71x64", "vlan-2514-manage", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void testExtendDisk(){
		try{
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "test-centos70x64");
			// Names the disk by its bracketed datastore path and passes 130 as the new size.
			vmMo.extendDisk("[bigdata] test-centos70x64/test-centos70x64_2.vmdk", 130);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testGetVMDiskOnDsinfo(){
		try{
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "test-001");
			// Each entry describes one disk of the VM, and every field is logged separately.
			List<VMDiskOnDsInfo> list = vmMo.getVMDiskOnDsInfo();
			for(int i=0;i<list.size();i++){
				VMDiskOnDsInfo vmDiskOnDsinfo = list.get(i);
				s_logger.info("datastoreUrl:"+vmDiskOnDsinfo.getDatastoreUrl());
				s_logger.info("diskModel:"+vmDiskOnDsinfo.getDiskModel());
				s_logger.info("diskName:"+vmDiskOnDsinfo.getDiskName());
				s_logger.info("diskPattern:"+vmDiskOnDsinfo.getDiskPattern());
				s_logger.info("diskSize:"+vmDiskOnDsinfo.getDiskSize());
				s_logger.info("diskUuid:"+vmDiskOnDsinfo.getDiskUuid());
				s_logger.info("diskFile:"+vmDiskOnDsinfo.getDiskFile());
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testGetOwnerNicDevicesAndNetinfo(){
		try{
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(),"test-001");
			// Each NetworkInfo pairs a NIC name with its MAC address, network name and IP address.
			List<NetworkInfo> list = vmMo.getNetInfo();
			for(int i=0;i<list.size();i++){
				NetworkInfo networkinfo = list.get(i);
				s_logger.info("macAddress:"+networkinfo.getMacAddress());
				s_logger.info("networkName:"+networkinfo.getNetworkName());
				s_logger.info("nicName:"+networkinfo.getNicName());
				s_logger.info("ip:"+networkinfo.getIpaddress());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testCreateBulkVm(){
		try{
			List<String> vmnames = new ArrayList<String>();
			for(int i=0;i<2;i++){
				vmnames.add("centos70-"+i);
			}
			// Creates two bulk VMs with 20 CPUs each, then one single VM; if the bulk call throws,
			// the single create is skipped.
			vmVo.createBulkVm("tester", vmnames, 20, 1024, "centos70x64", "vlan-2514-manage", null);
			vmVo.createVm("tester","test-001", 12, 1024, "centos70x64", "vlan-2514-manage", null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void testGetOwnerAnnotation(){
		try{
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(),"test-001");
			String ann = vmMo.getAnnotation();
			s_logger.info("ann:"+ann);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testGetOwnerGuestid() throws Exception{
		try{
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(),"test-001");
			// Reads the guest id first, then the name of the resource pool that owns the VM.
			String guestid = vmMo.getGuestid();
			s_logger.info("guestid:"+guestid);
			String rpname = vmMo.getOwnerResourcePoolName();
			s_logger.info("rpname:"+rpname);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testHost(){
		try{
			// Resolves the host by its address, then logs CPU, memory, hardware and connection
			// properties one per line.
			HostMO hostMO = new HostMO(vmVo.getContext(), "172.23.3.3");
			s_logger.info("hostname:"+hostMO.getHostName());
			s_logger.info("cpughz:"+hostMO.getCpuGhz());
			s_logger.info("cpunumber:"+hostMO.getCpunumber());
			s_logger.info("cpumodel:"+hostMO.getCpuModel());
			s_logger.info("cpuPackages:"+hostMO.getCpuPackages());
			s_logger.info("cpuThreads :"+hostMO.getCpuThreads());
			s_logger.info("memoryMB :"+hostMO.getMemoryMB());
			s_logger.info("model:"+hostMO.getModel());
			s_logger.info("biosUuid:"+hostMO.getBiosUuid());
			s_logger.info("vendor:"+hostMO.getVendor());
			s_logger.info("status :"+hostMO.getStatus());
			s_logger.info("state :"+hostMO.getState());
			s_logger.info("connection :"+hostMO.getConnection());
			// The map goes from datastore name to datastore URL, and each pair is logged.
			Map<String, String> map = hostMO.getDatastores();
			Iterator<String> keys = map.keySet().iterator();
			while(keys.hasNext()){
				String key = keys.next();
				s_logger.info("dsname:"+key);
				s_logger.info("dsurl:"+map.get(key));
			}
			s_logger.info("subversion:"+hostMO.getSubversion());
			// Each entry is one host NIC, with its device, port group, MAC, IP and subnet.
			List<HostNicsInfo> list = hostMO.getNics();
			for(int i=0;i<list.size();i++){
				s_logger.info("device:"+list.get(i).getDevice());
				s_logger.info("portgroup:"+list.get(i).getPortgroup());
				s_logger.info("mac:"+list.get(i).getMac());
				s_logger.info("ip:"+list.get(i).getIp());
				s_logger.info("subnet:"+list.get(i).getSubnet());
			}
			
			// Each string is one multipath policy entry for the host's storage paths.
			List<String> lists = hostMO.getMultiPathInfo();
			for(int j=0;j<lists.size();j++){
				s_logger.info("policy:"+lists.get(j));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testDatastore(){
		try{
			// The datastore is resolved by name, and its capacity, free space, type, URL and flags
			// are logged.
			DatastoreMO dsMO = new DatastoreMO(vmVo.getContext(),"bigdata");
			s_logger.info("name:"+dsMO.getName());
			s_logger.info("capacity:"+dsMO.getCapacity());
			s_logger.info("freeSpace:"+dsMO.getFreeSpace());
			s_logger.info("type:"+dsMO.getType());
			s_logger.info("url:"+dsMO.getUrl());
			s_logger.info("accessible:"+dsMO.getAccessible());
			s_logger.info("localFlag:"+dsMO.getLocalFlag());
			s_logger.info("uncommitted:"+dsMO.getUncommitted());
			s_logger.info("vmfsDiskName:"+dsMO.getVmfsDiskName());
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testVM(){
		try{
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "test-001");
			s_logger.info("guestid:"+vmMo.getGuestid());
			s_logger.info("tmp:"+vmMo.getTemplateInt());
			s_logger.info("fullname:"+vmMo.getFullName());
			s_logger.info("status:"+vmMo.getStatus());
			s_logger.info("vmOsName:"+vmMo.getVMOsName());
			s_logger.info("bootTime:"+vmMo.getbootTime());
			s_logger.info("mainIp:"+vmMo.getMainIp());
			s_logger.info("toolsStatus:"+vmMo.getToolsStatus());
			// Each VMNetInfo carries its own list of IP configurations, so addresses are logged
			// per adapter in the inner loop.
			List<VMNetInfo> list = vmMo.getNet();
			for(int i=0;i<list.size();i++){
				s_logger.info("Network:"+list.get(i).getNetwork());
				s_logger.info("macAddress:"+list.get(i).getMacAddress());
				s_logger.info("connected:"+list.get(i).getConnected());
				List<NetIpConfig> configs = list.get(i).getNetipconfig();
				for(int j=0;j<configs.size();j++){
					s_logger.info("ipaddress:"+configs.get(j).getIpaddress());
					s_logger.info("state:"+configs.get(j).getState());
				}
			}
			// Snapshots are logged by name and creation time.
			List<Snapshot> list2 = vmMo.getSnapshot();
			for(int k=0;k<list2.size();k++){
				s_logger.info("name:"+list2.get(k).getName());
				s_logger.info("createtime:"+list2.get(k).getCreateTime());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void testStorageDRS(){
	}
	
	public static void testGetNetworkAndVlanId(){
		try{
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "test-001");
			// Logs the IP, MAC and network name that getVFWNetInfo reports for each network of the
			// VM.
			List<NetworkInfo> list = vmMo.getVFWNetInfo();
			for(int i=0;i<list.size();i++){
				NetworkInfo info = list.get(i);
				s_logger.debug("ip:" + info.getIpaddress());
				s_logger.debug("mac:"+ info.getMacAddress());
				s_logger.debug("networkname:" + info.getNetworkName());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Repeats one pattern for each of fourteen templates: build a settings map, call createVm,
	 * call reconfigVmIp with a different address, then remove the VM if it is running. Any
	 * exception aborts the remaining blocks, leaves VMs already created in place, and is printed
	 * and rethrown.
	 */
	public static void testCreateVmWithIp() throws Exception{
		try{
			//windows 2008 r2 标准版 64位
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("resourcepool", "tester");
			map.put("vmname", "testVm-ip-1");
			map.put("templatename", "Windows Server 2008 R2 标准版 64位");
			map.put("networkname", "test-vlan");
			map.put("cpucount", "4");
			map.put("memoryMB", "1024");
			map.put("netmask", "255.255.255.0");
			map.put("gateway", "192.168.61.254");
			map.put("ip", "192.168.61.109");
			
			// createVm takes the map and reads the address from its "ip" entry.
			vmVo.createVm(map);
			// The address given here differs from the one in the map, so each block exercises
			// changing a guest address right after creation.
			vmVo.reconfigVmIp("testVm-ip-1", "192.168.61.104", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo1 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-1");
			// Writing the literal first tolerates a null power state. A VM in any state other than
			// "running" is left in place rather than removed.
			if("running".equals(vmMo1.getPowerstate())){
				vmMo1.powerOffNoCheck();
				vmMo1.destroySelf();
			}
			// windows 2008 r2 企业版 64位
			HashMap<String,String> map1 = new HashMap<String,String>();
			// From here each block reuses the same pool, network, CPU count, memory, mask and
			// gateway, and changes only the VM name, template and the two addresses.
			map1.put("resourcepool", "tester");
			map1.put("vmname", "testVm-ip-2");
			map1.put("templatename", "Windows Server 2008 R2 企业版 64位");
			map1.put("networkname", "test-vlan");
			map1.put("cpucount", "4");
			map1.put("memoryMB", "1024");
			map1.put("netmask", "255.255.255.0");
			map1.put("gateway", "192.168.61.254");
			map1.put("ip", "192.168.61.111");
			
			vmVo.createVm(map1);
			vmVo.reconfigVmIp("testVm-ip-2", "192.168.61.114", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo2 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-2");
			if("running".equals(vmMo2.getPowerstate())){
				vmMo2.powerOffNoCheck();
				vmMo2.destroySelf();
			}
			//windows 2008 r2 数据中心版 64位
			HashMap<String,String> map2 = new HashMap<String,String>();
			map2.put("resourcepool", "tester");
			map2.put("vmname", "testVm-ip-3");
			map2.put("templatename", "Windows Server 2008 R2 数据中心版 64位");
			map2.put("networkname", "test-vlan");
			map2.put("cpucount", "4");
			map2.put("memoryMB", "1024");
			map2.put("netmask", "255.255.255.0");
			map2.put("gateway", "192.168.61.254");
			map2.put("ip", "192.168.61.108");
			
			vmVo.createVm(map2);
			vmVo.reconfigVmIp("testVm-ip-3", "192.168.61.105", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo3 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-3");
			if("running".equals(vmMo3.getPowerstate())){
				vmMo3.powerOffNoCheck();
				vmMo3.destroySelf();
			}
			//windows 2012 r2 标准版 64位
			HashMap<String,String> map3 = new HashMap<String,String>();
			map3.put("resourcepool", "tester");
			map3.put("vmname", "testVm-ip-4");
			map3.put("templatename", "Windows Server 2012 R2 标准版 64位");
			map3.put("networkname", "test-vlan");
			map3.put("cpucount", "4");
			map3.put("memoryMB", "1024");
			map3.put("netmask", "255.255.255.0");
			map3.put("gateway", "192.168.61.254");
			map3.put("ip", "192.168.61.110");
			
			vmVo.createVm(map3);
			vmVo.reconfigVmIp("testVm-ip-4", "192.168.61.115", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo4 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-4");
			if("running".equals(vmMo4.getPowerstate())){
				vmMo4.powerOffNoCheck();
				vmMo4.destroySelf();
			}
			//windows 2012 r2 数据中心版 64位
			HashMap<String,String> map4 = new HashMap<String,String>();
			map4.put("resourcepool", "tester");
			map4.put("vmname", "testVm-ip-5");
			map4.put("templatename", "Windows Server 2012 R2 数据中心版 64位");
			map4.put("networkname", "test-vlan");
			map4.put("cpucount", "4");
			map4.put("memoryMB", "1024");
			map4.put("netmask", "255.255.255.0");
			map4.put("gateway", "192.168.61.254");
			map4.put("ip", "192.168.61.112");
			
			vmVo.createVm(map4);
			vmVo.reconfigVmIp("testVm-ip-5", "192.168.61.118", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo5 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-5");
			if("running".equals(vmMo5.getPowerstate())){
				vmMo5.powerOffNoCheck();
				vmMo5.destroySelf();
			}
			//centos5.8x64
			HashMap<String,String> map5 = new HashMap<String,String>();
			map5.put("resourcepool", "tester");
			map5.put("vmname", "testVm-ip-6");
			map5.put("templatename", "centos58x64-copy");
			map5.put("networkname", "test-vlan");
			map5.put("cpucount", "4");
			map5.put("memoryMB", "1024");
			map5.put("netmask", "255.255.255.0");
			map5.put("gateway", "192.168.61.254");
			map5.put("ip", "192.168.61.126");
			
			vmVo.createVm(map5);
			vmVo.reconfigVmIp("testVm-ip-6", "192.168.61.138", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo6 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-6");
			if("running".equals(vmMo6.getPowerstate())){
				vmMo6.powerOffNoCheck();
				vmMo6.destroySelf();
			}
			//centos6.4x64
			HashMap<String,String> map6 = new HashMap<String,String>();
			map6.put("resourcepool", "tester");
			map6.put("vmname", "testVm-ip-7");
			map6.put("templatename", "centos64x64-copy");
			map6.put("networkname", "test-vlan");
			map6.put("cpucount", "4");
			map6.put("memoryMB", "1024");
			map6.put("netmask", "255.255.255.0");
			map6.put("gateway", "192.168.61.254");
			map6.put("ip", "192.168.61.124");
			
			vmVo.createVm(map6);
			vmVo.reconfigVmIp("testVm-ip-7", "192.168.61.131", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo7 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-7");
			if("running".equals(vmMo7.getPowerstate())){
				vmMo7.powerOffNoCheck();
				vmMo7.destroySelf();
			}
			//centos6.5x64
			HashMap<String,String> map7 = new HashMap<String,String>();
			map7.put("resourcepool", "tester");
			map7.put("vmname", "testVm-ip-8");
			map7.put("templatename", "centos65x64-copy");
			map7.put("networkname", "test-vlan");
			map7.put("cpucount", "4");
			map7.put("memoryMB", "1024");
			map7.put("netmask", "255.255.255.0");
			map7.put("gateway", "192.168.61.254");
			map7.put("ip", "192.168.61.128");
			
			vmVo.createVm(map7);
			vmVo.reconfigVmIp("testVm-ip-8", "192.168.61.139", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo8 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-8");
			if("running".equals(vmMo8.getPowerstate())){
				vmMo8.powerOffNoCheck();
				vmMo8.destroySelf();
			}
			//centos6.6x64
			HashMap<String,String> map8 = new HashMap<String,String>();
			map8.put("resourcepool", "tester");
			map8.put("vmname", "testVm-ip-9");
			map8.put("templatename", "centos66x64-copy");
			map8.put("networkname", "test-vlan");
			map8.put("cpucount", "4");
			map8.put("memoryMB", "1024");
			map8.put("netmask", "255.255.255.0");
			map8.put("gateway", "192.168.61.254");
			map8.put("ip", "192.168.61.122");
			
			vmVo.createVm(map8);
			vmVo.reconfigVmIp("testVm-ip-9", "192.168.61.132", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo9 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-9");
			if("running".equals(vmMo9.getPowerstate())){
				vmMo9.powerOffNoCheck();
				vmMo9.destroySelf();
			}
			//centos7.0x64
			HashMap<String,String> map9 = new HashMap<String,String>();
			map9.put("resourcepool", "tester");
			map9.put("vmname", "testVm-ip-10");
			map9.put("templatename", "centos70x64-copy");
			map9.put("networkname", "test-vlan");
			map9.put("cpucount", "4");
			map9.put("memoryMB", "1024");
			map9.put("netmask", "255.255.255.0");
			map9.put("gateway", "192.168.61.254");
			map9.put("ip", "192.168.61.129");
			
			vmVo.createVm(map9);
			vmVo.reconfigVmIp("testVm-ip-10", "192.168.61.137", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo10 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-10");
			if("running".equals(vmMo10.getPowerstate())){
				vmMo10.powerOffNoCheck();
				vmMo10.destroySelf();
			}
			//centos7.1x64
			HashMap<String,String> map10 = new HashMap<String,String>();
			map10.put("resourcepool", "tester");
			map10.put("vmname", "testVm-ip-11");
			map10.put("templatename", "centos71x64-copy");
			map10.put("networkname", "test-vlan");
			map10.put("cpucount", "4");
			map10.put("memoryMB", "1024");
			map10.put("netmask", "255.255.255.0");
			map10.put("gateway", "192.168.61.254");
			map10.put("ip", "192.168.61.121");
			
			vmVo.createVm(map10);
			vmVo.reconfigVmIp("testVm-ip-11", "192.168.61.133", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo11 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-11");
			if("running".equals(vmMo11.getPowerstate())){
				vmMo11.powerOffNoCheck();
				vmMo11.destroySelf();
			}
			// redhat 6.5
			HashMap<String,String> map11 = new HashMap<String,String>();
			map11.put("resourcepool", "tester");
			map11.put("vmname", "testVm-ip-12");
			map11.put("templatename", "redhat6.5-copy");
			map11.put("networkname", "test-vlan");
			map11.put("cpucount", "4");
			map11.put("memoryMB", "1024");
			map11.put("netmask", "255.255.255.0");
			map11.put("gateway", "192.168.61.254");
			map11.put("ip", "192.168.61.125");
			
			vmVo.createVm(map11);
			vmVo.reconfigVmIp("testVm-ip-12", "192.168.61.135", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo12 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-12");
			if("running".equals(vmMo12.getPowerstate())){
				vmMo12.powerOffNoCheck();
				vmMo12.destroySelf();
			}
			// ubuntu14.04.1.x64
			HashMap<String,String> map12 = new HashMap<String,String>();
			map12.put("resourcepool", "tester");
			map12.put("vmname", "testVm-ip-13");
			map12.put("templatename", "ubuntu1404.1x64-copy");
			map12.put("networkname", "test-vlan");
			map12.put("cpucount", "4");
			map12.put("memoryMB", "1024");
			map12.put("netmask", "255.255.255.0");
			map12.put("gateway", "192.168.61.254");
			map12.put("ip", "192.168.61.123");
			
			vmVo.createVm(map12);
			vmVo.reconfigVmIp("testVm-ip-13", "192.168.61.130", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo13 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-13");
			if("running".equals(vmMo13.getPowerstate())){
				vmMo13.powerOffNoCheck();
				vmMo13.destroySelf();
			}
			//ubunut12.04.3.x64
			HashMap<String,String> map13 = new HashMap<String,String>();
			// Last block of the sequence; reaching its end without an exception means all fourteen
			// create-and-readdress cycles completed.
			map13.put("resourcepool", "tester");
			map13.put("vmname", "testVm-ip-14");
			map13.put("templatename", "ubunut1204.3x64-copy");
			map13.put("networkname", "test-vlan");
			map13.put("cpucount", "4");
			map13.put("memoryMB", "1024");
			map13.put("netmask", "255.255.255.0");
			map13.put("gateway", "192.168.61.254");
			map13.put("ip", "192.168.61.127");
			
			vmVo.createVm(map13);
			vmVo.reconfigVmIp("testVm-ip-14", "192.168.61.136", "255.255.255.0","192.168.61.254");
			VirtualMachineMO vmMo14 = new VirtualMachineMO(vmVo.getContext(), "testVm-ip-14");
			if("running".equals(vmMo14.getPowerstate())){
				vmMo14.powerOffNoCheck();
				vmMo14.destroySelf();
			}
		}catch(Exception e){
			e.printStackTrace();
			// Rethrowing keeps the failure visible to the caller, which is why the method declares
			// throws Exception.
			throw e;
		}
	}
	
	/**
	 * This routine and the four after it form one disk lifecycle on the path "[bigdata]
	 * test.vmdk": create with size 10, extend to 20, attach to a VM, detach from it, and delete.
	 * Each step assumes the previous one has already run.
	 */
	public static void testCreateDataDisk() {
		try{
			VolumeMO vMo = new VolumeMO(vmVo.getContext());
			vMo.createDataDisk("bigdata", "test", 10);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testExtendDataDisk() {
		try{
			VolumeMO vMo = new VolumeMO(vmVo.getContext());
			vMo.extendDataDisk("[bigdata] test.vmdk", 20);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testAttatchDataDisk() {
		try{
			VolumeMO vMo = new VolumeMO(vmVo.getContext());
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "test-2012");
			// Attach uses the two-argument form, which takes only the VM and path, unlike
			// TestattachDisk's three-argument call.
			vMo.attachDataDisk(vmMo, "[bigdata] test.vmdk");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testDetatchDataDisk() {
		try{
			VolumeMO vMo = new VolumeMO(vmVo.getContext());
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(), "test-2012");
			vMo.detachDataDisk(vmMo, "[bigdata] test.vmdk");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testDeleteDataDisk() {
		try{
			VolumeMO vMo = new VolumeMO(vmVo.getContext());
			// Deleting while the disk is still attached depends on testDetatchDataDisk having run
			// first.
			vMo.deleteDataDisk("[bigdata] test.vmdk");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testGetConsole() {
		try{
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(),"test-ip1");
			String url = vmMo.getConsoleUrl();
			s_logger.info("console url:"+url);
			// getMorValue and getMor().getType() give the two parts of the VM's managed object
			// reference, its identifier and its type.
			String value = vmMo.getMorValue();
			s_logger.info("value:"+value);
			String type = vmMo.getMor().getType();
			s_logger.info("type:"+type);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void testGetVMUUID() {
		try {
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(),"test-ip1");
			String id = vmMo.getId();
			s_logger.info("id:"+id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void testGetDatastoreProvisioned(){
		try {
			DatastoreMO datastoreMO = new DatastoreMO(vmVo.getContext(), "data");
			// Reads the raw "summary" property of the datastore through the VIM client and casts
			// it to DatastoreSummary to get byte counts.
			DatastoreSummary summary = (DatastoreSummary) vmVo.getContext().getVimClient()
					            .getDynamicProperty(datastoreMO.getMor(), "summary");
            // Three divisions by 1024 turn bytes into whole GiB and drop any fraction, so each
            // term is truncated on its own.
            long free = summary.getFreeSpace()/1024/1024/1024;
            s_logger.debug("DataStore bigdata free space["+free+"GB]");
            long total = summary.getCapacity()/1024/1024/1024;
            s_logger.debug("DataStore bigdata total space["+total+"GB]");
            long uncommited = summary.getUncommitted()/1024/1024/1024;
            s_logger.debug("DataStore bigdata uncommited space["+uncommited+"GB]");
            // Provisioned is used space plus uncommitted space. For example, 500 GiB total, 200
            // GiB free and 50 GiB uncommitted give 500 - 200 + 50 = 350 GiB.
            long provisioned = total -free + uncommited;
            s_logger.debug("DataStore bigdata provisioned space["+provisioned+"GB]");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void testRenamVM(){
		try {
			VirtualMachineMO vmMo = new VirtualMachineMO(vmVo.getContext(),"test-vRouter-1");
			
			// Renames the VM found under the old name to the new name.
			vmMo.rename("test-vRouter");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	public static void testGetNetworks(){
		try {
			// Failures are discarded with no output, so an empty log can mean either no networks
			// or an error; the next three routines behave the same way.
			List<String> nets = vmVo.getNetworks();
			for(int i=0;i<nets.size();i++){
				s_logger.debug("netname:"+nets.get(i));
			}
		} catch (Exception e) {
			
		}
		
	}
	
	public static void testGetVMsByNetwork(){
		try {
			// The map key is a VM UUID and the value is that VM's name.
			Map<String,String> map = vmVo.getVMsByNetwork("VLAN1068");
			Iterator<String> keys = map.keySet().iterator();
			while(keys.hasNext()){
				String uuid = keys.next();
				String name = map.get(uuid);
				s_logger.debug("uuid:"+uuid);
				s_logger.debug("name:"+name);
			}
		} catch (Exception e) {
			
		}
	}
	
	public static void testGetVlanIdByNetwork(){
		try {
			// The VLAN id comes back as a primitive int, so there is no null case to handle.
			int vlanid = vmVo.getVlanIdByNetwork("VLAN1068");
			s_logger.debug("vlanid:"+vlanid);
		} catch (Exception e) {
		
		}
	}
	
	public static void testGetMacsByNetwork(){
		try {
			// The map key is a MAC address and the value is a name, logged as pairs.
			Map<String,String> map = vmVo.getMacsByNetwork("VLAN1068");
			Iterator<String> keys = map.keySet().iterator();
			while(keys.hasNext()){
				String mac = keys.next();
				String name = map.get(mac);
				s_logger.debug("mac:"+mac);
				s_logger.debug("name:"+name);
			}
		} catch (Exception e) {
		
		}
	}
	
	public static void main(String[] args) throws Exception {
		// The log4j configuration is loaded before anything else, so every message after this
		// point follows its settings.
		LogUtils.initLog4j("libcloud.properties");
		
		// Proxy settings are JVM-wide system properties set before the client connects, and they
		// affect both HTTP and HTTPS.
		if (isProxy){
			System.setProperty("http.proxyHost", "10.6.11.154");
			System.setProperty("http.proxyPort", "808");
			System.setProperty("https.proxyHost", "10.6.11.154");
			System.setProperty("https.proxyPort", "808");
		}
		// Assigns the shared field that every routine reads; nothing in this class uses vmVo
		// before this line runs.
		vmVo = new VmwareVO(ip, user, password);
		try {
			s_logger.info("begin connect " + ip + "...");
			// Connects the underlying client and then logs the version reported by the context.
			vmVo.getContext().getClient().connect();
			
			s_logger.info(vmVo.getContext().getVersion());
			
		}catch (Exception e){
			// A failed connect is only printed and logged, so execution still reaches the routine
			// call and the disconnect below.
			e.printStackTrace();
			
			s_logger.error(e.getMessage());
		}
		
		// The single routine chosen for this run; the others are reached only by changing this
		// call.
		TestCreateNetwork();
		
		try {
			// Disconnect has its own try, so a failure here is printed and main returns normally.
			vmVo.getContext().getClient().disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
