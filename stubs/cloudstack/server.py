#!/usr/bin/env python3
"""Stand-in for the CloudStack management server's API, for libcloud's tests and example.

It answers GET http://127.0.0.1:8080/client/api?...&apikey=...&signature=... (XML replies) for the
commands libcloud's CloudStack part sends, and /client/console for the console URLs it builds.
It checks the HmacSHA1 request signature as a real server does, keeps domains, accounts, users, zones,
networks, hosts, OS types, templates, offerings, VMs, volumes, snapshots and public IPs in memory,
finishes async jobs at once (done at the first queryAsyncJobResult) and answers errors with the codes
the client maps: 401 bad key or signature, 431 bad value or unknown id, 432 command not allowed,
533 no capacity. Python 3, standard library only; listens on 127.0.0.1:8080 only.

Start: python3 stubs/cloudstack/server.py   (prints the fixed root-admin and domain-admin key pairs)
"""
import base64
import hashlib
import hmac
import ipaddress
import re
import secrets
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit
from xml.sax.saxutils import escape

HOST, PORT, VERSION = "127.0.0.1", 8080, "4.11.3.0"
ROOT_KEYS = ("cs-root-apikey-7Q2mX9vL4pN8rT1w", "cs-root-secret-K3dF6hJ9bV2cZ5xA")
ADMIN_KEYS = ("cs-dev-apikey-H8sD2kP5qW9eR4tY", "cs-dev-secret-M6nB3vC7xL1zQ8wE")
GIB, MIB = 1 << 30, 1 << 20
ALL, ADMIN, ROOT = (0, 1, 2), (1, 2), (1,)


class ApiError(Exception):
    """Answered at once with this HTTP status."""

    def __init__(self, code, text):
        super().__init__(text)
        self.code, self.text = code, text


class JobError(ApiError):
    """Raised inside an async job: the job ends with jobstatus 2."""


def new_id():
    return str(uuid.uuid4())


def now():
    return time.strftime("%Y-%m-%dT%H:%M:%S%z")


def java_encode(value):
    """URLEncoder.encode(value, "UTF-8") with + written as %20."""
    return "".join(chr(b) if b < 128 and (chr(b).isalnum() or chr(b) in ".-*_") else "%%%02X" % b
                   for b in value.encode("utf-8"))


def signature(secret, pairs):
    text = "&".join(k + "=" + java_encode(v) for k, v in sorted(pairs, key=lambda kv: kv[0])).lower()
    return base64.b64encode(hmac.new(secret.encode(), text.encode(), hashlib.sha1).digest()).decode()


def xml(tag, value):
    if value is None:
        return ""
    if isinstance(value, list):
        return "".join(xml(tag, v) for v in value)
    if isinstance(value, dict):
        body = "".join(xml(k, v) for k, v in value.items())
    elif isinstance(value, bool):
        body = "true" if value else "false"
    else:
        body = escape(str(value))
    return "<%s>%s</%s>" % (tag, body, tag)


COMMANDS = {}


def command(roles=ALL, is_async=False):
    def register(func):
        COMMANDS[func.__name__.lower()] = (func, roles, is_async)
        return func
    return register


