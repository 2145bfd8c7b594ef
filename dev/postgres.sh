#!/usr/bin/env bash
# Starts a throwaway PostgreSQL 15 on this machine for the tests and the example, and (re)creates
# its database with the Quartz tables that the Quartz jar ships, prefixed FME_QRTZ_.
# Settings: FME_DB_PORT, FME_DB_NAME, FME_DB_USER, FME_PG_DIR (the throwaway server's data folder).
set -euo pipefail
cd "$(dirname "$0")/.."
port=${FME_DB_PORT:-55432} name=${FME_DB_NAME:-fme_quartz} user=${FME_DB_USER:-fme}
data=${FME_PG_DIR:-/tmp/fme-quartz-pg} bin=/usr/lib/postgresql/15/bin
# PostgreSQL refuses to run as root, so root runs the server as the postgres user.
as_server() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

# A server left from an earlier run may leave a stale postmaster.pid whose PID another process now
# holds, so unless a server answers on the port, the throwaway data folder is made anew.
if ! "$bin/pg_isready" -q -h localhost -p "$port"; then
  rm -rf "$data" && mkdir -p "$data"
  [ "$(id -u)" != 0 ] || chown postgres: "$data"
  as_server "$bin/initdb" -D "$data" -U "$user" --auth=trust >/dev/null
  as_server "$bin/pg_ctl" -D "$data" -w -l "$data/server.log" \
    -o "-p $port -k $data -c listen_addresses=localhost" start >/dev/null
fi

mvn -q -B dependency:copy-dependencies -DincludeArtifactIds=quartz -DoutputDirectory=target/quartz
(cd target/quartz && jar xf quartz-*.jar org/quartz/impl/jdbcjobstore/tables_postgres.sql)
export PGOPTIONS='-c client_min_messages=error'
psql="psql -q -h localhost -p $port -U $user -v ON_ERROR_STOP=1"
$psql -d postgres -c "DROP DATABASE IF EXISTS $name WITH (FORCE)" -c "CREATE DATABASE $name"
sed 's/QRTZ_/FME_QRTZ_/g' target/quartz/org/quartz/impl/jdbcjobstore/tables_postgres.sql | $psql -d "$name"
echo "PostgreSQL on port $port, database $name with the FME_QRTZ_ tables"
