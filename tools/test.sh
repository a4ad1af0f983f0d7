#!/usr/bin/env bash
# Builds the app and runs every test, with the stand-in backup service (stubs/server) running for the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/start.sh
trap 'bash stubs/server/start.sh --stop' EXIT
mvn -B test "$@"