class Cloud:
    def __init__(self):
        self.lock = threading.Lock()
        for kind in ("domains", "accounts", "users", "zones", "networks", "hosts", "ostypes", "templates",
                     "soffs", "doffs", "vms", "volumes", "snapshots", "ips", "jobs"):
            setattr(self, kind, {})
        self.counter = 0
        root = self.add("domains", name="ROOT", parent=None)
        dev = self.add("domains", name="dev", parent=root["id"])
        self.admin = self.add_account("admin", 1, root, ROOT_KEYS)
        self.add_account("devadmin", 2, dev, ADMIN_KEYS)
        cats = {c: new_id() for c in ("CentOS", "Ubuntu", "Windows")}
        os = {d: self.add("ostypes", description=d, category=cats[c])["id"] for d, c in (
            ("CentOS 7 (64-bit)", "CentOS"), ("Ubuntu 20.04 LTS (64-bit)", "Ubuntu"),
            ("Windows Server 2016 (64-bit)", "Windows"))}
        zones = []
        for n, (zone, nets) in enumerate((("bj-zone01", ("bj-guest", "bj-dmz")), ("sh-zone01", ("sh-guest",))), 1):
            z = self.add("zones", name=zone, public=ipaddress.ip_network("172.20.%d.0/24" % n))
            zones.append(z["id"])
            for m, net in enumerate(nets, 1):
                self.add("networks", name=net, zoneid=z["id"], cidr=ipaddress.ip_network("10.%d.%d.0/24" % (n, m)))
            for m in (1, 2):
                self.add("hosts", name="%s-kvm%02d" % (zone[:2], m), zoneid=z["id"], ip="192.168.%d.%d" % (n, 10 + m),
                         hypervisor="KVM", sockets=2, cpus=16, speed=2400, memory=64 * GIB)
        for name, desc, size, tz in (("CentOS-7.9-x64", "CentOS 7 (64-bit)", 20, zones),
                                     ("Ubuntu-20.04-x64", "Ubuntu 20.04 LTS (64-bit)", 20, zones),
                                     ("Win2016-Std", "Windows Server 2016 (64-bit)", 40, zones[:1])):
            self.add("templates", name=name, displaytext=name, ostypeid=os[desc], account=self.admin["id"],
                     zones=list(tz), public=True, featured=True, size=size * GIB, type="BUILTIN")
        self.add("soffs", name="Custom", displaytext="Custom CPU and memory", customized=True)
        self.add("soffs", name="Small", displaytext="1 CPU, 1000 MHz, 1 GB", customized=False, cpu=1, speed=1000, memory=1024)
        self.add("doffs", name="Custom", displaytext="Custom disk size", customized=True, disksize=0)
        self.add("doffs", name="Data-50G", displaytext="50 GB data disk", customized=False, disksize=50)

    # ---- state helpers
    def add(self, kind, **item):
        item["id"], item["created"] = new_id(), now()
        getattr(self, kind)[item["id"]] = item
        return item

    def add_account(self, name, type_, domain, keys=(None, None)):
        acc = self.add("accounts", name=name, type=type_, domainid=domain["id"], state="enabled")
        self.add("users", username=name, accountid=acc["id"], apikey=keys[0], secretkey=keys[1],
                 firstname=name, lastname=name, email=name + "@example.com")
        return acc

    def next_number(self):
        self.counter += 1
        return self.counter

    def get(self, kind, p, name="id", required=True):
        value = p.get(name)
        if value is None:
            if required:
                raise ApiError(431, "Unable to execute API command due to missing parameter " + name)
            return None
        item = getattr(self, kind).get(value)
        if item is None:
            raise ApiError(431, "Unable to execute API command due to invalid value. Invalid parameter %s "
                                "value=%s due to incorrect long value format, or entity does not exist" % (name, value))
        return item

    def number(self, p, name):
        try:
            return int(p[name])
        except (KeyError, ValueError):
            raise ApiError(431, "Parameter %s must be a number" % name)

    def under(self, domainid, top):
        while domainid:
            if domainid == top:
                return True
            domainid = self.domains[domainid]["parent"]
        return False

    def sees(self, caller, accountid):
        me = caller["account"]
        if me["type"] == 0:
            return accountid == me["id"]
        return self.under(self.accounts[accountid]["domainid"], me["domainid"])

    def owned(self, caller, item):
        if not self.sees(caller, item["account"]):
            raise ApiError(531, "Caller %s has no access to %s" % (caller["account"]["name"], item["id"]))
        return item

    def listed(self, caller, p, items):
        own = p.get("id") is None and p.get("listall", "false").lower() != "true"
        return [x for x in items if (x["account"] == caller["account"]["id"] if own else self.sees(caller, x["account"]))]

    def host_load(self, host, skip=None):
        vms = [v for v in self.vms.values() if v["hostid"] == host["id"] and v is not skip]
        return sum(v["cpu"] * v["speed"] for v in vms), sum(v["memory"] for v in vms) * MIB

    def fits(self, host, cpu, speed, memory, skip=None):
        mhz, mem = self.host_load(host, skip)
        return mhz + cpu * speed <= host["cpus"] * host["speed"] and mem + memory * MIB <= host["memory"]

    def pick_host(self, zoneid, cpu, speed, memory, hypervisor=None, prefer=None):
        hosts = sorted((h for h in self.hosts.values() if h["zoneid"] == zoneid and
                        (hypervisor is None or h["hypervisor"].lower() == hypervisor.lower())),
                       key=lambda h: (h["id"] != prefer, h["name"]))
        for h in hosts:
            if self.fits(h, cpu, speed, memory):
                return h
        raise ApiError(533, "Unable to create a deployment for VM: insufficient capacity in zone " + self.zones[zoneid]["name"])

    def sizing(self, p, so):
        if not so["customized"]:
            return so["cpu"], so["speed"], so["memory"]
        sizes = tuple(self.number(p, "details[0]." + n) for n in ("cpunumber", "cpuspeed", "memory"))
        if min(sizes) <= 0:
            raise ApiError(431, "CPU number, CPU speed and memory must be positive")
        return sizes

    def purge(self, accountids):
        for kind in ("vms", "volumes", "snapshots", "templates", "ips", "jobs"):
            table = getattr(self, kind)
            for item in [x for x in table.values() if x["account"] in accountids]:
                del table[item["id"]]
        for uid in [u["id"] for u in self.users.values() if u["accountid"] in accountids]:
            del self.users[uid]
        for aid in accountids:
            del self.accounts[aid]

    # ---- rendering
    def owner(self, accountid):
        acc = self.accounts[accountid]
        return {"account": acc["name"], "domainid": acc["domainid"], "domain": self.domains[acc["domainid"]]["name"]}

    def level(self, domain):
        return 0 if domain["parent"] is None else 1 + self.level(self.domains[domain["parent"]])

    def r_domain(self, d):
        parent = self.domains.get(d["parent"]) if d["parent"] else None
        return {"id": d["id"], "name": d["name"], "level": self.level(d),
                "parentdomainid": parent and parent["id"], "parentdomainname": parent and parent["name"],
                "haschild": any(x["parent"] == d["id"] for x in self.domains.values())}

    def r_user(self, u, acc):
        return dict({"id": u["id"], "username": u["username"], "firstname": u["firstname"], "lastname": u["lastname"],
                     "email": u["email"], "created": u["created"], "state": acc["state"], "accounttype": acc["type"],
                     "apikey": u["apikey"], "secretkey": u["secretkey"], "accountid": acc["id"],
                     "iscallerchilddomain": False, "isdefault": acc is self.admin}, **self.owner(acc["id"]))

    def r_account(self, a):
        o = self.owner(a["id"])
        return {"id": a["id"], "name": a["name"], "accounttype": a["type"], "domainid": a["domainid"],
                "domain": o["domain"], "state": a["state"],
                "user": [self.r_user(u, a) for u in self.users.values() if u["accountid"] == a["id"]]}

    def r_zone(self, z):
        return {"id": z["id"], "name": z["name"], "networktype": "Advanced", "allocationstate": "Enabled",
                "securitygroupsenabled": False, "localstorageenabled": False}

    def r_template(self, t, zoneid):
        return dict({"id": t["id"], "name": t["name"], "displaytext": t["displaytext"], "ispublic": t["public"],
                     "isfeatured": t["featured"], "isready": True, "crossZones": len(t["zones"]) > 1,
                     "ostypeid": t["ostypeid"], "ostypename": self.ostypes[t["ostypeid"]]["description"],
                     "zoneid": zoneid, "zonename": self.zones[zoneid]["name"], "hypervisor": "KVM", "format": "QCOW2",
                     "size": t["size"], "templatetype": t["type"], "created": t["created"]}, **self.owner(t["account"]))

    def r_soff(self, s):
        return {"id": s["id"], "name": s["name"], "displaytext": s["displaytext"], "iscustomized": s["customized"],
                "cpunumber": s.get("cpu"), "cpuspeed": s.get("speed"), "memory": s.get("memory"),
                "storagetype": "shared", "created": s["created"]}

    def r_doff(self, d):
        return {"id": d["id"], "name": d["name"], "displaytext": d["displaytext"], "disksize": d["disksize"],
                "iscustomized": d["customized"], "storagetype": "shared", "displayoffering": True, "created": d["created"]}

    def r_network(self, n):
        return {"id": n["id"], "name": n["name"], "displaytext": n["name"], "zoneid": n["zoneid"],
                "zonename": self.zones[n["zoneid"]]["name"], "cidr": str(n["cidr"]), "gateway": str(n["cidr"][1]),
                "netmask": str(n["cidr"].netmask), "type": "Shared", "traffictype": "Guest", "state": "Setup"}

    def r_host(self, h):
        mhz, mem = self.host_load(h)
        return {"id": h["id"], "name": h["name"], "state": "Up", "type": "Routing", "ipaddress": h["ip"],
                "zoneid": h["zoneid"], "zonename": self.zones[h["zoneid"]]["name"], "hypervisor": h["hypervisor"],
                "cpusockets": h["sockets"], "cpunumber": h["cpus"], "cpuspeed": h["speed"],
                "cpuallocated": "%.2f%%" % (100.0 * mhz / (h["cpus"] * h["speed"])), "memorytotal": h["memory"],
                "memoryallocated": mem, "resourcestate": "Enabled", "created": h["created"]}

    def r_vm(self, v):
        net, host = self.networks[v["networkid"]], self.hosts.get(v["hostid"])
        tpl, so = self.templates.get(v["templateid"]), self.soffs[v["soid"]]
        return dict({"id": v["id"], "name": v["name"], "displayname": v["displayname"], "state": v["state"],
                     "zoneid": v["zoneid"], "zonename": self.zones[v["zoneid"]]["name"],
                     "hostid": host and host["id"], "hostname": host and host["name"], "templateid": v["templateid"],
                     "templatename": tpl and tpl["name"], "serviceofferingid": so["id"], "serviceofferingname": so["name"],
                     "cpunumber": v["cpu"], "cpuspeed": v["speed"], "memory": v["memory"], "guestosid": v["ostypeid"],
                     "ostypeid": v["ostypeid"], "created": v["created"], "hypervisor": v["hypervisor"],
                     "nic": {"id": v["nicid"], "networkid": net["id"], "networkname": net["name"],
                             "netmask": str(net["cidr"].netmask), "gateway": str(net["cidr"][1]),
                             "ipaddress": v["ip"], "traffictype": "Guest", "type": "Shared", "isdefault": True}},
                    **self.owner(v["account"]))

    def r_volume(self, v):
        vm, doff = self.vms.get(v["vmid"]), self.doffs.get(v["doid"])
        return dict({"id": v["id"], "name": v["name"], "zoneid": v["zoneid"], "zonename": self.zones[v["zoneid"]]["name"],
                     "type": v["type"], "deviceid": v["deviceid"] if vm else None,
                     "virtualmachineid": vm and vm["id"], "vmname": vm and vm["name"], "vmstate": vm and vm["state"],
                     "size": v["size"], "created": v["created"], "state": v["state"], "storagetype": "shared",
                     "hypervisor": vm and vm["hypervisor"], "storage": v["state"] == "Ready" and "ps-" + self.zones[v["zoneid"]]["name"] or None,
                     "destroyed": False, "isextractable": True, "diskofferingid": doff and doff["id"],
                     "diskofferingname": doff and doff["name"], "displayvolume": v["display"]}, **self.owner(v["account"]))

    def r_snapshot(self, s):
        vol = s["volume"]
        return dict({"id": s["id"], "name": s["name"], "snapshottype": "MANUAL", "intervaltype": "MANUAL",
                     "volumeid": vol["id"], "volumename": vol["name"], "volumetype": vol["type"], "zoneid": s["zoneid"],
                     "state": "BackedUp", "created": s["created"]}, **self.owner(s["account"]))

    def r_ip(self, i):
        net = self.networks[i["networkid"]]
        return dict({"id": i["id"], "ipaddress": i["ip"], "allocated": i["created"], "zoneid": net["zoneid"],
                     "zonename": self.zones[net["zoneid"]]["name"], "issourcenat": True, "forvirtualnetwork": True,
                     "associatednetworkid": net["id"], "associatednetworkname": net["name"], "state": "Allocated"},
                    **self.owner(i["account"]))

    # ---- request handling
    def authenticate(self, pairs):
        given = dict((k.lower(), v) for k, v in pairs)
        user = next((u for u in self.users.values() if u["apikey"] and u["apikey"] == given.get("apikey")), None)
        rest = [(k, v) for k, v in pairs if k.lower() != "signature"]
        if user is None or not hmac.compare_digest(signature(user["secretkey"], rest).encode(),
                                                    given.get("signature", "").encode()):
            raise ApiError(401, "unable to verify user credentials and/or request signature")
        account = self.accounts[user["accountid"]]
        if account["state"] != "enabled":
            raise ApiError(401, "unable to verify user credentials: account %s is %s" % (account["name"], account["state"]))
        return {"user": user, "account": account}

    def api(self, pairs):
        p = dict((k.lower(), v) for k, v in pairs if k.lower() != "signature")
        name = p.get("command", "")
        tag = name.lower() + "response"
        with self.lock:
            try:
                caller = self.authenticate(pairs)
                func, roles, is_async = COMMANDS.get(name.lower(), (None, (), False))
                if caller["account"]["type"] not in roles:
                    raise ApiError(432, "The given command %s either does not exist, is not available for user, "
                                        "or not available from ip address" % name)
                if not is_async:
                    body = func(self, caller, p)
                else:
                    objectid = None
                    try:
                        result_tag, result, objectid = func(self, caller, p)
                        done = dict(status=1, code=0, result={result_tag: result})
                    except JobError as e:
                        done = dict(status=2, code=e.code, result={"errorcode": e.code, "errortext": e.text})
                    job = self.add("jobs", cmd=name, account=caller["account"]["id"], userid=caller["user"]["id"], **done)
                    body = {"jobid": job["id"], "id": objectid}
                status = 200
            except ApiError as e:
                status, body = e.code, {"errorcode": e.code, "errortext": e.text}
        inner = "".join(xml(k, v) for k, v in body.items())
        return status, '<?xml version="1.0" encoding="UTF-8"?><%s cloud-stack-version="%s">%s</%s>' % (tag, VERSION, inner, tag)

    def console(self, pairs):
        p = dict((k.lower(), v) for k, v in pairs)
        with self.lock:
            try:
                caller = self.authenticate(pairs)
                if p.get("cmd") != "access":
                    raise ApiError(431, "unknown console command")
                vm = self.owned(caller, self.get("vms", p, "vm"))
                if vm["state"] != "Running":
                    raise ApiError(431, "VM %s is not running" % vm["name"])
                host = self.hosts[vm["hostid"]]
                return 200, "<html><head><title>%s</title></head><body>Console of VM %s on host %s (%s)</body></html>" % (
                    escape(vm["name"]), escape(vm["name"]), escape(host["name"]), host["ip"])
            except ApiError as e:
                return e.code, "<html><body>%s</body></html>" % escape(e.text)


