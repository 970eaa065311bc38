#!/usr/bin/env bash
# Stops what servers/start.sh started: the file host and parse-server (by their pid files) and
# the PostgreSQL cluster in $STATE/pgdata. The data stays; start.sh picks it up again.
set -uo pipefail

STATE=${FANCYKEY_SERVERS_STATE:-/tmp/fancykey-servers}

stop_pid() {  # pid-file name
  local pid
  [ -f "$1" ] || return 0
  pid=$(cat "$1")
  if kill -0 "$pid" 2>/dev/null; then
    echo "[servers] stopping $2 (pid $pid)"
    kill "$pid"
    for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  fi
  rm -f "$1"
}

stop_pid "$STATE/filehost.pid" "file host"
stop_pid "$STATE/parse-server.pid" "parse-server"

PGBIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
if [ -n "$PGBIN" ] && [ -s "$STATE/pgdata/PG_VERSION" ]; then
  if [ "$(id -u)" = 0 ]; then pg() { runuser -u postgres -- "$@"; }; else pg() { "$@"; }; fi
  if pg "$PGBIN/pg_ctl" -D "$STATE/pgdata" status >/dev/null 2>&1; then
    echo "[servers] stopping PostgreSQL"
    pg "$PGBIN/pg_ctl" -D "$STATE/pgdata" -m fast -w stop >/dev/null
  fi
fi
exit 0
