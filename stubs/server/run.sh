#!/usr/bin/env bash
# Runs a command with the cloud stand-in up: starts stubs/server/server.py on 127.0.0.1:443 and :80
# (ports below 1024 need root) from the data file in $CLOUD_DATA (default stubs/server/data.json),
# waits until it accepts connections, runs the command, and stops the server however the command ends.
set -euo pipefail
cd "$(dirname "$0")/../.."
/usr/bin/python3 stubs/server/server.py "${CLOUD_DATA:-stubs/server/data.json}" >/tmp/cloud-stand-in.log 2>&1 &
server_pid=$!
trap 'kill "$server_pid" 2>/dev/null || true' EXIT
for _ in $(seq 100); do
  (echo >/dev/tcp/127.0.0.1/443 && echo >/dev/tcp/127.0.0.1/80) 2>/dev/null && break
  kill -0 "$server_pid" 2>/dev/null || { cat /tmp/cloud-stand-in.log; exit 1; }
  sleep 0.1
done
"$@"
