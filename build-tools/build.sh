#!/usr/bin/env bash
# Builds and tests: bash build-tools/build.sh [extra Maven arguments]
set -euo pipefail
cd "$(dirname "$0")/.."
# 1. Install a jar of each AAR's classes beside it in the local repository (idempotent).
mvn -B -ntp -q -f build-tools/aar/pom.xml validate "$@"
# 2. sources, aapt -> R.java + resources.ap_, kapt, kotlinc + javac, Robolectric tests.
mvn -B -ntp test "$@"
