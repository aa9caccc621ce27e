// Part of the vCenter stand-in (see main.go): what virtual vmWatch and disks need beyond the simulator, as a real
// vCenter does it: devices get the labels vSphere gives them ("Network adapter 1", "Hard disk 2"), a clone leaves its
// source's devices alone, runtime.bootTime is set, and the VirtualDiskManager answers ExtendVirtualDisk_Task by growing
// the disk's flat file.
package main

import (
	"bytes"
	"fmt"
	"os"
	"path"
	"strings"
	"sync"

	"github.com/vmware/govmomi/object"
	"github.com/vmware/govmomi/simulator"
	"github.com/vmware/govmomi/vim25/methods"
	"github.com/vmware/govmomi/vim25/mo"
	"github.com/vmware/govmomi/vim25/soap"
	"github.com/vmware/govmomi/vim25/types"
	"github.com/vmware/govmomi/vim25/xml"
)

// vmWatch watches virtual machines.
// The simulator sets only summary.runtime.bootTime at power-on: runtime.bootTime follows it.
// The simulator would label network cards and disks "ethernet-<unit>" or "disk-<controller>-<unit>": whenever a VM's
// devices change, a card or disk keeps a vSphere-style label and a new one takes the lowest free number.
// CloneVM_Task hands the source's own device objects to the clone (renaming the source's disk files with the clone's):
// a copy of the source's hardware is taken when such a task starts and given back to the source when it ends.
type vmWatch struct {
	sync.Mutex
	sources map[types.ManagedObjectReference]*types.VirtualHardware // running clone task -> copy of its source's hardware
}

func (*vmWatch) Reference() types.ManagedObjectReference {
	return types.ManagedObjectReference{Type: "VmWatch", Value: "vmWatch"}
}
func (*vmWatch) PutObject(mo.Reference)                    {}
func (*vmWatch) RemoveObject(types.ManagedObjectReference) {}

func (h *vmWatch) UpdateObject(obj mo.Reference, changes []types.PropertyChange) {
	switch o := obj.(type) {
	case *mo.Task:
		if o.Info.DescriptionId == "VirtualMachine.cloneVm" {
			h.clone(o)
		}
	case *mo.VirtualMachine:
		for _, change := range changes {
			if change.Name == "summary.runtime.bootTime" {
				o.Runtime.BootTime = o.Summary.Runtime.BootTime
			}
			if change.Name == "config.hardware.device" && o.Config != nil {
				relabel(o.Config.Hardware.Device, "Network adapter", func(d types.BaseVirtualDevice) bool {
					_, ok := d.(types.BaseVirtualEthernetCard)
					return ok
				})
				relabel(o.Config.Hardware.Device, "Hard disk", func(d types.BaseVirtualDevice) bool {
					_, ok := d.(*types.VirtualDisk)
					return ok
				})
			}
		}
	}
}

func (h *vmWatch) clone(task *mo.Task) {
	vm, ok := simulator.Map.Get(*task.Info.Entity).(*simulator.VirtualMachine)
	if !ok {
		return
	}
	h.Lock()
	defer h.Unlock()
	switch task.Info.State {
	case types.TaskInfoStateRunning:
		var data bytes.Buffer
		hardware := new(types.VirtualHardware)
		check(xml.NewEncoder(&data).Encode(vm.Config.Hardware))
		decoder := xml.NewDecoder(&data)
		decoder.TypeFunc = types.TypeFunc()
		check(decoder.Decode(hardware))
		h.sources[task.Self] = hardware
	case types.TaskInfoStateSuccess, types.TaskInfoStateError:
		if hardware := h.sources[task.Self]; hardware != nil {
			delete(h.sources, task.Self)
			simulator.Map.Update(vm, []types.PropertyChange{{Name: "config.hardware.device", Val: hardware.Device}})
		}
	}
}

func relabel(devices []types.BaseVirtualDevice, kind string, is func(types.BaseVirtualDevice) bool) {
	used := map[string]bool{}
	var fresh []*types.Description
	for _, d := range devices {
		if info := d.GetVirtualDevice().DeviceInfo; is(d) && info != nil {
			desc := info.GetDescription()
			if strings.HasPrefix(desc.Label, kind+" ") {
				used[desc.Label] = true
			} else {
				fresh = append(fresh, desc)
			}
		}
	}
	for n := 1; len(fresh) > 0; n++ {
		if label := fmt.Sprintf("%s %d", kind, n); !used[label] {
			fresh[0].Label = label
			fresh = fresh[1:]
		}
	}
}

// diskManager is the VirtualDiskManager with ExtendVirtualDisk_Task (embedded by value, see netSystem).
type diskManager struct {
	simulator.VirtualDiskManager
}

func (m *diskManager) ExtendVirtualDiskTask(req *types.ExtendVirtualDisk_Task) soap.HasFault {
	task := simulator.CreateTask(m, "extendVirtualDisk", func(*simulator.Task) (types.AnyType, types.BaseMethodFault) {
		var p object.DatastorePath
		if req.Datacenter == nil {
			return nil, &types.InvalidArgument{InvalidProperty: "datacenter"}
		}
		if !p.FromString(req.Name) || !strings.HasSuffix(p.Path, ".vmdk") {
			return nil, &types.InvalidDatastorePath{DatastorePath: req.Name}
		}
		dc, ok := simulator.Map.Get(*req.Datacenter).(*simulator.Datacenter)
		if !ok {
			return nil, &types.ManagedObjectNotFound{Obj: *req.Datacenter}
		}
		ds, ok := simulator.Map.FindByName(p.Datastore, dc.Datastore).(*simulator.Datastore)
		if !ok {
			return nil, &types.InvalidDatastore{Name: p.Datastore}
		}
		flat := path.Join(ds.Info.GetDatastoreInfo().Url, strings.TrimSuffix(p.Path, ".vmdk")+"-flat.vmdk")
		info, err := os.Stat(flat)
		if err != nil {
			return nil, &types.FileNotFound{FileFault: types.FileFault{File: req.Name}}
		}
		if req.NewCapacityKb*1024 < info.Size() {
			return nil, &types.InvalidArgument{InvalidProperty: "newCapacityKb"}
		}
		if err = os.Truncate(flat, req.NewCapacityKb*1024); err != nil {
			return nil, &types.CannotAccessFile{FileFault: types.FileFault{File: req.Name}}
		}
		return nil, nil
	})
	return &methods.ExtendVirtualDisk_TaskBody{Res: &types.ExtendVirtualDisk_TaskResponse{Returnval: task.Run()}}
}

// extendVM registers the device handler and the disk manager; call it before laying out the inventory.
func extendVM() {
	simulator.Map.AddHandler(&vmWatch{sources: map[types.ManagedObjectReference]*types.VirtualHardware{}})
	vdm := simulator.Map.VirtualDiskManager().(*simulator.VirtualDiskManager)
	simulator.Map.Put(&diskManager{*vdm})
}