# ---- accounts and domains
@command()
def listAccounts(c, caller, p):
    own = p.get("id") is None and p.get("domainid") is None and p.get("listall", "false").lower() != "true"
    dom = c.get("domains", p, "domainid", required=False)
    found = [a for a in c.accounts.values() if (a is caller["account"] if own else c.sees(caller, a["id"]))
             and (dom is None or a["domainid"] == dom["id"]) and p.get("id", a["id"]) == a["id"]
             and p.get("name", a["name"]) == a["name"]]
    return {"count": len(found), "account": [c.r_account(a) for a in found]}


@command(ADMIN)
def createAccount(c, caller, p):
    for n in ("accounttype", "email", "firstname", "lastname", "password", "username"):
        if not p.get(n):
            raise ApiError(431, "Unable to execute API command due to missing parameter " + n)
    dom = c.get("domains", p, "domainid", required=False) or c.domains[caller["account"]["domainid"]]
    if not c.under(dom["id"], caller["account"]["domainid"]):
        raise ApiError(531, "Caller has no access to domain " + dom["name"])
    type_ = c.number(p, "accounttype")
    name = p.get("account") or p["username"]
    if type_ not in (0, 1, 2):
        raise ApiError(431, "Invalid account type " + p["accounttype"])
    in_dom = {a["id"]: a["name"] for a in c.accounts.values() if a["domainid"] == dom["id"]}
    if name in in_dom.values() or any(u["username"] == p["username"] for u in c.users.values() if u["accountid"] in in_dom):
        raise ApiError(431, "The account or user %s already exists in domain %s" % (name, dom["name"]))
    acc = c.add("accounts", name=name, type=type_, domainid=dom["id"], state="enabled")
    c.add("users", username=p["username"], accountid=acc["id"], apikey=None, secretkey=None,
          firstname=p["firstname"], lastname=p["lastname"], email=p["email"])
    return {"account": c.r_account(acc)}


