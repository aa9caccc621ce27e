#!/usr/bin/env python3
"""Stand-in for an OpenStack cloud, as libcloud's com.cloud.openstack part calls it.

It answers the JSON APIs of Keystone v3 (port 5000), Nova v2.1 (8774), Cinder v2 (8776) and Neutron v2.0 (9696)
on 127.0.0.1 only, with the calls and reply keys that the part's imp/*Cmd classes use. Python 3, standard library.
All state (projects, users, roles, grants, tokens, images, flavors, servers, volumes, snapshots, volume types,
QoS specs, networks, subnets, ports) is kept in memory and every answer is computed from the requests received.
Work that a real cloud does in the background (builds, actions, deletes) is finished at once.
It also serves requests sent to any of its ports as to an HTTP proxy (absolute URI), so a proxy setting can be tried.

Seeded at start: user "admin" (fixed id and password, printed) with project "admin", roles "admin" and "user",
availability zone "nova", hosts controller/compute1/compute2, image "cirros", flavor "m1.tiny" (id 1),
network "private" with subnet "private-subnet" 10.0.0.0/24.

Run: python3 stubs/openstack/openstack_stub.py
"""
import ipaddress
import json
import math
import random
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HOST = "127.0.0.1"
KEYSTONE, NOVA, CINDER, NEUTRON = 5000, 8774, 8776, 9696
ADMIN_ID = "8f3c2a1b4d5e6f708192a3b4c5d6e7f8"
ADMIN_PASSWORD = "admin-secret"
GIB = 1024 ** 3
LOCK = threading.Lock()

# server status -> vm_state
VM_STATE = {"ACTIVE": "active", "SHUTOFF": "stopped", "PAUSED": "paused", "SUSPENDED": "suspended",
            "SHELVED_OFFLOADED": "shelved_offloaded", "VERIFY_RESIZE": "resized", "ERROR": "error"}
VOLUME_STATUSES = {"available", "in-use", "error", "creating", "attaching", "detaching", "deleting",
                   "error_deleting", "error_restoring", "error_extending", "maintenance"}

projects, users, roles, tokens = {}, {}, {}, {}
grants = set()  # (project id, user id, role id)
zones = ["nova"]
hosts = [("controller", "conductor", "internal"), ("controller", "scheduler", "internal"),
         ("compute1", "compute", "nova"), ("compute2", "compute", "nova")]
images, flavors, servers = {}, {}, {}
volumes, snapshots, vtypes, qos_specs = {}, {}, {}, {}
networks, subnets, ports = {}, {}, {}


class Fail(Exception):
    def __init__(self, code, message):
        Exception.__init__(self, message)
        self.code = code


def now():
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())


def new_id():
    return str(uuid.uuid4())


def find(coll, key, what, tenant=None):
    item = coll.get(key)
    if item is None or (tenant and item.get("tenant") != tenant):
        raise Fail(404, "%s %s could not be found." % (what, key))
    return item


def need(obj, key, kind=str):
    if not isinstance(obj, dict) or not isinstance(obj.get(key), kind):
        raise Fail(400, "Invalid input: '%s' is missing or malformed" % key)
    return obj[key]


def to_int(value, what):
    try:
        if isinstance(value, bool):
            raise ValueError
        return int(value)
    except (TypeError, ValueError):
        raise Fail(400, "%s must be an integer, not %r" % (what, value))


def to_bool(value, what):
    if isinstance(value, bool):
        return value
    if isinstance(value, str) and value.lower() in ("true", "false"):
        return value.lower() == "true"
    raise Fail(400, "%s must be a boolean, not %r" % (what, value))


def links(port, path):
    return [{"rel": "self", "href": "http://%s:%d%s" % (HOST, port, path)}]


# ---------------------------------------------------------------- Keystone

def auth(h):
    token = tokens.get(h.headers.get("X-Auth-Token"))
    if token is None:
        raise Fail(401, "The request you have made requires authentication.")
    return token


def project_view(p):
    return {"id": p["id"], "name": p["name"], "description": "", "domain_id": "default", "enabled": True,
            "is_domain": False, "parent_id": "default",
            "links": {"self": "http://%s:%d/v3/projects/%s" % (HOST, KEYSTONE, p["id"])}}


def user_view(u):
    return {"id": u["id"], "name": u["name"], "email": u["email"], "domain_id": "default", "enabled": True,
            "default_project_id": u["default_project_id"],
            "links": {"self": "http://%s:%d/v3/users/%s" % (HOST, KEYSTONE, u["id"])}}


def list_links(what):
    return {"self": "http://%s:%d/v3/%s" % (HOST, KEYSTONE, what), "previous": None, "next": None}


def issue_token(body):
    identity = need(body.get("auth"), "identity", dict)
    if "password" not in identity.get("methods", []):
        raise Fail(400, "Only password authentication is offered")
    given = need(need(identity, "password", dict), "user", dict)
    user = users.get(str(given.get("id")))
    if user is None or user["password"] != given.get("password"):
        raise Fail(401, "The request you have made requires authentication.")
    pid = user["default_project_id"]
    user_roles = [r for r in roles.values() if (pid, user["id"], r["id"]) in grants]
    value = uuid.uuid4().hex
    tokens[value] = {"user": user["id"], "project": pid if user_roles else None}
    token = {"methods": ["password"], "expires_at": time.strftime("%Y-%m-%dT%H:%M:%S.000000Z",
                                                                  time.gmtime(time.time() + 3600)),
             "issued_at": now(), "audit_ids": [uuid.uuid4().hex[:22]], "catalog": [],
             "user": {"id": user["id"], "name": user["name"], "domain": {"id": "default", "name": "Default"}}}
    if user_roles:  # scoped to the default project only where the user holds a role on it
        token["project"] = {"id": pid, "name": projects[pid]["name"], "domain": {"id": "default", "name": "Default"}}
        token["roles"] = [{"id": r["id"], "name": r["name"]} for r in user_roles]
    return 201, {"token": token}, {"X-Subject-Token": value}


