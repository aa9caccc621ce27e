#!/usr/bin/env bash
# Starts the vCenter stand-in (see main.go): builds it against Debian's govmomi into target/vcenter, lists vijava 5.1's
# vim25 types for its shim, and serves on 127.0.0.1 (port: $1, default any free one). It prints its URL; Ctrl-C stops it.
# Needs: apt-get install -y golang-go golang-github-vmware-govmomi-dev; and Maven's target/classpath.txt (made if missing).
set -e
here=$(cd "$(dirname "$0")" && pwd)
top=$(cd "$here/../.." && pwd)
out=$top/target/vcenter
mkdir -p "$out"
[ -f "$top/target/classpath.txt" ] || (cd "$top" && mvn -q -B generate-sources)
(cd "$here" && GOPATH=/usr/share/gocode GO111MODULE=off go build -o "$out/vcsim" .)
java -cp "$(cat "$top/target/classpath.txt")" "$here/VimTypes.java" > "$out/vimtypes.txt.$$"
mv "$out/vimtypes.txt.$$" "$out/vimtypes.txt"
exec "$out/vcsim" -types "$out/vimtypes.txt" -port "${1:-0}"