@command()
def registerUserKeys(c, caller, p):
    user = c.get("users", p)
    if user is not caller["user"] and (caller["account"]["type"] == 0 or not c.sees(caller, user["accountid"])):
        raise ApiError(531, "Caller has no access to user " + user["username"])
    user["apikey"], user["secretkey"] = secrets.token_urlsafe(48), secrets.token_urlsafe(48)
    return {"userkeys": {"apikey": user["apikey"], "secretkey": user["secretkey"]}}


@command(ADMIN, is_async=True)
def deleteAccount(c, caller, p):
    acc = c.get("accounts", p)
    if not c.sees(caller, acc["id"]) or acc is caller["account"] or acc is c.admin:
        raise ApiError(531, "Caller can't delete account " + acc["name"])
    c.purge([acc["id"]])
    return "success", True, None


def account_of(c, caller, p):
    dom = c.get("domains", p, "domainid")
    acc = next((a for a in c.accounts.values() if a["domainid"] == dom["id"] and a["name"] == p.get("account")), None)
    if acc is None:
        raise ApiError(431, "Unable to find account %s in domain %s" % (p.get("account"), dom["name"]))
    if not c.sees(caller, acc["id"]) or acc is caller["account"]:
        raise ApiError(531, "Caller can't change account " + acc["name"])
    return acc


