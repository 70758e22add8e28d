#!/bin/bash
# Starts the Wi-Fi storage device stand-in (apache2 WebDAV + admin site, UDP discovery responder).
# Idempotent: restarts apache, keeps a running responder. Everything it writes goes under target/device.
set -e
SRC="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
DEV="$(cd "$SRC/../.." && pwd)/target/device"
mkdir -p "$DEV/run" "$DEV/logs" "$DEV/lock" "$DEV/share/disk1"
chown -R www-data:www-data "$DEV/lock" "$DEV/share"
htpasswd -bcB "$DEV/htpasswd" admin admin 2>/dev/null
chmod 644 "$DEV/htpasswd"

# restart also starts apache when it is not running.
apache2 -f "$SRC/apache.conf" -C "Define DEV \"$DEV\"" -C "Define SRC \"$SRC\"" -k restart 2>&1 | { grep -v "not running" >&2 || true; }

PIDF="$DEV/run/discovery.pid"
if ! { [ -f "$PIDF" ] && grep -qs Discovery "/proc/$(cat "$PIDF")/cmdline"; }; then
	rm -f "$PIDF"
	nohup java "$SRC/Discovery.java" "$PIDF" >"$DEV/logs/discovery.log" 2>&1 </dev/null &
fi

for i in $(seq 1 40); do
	if [ -f "$PIDF" ] && (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/8081) 2>/dev/null; then
		echo "device stand-in up: admin http://127.0.0.1:80, WebDAV http://127.0.0.1:8081/webdav/disk1 -> $DEV/share/disk1, discovery udp 127.0.0.1:14675"
		exit 0
	fi
	sleep 0.5
done
echo "device stand-in did not come up; see $DEV/logs" >&2
exit 1