def forget(coll, key, what, slot, field):
    """Deletes a project or a user, with its grants and the tokens scoped to it or held by it."""
    key = find(coll, key, what)["id"]
    del coll[key]
    grants.difference_update({g for g in grants if g[slot] == key})
    for value in [t for t, v in tokens.items() if v[field] == key]:
        del tokens[value]
    return 204, None


def keystone(h, method, parts, body, query):
    if parts == ["auth", "tokens"] and method == "POST":
        return issue_token(body)
    auth(h)
    if parts == ["auth", "tokens"] and method == "HEAD":
        subject = h.headers.get("X-Subject-Token")
        if subject not in tokens:
            raise Fail(404, "Could not find token: %s" % subject)
        return 200, None, {"X-Subject-Token": subject}
    if parts == ["projects"] and method == "GET":
        return 200, {"projects": [project_view(p) for p in projects.values()], "links": list_links("projects")}
    if parts == ["projects"] and method == "POST":
        name = need(body.get("project"), "name")
        if any(p["name"] == name for p in projects.values()):
            raise Fail(409, "Conflict occurred attempting to store project - Duplicate entry %s" % name)
        p = {"id": uuid.uuid4().hex, "name": name}
        projects[p["id"]] = p
        return 201, {"project": project_view(p)}
    if len(parts) == 2 and parts[0] == "projects" and method == "DELETE":
        return forget(projects, parts[1], "Project", 0, "project")
    if len(parts) == 6 and parts[0] == "projects" and parts[2] == "users" and parts[4] == "roles" and method == "PUT":
        grants.add((find(projects, parts[1], "Project")["id"], find(users, parts[3], "User")["id"],
                    find(roles, parts[5], "Role")["id"]))
        return 204, None
    if parts == ["users"] and method == "GET":
        return 200, {"users": [user_view(u) for u in users.values()], "links": list_links("users")}
    if parts == ["users"] and method == "POST":
        b = body.get("user")
        name, password = need(b, "name"), need(b, "password")
        if any(u["name"] == name for u in users.values()):
            raise Fail(409, "Conflict occurred attempting to store user - Duplicate entry %s" % name)
        pid = b.get("default_project_id")
        if pid is not None:
            find(projects, pid, "Project")
        u = {"id": uuid.uuid4().hex, "name": name, "password": password, "email": b.get("email"),
             "default_project_id": pid}
        users[u["id"]] = u
        return 201, {"user": user_view(u)}
    if len(parts) == 2 and parts[0] == "users" and method == "DELETE":
        return forget(users, parts[1], "User", 1, "user")
    if len(parts) == 3 and parts[0] == "users" and parts[2] == "projects" and method == "GET":
        uid = find(users, parts[1], "User")["id"]
        pids = {g[0] for g in grants if g[1] == uid}
        return 200, {"projects": [project_view(p) for p in projects.values() if p["id"] in pids],
                     "links": list_links("users/%s/projects" % uid)}
    if parts == ["roles"] and method == "GET":
        return 200, {"roles": [{"id": r["id"], "name": r["name"],
                                "links": {"self": "http://%s:%d/v3/roles/%s" % (HOST, KEYSTONE, r["id"])}}
                               for r in roles.values()], "links": list_links("roles")}
    raise Fail(404, "The resource could not be found.")


# ---------------------------------------------------------------- Neutron (ports are shared with Nova)

def network_view(n):
    return {"id": n["id"], "name": n["name"], "status": "ACTIVE", "admin_state_up": n["admin_state_up"],
            "shared": n["shared"], "router:external": n["external"], "port_security_enabled": True, "mtu": 1500,
            "provider:network_type": n["type"], "provider:physical_network": n["physical"],
            "provider:segmentation_id": n["segment"], "subnets": list(n["subnets"]),
            "tenant_id": n["tenant"], "project_id": n["tenant"]}


def subnet_view(s):
    return {"id": s["id"], "name": s["name"], "network_id": s["network_id"], "tenant_id": s["tenant"],
            "cidr": s["cidr"], "gateway_ip": s["gateway_ip"], "ip_version": 4, "enable_dhcp": True,
            "dns_nameservers": list(s["dns"]), "allocation_pools": [dict(p) for p in s["pools"]],
            "host_routes": [], "ipv6_ra_mode": None, "ipv6_address_mode": None, "subnetpool_id": None}


def port_view(p):
    return {"id": p["id"], "name": "", "status": "ACTIVE", "mac_address": p["mac"], "network_id": p["network_id"],
            "device_id": p["device_id"], "device_owner": p["device_owner"],
            "fixed_ips": [{"ip_address": p["ip"], "subnet_id": p["subnet_id"]}]}


def allocate_port(net, device_id, fixed_ip=None):
    """A port on net with a free address (fixed_ip if given) of one of its subnets."""
    if not net["subnets"]:
        raise Fail(400, "Network %s has no subnet to take an address from" % net["id"])
    used = {p["ip"] for p in ports.values() if p["network_id"] == net["id"]}
    chosen = None
    for sub in (subnets[i] for i in net["subnets"]):
        cidr = ipaddress.ip_network(sub["cidr"])
        if fixed_ip is not None:
            try:
                inside = ipaddress.ip_address(fixed_ip) in cidr
            except ValueError:
                raise Fail(400, "Invalid IP address %r" % fixed_ip)
            if inside:
                if fixed_ip in used or fixed_ip == sub["gateway_ip"]:
                    raise Fail(409, "IP address %s already allocated in subnet %s" % (fixed_ip, sub["id"]))
                chosen = (sub, fixed_ip)
                break
            continue
        for pool in sub["pools"]:
            ip, end = ipaddress.ip_address(pool["start"]), ipaddress.ip_address(pool["end"])
            while ip <= end and (str(ip) in used or str(ip) == sub["gateway_ip"]):
                ip += 1
            if ip <= end:
                chosen = (sub, str(ip))
                break
        if chosen:
            break
    if chosen is None:
        if fixed_ip is not None:
            raise Fail(400, "IP address %s is not a valid IP for the network %s" % (fixed_ip, net["id"]))
        raise Fail(409, "No more IP addresses available on network %s" % net["id"])
    mac = "fa:16:3e:%02x:%02x:%02x" % tuple(random.randrange(256) for _ in range(3))
    port = {"id": new_id(), "network_id": net["id"], "subnet_id": chosen[0]["id"], "ip": chosen[1], "mac": mac,
            "device_id": device_id, "device_owner": "compute:nova"}
    ports[port["id"]] = port
    return port