@command(ADMIN)
def enableAccount(c, caller, p):
    acc = account_of(c, caller, p)
    acc["state"] = "enabled"
    return {"account": c.r_account(acc)}


@command(ADMIN, is_async=True)
def disableAccount(c, caller, p):
    if p.get("lock") is None:
        raise ApiError(431, "Unable to execute API command due to missing parameter lock")
    acc = account_of(c, caller, p)
    acc["state"] = "locked" if p["lock"].lower() == "true" else "disabled"
    return "account", c.r_account(acc), acc["id"]


@command(ROOT)
def createDomain(c, caller, p):
    parent = c.get("domains", p, "parentdomainid", required=False) or c.domains[caller["account"]["domainid"]]
    if not p.get("name"):
        raise ApiError(431, "Unable to execute API command due to missing parameter name")
    if any(d["parent"] == parent["id"] and d["name"].lower() == p["name"].lower() for d in c.domains.values()):
        raise ApiError(431, "Domain with name %s already exists under %s" % (p["name"], parent["name"]))
    return {"domain": c.r_domain(c.add("domains", name=p["name"], parent=parent["id"]))}


@command(ADMIN)
def listDomains(c, caller, p):
    found = [d for d in c.domains.values() if c.under(d["id"], caller["account"]["domainid"])
             and p.get("id", d["id"]) == d["id"] and p.get("name", d["name"]) == d["name"]]
    return {"count": len(found), "domain": [c.r_domain(d) for d in found]}


@command(ROOT, is_async=True)
def deleteDomain(c, caller, p):
    dom = c.get("domains", p)
    if dom["parent"] is None:
        raise ApiError(431, "Can't delete the ROOT domain")
    tree = [d["id"] for d in c.domains.values() if c.under(d["id"], dom["id"])]
    accounts = [a["id"] for a in c.accounts.values() if a["domainid"] in tree]
    if (accounts or len(tree) > 1) and p.get("cleanup", "false").lower() != "true":
        raise JobError(530, "Domain %s still has accounts or child domains; use cleanup=true" % dom["name"])
    c.purge(accounts)
    for d in tree:
        del c.domains[d]
    return "success", True, None


# ---- catalogue
@command()
def listZones(c, caller, p):
    c.get("zones", p, required=False)
    found = [z for z in c.zones.values() if p.get("id", z["id"]) == z["id"] and p.get("name", z["name"]) == z["name"]]
    return {"count": len(found), "zone": [c.r_zone(z) for z in found]}


@command()
def listTemplates(c, caller, p):
    me = caller["account"]["id"]
    rules = {"featured": lambda t: t["featured"], "self": lambda t: t["account"] == me,
             "executable": lambda t: t["featured"] or t["public"] or t["account"] == me}
    rule = rules.get(p.get("templatefilter"))
    if rule is None:
        raise ApiError(431, "Invalid templatefilter " + str(p.get("templatefilter")))
    zone = c.get("zones", p, "zoneid", required=False)
    c.get("templates", p, required=False)
    found = [c.r_template(t, z) for t in c.templates.values() if rule(t) and p.get("id", t["id"]) == t["id"]
             and p.get("name", t["name"]) == t["name"] for z in t["zones"] if zone is None or z == zone["id"]]
    return {"count": len(found), "template": found}


