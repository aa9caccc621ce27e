// Part of the vCenter stand-in (see main.go): lays out, through the simulator's own SOAP operations, the inventory
// that com.cloud.vmware.test.TestVmware names (datacenters, clusters, hosts, pools, datastores, networks, templates, VMs).
package main

import (
	"os"

	"github.com/vmware/govmomi/object"
	"github.com/vmware/govmomi/simulator"
	"github.com/vmware/govmomi/vim25"
	"github.com/vmware/govmomi/vim25/types"
)

// DV port groups on dvSwitch, with their VLAN.
var dvPortgroups = []struct {
	name string
	vlan int32
}{
	{"VLAN4061", 4061}, {"VLAN4063", 4063}, {"VLAN1068", 1068}, {"vlan-2514-manage", 2514},
	{"27.0jxw_vlan2527", 2527}, {"28.0jxw_vlan2528", 2528}, {"29.0jxw_vlan2529", 2529},
	{"100.0SZF_VLAN3009", 3009}, {"test-vlan", 61}, {"test-dhcp", 63},
}

type machine struct {
	name, pool, ds, guest string
	nets                  []string
	disks                 int
	template, on          bool
}

const centos, windows, windows2012 = "centos64Guest", "windows7Server64Guest", "windows8Server64Guest"

var machines = []machine{
	{name: "centos70x64", ds: "bigdata", guest: centos, disks: 3, template: true},
	{name: "centos71x64", ds: "bigdata", guest: centos, template: true},
	{name: "SG6000-VM01-5.5R1P8-INSPUR-T2F1", ds: "bigdata", guest: "otherLinux64Guest", template: true,
		nets: []string{"27.0jxw_vlan2527", "28.0jxw_vlan2528", "29.0jxw_vlan2529"}},
	{name: "重庆WINDOWS2008 R2  64标准版", ds: "vps02", guest: windows, template: true},
	{name: "Windows Server 2008 R2 标准版 64位", ds: "vps02", guest: windows, template: true},
	{name: "Windows Server 2008 R2 企业版 64位", ds: "vps02", guest: windows, template: true},
	{name: "Windows Server 2008 R2 数据中心版 64位", ds: "vps02", guest: windows, template: true},
	{name: "Windows Server 2012 R2 标准版 64位", ds: "vps02", guest: windows2012, template: true},
	{name: "Windows Server 2012 R2 数据中心版 64位", ds: "vps02", guest: windows2012, template: true},
	{name: "centos58x64-copy", ds: "vps02", guest: "centosGuest", template: true},
	{name: "centos64x64-copy", ds: "vps02", guest: centos, template: true},
	{name: "centos65x64-copy", ds: "vps02", guest: centos, template: true},
	{name: "centos66x64-copy", ds: "vps02", guest: centos, template: true},
	{name: "centos70x64-copy", ds: "vps02", guest: centos, template: true},
	{name: "centos71x64-copy", ds: "vps02", guest: centos, template: true},
	{name: "redhat6.5-copy", ds: "vps02", guest: "rhel6_64Guest", template: true},
	{name: "ubuntu1404.1x64-copy", ds: "vps02", guest: "ubuntu64Guest", template: true},
	{name: "ubunut1204.3x64-copy", ds: "vps02", guest: "ubuntu64Guest", template: true},
	{name: "test-yan-1", pool: "tester", ds: "ZJZJ-TEST-Store00", guest: centos, on: true},
	{name: "tester-1", pool: "tester", ds: "ZJZJ-TEST-Store00", guest: centos, on: true},
	{name: "tester-3", pool: "tester", ds: "ZJZJ-TEST-Store00", guest: centos, disks: 2},
	{name: "55", pool: "tester", ds: "data", guest: centos, on: true},
	{name: "tester-测试机", pool: "tester", ds: "data", guest: centos},
	{name: "示例客户DB01_5.91", pool: "sample-user", ds: "data", guest: windows, on: true},
	{name: "DHCP-3", pool: "testIp", ds: "data", guest: centos, nets: []string{"test-dhcp"}},
	{name: "test-centos71x64", pool: "tester", ds: "bigdata", guest: centos, on: true},
	{name: "test-2012", pool: "tester", ds: "bigdata", guest: windows2012},
	{name: "test-ip1", pool: "tester", ds: "data", guest: centos, on: true},
	{name: "test-vRouter-1", pool: "testIp", ds: "data", guest: centos, nets: []string{"VLAN4063"}, on: true},
}

