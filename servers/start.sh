#!/usr/bin/env bash
# Starts the app's content servers on loopback, installing what is missing, and waits for them:
#   PostgreSQL       127.0.0.1:$FANCYKEY_PG_PORT (54329), database "fancykey", data in $STATE/pgdata
#   parse-server     http://127.0.0.1:1337/parse  appId fancykey-local, clientKey fancykey-local-client,
#                    masterKey fancykey-local-master; seeded from data/parse/ and data/parse-config.json
#   file host        http://127.0.0.1:8000/ serving data/files/ (also an HTTP proxy: see filehost.py)
# Safe to run again: what is already up is left running (the Parse data is loaded again).
# State (database, logs, pid files) goes to $FANCYKEY_SERVERS_STATE, default /tmp/fancykey-servers.
# servers/stop.sh stops all three.
set -euo pipefail

HERE=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
STATE=${FANCYKEY_SERVERS_STATE:-/tmp/fancykey-servers}
PG_PORT=${FANCYKEY_PG_PORT:-54329}
PARSE_PORT=1337
FILE_PORT=8000
APP_ID=fancykey-local
CLIENT_KEY=fancykey-local-client
MASTER_KEY=fancykey-local-master
SERVER_URL=http://127.0.0.1:$PARSE_PORT/parse

log() { echo "[servers] $*"; }
die() { echo "[servers] ERROR: $*" >&2; exit 1; }
# PostgreSQL refuses to run as root, so as root its commands run as the postgres user.
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
up() { curl -sf -o /dev/null --max-time 2 --noproxy '*' "$1"; }
wait_for() {  # url seconds pid-file log-file
  local i
  for ((i = 0; i < $2 * 2; i++)); do
    up "$1" && return 0
    kill -0 "$(cat "$3")" 2>/dev/null || { tail -n 30 "$4" >&2; die "process for $1 exited"; }
    sleep 0.5
  done
  tail -n 30 "$4" >&2
  die "$1 did not answer within $2 s"
}

mkdir -p "$STATE"
command -v curl >/dev/null || die "curl is needed"

# ---- PostgreSQL (Debian's package) ----------------------------------------------------------
pg_bin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1; }
PGBIN=$(pg_bin)
if [ -z "$PGBIN" ] || [ ! -x "$PGBIN/initdb" ]; then
  log "installing postgresql with apt-get"
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq >/dev/null && apt-get install -y -qq postgresql >/dev/null
  PGBIN=$(pg_bin)
  [ -x "$PGBIN/initdb" ] || die "postgresql did not install"
fi
PGDATA=$STATE/pgdata
PGRUN=$STATE/pgrun    # socket and server log
mkdir -p "$PGDATA" "$PGRUN"
[ "$(id -u)" = 0 ] && chown postgres: "$PGDATA" "$PGRUN" && chmod 700 "$PGDATA"
if [ ! -s "$PGDATA/PG_VERSION" ]; then
  log "creating a PostgreSQL cluster in $PGDATA"
  as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -A trust -E UTF8 --no-locale >"$STATE/initdb.log" 2>&1 \
    || { cat "$STATE/initdb.log" >&2; die "initdb failed"; }
fi
if ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  log "starting PostgreSQL on 127.0.0.1:$PG_PORT"
  as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGRUN/postgres.log" -w -t 60 \
    -o "-p $PG_PORT -k $PGRUN -c listen_addresses=127.0.0.1" start >/dev/null \
    || { tail -n 30 "$PGRUN/postgres.log" >&2; die "PostgreSQL did not start"; }
fi
psql_pg() { as_pg "$PGBIN/psql" -h 127.0.0.1 -p "$PG_PORT" -U postgres -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ "$(psql_pg -c "SELECT 1 FROM pg_database WHERE datname = 'fancykey'")" != 1 ]; then
  psql_pg -c "CREATE DATABASE fancykey"
fi

# ---- parse-server (npm, pinned in package.json / package-lock.json) -------------------------
if ! up "$SERVER_URL/health"; then
  command -v node >/dev/null || die "node is needed"
  if [ ! -f "$HERE/node_modules/parse-server/bin/parse-server" ]; then
    log "installing parse-server with npm ci"
    (cd "$HERE" && npm ci --no-audit --no-fund --loglevel=error >"$STATE/npm.log" 2>&1) \
      || { tail -n 30 "$STATE/npm.log" >&2; die "npm ci failed"; }
  fi
  log "starting parse-server on $SERVER_URL"
  (cd "$STATE"; nohup node "$HERE/node_modules/parse-server/bin/parse-server" \
    --appId "$APP_ID" --clientKey "$CLIENT_KEY" --masterKey "$MASTER_KEY" \
    --masterKeyIps 127.0.0.1,::1 \
    --databaseURI "postgres://postgres@127.0.0.1:$PG_PORT/fancykey" \
    --host 127.0.0.1 --port "$PARSE_PORT" --mountPath /parse --serverURL "$SERVER_URL" \
    --logsFolder "$STATE/parse-logs" \
    >"$STATE/parse-server.log" 2>&1 </dev/null & echo $! >"$STATE/parse-server.pid")
  wait_for "$SERVER_URL/health" 120 "$STATE/parse-server.pid" "$STATE/parse-server.log"
fi
python3 "$HERE/seed.py" "$SERVER_URL" "$APP_ID" "$MASTER_KEY" | sed 's/^/[servers] /'

# ---- file host ------------------------------------------------------------------------------
if ! up "http://127.0.0.1:$FILE_PORT/gif/trending.json"; then
  log "starting the file host on http://127.0.0.1:$FILE_PORT/"
  nohup python3 "$HERE/filehost.py" --bind 127.0.0.1 --port "$FILE_PORT" --root "$HERE/data/files" \
    >"$STATE/filehost.log" 2>&1 </dev/null & echo $! >"$STATE/filehost.pid"
  wait_for "http://127.0.0.1:$FILE_PORT/gif/trending.json" 30 "$STATE/filehost.pid" "$STATE/filehost.log"
fi
log "up: Parse $SERVER_URL/ (appId $APP_ID), files http://127.0.0.1:$FILE_PORT/ (state in $STATE)"