@command()
def listServiceOfferings(c, caller, p):
    vm = c.get("vms", p, "virtualmachineid", required=False)
    current = vm and c.owned(caller, vm)["soid"]
    found = [s for s in c.soffs.values() if s["customized"] or s["id"] != current]
    return {"count": len(found), "serviceoffering": [c.r_soff(s) for s in found]}


@command()
def listDiskOfferings(c, caller, p):
    found = [d for d in c.doffs.values() if p.get("id", d["id"]) == d["id"] and p.get("name", d["name"]) == d["name"]]
    return {"count": len(found), "diskoffering": [c.r_doff(d) for d in found]}


@command(ROOT)
def createDiskOffering(c, caller, p):
    if not p.get("name") or not p.get("displaytext"):
        raise ApiError(431, "Unable to execute API command due to missing parameter name or displaytext")
    custom = p.get("customized", "false").lower() == "true"
    size = 0 if custom else c.number(p, "disksize")
    if not custom and size <= 0:
        raise ApiError(431, "Disk size must be positive for a disk offering that is not customized")
    return {"diskoffering": c.r_doff(c.add("doffs", name=p["name"], displaytext=p["displaytext"],
                                           customized=custom, disksize=size))}


@command()
def listNetworks(c, caller, p):
    zone, net = c.get("zones", p, "zoneid", required=False), c.get("networks", p, required=False)
    found = [n for n in c.networks.values() if (zone is None or n["zoneid"] == zone["id"]) and (net in (None, n))]
    return {"count": len(found), "network": [c.r_network(n) for n in found]}


@command(ROOT)
def listHosts(c, caller, p):
    zone = c.get("zones", p, "zoneid", required=False)
    found = [h for h in c.hosts.values() if (zone is None or h["zoneid"] == zone["id"])
             and p.get("type", "Routing") == "Routing" and p.get("name", h["name"]) == h["name"]]
    return {"count": len(found), "host": [c.r_host(h) for h in found]}


@command()
def listOsTypes(c, caller, p):
    found = [o for o in c.ostypes.values() if p.get("id", o["id"]) == o["id"]]
    return {"count": len(found), "ostype": [{"id": o["id"], "description": o["description"],
                                            "oscategoryid": o["category"], "isuserdefined": False} for o in found]}


@command(ROOT)
def listGuestOsMapping(c, caller, p):
    found = [{"id": str(uuid.uuid5(uuid.NAMESPACE_OID, o["id"] + hv)), "hypervisor": hv, "hypervisorversion": "default",
              "ostypeid": o["id"], "osdisplayname": o["description"], "osnameforhypervisor": o["description"],
              "isuserdefined": False}
             for hv in sorted(set(h["hypervisor"] for h in c.hosts.values())) for o in c.ostypes.values()]
    return {"count": len(found), "guestosmapping": found}


@command()
def listPublicIpAddresses(c, caller, p):
    found = c.listed(caller, p, c.ips.values())
    return {"count": len(found), "publicipaddress": [c.r_ip(i) for i in found]}


# ---- virtual machines
@command()
def listVirtualMachines(c, caller, p):
    vm = c.get("vms", p, required=False)
    found = [v for v in c.listed(caller, p, c.vms.values()) if vm in (None, v) and p.get("name", v["name"]) == v["name"]]
    return {"count": len(found), "virtualmachine": [c.r_vm(v) for v in found]}


def take_ip(c, net, wanted):
    used = {str(net["cidr"][1])} | {v["ip"] for v in c.vms.values() if v["networkid"] == net["id"]}
    if wanted is None:
        return next(str(a) for a in net["cidr"].hosts() if str(a) not in used)
    try:
        ok = ipaddress.ip_address(wanted) in net["cidr"]
    except ValueError:
        ok = False
    if not ok or wanted in used:
        raise ApiError(431, "IP address %s is not free in network %s (%s)" % (wanted, net["name"], net["cidr"]))
    return wanted


@command(is_async=True)
def deployVirtualMachine(c, caller, p):
    zone, so = c.get("zones", p, "zoneid"), c.get("soffs", p, "serviceofferingid")
    tpl, net = c.get("templates", p, "templateid"), c.get("networks", p, "iptonetworklist[0].networkid")
    me = caller["account"]["id"]
    if zone["id"] not in tpl["zones"] or net["zoneid"] != zone["id"]:
        raise ApiError(431, "Template %s or network %s is not in zone %s" % (tpl["name"], net["name"], zone["name"]))
    name = p.get("name") or "VM-" + new_id()
    if not re.match(r"^[a-zA-Z]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?$", name):
        raise ApiError(431, "Invalid name %s: only letters, digits and '-', starting with a letter" % name)
    if any(v["name"] == name and v["account"] == me for v in c.vms.values()):
        raise ApiError(431, "A virtual machine named %s already exists" % name)
    cpu, speed, memory = c.sizing(p, so)
    doff = c.get("doffs", p, "diskofferingid", required=False)
    datasize = doff and (c.number(p, "size") if doff["customized"] else doff["disksize"])
    if doff and datasize <= 0:
        raise ApiError(431, "Disk size must be positive")
    ip = take_ip(c, net, p.get("iptonetworklist[0].ip"))
    host = c.pick_host(zone["id"], cpu, speed, memory, p.get("hypervisor"))
    n = c.next_number()
    vm = c.add("vms", name=name, displayname=p.get("displayname", name), account=me, zoneid=zone["id"],
               hostid=host["id"], lasthostid=host["id"], templateid=tpl["id"], soid=so["id"], cpu=cpu, speed=speed,
               memory=memory, ostypeid=tpl["ostypeid"], state="Running", hypervisor=host["hypervisor"],
               networkid=net["id"], ip=ip, nicid=new_id())
    c.add("volumes", name="ROOT-%d" % n, account=me, zoneid=zone["id"], type="ROOT", size=tpl["size"], doid=None,
          vmid=vm["id"], deviceid=0, state="Ready", display=True)
    if doff:
        c.add("volumes", name="DATA-%d" % n, account=me, zoneid=zone["id"], type="DATADISK", size=datasize * GIB,
              doid=doff["id"], vmid=vm["id"], deviceid=1, state="Ready", display=True)
    if not any(i["account"] == me and i["networkid"] == net["id"] for i in c.ips.values()):
        used = {i["ip"] for i in c.ips.values()}
        free = next(str(a) for a in zone["public"].hosts() if str(a) not in used and a != zone["public"][1])
        c.add("ips", ip=free, account=me, networkid=net["id"])
    return "virtualmachine", c.r_vm(vm), vm["id"]


