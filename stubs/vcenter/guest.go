// Part of the vCenter stand-in (see main.go): guest operations, which the simulator only offers for container-backed
// VMs. Every guest of a powered-on VM (any non-empty user and password) keeps its files in memory:
// InitiateFileTransferToGuest/FromGuest give a one-time URL that serveGuestFiles answers (PUT stores the file, GET
// returns it). StartProgramInGuest runs the one program the guests have, /usr/sbin/service, which knows
// "isc-dhcp-server start|restart|stop": a simulated ISC dhcpd. It reads the subnet, range and default-lease-time of
// /etc/dhcp/dhcpd.conf and, while its VM is on, gives each VM that powers on with a network card on the same network
// and no fixed (customised) address a lease: the address that card holds, else the lowest free one of the range,
// skipping addresses that running VMs there already have (dhcpd's ping check). It appends the lease to
// /var/lib/dhcp/dhcpd.leases as dhcpd writes it.
package main

import (
	"crypto/rand"
	"encoding/binary"
	"encoding/hex"
	"fmt"
	"io"
	"net"
	"net/http"
	"strconv"
	"strings"
	"sync"
	"time"

	"github.com/vmware/govmomi/simulator"
	"github.com/vmware/govmomi/vim25"
	"github.com/vmware/govmomi/vim25/methods"
	"github.com/vmware/govmomi/vim25/mo"
	"github.com/vmware/govmomi/vim25/soap"
	"github.com/vmware/govmomi/vim25/types"
)

const dhcpdConf, dhcpdLeases = "/etc/dhcp/dhcpd.conf", "/var/lib/dhcp/dhcpd.leases"

type dhcpd struct {
	subnet, mask, first, last uint32
	leaseTime                 time.Duration
}

type lease struct {
	mac  string
	ends time.Time
}

type guest struct {
	files  map[string][]byte
	dhcpd  *dhcpd
	leases map[uint32]lease
	pid    int64
}

type transfer struct {
	vm   types.ManagedObjectReference
	path string
	put  bool
	size int64
}

var guests = struct {
	sync.Mutex
	vms       map[types.ManagedObjectReference]*guest
	transfers map[string]transfer
}{vms: map[types.ManagedObjectReference]*guest{}, transfers: map[string]transfer{}}

// The GuestFileManager and GuestProcessManager, with the operations above (embedded by value, see netSystem).
type guestFiles struct{ simulator.GuestFileManager }
type guestProcs struct{ simulator.GuestProcessManager }

// guestEvents follows power changes (dhcpd leases, a stopped guest's dhcpd) and removed VMs.
type guestEvents struct{}

func guestOperations(c *vim25.Client) {
	ops := simulator.Map.Get(*c.ServiceContent.GuestOperationsManager).(*simulator.GuestOperationsManager)
	simulator.Map.Put(&guestFiles{*simulator.Map.Get(*ops.FileManager).(*simulator.GuestFileManager)})
	simulator.Map.Put(&guestProcs{*simulator.Map.Get(*ops.ProcessManager).(*simulator.GuestProcessManager)})
	simulator.Map.AddHandler(guestEvents{})
}

// guestOf gives the guest of a powered-on VM, for any non-empty user and password.
func guestOf(ref types.ManagedObjectReference, auth types.BaseGuestAuthentication) (*guest, types.BaseMethodFault) {
	vm, ok := simulator.Map.Get(ref).(*simulator.VirtualMachine)
	if !ok {
		return nil, &types.ManagedObjectNotFound{Obj: ref}
	}
	if vm.Runtime.PowerState != types.VirtualMachinePowerStatePoweredOn {
		return nil, &types.InvalidPowerState{RequestedState: types.VirtualMachinePowerStatePoweredOn,
			ExistingState: vm.Runtime.PowerState}
	}
	if a, ok := auth.(*types.NamePasswordAuthentication); !ok || a.Username == "" || a.Password == "" {
		return nil, &types.InvalidGuestLogin{}
	}
	g := guests.vms[ref]
	if g == nil {
		g = &guest{files: map[string][]byte{}, leases: map[uint32]lease{}}
		guests.vms[ref] = g
	}
	return g, nil
}

func transferURL(t transfer) string {
	id := make([]byte, 16)
	rand.Read(id)
	guests.transfers[hex.EncodeToString(id)] = t
	return "https://*/guestFile?id=" + hex.EncodeToString(id) // "*": the server the call was made to
}

func (m *guestFiles) InitiateFileTransferToGuest(req *types.InitiateFileTransferToGuest) soap.HasFault {
	body := &methods.InitiateFileTransferToGuestBody{}
	guests.Lock()
	defer guests.Unlock()
	g, fault := guestOf(req.Vm, req.Auth)
	if fault == nil && g.files[req.GuestFilePath] != nil && !req.Overwrite {
		fault = &types.FileAlreadyExists{FileFault: types.FileFault{File: req.GuestFilePath}}
	}
	if fault != nil {
		body.Fault_ = simulator.Fault("", fault)
		return body
	}
	body.Res = &types.InitiateFileTransferToGuestResponse{
		Returnval: transferURL(transfer{req.Vm, req.GuestFilePath, true, req.FileSize})}
	return body
}

