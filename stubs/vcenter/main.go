// vCenter stand-in for libcloud's VMware part: govmomi's vCenter simulator (Debian's golang-github-vmware-govmomi-dev),
// served over HTTPS on 127.0.0.1 with the inventory that com.cloud.vmware.test.TestVmware names, the standard-vSwitch
// port-group operations a real vCenter has (UpdatePortGroup, port groups shared by the hosts of a cluster), the VMs
// of each network (netvms.go), guest operations with a simulated dhcpd (guest.go), VM device labels, hardware kept
// apart in clones and ExtendVirtualDisk_Task (vm.go), and the shim (shim.go) that lets
// vijava 5.1 read the replies. State lives in memory (datastores in temporary directories).
// Start it with stubs/vcenter/run.sh; it prints its URL (https://127.0.0.1:<port>/sdk); any non-empty user/password logs in.
package main

import (
	"context"
	"crypto/tls"
	"flag"
	"fmt"
	"log"
	"net/url"
	"os"
	"os/signal"
	"syscall"

	"github.com/vmware/govmomi/object"
	"github.com/vmware/govmomi/simulator"
	"github.com/vmware/govmomi/vim25"
	"github.com/vmware/govmomi/vim25/methods"
	"github.com/vmware/govmomi/vim25/mo"
	"github.com/vmware/govmomi/vim25/soap"
	"github.com/vmware/govmomi/vim25/types"
)

var ctx = context.Background()

func check(err error) {
	if err != nil {
		log.Fatal(err)
	}
}

func wait(t *object.Task, err error) types.AnyType {
	check(err)
	info, err := t.WaitForResult(ctx, nil)
	check(err)
	return info.Result
}

// netSystem is a host's HostNetworkSystem acting like a real vCenter's: a standard port group is one Network shared by
// every host that has it, listed in the host's and its cluster's networks, and UpdatePortGroup changes its spec.
// It embeds the simulator's object by value: the PropertyCollector reads a wrapper's first field as the object.
type netSystem struct {
	simulator.HostNetworkSystem
	host *simulator.HostSystem
}

func (s *netSystem) vswitch(name string) *types.HostVirtualSwitch {
	for i := range s.NetworkInfo.Vswitch {
		if s.NetworkInfo.Vswitch[i].Name == name {
			return &s.NetworkInfo.Vswitch[i]
		}
	}
	return nil
}

func (s *netSystem) portgroup(name string) int {
	for i, pg := range s.NetworkInfo.Portgroup {
		if pg.Spec.Name == name {
			return i
		}
	}
	return -1
}

// datacenter returns the datacenter holding the host and its network folder.
func (s *netSystem) datacenter() (*simulator.Datacenter, *simulator.Folder) {
	for ref := s.host.Parent; ; {
		if dc, ok := simulator.Map.Get(*ref).(*simulator.Datacenter); ok {
			return dc, simulator.Map.Get(dc.NetworkFolder).(*simulator.Folder)
		}
		ref = simulator.Map.Get(*ref).(mo.Entity).Entity().Parent
	}
}

func (s *netSystem) network(name string) *mo.Network {
	_, folder := s.datacenter()
	net, _ := simulator.Map.FindByName(name, folder.ChildEntity).(*mo.Network)
	return net
}

// hostNetworks gives the network lists of the host and of its compute resource.
func (s *netSystem) hostNetworks() []*[]types.ManagedObjectReference {
	lists := []*[]types.ManagedObjectReference{&s.host.Network}
	switch cr := simulator.Map.Get(*s.host.Parent).(type) {
	case *simulator.ClusterComputeResource:
		lists = append(lists, &cr.Network)
	case *mo.ComputeResource:
		lists = append(lists, &cr.Network)
	}
	return lists
}

func (s *netSystem) AddPortGroup(ctx *simulator.Context, req *types.AddPortGroup) soap.HasFault {
	body := &methods.AddPortGroupBody{}
	spec := req.Portgrp
	vs := s.vswitch(spec.VswitchName)
	switch {
	case spec.Name == "":
		body.Fault_ = simulator.Fault("", &types.InvalidArgument{InvalidProperty: "name"})
	case vs == nil:
		body.Fault_ = simulator.Fault("", &types.NotFound{})
	case s.portgroup(spec.Name) >= 0:
		body.Fault_ = simulator.Fault("", &types.AlreadyExists{Name: spec.Name})
	}
	if body.Fault_ != nil {
		return body
	}
	net := s.network(spec.Name)
	if net == nil {
		dc, folder := s.datacenter()
		net = &mo.Network{}
		net.Name = spec.Name
		simulator.Map.PutEntity(folder, simulator.Map.NewEntity(net))
		net.Summary = &types.NetworkSummary{Network: &net.Self, Name: net.Name, Accessible: true}
		simulator.Map.AppendReference(folder, &folder.ChildEntity, net.Self)
		simulator.Map.AppendReference(dc, &dc.Network, net.Self)
	}
	key := "key-vim.host.PortGroup-" + spec.Name
	vs.Portgroup = append(vs.Portgroup, key)
	s.NetworkInfo.Portgroup = append(s.NetworkInfo.Portgroup, types.HostPortGroup{Key: key, Vswitch: vs.Key, Spec: spec})
	net.Host = append(net.Host, s.host.Self)
	for _, list := range s.hostNetworks() {
		simulator.Map.AddReference(s.host, list, net.Self)
	}
	body.Res = &types.AddPortGroupResponse{}
	return body
}