def my_vm(c, caller, p, name="id"):
    return c.owned(caller, c.get("vms", p, name))


@command(is_async=True)
def scaleVirtualMachine(c, caller, p):
    vm, so = my_vm(c, caller, p), c.get("soffs", p, "serviceofferingid")
    cpu, speed, memory = c.sizing(p, so)
    if vm["state"] == "Running" and not c.fits(c.hosts[vm["hostid"]], cpu, speed, memory, skip=vm):
        raise ApiError(533, "Host %s has not enough capacity to scale VM %s" % (c.hosts[vm["hostid"]]["name"], vm["name"]))
    vm.update(soid=so["id"], cpu=cpu, speed=speed, memory=memory)
    return "virtualmachine", c.r_vm(vm), vm["id"]


@command(is_async=True)
def startVirtualMachine(c, caller, p):
    vm = my_vm(c, caller, p)
    if vm["state"] != "Running":
        host = c.pick_host(vm["zoneid"], vm["cpu"], vm["speed"], vm["memory"], vm["hypervisor"], vm["lasthostid"])
        vm.update(state="Running", hostid=host["id"], lasthostid=host["id"])
    return "virtualmachine", c.r_vm(vm), vm["id"]


@command(is_async=True)
def stopVirtualMachine(c, caller, p):
    vm = my_vm(c, caller, p)
    vm.update(state="Stopped", hostid=None)
    return "virtualmachine", c.r_vm(vm), vm["id"]


@command(is_async=True)
def rebootVirtualMachine(c, caller, p):
    vm = my_vm(c, caller, p)
    if vm["state"] != "Running":
        raise JobError(530, "VM %s is not running, unable to reboot it" % vm["name"])
    return "virtualmachine", c.r_vm(vm), vm["id"]


@command(ROOT, is_async=True)
def migrateVirtualMachine(c, caller, p):
    vm, host = my_vm(c, caller, p, "virtualmachineid"), c.get("hosts", p, "hostid")
    if host["zoneid"] != vm["zoneid"]:
        raise ApiError(431, "Host %s is not in the zone of VM %s" % (host["name"], vm["name"]))
    if vm["state"] != "Running" or vm["hostid"] == host["id"]:
        raise JobError(431, "VM %s is not running or is already on host %s" % (vm["name"], host["name"]))
    if not c.fits(host, vm["cpu"], vm["speed"], vm["memory"]):
        raise ApiError(533, "Host %s has not enough capacity for VM %s" % (host["name"], vm["name"]))
    vm.update(hostid=host["id"], lasthostid=host["id"])
    return "virtualmachine", c.r_vm(vm), vm["id"]


@command(is_async=True)
def destroyVirtualMachine(c, caller, p):
    vm = my_vm(c, caller, p)
    result = dict(c.r_vm(vm), state="Expunging")
    for vol in [v for v in c.volumes.values() if v["vmid"] == vm["id"]]:
        if vol["type"] == "ROOT":
            del c.volumes[vol["id"]]
        vol["vmid"] = None
    del c.vms[vm["id"]]
    return "virtualmachine", result, vm["id"]


# ---- volumes, snapshots, templates
@command()
def listVolumes(c, caller, p):
    vol, vm = c.get("volumes", p, required=False), c.get("vms", p, "virtualmachineid", required=False)
    found = [v for v in c.listed(caller, p, c.volumes.values()) if vol in (None, v) and (vm is None or v["vmid"] == vm["id"])]
    return {"count": len(found), "volume": [c.r_volume(v) for v in found]}


