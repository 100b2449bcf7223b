#!/usr/bin/env bash
# Copies src/main/java into the folder that the build compiles, less the first-commit files
# that build-tools/not-built.txt lists (one path under src/main/java a line; # starts a
# comment). The README says why each listed file is not yet built.
# Usage (run by exec-maven-plugin in generate-sources): sources.sh PROJECT_DIR OUT_DIR
set -euo pipefail
base=$1
out=$2
list=$base/build-tools/not-built.txt
rm -rf "$out"
mkdir -p "$out"
cd "$base/src/main/java"
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort > "$out.all"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$list" | sort -u > "$out.skip"
comm -23 "$out.all" "$out.skip" | while IFS= read -r f; do
    mkdir -p "$out/$(dirname "$f")"
    cp "$f" "$out/$f"
done
echo "sources.sh: $(comm -23 "$out.all" "$out.skip" | wc -l) files built, $(comm -12 "$out.all" "$out.skip" | wc -l) left out"
rm -f "$out.all" "$out.skip"
