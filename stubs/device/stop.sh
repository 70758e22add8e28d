#!/bin/bash
# Stops the Wi-Fi storage device stand-in started by start.sh.
SRC="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
DEV="$(cd "$SRC/../.." && pwd)/target/device"
apache2 -f "$SRC/apache.conf" -C "Define DEV \"$DEV\"" -C "Define SRC \"$SRC\"" -k stop
[ -f "$DEV/run/discovery.pid" ] && kill "$(cat "$DEV/run/discovery.pid")" && rm -f "$DEV/run/discovery.pid"