func (s *netSystem) UpdatePortGroup(req *types.UpdatePortGroup) soap.HasFault {
	body := &methods.UpdatePortGroupBody{}
	i := s.portgroup(req.PgName)
	if i < 0 {
		body.Fault_ = simulator.Fault("", &types.NotFound{})
		return body
	}
	if req.Portgrp.Name != req.PgName || req.Portgrp.VswitchName != s.NetworkInfo.Portgroup[i].Spec.VswitchName {
		body.Fault_ = simulator.Fault("", &types.NotSupported{})
		return body
	}
	s.NetworkInfo.Portgroup[i].Spec = req.Portgrp
	body.Res = &types.UpdatePortGroupResponse{}
	return body
}

func (s *netSystem) RemovePortGroup(ctx *simulator.Context, req *types.RemovePortGroup) soap.HasFault {
	body := &methods.RemovePortGroupBody{}
	i := s.portgroup(req.PgName)
	if i < 0 {
		body.Fault_ = simulator.Fault("", &types.NotFound{})
		return body
	}
	pg := s.NetworkInfo.Portgroup[i]
	s.NetworkInfo.Portgroup = append(s.NetworkInfo.Portgroup[:i], s.NetworkInfo.Portgroup[i+1:]...)
	if vs := s.vswitch(pg.Spec.VswitchName); vs != nil {
		for j, key := range vs.Portgroup {
			if key == pg.Key {
				vs.Portgroup = append(vs.Portgroup[:j], vs.Portgroup[j+1:]...)
				break
			}
		}
	}
	if net := s.network(req.PgName); net != nil {
		for _, list := range s.hostNetworks() {
			simulator.Map.RemoveReference(s.host, list, net.Self)
		}
		simulator.RemoveReference(&net.Host, s.host.Self)
		if len(net.Host) == 0 {
			dc, folder := s.datacenter()
			simulator.Map.RemoveReference(folder, &folder.ChildEntity, net.Self)
			simulator.Map.RemoveReference(dc, &dc.Network, net.Self)
			simulator.Map.Remove(net.Self)
		}
	}
	body.Res = &types.RemovePortGroupResponse{}
	return body
}

// networkRefs keeps the network lists of hosts and clusters as a real vCenter does.
type networkRefs struct{}

func (networkRefs) Reference() types.ManagedObjectReference {
	return types.ManagedObjectReference{Type: "NetworkRefs", Value: "networkRefs"}
}
func (networkRefs) PutObject(mo.Reference) {}

// UpdateObject keeps a compute resource's networks unique: the simulator adds a new DV port group once per host.
func (networkRefs) UpdateObject(obj mo.Reference, changes []types.PropertyChange) {
	var list *[]types.ManagedObjectReference
	switch o := obj.(type) {
	case *mo.ClusterComputeResource:
		list = &o.Network
	case *mo.ComputeResource:
		list = &o.Network
	default:
		return
	}
	var unique []types.ManagedObjectReference
	for _, ref := range *list {
		if simulator.FindReference(unique, ref) == nil {
			unique = append(unique, ref)
		}
	}
	*list = unique
}

// RemoveObject drops a removed network (e.g. a destroyed DV port group) from them.
func (networkRefs) RemoveObject(ref types.ManagedObjectReference) {
	if ref.Type != "Network" && ref.Type != "DistributedVirtualPortgroup" {
		return
	}
	for _, kind := range []string{"HostSystem", "ClusterComputeResource", "ComputeResource"} {
		for _, e := range simulator.Map.All(kind) {
			switch o := e.(type) {
			case *simulator.HostSystem:
				simulator.Map.RemoveReference(o, &o.Network, ref)
			case *simulator.ClusterComputeResource:
				simulator.Map.RemoveReference(o, &o.Network, ref)
			case *mo.ComputeResource:
				simulator.Map.RemoveReference(o, &o.Network, ref)
			}
		}
	}
}

func main() {
	port := flag.Int("port", 0, "port to listen on (0: any free one)")
	typesFile := flag.String("types", "", "vijava 5.1's vim25 types, as VimTypes.java lists them (enables the shim)")
	flag.Parse()

	model := simulator.VPX()
	model.Datacenter, model.Cluster, model.ClusterHost, model.Host = 0, 0, 0, 0
	model.Pool, model.Datastore, model.Machine, model.Portgroup = 0, 0, 0, 0
	check(model.Create())
	c, err := vim25.NewClient(ctx, model.Service)
	check(err)
	simulator.Map.AddHandler(networkRefs{})
	extendVM()
	simulator.Map.AddHandler(networkVms{})
	guestOperations(c)
	dirs := build(c)
	defer func() {
		for _, dir := range dirs {
			os.RemoveAll(dir)
		}
	}()

	model.Service.Listen = &url.URL{Host: fmt.Sprintf("127.0.0.1:%d", *port)}
	model.Service.TLS = new(tls.Config)
	server := model.Service.NewServer()
	if *typesFile != "" {
		server.Config.Handler = newShim(*typesFile, server.Config.Handler)
	}
	server.Config.Handler = serveGuestFiles(server.Config.Handler)
	fmt.Printf("vCenter stand-in listening on https://%s/sdk\n", server.Listener.Addr())

	stop := make(chan os.Signal, 1)
	signal.Notify(stop, syscall.SIGTERM, syscall.SIGINT)
	<-stop
	model.Remove()
}