def create_network(tenant, b):
    name = need(b, "name")
    kind = b.get("provider:network_type", "vxlan")
    physical = b.get("provider:physical_network")
    segment = b.get("provider:segmentation_id")
    if kind == "vlan":
        segment = to_int(segment, "provider:segmentation_id")
        if not 1 <= segment <= 4094 or not physical:
            raise Fail(400, "Invalid VLAN %s on physical network %r" % (segment, physical))
        if any(n["type"] == "vlan" and n["physical"] == physical and n["segment"] == segment
               for n in networks.values()):
            raise Fail(409, "Unable to create the network. The VLAN %d on physical network %s is in use."
                       % (segment, physical))
    elif segment is not None:
        segment = to_int(segment, "provider:segmentation_id")
    n = {"id": new_id(), "name": name, "tenant": tenant, "type": kind, "physical": physical, "segment": segment,
         "shared": to_bool(b.get("shared", False), "shared"),
         "external": to_bool(b.get("router:external", False), "router:external"),
         "admin_state_up": to_bool(b.get("admin_state_up", True), "admin_state_up"), "subnets": []}
    networks[n["id"]] = n
    return n


def create_subnet(tenant, b):
    net = find(networks, need(b, "network_id"), "Network")
    if b.get("ip_version", 4) != 4:
        raise Fail(400, "Only IPv4 subnets are offered")
    try:
        cidr = ipaddress.ip_network(need(b, "cidr"))
        gateway = b.get("gateway_ip") or str(next(cidr.hosts()))
        pools = [{"start": str(ipaddress.ip_address(need(p, "start"))), "end": str(ipaddress.ip_address(need(p, "end")))}
                 for p in b.get("allocation_pools") or [{"start": str(cidr[2]), "end": str(cidr[-2])}]]
        in_cidr = ipaddress.ip_address(gateway) in cidr
    except ValueError as e:
        raise Fail(400, "Invalid input for subnet: %s" % e)
    if not in_cidr:
        raise Fail(400, "Gateway %s is not in subnet %s" % (gateway, cidr))
    for p in pools:
        start, end = ipaddress.ip_address(p["start"]), ipaddress.ip_address(p["end"])
        if start not in cidr or end not in cidr or start > end:
            raise Fail(400, "The allocation pool %s-%s spans beyond the subnet cidr %s." % (start, end, cidr))
        if start <= ipaddress.ip_address(gateway) <= end:
            raise Fail(409, "Gateway ip %s conflicts with allocation pool %s-%s" % (gateway, start, end))
    for other in (subnets[i] for i in net["subnets"]):
        if ipaddress.ip_network(other["cidr"]).overlaps(cidr):
            raise Fail(400, "Requested subnet with cidr %s overlaps with another subnet" % cidr)
    s = {"id": new_id(), "name": b.get("name", ""), "network_id": net["id"], "tenant": tenant, "cidr": str(cidr),
         "gateway_ip": gateway, "dns": [str(d) for d in b.get("dns_nameservers", [])], "pools": pools}
    subnets[s["id"]] = s
    net["subnets"].append(s["id"])
    return s


def neutron(h, method, parts, body, query):
    token = auth(h)
    if parts == ["networks"] and method == "GET":
        return 200, {"networks": [network_view(n) for n in networks.values()]}
    if parts == ["networks"] and method == "POST":
        return 201, {"network": network_view(create_network(token["project"], need(body, "network", dict)))}
    if len(parts) == 2 and parts[0] == "networks" and method == "DELETE":
        net = find(networks, parts[1], "Network")
        if any(p["network_id"] == net["id"] for p in ports.values()):
            raise Fail(409, "Unable to complete operation on network %s. There are one or more ports still in use "
                            "on the network." % net["id"])
        for sid in net["subnets"]:
            del subnets[sid]
        del networks[net["id"]]
        return 204, None
    if parts == ["subnets"] and method == "GET":
        return 200, {"subnets": [subnet_view(s) for s in subnets.values()]}
    if parts == ["subnets"] and method == "POST":
        return 201, {"subnet": subnet_view(create_subnet(token["project"], need(body, "subnet", dict)))}
    if parts == ["ports"] and method == "GET":
        return 200, {"ports": [port_view(p) for p in ports.values()]}
    raise Fail(404, "The resource could not be found.")


# ---------------------------------------------------------------- Nova

def image_view(i):
    return {"id": i["id"], "name": i["name"], "status": i["status"], "minDisk": i["min_disk"], "minRam": 0,
            "progress": 100, "OS-EXT-IMG-SIZE:size": i["size"], "created": i["created"], "updated": i["created"],
            "metadata": dict(i["metadata"]), "links": links(NOVA, "/images/" + i["id"])}


def add_image(name, size, min_disk, metadata):
    i = {"id": new_id(), "name": name, "status": "ACTIVE", "size": size, "min_disk": min_disk,
         "metadata": metadata, "created": now()}
    images[i["id"]] = i
    return i