func (m *guestFiles) InitiateFileTransferFromGuest(req *types.InitiateFileTransferFromGuest) soap.HasFault {
	body := &methods.InitiateFileTransferFromGuestBody{}
	guests.Lock()
	defer guests.Unlock()
	g, fault := guestOf(req.Vm, req.Auth)
	if fault == nil && g.files[req.GuestFilePath] == nil {
		fault = &types.FileNotFound{FileFault: types.FileFault{File: req.GuestFilePath}}
	}
	if fault != nil {
		body.Fault_ = simulator.Fault("", fault)
		return body
	}
	body.Res = &types.InitiateFileTransferFromGuestResponse{Returnval: types.FileTransferInformation{
		Attributes: &types.GuestFileAttributes{}, Size: int64(len(g.files[req.GuestFilePath])),
		Url: transferURL(transfer{req.Vm, req.GuestFilePath, false, 0})}}
	return body
}

// serveGuestFiles answers the transfer URLs; other requests go to next.
func serveGuestFiles(next http.Handler) http.Handler {
	return http.HandlerFunc(func(w http.ResponseWriter, r *http.Request) {
		if r.URL.Path != "/guestFile" {
			next.ServeHTTP(w, r)
			return
		}
		data, err := io.ReadAll(r.Body)
		guests.Lock()
		defer guests.Unlock()
		id := r.URL.Query().Get("id")
		t, ok := guests.transfers[id]
		delete(guests.transfers, id)
		g := guests.vms[t.vm]
		switch {
		case !ok || g == nil:
			http.Error(w, "no such transfer", http.StatusNotFound)
		case t.put && r.Method == http.MethodPut && err == nil && int64(len(data)) == t.size:
			g.files[t.path] = append([]byte{}, data...)
		case !t.put && r.Method == http.MethodGet:
			w.Write(g.files[t.path])
		default:
			http.Error(w, "bad transfer", http.StatusBadRequest)
		}
	})
}

func (m *guestProcs) StartProgramInGuest(req *types.StartProgramInGuest) soap.HasFault {
	body := &methods.StartProgramInGuestBody{}
	guests.Lock()
	defer guests.Unlock()
	g, fault := guestOf(req.Vm, req.Auth)
	spec := req.Spec.GetGuestProgramSpec()
	args := strings.Fields(spec.Arguments)
	if fault == nil && spec.ProgramPath != "/usr/sbin/service" {
		fault = &types.FileNotFound{FileFault: types.FileFault{File: spec.ProgramPath}}
	}
	if fault != nil {
		body.Fault_ = simulator.Fault("", fault)
		return body
	}
	if len(args) != 2 || args[0] != "isc-dhcp-server" {
		args = []string{"", ""} // another service, or a usage error: the process exits having done nothing
	}
	switch args[1] {
	case "stop":
		g.dhcpd = nil
	case "start", "restart":
		g.dhcpd = parseDhcpdConf(string(g.files[dhcpdConf])) // nil (dhcpd exits) without a usable subnet and range
		if g.dhcpd != nil && g.files[dhcpdLeases] == nil {
			g.files[dhcpdLeases] = []byte("# The format of this file is documented in the dhcpd.leases(5) " +
				"manual page.\n# This lease file was written by isc-dhcp-4.3.3\n\n")
		}
	}
	g.pid++
	body.Res = &types.StartProgramInGuestResponse{Returnval: g.pid}
	return body
}

func ip4(s string) uint32 {
	if ip := net.ParseIP(s).To4(); ip != nil {
		return binary.BigEndian.Uint32(ip)
	}
	return 0
}

func parseDhcpdConf(conf string) *dhcpd {
	var words []string
	for _, line := range strings.Split(conf, "\n") {
		line = strings.SplitN(line, "#", 2)[0]
		words = append(words, strings.FieldsFunc(line, func(r rune) bool {
			return r == ' ' || r == '\t' || r == '\r' || r == ';' || r == '{' || r == '}'
		})...)
	}
	d := &dhcpd{leaseTime: 43200 * time.Second} // dhcpd's default
	for i, w := range words {
		switch {
		case w == "subnet" && i+3 < len(words) && words[i+2] == "netmask":
			d.subnet, d.mask = ip4(words[i+1]), ip4(words[i+3])
		case w == "range" && i+2 < len(words):
			d.first, d.last = ip4(words[i+1]), ip4(words[i+2])
		case w == "default-lease-time" && i+1 < len(words):
			if n, err := strconv.Atoi(words[i+1]); err == nil && n > 0 {
				d.leaseTime = time.Duration(n) * time.Second
			}
		}
	}
	if d.mask == 0 || d.first == 0 || d.first > d.last || d.first&d.mask != d.subnet || d.last&d.mask != d.subnet {
		return nil
	}
	return d
}