@command(is_async=True)
def createVolume(c, caller, p):
    zone, doff = c.get("zones", p, "zoneid"), c.get("doffs", p, "diskofferingid")
    owner = caller["account"]
    if p.get("account") is not None:
        owner = account_of(c, caller, p) if p["account"] != owner["name"] else owner
    size = c.number(p, "size") if doff["customized"] else doff["disksize"]
    if size <= 0:
        raise ApiError(431, "Disk size must be positive")
    vol = c.add("volumes", name=p.get("name") or "DATA-%d" % c.next_number(), account=owner["id"], zoneid=zone["id"],
                type="DATADISK", size=size * GIB, doid=doff["id"], vmid=None, deviceid=None, state="Allocated",
                display=p.get("displayvolume", "true").lower() == "true")
    return "volume", c.r_volume(vol), vol["id"]


@command(is_async=True)
def attachVolume(c, caller, p):
    vol, vm = c.owned(caller, c.get("volumes", p)), my_vm(c, caller, p, "virtualmachineid")
    if vol["type"] != "DATADISK" or vol["vmid"] or vol["zoneid"] != vm["zoneid"] or vol["account"] != vm["account"]:
        raise ApiError(431, "Volume %s is attached, not a data disk, or of another zone or account than VM %s"
                       % (vol["name"], vm["name"]))
    taken = {v["deviceid"] for v in c.volumes.values() if v["vmid"] == vm["id"]}
    vol.update(vmid=vm["id"], deviceid=next(d for d in range(1, 64) if d != 3 and d not in taken), state="Ready")
    return "volume", c.r_volume(vol), vol["id"]


@command(is_async=True)
def detachVolume(c, caller, p):
    vol = c.owned(caller, c.get("volumes", p))
    if vol["type"] != "DATADISK" or not vol["vmid"]:
        raise ApiError(431, "Volume %s is not an attached data disk" % vol["name"])
    vol.update(vmid=None, deviceid=None)
    return "volume", c.r_volume(vol), vol["id"]


@command()
def deleteVolume(c, caller, p):
    vol = c.owned(caller, c.get("volumes", p))
    if vol["vmid"]:
        raise ApiError(431, "Please specify a volume that is not attached to any VM")
    del c.volumes[vol["id"]]
    return {"success": True}


@command(is_async=True)
def createSnapshot(c, caller, p):
    vol = c.owned(caller, c.get("volumes", p, "volumeid"))
    if vol["state"] != "Ready":
        raise ApiError(431, "Volume %s is not ready for a snapshot" % vol["name"])
    vm = c.vms.get(vol["vmid"])
    snap = c.add("snapshots", name="%s_%s_%s" % (vm["name"] if vm else "detached", vol["name"], time.strftime("%Y%m%d%H%M%S")),
                 volume=dict(vol), account=caller["account"]["id"], zoneid=vol["zoneid"])
    return "snapshot", c.r_snapshot(snap), snap["id"]


@command(is_async=True)
def createTemplate(c, caller, p):
    for n in ("name", "displaytext"):
        if not p.get(n):
            raise ApiError(431, "Unable to execute API command due to missing parameter " + n)
    os = c.get("ostypes", p, "ostypeid")
    vol = c.get("volumes", p, "volumeid", required=False)
    snap = c.get("snapshots", p, "snapshotid", required=False)
    if (vol is None) == (snap is None):
        raise ApiError(431, "Give either volumeid or snapshotid")
    source = c.owned(caller, snap)["volume"] if snap else c.owned(caller, vol)
    if vol and vol["vmid"] and c.vms[vol["vmid"]]["state"] != "Stopped":
        raise ApiError(431, "VM %s must be stopped to create a template from its volume" % c.vms[vol["vmid"]]["name"])
    tpl = c.add("templates", name=p["name"], displaytext=p["displaytext"], ostypeid=os["id"],
                account=caller["account"]["id"], zones=[source["zoneid"]], size=source["size"], type="USER",
                public=p.get("ispublic", "false").lower() == "true", featured=p.get("isfeatured", "false").lower() == "true")
    return "template", c.r_template(tpl, source["zoneid"]), tpl["id"]


@command()
def queryAsyncJobResult(c, caller, p):
    job = c.get("jobs", p, "jobid")
    if not c.sees(caller, job["account"]):
        raise ApiError(531, "Caller has no access to job " + job["id"])
    return {"jobid": job["id"], "accountid": job["account"], "userid": job["userid"], "cmd": job["cmd"],
            "jobstatus": job["status"], "jobprocstatus": 0, "jobresultcode": job["code"],
            "jobresulttype": "object", "jobresult": job["result"], "created": job["created"]}


class Handler(BaseHTTPRequestHandler):
    cloud = None

    def do_GET(self):
        url = urlsplit(self.path)
        pairs = parse_qsl(url.query, keep_blank_values=True)
        if url.path == "/client/api":
            (status, body), kind = self.cloud.api(pairs), "text/xml"
        elif url.path == "/client/console":
            (status, body), kind = self.cloud.console(pairs), "text/html"
        else:
            status, body, kind = 404, "not found", "text/plain"
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind + "; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass


def main():
    Handler.cloud = Cloud()
    server = ThreadingHTTPServer((HOST, PORT), Handler)
    print("CloudStack stand-in on http://%s:%d/client/api" % (HOST, PORT))
    print("root admin   (admin, domain ROOT):   apikey=%s secretkey=%s" % ROOT_KEYS)
    print("domain admin (devadmin, domain dev): apikey=%s secretkey=%s" % ADMIN_KEYS, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