def flavor_view(f):
    return {"id": f["id"], "name": f["name"], "ram": f["ram"], "vcpus": f["vcpus"], "disk": f["disk"],
            "swap": f["swap"] or "", "OS-FLV-EXT-DATA:ephemeral": f["ephemeral"], "rxtx_factor": 1.0,
            "os-flavor-access:is_public": True, "OS-FLV-DISABLED:disabled": False,
            "links": links(NOVA, "/flavors/" + f["id"])}


def attached(server_id):
    return [v for v in volumes.values() if any(a["server_id"] == server_id for a in v["attachments"])]


def server_view(s):
    addresses = {}
    for p in ports.values():
        if p["device_id"] == s["id"]:
            addresses.setdefault(networks[p["network_id"]]["name"], []).append(
                {"addr": p["ip"], "version": 4, "OS-EXT-IPS:type": "fixed", "OS-EXT-IPS-MAC:mac_addr": p["mac"]})
    image = {"id": s["image"], "links": links(NOVA, "/images/" + s["image"])} if s["image"] else ""
    return {"id": s["id"], "name": s["name"], "status": s["status"], "OS-EXT-STS:vm_state": VM_STATE[s["status"]],
            "OS-EXT-STS:task_state": s["task"], "OS-EXT-SRV-ATTR:host": s["host"],
            "OS-EXT-SRV-ATTR:hypervisor_hostname": s["host"], "OS-EXT-AZ:availability_zone": s["zone"],
            "flavor": {"id": s["flavor"], "links": links(NOVA, "/flavors/" + s["flavor"])}, "image": image,
            "addresses": addresses, "os-extended-volumes:volumes_attached": [{"id": v["id"]} for v in attached(s["id"])],
            "tenant_id": s["tenant"], "user_id": s["user"], "created": s["created"], "updated": s["updated"],
            "metadata": {}, "links": links(NOVA, "/servers/" + s["id"])}


def compute_hosts():
    return [name for name, service, _ in hosts if service == "compute"]


def pick_host(avoid=None):
    load = {h: 0 for h in compute_hosts() if h != avoid}
    if not load:
        raise Fail(400, "No valid host was found.")
    for s in servers.values():
        if s["host"] in load:
            load[s["host"]] += 1
    return min(load, key=lambda h: (load[h], h))


def attach(volume, server, device):
    volume["status"] = "in-use"
    volume["attachments"] = [{"server_id": server["id"], "attachment_id": new_id(), "host_name": server["host"],
                              "volume_id": volume["id"], "device": device, "id": volume["id"]}]


def create_server(token, tenant, b):
    name = need(b, "name")
    if not name.strip():
        raise Fail(400, "Invalid input: name must not be empty")
    flavor = flavors.get(b.get("flavorRef"))
    if flavor is None or flavor["deleted"]:
        raise Fail(400, "Flavor %s could not be found." % b.get("flavorRef"))
    zone = b.get("availability_zone") or "nova"
    if zone not in zones:
        raise Fail(400, "The requested availability zone is not available")
    image, boot, keep = None, None, True
    if b.get("block_device_mapping_v2"):
        root = [d for d in b["block_device_mapping_v2"] if str(d.get("boot_index")) == "0"]
        if not root or root[0].get("source_type") != "volume":
            raise Fail(400, "Block Device Mapping is Invalid: a boot volume is needed")
        boot = find(volumes, root[0].get("uuid"), "Volume", tenant)
        if boot["status"] != "available" or boot["bootable"] != "true":
            raise Fail(400, "Block Device Mapping is Invalid: volume %s is %s, bootable %s"
                       % (boot["id"], boot["status"], boot["bootable"]))
        keep = str(root[0].get("delete_on_termination")).lower() != "true"
    else:
        image = images.get(b.get("imageRef"))
        if image is None or image["status"] != "ACTIVE":
            raise Fail(400, "Image %s could not be found." % b.get("imageRef"))
    wanted = [(find(networks, need(n, "uuid"), "Network"), n.get("fixed_ip")) for n in b.get("networks") or []]
    s = {"id": new_id(), "name": name, "status": "ACTIVE", "task": None, "host": pick_host(), "zone": zone,
         "flavor": flavor["id"], "image": image["id"] if image else "", "tenant": tenant, "user": token["user"],
         "created": now(), "updated": now(), "boot": boot and boot["id"], "keep_boot": keep, "prior": None}
    made = []
    try:
        for net, ip in wanted:
            made.append(allocate_port(net, s["id"], ip))
    except Fail:
        for p in made:
            del ports[p["id"]]
        raise
    servers[s["id"]] = s
    if boot:
        attach(boot, s, "/dev/vda")
    return 202, {"server": {"id": s["id"], "links": links(NOVA, "/servers/" + s["id"]),
                            "OS-DCF:diskConfig": "MANUAL", "adminPass": uuid.uuid4().hex[:12],
                            "security_groups": [{"name": "default"}]}}


def delete_server(s):
    s["task"] = "deleting"  # answered once more by id, then gone
    for p in [p for p in ports.values() if p["device_id"] == s["id"]]:
        del ports[p["id"]]
    for v in attached(s["id"]):
        if v["id"] == s["boot"] and not s["keep_boot"]:
            del volumes[v["id"]]
        else:
            v["status"], v["attachments"] = "available", []


