#!/usr/bin/env bash
# Stands in for the login service (a sign-in service, not rebuilt here): writes a session into
# Redis the way the service's InfoEntity resolver reads it, under the token that callers then
# send as the Access-Token header.
#   stubs/login.sh TOKEN JSON
#   stubs/login.sh c1 '{"customInfo":{"id":1,"cId":10001,"country":"CN","state":"1"}}'
#   stubs/login.sh m1 '{"prefix":"PREFIX_SALE","ibInfo":{"id":7,"name":"Amy","stamp":"S7"}}'
set -euo pipefail
[ $# -eq 2 ] || { echo "usage: $0 TOKEN JSON" >&2; exit 2; }
redis-cli -h "${REDIS_HOST:-127.0.0.1}" -p "${REDIS_PORT:-6379}" SET "$1" "$2" EX "${SESSION_SECONDS:-86400}" >/dev/null
echo "session $1 stored"