// nics gives the network of each network card of the VM, by MAC.
func nics(vm *mo.VirtualMachine) map[string]types.ManagedObjectReference {
	nets := map[string]types.ManagedObjectReference{}
	for _, device := range vm.Config.Hardware.Device {
		if card, ok := device.(types.BaseVirtualEthernetCard); ok {
			nic := card.GetVirtualEthernetCard()
			switch b := nic.Backing.(type) {
			case *types.VirtualEthernetCardNetworkBackingInfo:
				if b.Network != nil {
					nets[nic.MacAddress] = *b.Network
				}
			case *types.VirtualEthernetCardDistributedVirtualPortBackingInfo:
				nets[nic.MacAddress] = types.ManagedObjectReference{Type: "DistributedVirtualPortgroup",
					Value: b.Port.PortgroupKey}
			}
		}
	}
	return nets
}

// addresses gives the addresses the guests of running VMs report on the network (dhcpd's ping check finds them).
func addresses(network types.ManagedObjectReference) map[uint32]bool {
	used := map[uint32]bool{}
	for _, e := range simulator.Map.All("VirtualMachine") {
		vm := &e.(*simulator.VirtualMachine).VirtualMachine
		if vm.Runtime.PowerState != types.VirtualMachinePowerStatePoweredOn || vm.Guest == nil {
			continue
		}
		nets := nics(vm)
		for _, nic := range vm.Guest.Net {
			for _, ip := range nic.IpAddress {
				if nets[nic.MacAddress] == network {
					used[ip4(ip)] = true
				}
			}
		}
	}
	return used
}

func (g *guest) lease(network types.ManagedObjectReference, client *mo.VirtualMachine, mac string) {
	d, now := g.dhcpd, time.Now().UTC()
	var addr uint32
	for a, l := range g.leases {
		if l.mac == mac && l.ends.After(now) && a >= d.first && a <= d.last {
			addr = a
		}
	}
	used := addresses(network)
	for a := d.first; addr == 0 && a <= d.last && a != 0; a++ {
		if l, held := g.leases[a]; (!held || !l.ends.After(now)) && !used[a] {
			addr = a
		}
	}
	if addr == 0 {
		return // no free leases
	}
	ends := now.Add(d.leaseTime)
	g.leases[addr] = lease{mac, ends}
	date := func(t time.Time) string { return fmt.Sprintf("%d %s", t.Weekday(), t.Format("2006/01/02 15:04:05")) }
	ip := make(net.IP, 4)
	binary.BigEndian.PutUint32(ip, addr)
	block := fmt.Sprintf("lease %s {\n  starts %s;\n  ends %s;\n  cltt %s;\n  binding state active;\n"+
		"  next binding state free;\n  rewind binding state free;\n  hardware ethernet %s;\n",
		ip, date(now), date(ends), date(now), mac)
	if client.Guest != nil && client.Guest.HostName != "" {
		block += fmt.Sprintf("  client-hostname %q;\n", client.Guest.HostName)
	}
	g.files[dhcpdLeases] = append(g.files[dhcpdLeases], block+"}\n"...)
}

func (guestEvents) Reference() types.ManagedObjectReference {
	return types.ManagedObjectReference{Type: "GuestEvents", Value: "guestEvents"}
}

func (guestEvents) PutObject(mo.Reference) {}

func (guestEvents) UpdateObject(obj mo.Reference, changes []types.PropertyChange) {
	vm, ok := obj.(*mo.VirtualMachine)
	if !ok || vm.Guest == nil || len(changes) == 0 || changes[0].Name != "runtime.powerState" {
		return // the simulator changes a power state first in its update
	}
	guests.Lock()
	defer guests.Unlock()
	if vm.Runtime.PowerState != types.VirtualMachinePowerStatePoweredOn {
		if g := guests.vms[vm.Self]; g != nil {
			g.dhcpd = nil
		}
		return
	}
	fixed := map[string]bool{}
	for _, nic := range vm.Guest.Net {
		fixed[nic.MacAddress] = len(nic.IpAddress) > 0
	}
	for mac, network := range nics(vm) {
		for ref, g := range guests.vms {
			router, ok := simulator.Map.Get(ref).(*simulator.VirtualMachine)
			if !ok || g.dhcpd == nil || ref == vm.Self || fixed[mac] {
				continue
			}
			for _, net := range nics(&router.VirtualMachine) {
				if net == network {
					g.lease(network, vm, mac)
					break
				}
			}
		}
	}
}

func (guestEvents) RemoveObject(ref types.ManagedObjectReference) {
	guests.Lock()
	delete(guests.vms, ref)
	guests.Unlock()
}