def server_action(s, body):
    if not isinstance(body, dict) or len(body) != 1:
        raise Fail(400, "Malformed request body")
    (action, arg), = body.items()
    status = s["status"]

    def allowed(*states):
        if status not in states:
            raise Fail(409, "Cannot '%s' instance %s while it is in vm_state %s" % (action, s["id"], VM_STATE[status]))

    def to(state):
        s["status"], s["updated"] = state, now()

    if action == "os-stop":
        allowed("ACTIVE", "ERROR")
        to("SHUTOFF")
    elif action == "os-start":
        allowed("SHUTOFF")
        to("ACTIVE")
    elif action == "reboot":
        kind = str(arg.get("type")).upper() if isinstance(arg, dict) else None
        if kind not in ("SOFT", "HARD"):
            raise Fail(400, "Invalid reboot type %r" % kind)
        allowed("ACTIVE", "SHUTOFF", "PAUSED", "SUSPENDED", *(["ERROR"] if kind == "HARD" else []))
        to("ACTIVE")
    elif action in ("pause", "suspend"):
        allowed("ACTIVE")
        to("PAUSED" if action == "pause" else "SUSPENDED")
    elif action == "unpause":
        allowed("PAUSED")
        to("ACTIVE")
    elif action == "shelve":
        allowed("ACTIVE", "SHUTOFF", "PAUSED", "SUSPENDED")
        s["host"] = None
        to("SHELVED_OFFLOADED")
    elif action == "unshelve":
        allowed("SHELVED_OFFLOADED")
        s["host"] = pick_host()
        to("ACTIVE")
    elif action in ("migrate", "resize"):
        allowed("ACTIVE", "SHUTOFF")
        s["prior"] = status
        if action == "migrate":
            s["host"] = pick_host(avoid=s["host"])
        else:
            flavor = flavors.get(need(arg, "flavorRef"))
            if flavor is None or flavor["deleted"]:
                raise Fail(400, "Flavor %s could not be found." % arg["flavorRef"])
            if flavor["id"] == s["flavor"]:
                raise Fail(400, "When resizing, instances must change flavor!")
            s["flavor"] = flavor["id"]
        to("VERIFY_RESIZE")
    elif action == "confirmResize":
        allowed("VERIFY_RESIZE")
        to(s["prior"])
        return 204, None
    elif action == "os-migrateLive":
        allowed("ACTIVE", "PAUSED")
        target = need(arg, "host")
        if target not in compute_hosts() or target == s["host"]:
            raise Fail(400, "Compute host %s could not be found or is the current host." % target)
        s["host"] = target
        to(status)
    elif action == "createImage":
        allowed("ACTIVE", "SHUTOFF", "PAUSED", "SUSPENDED")
        source = images.get(s["image"])
        image = add_image(need(arg, "name"), source["size"] if source else 0, flavors[s["flavor"]]["disk"],
                          {"instance_uuid": s["id"], "image_type": "snapshot"})
        return 202, None, {"Location": links(NOVA, "/images/" + image["id"])[0]["href"]}
    elif action == "os-getVNCConsole":
        allowed("ACTIVE")
        if need(arg, "type") != "novnc":
            raise Fail(400, "Invalid console type %s" % arg["type"])
        return 200, {"console": {"type": "novnc",
                                 "url": "http://%s:6080/vnc_auto.html?token=%s" % (HOST, uuid.uuid4())}}
    else:
        raise Fail(400, "There is no such action: %s" % action)
    return 202, None


def interface_view(p):
    return {"port_state": "ACTIVE", "port_id": p["id"], "net_id": p["network_id"], "mac_addr": p["mac"],
            "fixed_ips": [{"ip_address": p["ip"], "subnet_id": p["subnet_id"]}]}


def nova(h, method, parts, body, query, token, tenant):
    if parts == ["os-availability-zone"] and method == "GET":
        return 200, {"availabilityZoneInfo": [{"zoneName": z, "zoneState": {"available": True}, "hosts": None}
                                              for z in zones]}
    if parts == ["os-hosts"] and method == "GET":
        return 200, {"hosts": [{"host_name": n, "service": s, "zone": z} for n, s, z in hosts]}
    if parts == ["images", "detail"] and method == "GET":
        return 200, {"images": [image_view(i) for i in images.values()]}
    if len(parts) == 2 and parts[0] == "images":
        image = find(images, parts[1], "Image")
        if method == "GET":
            return 200, {"image": image_view(image)}
        if method == "DELETE":
            del images[image["id"]]
            return 204, None
    if parts == ["flavors", "detail"] and method == "GET":
        return 200, {"flavors": [flavor_view(f) for f in flavors.values() if not f["deleted"]]}
    if parts == ["flavors"] and method == "POST":
        b = need(body, "flavor", dict)
        f = {"id": str(b.get("id") or new_id()), "name": need(b, "name"), "deleted": False}
        for key, field, least in (("ram", "ram", 1), ("vcpus", "vcpus", 1), ("disk", "disk", 0), ("swap", "swap", 0),
                                  ("OS-FLV-EXT-DATA:ephemeral", "ephemeral", 0)):
            f[field] = to_int(b.get(key, 0), key)
            if f[field] < least:
                raise Fail(400, "Invalid input: %s must be >= %d" % (key, least))
        if any(o["name"] == f["name"] and not o["deleted"] for o in flavors.values()) or f["id"] in flavors:
            raise Fail(409, "Flavor with name %s already exists." % f["name"])
        flavors[f["id"]] = f
        return 200, {"flavor": flavor_view(f)}
    if len(parts) == 2 and parts[0] == "flavors":
        f = flavors.get(parts[1])
        if f is None:
            raise Fail(404, "Flavor %s could not be found." % parts[1])
        if method == "GET":  # a deleted flavor is still shown by id, as servers may use it
            return 200, {"flavor": flavor_view(f)}
        if method == "DELETE" and not f["deleted"]:
            f["deleted"] = True
            return 202, None
        raise Fail(404, "Flavor %s could not be found." % parts[1])
    if parts == ["servers", "detail"] and method == "GET":
        return 200, {"servers": [server_view(s) for s in servers.values()
                                 if s["tenant"] == tenant and s["task"] != "deleting"]}
    if parts == ["servers"] and method == "POST":
        return create_server(token, tenant, need(body, "server", dict))
    if len(parts) >= 2 and parts[0] == "servers":
        s = find(servers, parts[1], "Instance", tenant)
        if s["task"] == "deleting":
            if parts[2:] or method != "GET":
                raise Fail(404, "Instance %s could not be found." % s["id"])
            del servers[s["id"]]
            return 200, {"server": server_view(s)}
        rest = parts[2:]
        if not rest and method == "GET":
            return 200, {"server": server_view(s)}
        if not rest and method == "DELETE":
            delete_server(s)
            return 204, None
        if rest == ["action"] and method == "POST":
            return server_action(s, body)
        if rest == ["os-interface"] and method == "GET":
            return 200, {"interfaceAttachments": [interface_view(p) for p in ports.values()
                                                  if p["device_id"] == s["id"]]}
        if rest == ["os-interface"] and method == "POST":
            b = need(body, "interfaceAttachment", dict)
            return 200, {"interfaceAttachment": interface_view(
                allocate_port(find(networks, need(b, "net_id"), "Network"), s["id"]))}
        if len(rest) == 2 and rest[0] == "os-interface" and method == "DELETE":
            port = ports.get(rest[1])
            if port is None or port["device_id"] != s["id"]:
                raise Fail(404, "Port %s is not attached" % rest[1])
            del ports[port["id"]]
            return 202, None
        if rest == ["os-volume_attachments"] and method == "POST":
            v = find(volumes, need(need(body, "volumeAttachment", dict), "volumeId"), "Volume", tenant)
            if v["status"] != "available" or s["status"] not in ("ACTIVE", "SHUTOFF", "PAUSED", "SUSPENDED"):
                raise Fail(400, "Invalid volume %s (%s) or instance state %s" % (v["id"], v["status"], s["status"]))
            taken = {a["device"] for o in attached(s["id"]) for a in o["attachments"]}
            device = next("/dev/vd" + c for c in "bcdefghijklmnopqrstuvwxyz" if "/dev/vd" + c not in taken)
            attach(v, s, device)
            return 200, {"volumeAttachment": {"device": device, "id": v["id"], "serverId": s["id"],
                                              "volumeId": v["id"]}}
        if len(rest) == 2 and rest[0] == "os-volume_attachments" and method == "DELETE":
            v = volumes.get(rest[1])
            if v is None or v not in attached(s["id"]):
                raise Fail(404, "Volume %s is not attached to %s" % (rest[1], s["id"]))
            if v["id"] == s["boot"]:
                raise Fail(400, "Can't detach root device volume")
            v["status"], v["attachments"] = "available", []
            return 202, None
    raise Fail(404, "The resource could not be found.")


