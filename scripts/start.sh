#!/usr/bin/env bash
# Starts the backend stand-in, then the app under Robolectric from its launcher activity, and shows
# where it got to (screen class, visible texts, target/screen.png). Usage: scripts/start.sh [port]
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${1:-18080}
mkdir -p target
java stubs/backend/Backend.java "$PORT" > target/backend-start.log 2>&1 &
BACKEND=$!
trap 'kill $BACKEND 2>/dev/null' EXIT
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dbackend.port="$PORT" > target/start.log 2>&1 \
  || { tail -40 target/start.log; exit 1; }
grep -E '^(SCREEN|  TEXT|PNG|OUTSIDE)' target/start.log
