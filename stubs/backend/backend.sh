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
    # The server runs in a folder of the machine's, as the database does, so that the uploaded
    # files that it keeps there stay with their rows whichever clone starts it.
    data=/var/lib/noloc-backend
    if ! curl -sf http://localhost:1337/parse/health > /dev/null; then
        mkdir -p "$data"
        (cd "$data" && exec nohup node "$OLDPWD/index.js" > backend.log 2>&1) &
        echo $! > backend.pid
        for _ in $(seq 60); do
            curl -sf http://localhost:1337/parse/health > /dev/null && break
            sleep 1
        done
    fi
    curl -sf http://localhost:1337/parse/health > /dev/null || { cat "$data/backend.log"; exit 1; }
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