# ---------------------------------------------------------------- Cinder

def volume_view(v):
    return {"id": v["id"], "name": v["name"], "status": v["status"], "size": v["size"],
            "availability_zone": v["zone"], "bootable": v["bootable"], "volume_type": v["type"],
            "description": None, "encrypted": False, "multiattach": False, "metadata": {},
            "volume_image_metadata": dict(v["image_meta"]), "attachments": [dict(a) for a in v["attachments"]],
            "snapshot_id": v["snapshot_id"], "source_volid": v["source_volid"], "created_at": v["created"],
            "user_id": v["user"], "os-vol-tenant-attr:tenant_id": v["tenant"],
            "os-vol-host-attr:host": "controller@lvm#lvm", "replication_status": "disabled",
            "consistencygroup_id": None, "links": links(CINDER, "/volumes/" + v["id"])}


def snapshot_view(n):
    return {"id": n["id"], "name": n["name"], "status": n["status"], "size": n["size"], "volume_id": n["volume_id"],
            "description": None, "created_at": n["created"], "metadata": {}}


def type_view(t):
    return {"id": t["id"], "name": t["name"], "description": t["description"], "is_public": True,
            "extra_specs": {}}


def qos_view(q):
    return {"id": q["id"], "name": q["name"], "consumer": q["consumer"], "specs": dict(q["specs"]),
            "links": links(CINDER, "/qos-specs/" + q["id"])}


def find_type(key):
    t = vtypes.get(key) or next((t for t in vtypes.values() if t["name"] == key), None)
    if t is None:
        raise Fail(404, "Volume type %s could not be found." % key)
    return t


def create_volume(token, tenant, b):
    size = to_int(b.get("size"), "size")
    zone = b.get("availability_zone") or "nova"
    if zone not in zones:
        raise Fail(400, "Availability zone '%s' is invalid." % zone)
    sources = [k for k in ("snapshot_id", "imageRef", "source_volid") if b.get(k)]
    if len(sources) > 1:
        raise Fail(400, "Only one of snapshot_id, imageRef or source_volid may be given")
    vtype = find_type(b["volume_type"])["name"] if b.get("volume_type") else None
    least, bootable, meta = 1, "false", {}
    if b.get("snapshot_id"):
        snap = find(snapshots, b["snapshot_id"], "Snapshot", tenant)
        if snap["status"] != "available":
            raise Fail(400, "Snapshot %s is %s, not available" % (snap["id"], snap["status"]))
        origin = volumes.get(snap["volume_id"])
        least = snap["size"]
        if origin:
            bootable, vtype = origin["bootable"], vtype or origin["type"]
    elif b.get("imageRef"):
        image = find(images, b["imageRef"], "Image")
        if image["status"] != "ACTIVE":
            raise Fail(400, "Image %s is not active" % image["id"])
        least = max(image["min_disk"], math.ceil(image["size"] / GIB), 1)
        bootable, meta = "true", {"image_id": image["id"], "image_name": image["name"]}
    elif b.get("source_volid"):
        origin = find(volumes, b["source_volid"], "Volume", tenant)
        least, bootable, vtype = origin["size"], origin["bootable"], vtype or origin["type"]
    if size < least:
        raise Fail(400, "Invalid input: size %d is less than the source's %d GB" % (size, least))
    v = {"id": new_id(), "name": b.get("name"), "status": "available", "size": size, "zone": zone,
         "bootable": bootable, "type": vtype, "image_meta": meta, "attachments": [], "tenant": tenant,
         "user": token["user"], "snapshot_id": b.get("snapshot_id"), "source_volid": b.get("source_volid"),
         "created": now()}
    volumes[v["id"]] = v
    return 202, {"volume": volume_view(v)}


