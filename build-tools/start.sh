#!/usr/bin/env bash
# The start: runs the app from its launcher under Robolectric with the stand-in backend
# (stubs/com/galneria/live/standin) and leaves target/start/home.png and target/start/views.txt.
# Usage: bash build-tools/start.sh [extra Maven arguments]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -q -f build-tools/aar/pom.xml validate "$@"
mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
ls -l target/start
