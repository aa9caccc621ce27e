// Part of the vCenter stand-in (see main.go): keeps the "vm" list of each network (standard or DV port group) as
// vCenter does, which the simulator leaves empty: the VMs and templates with a network card on it, recomputed from a
// VM's devices whenever they change, and dropped when the VM goes.
package main

import (
	"github.com/vmware/govmomi/simulator"
	"github.com/vmware/govmomi/vim25/mo"
	"github.com/vmware/govmomi/vim25/types"
)

type networkVms struct{}

func (networkVms) Reference() types.ManagedObjectReference {
	return types.ManagedObjectReference{Type: "NetworkVms", Value: "networkVms"}
}

func (networkVms) PutObject(mo.Reference) {}

func (networkVms) UpdateObject(obj mo.Reference, changes []types.PropertyChange) {
	vm, ok := obj.(*mo.VirtualMachine)
	if !ok || len(changes) == 0 || changes[0].Name != "config.hardware.device" {
		return
	}
	on := map[types.ManagedObjectReference]bool{}
	for _, network := range nics(vm) {
		on[network] = true
	}
	setVm(vm.Self, on)
}

func (networkVms) RemoveObject(ref types.ManagedObjectReference) {
	if ref.Type == "VirtualMachine" {
		setVm(ref, nil)
	}
}

// setVm lists the VM in the networks marked in on, and in no other.
func setVm(vm types.ManagedObjectReference, on map[types.ManagedObjectReference]bool) {
	for _, kind := range []string{"Network", "DistributedVirtualPortgroup"} {
		for _, e := range simulator.Map.All(kind) {
			var list *[]types.ManagedObjectReference
			switch net := e.(type) {
			case *mo.Network:
				list = &net.Vm
			case *simulator.DistributedVirtualPortgroup:
				list = &net.Vm
			default:
				continue
			}
			if on[e.Reference()] {
				simulator.Map.AddReference(e, list, vm)
			} else {
				simulator.Map.RemoveReference(e, list, vm)
			}
		}
	}
}