// build lays out the inventory and returns the directories that back the datastores.
func build(c *vim25.Client) []string {
	root := object.NewRootFolder(c)
	var dirs []string

	// datacenter "test": cluster Cluster-1 with one host
	dc, err := root.CreateDatacenter(ctx, "test")
	check(err)
	folders, err := dc.Folders(ctx)
	check(err)
	cluster, err := folders.HostFolder.CreateCluster(ctx, "Cluster-1", types.ClusterConfigSpecEx{})
	check(err)
	addHost(c, cluster, "test-hp01-02.example")

	// datacenter ZJZJ-TEST: cluster ZJZJ-TEST01 with three hosts, which share the datastores, dvSwitch and vSwitch1
	dc, err = root.CreateDatacenter(ctx, "ZJZJ-TEST")
	check(err)
	folders, err = dc.Folders(ctx)
	check(err)
	cluster, err = folders.HostFolder.CreateCluster(ctx, "ZJZJ-TEST01", types.ClusterConfigSpecEx{})
	check(err)
	var hosts []*object.HostSystem
	for _, name := range []string{"172.23.8.204", "172.23.8.200", "172.23.3.3"} {
		hosts = append(hosts, addHost(c, cluster, name))
	}
	datastores := map[string]types.ManagedObjectReference{}
	for _, name := range []string{"bigdata", "data", "testervmps", "vps02", "ZJZJ-TEST-Store00"} {
		dir, err := os.MkdirTemp("", "vcenter-"+name+"-")
		check(err)
		dirs = append(dirs, dir)
		for _, host := range hosts {
			dss, err := host.ConfigManager().DatastoreSystem(ctx)
			check(err)
			ds, err := dss.CreateLocalDatastore(ctx, name, dir)
			check(err)
			datastores[name] = ds.Reference()
		}
	}
	simulator.Map.Get(datastores["data"]).(*simulator.Datastore).Summary.Uncommitted = 20 << 30

	dvsSpec := types.DVSCreateSpec{ConfigSpec: &types.VMwareDVSConfigSpec{DVSConfigSpec: types.DVSConfigSpec{Name: "dvSwitch"}}}
	dvs := object.NewDistributedVirtualSwitch(c, wait(folders.NetworkFolder.CreateDVS(ctx, dvsSpec)).(types.ManagedObjectReference))
	members := &types.DVSConfigSpec{}
	for _, host := range hosts {
		members.Host = append(members.Host, types.DistributedVirtualSwitchHostMemberConfigSpec{Operation: "add", Host: host.Reference()})
	}
	wait(dvs.Reconfigure(ctx, members))
	networks := map[string]types.BaseVirtualDeviceBackingInfo{}
	for _, pg := range dvPortgroups {
		wait(dvs.AddPortgroup(ctx, []types.DVPortgroupConfigSpec{{Name: pg.name, NumPorts: 128, Type: "earlyBinding",
			DefaultPortConfig: &types.VMwareDVSPortSetting{Vlan: &types.VmwareDistributedVirtualSwitchVlanIdSpec{VlanId: pg.vlan}}}}))
		net, err := object.NewSearchIndex(c).FindChild(ctx, folders.NetworkFolder, pg.name)
		check(err)
		networks[pg.name], err = net.(*object.DistributedVirtualPortgroup).EthernetCardBackingInfo(ctx)
		check(err)
	}
	for _, host := range hosts {
		ns, err := host.ConfigManager().NetworkSystem(ctx)
		check(err)
		check(ns.AddVirtualSwitch(ctx, "vSwitch1", &types.HostVirtualSwitchSpec{NumPorts: 128}))
		check(ns.AddPortGroup(ctx, types.HostPortGroupSpec{Name: "VLAN3007", VlanId: 3007, VswitchName: "vSwitch1",
			Policy: types.HostNetworkPolicy{}}))
	}

	rootPool, err := cluster.ResourcePool(ctx)
	check(err)
	pools := map[string]*object.ResourcePool{"": rootPool}
	for _, name := range []string{"sample-user", "tester", "testIp", "tester-云服务器资源池"} {
		pools[name], err = rootPool.Create(ctx, name, types.DefaultResourceConfigSpec())
		check(err)
	}

	// [testervmps] tester-1/tester-1.vmx: the files of an unregistered VM; [testervmps] tester-1_1/tester-1_2.vmdk: a disk
	vm := createVM(c, folders, pools[""], datastores, nil, machine{name: "tester-1", ds: "testervmps", guest: centos})
	check(vm.Unregister(ctx))
	check(object.NewFileManager(c).MakeDirectory(ctx, "[testervmps] tester-1_1", dc, false))
	wait(object.NewVirtualDiskManager(c).CreateVirtualDisk(ctx, "[testervmps] tester-1_1/tester-1_2.vmdk", dc,
		&types.FileBackedVirtualDiskSpec{VirtualDiskSpec: types.VirtualDiskSpec{DiskType: "thin", AdapterType: "lsiLogic"},
			CapacityKb: 1 << 20}))
	for _, m := range machines {
		vm = createVM(c, folders, pools[m.pool], datastores, networks, m)
		if m.name == "tester-测试机" {
			wait(vm.CreateSnapshot(ctx, "snapshot-1", "", false, false))
		}
	}
	return dirs
}