def volume_action(v, body):
    if not isinstance(body, dict) or len(body) != 1:
        raise Fail(400, "Malformed request body")
    (action, arg), = body.items()
    if action == "os-extend":
        size = to_int(need(arg, "new_size", (int, str)), "new_size")
        if v["status"] != "available" or size <= v["size"]:
            raise Fail(400, "Invalid volume: volume %s is %s with %d GB" % (v["id"], v["status"], v["size"]))
        v["size"] = size
    elif action == "os-retype":
        t = find_type(need(arg, "new_type"))
        if v["status"] not in ("available", "in-use") or t["name"] == v["type"]:
            raise Fail(400, "Invalid volume: cannot retype a %s volume to %s" % (v["status"], t["name"]))
        v["type"] = t["name"]
    elif action == "os-reset_status":
        status = need(arg, "status")
        if status not in VOLUME_STATUSES:
            raise Fail(400, "Invalid status %s" % status)
        v["status"] = status
    elif action == "os-set_bootable":
        v["bootable"] = "true" if to_bool(need(arg, "bootable", (bool, str)), "bootable") else "false"
        return 200, None
    elif action == "os-volume_upload_image":
        force = to_bool(arg.get("force", False), "force") if isinstance(arg, dict) else False
        if not (v["status"] == "available" or (v["status"] == "in-use" and force)):
            raise Fail(400, "Invalid volume: volume %s is %s" % (v["id"], v["status"]))
        image = add_image(need(arg, "image_name"), v["size"] * GIB, v["size"], {"volume_id": v["id"]})
        t = find_type(v["type"]) if v["type"] else None
        return 202, {"os-volume_upload_image": {
            "id": v["id"], "updated_at": now(), "status": "uploading", "display_description": None,
            "size": v["size"], "volume_type": type_view(t) if t else None, "image_id": image["id"],
            "container_format": arg.get("container_format", "bare"), "disk_format": arg.get("disk_format", "raw"),
            "image_name": image["name"]}}
    else:
        raise Fail(400, "There is no such action: %s" % action)
    return 202, None


def cinder(h, method, parts, body, query, token, tenant):
    if parts == ["volumes", "detail"] and method == "GET":
        return 200, {"volumes": [volume_view(v) for v in volumes.values() if v["tenant"] == tenant]}
    if parts == ["volumes"] and method == "POST":
        return create_volume(token, tenant, need(body, "volume", dict))
    if len(parts) >= 2 and parts[0] == "volumes":
        v = find(volumes, parts[1], "Volume", tenant)
        if len(parts) == 2 and method == "GET":
            return 200, {"volume": volume_view(v)}
        if len(parts) == 2 and method == "PUT":
            b = need(body, "volume", dict)
            v["name"] = need(b, "name") if "name" in b else v["name"]
            return 200, {"volume": volume_view(v)}
        if len(parts) == 2 and method == "DELETE":
            if v["status"] not in ("available", "error", "error_restoring", "error_extending") or v["attachments"]:
                raise Fail(400, "Invalid volume: Volume status must be available or error, but current status "
                                "is: %s" % v["status"])
            if any(n["volume_id"] == v["id"] for n in snapshots.values()):
                raise Fail(400, "Invalid volume: Volume still has dependent snapshots.")
            del volumes[v["id"]]
            return 202, None
        if parts[2:] == ["action"] and method == "POST":
            return volume_action(v, body)
    if parts == ["snapshots", "detail"] and method == "GET":
        return 200, {"snapshots": [snapshot_view(n) for n in snapshots.values() if n["tenant"] == tenant]}
    if parts == ["snapshots"] and method == "POST":
        b = need(body, "snapshot", dict)
        v = find(volumes, need(b, "volume_id"), "Volume", tenant)
        force = to_bool(b.get("force", False), "force")
        if not (v["status"] == "available" or (v["status"] == "in-use" and force)):
            raise Fail(400, "Invalid volume: volume %s is %s" % (v["id"], v["status"]))
        n = {"id": new_id(), "name": b.get("name"), "status": "available", "size": v["size"], "volume_id": v["id"],
             "tenant": tenant, "created": now()}
        snapshots[n["id"]] = n
        return 202, {"snapshot": snapshot_view(n)}
    if len(parts) == 2 and parts[0] == "snapshots":
        n = find(snapshots, parts[1], "Snapshot", tenant)
        if method == "GET":
            return 200, {"snapshot": snapshot_view(n)}
        if method == "DELETE":
            del snapshots[n["id"]]
            return 202, None
    if parts == ["types"] and method == "GET":
        return 200, {"volume_types": [type_view(t) for t in vtypes.values()]}
    if parts == ["types"] and method == "POST":
        b = need(body, "volume_type", dict)
        name = need(b, "name")
        if any(t["name"] == name for t in vtypes.values()):
            raise Fail(409, "Volume Type %s already exists." % name)
        t = {"id": new_id(), "name": name, "description": b.get("description"), "qos": None}
        vtypes[t["id"]] = t
        return 200, {"volume_type": type_view(t)}
    if len(parts) == 2 and parts[0] == "types" and method == "DELETE":
        t = find(vtypes, parts[1], "Volume type")
        if any(v["type"] == t["name"] for v in volumes.values()):
            raise Fail(400, "Target volume type is still in use.")
        del vtypes[t["id"]]
        return 202, None
    if parts == ["qos-specs"] and method == "GET":
        return 200, {"qos_specs": [qos_view(q) for q in qos_specs.values()]}
    if parts == ["qos-specs"] and method == "POST":
        b = dict(need(body, "qos_specs", dict))
        name = need(b, "name")
        if any(q["name"] == name for q in qos_specs.values()):
            raise Fail(409, "QoS Specs %s already exists." % name)
        del b["name"]
        q = {"id": new_id(), "name": name, "consumer": str(b.pop("consumer", "back-end")),
             "specs": {k: str(val) for k, val in b.items()}}
        qos_specs[q["id"]] = q
        return 200, {"qos_specs": qos_view(q)}
    if len(parts) >= 2 and parts[0] == "qos-specs":
        q = find(qos_specs, parts[1], "QoS spec")
        users_of = [t for t in vtypes.values() if t["qos"] == q["id"]]
        if len(parts) == 2 and method == "PUT":
            specs = {k: str(val) for k, val in need(body, "qos_specs", dict).items()}
            q["specs"].update(specs)
            return 200, {"qos_specs": specs}
        if len(parts) == 2 and method == "DELETE":
            if users_of and not to_bool(query.get("force", ["false"])[0], "force"):
                raise Fail(400, "QoS Specs %s is still associated with entities." % q["id"])
            for t in users_of:
                t["qos"] = None
            del qos_specs[q["id"]]
            return 202, None
        if parts[2:] in (["associate"], ["disassociate"]) and method == "GET":
            t = find_type(query.get("vol_type_id", [""])[0])
            if parts[2] == "associate":
                if t["qos"] not in (None, q["id"]):
                    raise Fail(400, "Type %s is already associated with another qos specs: %s" % (t["id"], t["qos"]))
                t["qos"] = q["id"]
            elif t["qos"] == q["id"]:
                t["qos"] = None
            return 202, None
        if parts[2:] == ["associations"] and method == "GET":
            return 200, {"qos_associations": [{"association_type": "volume_type", "id": t["id"], "name": t["name"]}
                                              for t in users_of]}
    raise Fail(404, "The resource could not be found.")


