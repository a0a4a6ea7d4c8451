#!/usr/bin/env bash
# Starts or stops the stand-in Parse backend (index.js): PostgreSQL, with its role and database
# noloc made when missing, and parse-server on localhost:1337. Usage: backend.sh start|stop
set -euo pipefail
cd "$(dirname "$0")"
case "${1:-}" in
start)
    service postgresql start > /dev/null
    sql() { runuser -u postgres -- psql -qtAc "$1"; }
    until sql 'SELECT 1' > /dev/null 2>&1; do sleep 1; done
    [ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = 'noloc'")" = 1 ] \
        || sql "CREATE ROLE noloc LOGIN PASSWORD 'noloc'"
    [ "$(sql "SELECT 1 FROM pg_database WHERE datname = 'noloc'")" = 1 ] \
        || runuser -u postgres -- createdb -O noloc noloc
    [ -d node_modules ] || npm ci --no-audit --no-fund > /dev/null
    if ! curl -sf http://localhost:1337/parse/health > /dev/null; then
        nohup node index.js > backend.log 2>&1 &
        echo $! > backend.pid
        for _ in $(seq 60); do
            curl -sf http://localhost:1337/parse/health > /dev/null && break
            sleep 1
        done
    fi
    curl -sf http://localhost:1337/parse/health > /dev/null || { cat backend.log; exit 1; }
    echo "Parse backend up at http://localhost:1337/parse"
    ;;
stop)
    [ -f backend.pid ] && kill "$(cat backend.pid)" 2> /dev/null || true
    rm -f backend.pid
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