func addHost(c *vim25.Client, cluster *object.ClusterComputeResource, name string) *object.HostSystem {
	ref := wait(cluster.AddHost(ctx, types.HostConnectSpec{HostName: name}, true, nil, nil)).(types.ManagedObjectReference)
	host := simulator.Map.Get(ref).(*simulator.HostSystem)
	ns := simulator.Map.Get(*host.ConfigManager.NetworkSystem).(*simulator.HostNetworkSystem)
	ns.NetworkInfo = host.Config.Network
	simulator.Map.Put(&netSystem{*ns, host})
	return object.NewHostSystem(c, ref)
}

// createVM makes a VM (or template) with a SCSI disk per m.disks (at least one) and a NIC per network.
func createVM(c *vim25.Client, folders *object.DatacenterFolders, pool *object.ResourcePool,
	datastores map[string]types.ManagedObjectReference, networks map[string]types.BaseVirtualDeviceBackingInfo,
	m machine) *object.VirtualMachine {
	var devices object.VirtualDeviceList
	scsi, err := devices.CreateSCSIController("lsilogic")
	check(err)
	devices = append(devices, scsi)
	for i := 0; i < m.disks || i == 0; i++ {
		disk := devices.CreateDisk(scsi.(types.BaseVirtualController), datastores[m.ds], "")
		disk.CapacityInKB = 1 << 20
		devices = append(devices, disk)
	}
	if m.nets == nil && networks != nil {
		m.nets = []string{"vlan-2514-manage"}
	}
	for _, net := range m.nets {
		nic, err := devices.CreateEthernetCard("vmxnet3", networks[net])
		check(err)
		devices = append(devices, nic)
	}
	spec := types.VirtualMachineConfigSpec{Name: m.name, GuestId: m.guest, NumCPUs: 1, MemoryMB: 1024,
		Files: &types.VirtualMachineFileInfo{VmPathName: "[" + m.ds + "]"}}
	spec.DeviceChange, err = devices.ConfigSpec(types.VirtualDeviceConfigSpecOperationAdd)
	check(err)
	vm := object.NewVirtualMachine(c, wait(folders.VmFolder.CreateVM(ctx, spec, pool, nil)).(types.ManagedObjectReference))
	if m.template {
		check(vm.MarkAsTemplate(ctx))
	} else if m.on {
		wait(vm.PowerOn(ctx))
	}
	return vm
}