# ---------------------------------------------------------------- HTTP

def dispatch(h, port, method, parts, body, query):
    prefix = {KEYSTONE: "v3", NOVA: "v2.1", CINDER: "v2", NEUTRON: "v2.0"}.get(port)
    if not parts or parts[0] != prefix:
        raise Fail(404, "The resource could not be found.")
    if port == KEYSTONE:
        return keystone(h, method, parts[1:], body, query)
    if port == NEUTRON:
        return neutron(h, method, parts[1:], body, query)
    token = auth(h)
    if len(parts) < 2 or parts[1] != token["project"]:
        raise Fail(400, "Malformed request URL: URL's project_id does not match the token's project_id")
    return (nova if port == NOVA else cinder)(h, method, parts[2:], body, query, token, parts[1])


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def answer(self):
        url = urlsplit(self.path)
        parts = [p for p in url.path.split("/") if p]
        if parts and parts[-1].endswith(".json"):
            parts[-1] = parts[-1][:-5]
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        headers = {}
        try:
            try:
                body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
            except ValueError:
                body = None
            if not isinstance(body, dict):
                raise Fail(400, "Malformed request body")
            if url.hostname not in (None, HOST):  # an absolute URI: the request came as to a proxy
                raise Fail(502, "This proxy reaches the stand-in on %s only" % HOST)
            with LOCK:
                result = dispatch(self, url.port or self.server.server_port, self.command, parts, body,
                                  parse_qs(url.query))
            code, obj = result[0], result[1]
            if len(result) > 2:
                headers = result[2]
        except Fail as e:
            code, obj = e.code, {"error": {"code": e.code, "message": str(e)}}
        except Exception as e:  # a request this stand-in cannot follow
            code, obj = 500, {"error": {"code": 500, "message": "%s: %s" % (type(e).__name__, e)}}
        data = b"" if obj is None else json.dumps(obj).encode("utf-8")
        self.send_response(code)
        for key, value in headers.items():
            self.send_header(key, value)
        if obj is not None:
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = answer


def seed():
    admin_project = {"id": uuid.uuid4().hex, "name": "admin"}
    projects[admin_project["id"]] = admin_project
    for name in ("admin", "user"):
        role = {"id": uuid.uuid4().hex, "name": name}
        roles[role["id"]] = role
    users[ADMIN_ID] = {"id": ADMIN_ID, "name": "admin", "password": ADMIN_PASSWORD, "email": "admin@example.com",
                       "default_project_id": admin_project["id"]}
    admin_role = next(r for r in roles.values() if r["name"] == "admin")
    grants.add((admin_project["id"], ADMIN_ID, admin_role["id"]))
    add_image("cirros", 13287936, 0, {})
    flavors["1"] = {"id": "1", "name": "m1.tiny", "ram": 512, "vcpus": 1, "disk": 1, "swap": 0, "ephemeral": 0,
                    "deleted": False}
    net = create_network(admin_project["id"], {"name": "private", "provider:network_type": "flat",
                                               "provider:physical_network": "provider", "shared": True})
    create_subnet(admin_project["id"], {"name": "private-subnet", "network_id": net["id"], "cidr": "10.0.0.0/24",
                                        "gateway_ip": "10.0.0.1",
                                        "allocation_pools": [{"start": "10.0.0.10", "end": "10.0.0.250"}]})


def main():
    seed()
    servers_up = [ThreadingHTTPServer((HOST, port), Handler) for port in (KEYSTONE, NOVA, CINDER, NEUTRON)]
    print("openstack stand-in on %s: keystone %d, nova %d, cinder %d, neutron %d"
          % (HOST, KEYSTONE, NOVA, CINDER, NEUTRON))
    print("admin user id: %s password: %s (project admin)" % (ADMIN_ID, ADMIN_PASSWORD), flush=True)
    for httpd in servers_up[1:]:
        threading.Thread(target=httpd.serve_forever, daemon=True).start()
    try:
        servers_up[0].serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
