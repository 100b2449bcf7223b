#!/usr/bin/env bash
# Links the app's resources with those of its AARs, using Debian's aapt (packages aapt and
# android-framework-res), and writes:
#   target/generated-sources/aapt/        R.java of the app's package and of each AAR's package
#   target/aapt/resources.ap_             the linked resources, which Robolectric loads
#   target/generated-test-resources/aapt/com/android/tools/test_config.properties
#                                         tells Robolectric where the resources and manifest are
# build-tools/r-packages.txt names the code's other packages that import an R of the app's
# resources (aapt's --extra-packages writes each a copy of the app's R).
# Usage (run by exec-maven-plugin in generate-sources):
#   aapt.sh PROJECT_DIR ANDROID_ALL_JAR RUNTIME_CLASSPATH
# An AAR is found as the .aar beside a .jar of the class path (see build-tools/aar/).
set -euo pipefail

base=$1
android_all=$2
classpath=$3
manifest=$base/src/main/AndroidManifest.xml
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
work=$base/target/aapt
gen=$base/target/generated-sources/aapt
testres=$base/target/generated-test-resources/aapt/com/android/tools

command -v aapt >/dev/null || { echo "aapt.sh: no aapt: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "aapt.sh: no $framework: apt-get install android-framework-res" >&2; exit 1; }

# AARs are built with aapt2, whose values XML the old aapt rejects in a few places.
fix_values() {
    local f
    for f in "$1"/res/values*/*.xml; do
        [ -f "$f" ] || continue
        sed -E -i \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
            "$f"
    done
}

rm -rf "$gen" "$testres"
mkdir -p "$gen" "$testres" "$work/aars"

res_dirs=()
[ -d "$base/src/main/res" ] && res_dirs+=(-S "$base/src/main/res")
packages=()
aar_dirs=()
IFS=: read -ra entries <<< "$classpath"
for jar in "${entries[@]}"; do
    case $jar in *.jar) ;; *) continue ;; esac
    aar=${jar%.jar}.aar
    [ -f "$aar" ] || continue
    dir=$work/aars/$(basename "${jar%.jar}")
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" 'res/*' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
        fix_values "$dir"
        touch "$dir/.done"
    fi
    # The AAR's package gets an R class with the symbols that its R.txt names.
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg=$dir/R.txt")
    fi
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res") && aar_dirs+=("$dir")
done
python3 "$(dirname "$0")/fix-res.py" "${aar_dirs[@]}"

# Attributes that the AARs name in the android namespace but Debian's framework-res (API 29)
# lacks, e.g. android:lStar (API 31) in androidx.core: declare them, at their public ids read
# from android-all's android.R$attr, in a small extra framework package linked beside it.
includes=(-I "$framework")
fw_attrs=$work/framework-attrs.txt
[ -s "$fw_attrs" ] || aapt dump resources "$framework" \
    | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u > "$fw_attrs"
missing=$(for ((i = 1; i < ${#res_dirs[@]}; i += 2)); do
              grep -rhoE '(name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=)' "${res_dirs[i]}" || true
          done | sed -E 's/name="android:([^"]*)"/\1/; s/android:([A-Za-z0-9_]+)=/\1/' | sort -u | comm -23 - "$fw_attrs")
stub=$work/framework-stub
if [ -n "$missing" ] && [ "$missing" = "$(cat "$stub/missing.txt" 2>/dev/null)" ]; then
    includes+=(-I "$stub/stub.apk")   # built by an earlier run for the same attributes
elif [ -n "$missing" ]; then
    rm -rf "$stub" && mkdir -p "$stub/res/values"
    echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$stub/AndroidManifest.xml"
    javap -constants -cp "$android_all" 'android.R$attr' > "$work/android-R-attr.txt"
    {
        echo '<resources>'
        for name in $missing; do
            id=$(sed -n "s/.* int $name = \([0-9]*\);/\1/p" "$work/android-R-attr.txt")
            [ -n "$id" ] || { echo "aapt.sh: android:$name is in no android.R.attr" >&2; exit 1; }
            printf '  <attr name="%s"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$name" "$id"
        done
        echo '</resources>'
    } > "$stub/res/values/public.xml"
    aapt package -f -x -M "$stub/AndroidManifest.xml" -S "$stub/res" -F "$stub/stub.apk"
    echo "$missing" > "$stub/missing.txt"
    includes+=(-I "$stub/stub.apk")
    echo "aapt.sh: framework attributes added from $(basename "$android_all"): $(echo $missing)"
fi

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)

# -S: the app's res first, then the AARs' in class-path order (the first one wins);
# --auto-add-overlay: take resources that are only in a later -S.
aapt package -f -m --auto-add-overlay --no-version-vectors \
    --extra-packages "$(tr '\n' : < "$base/build-tools/r-packages.txt" | sed 's/:$//')" \
    -M "$manifest" "${includes[@]}" "${res_dirs[@]}" \
    -J "$gen" --output-text-symbols "$work" -F "$work/resources.ap_"

# R of each AAR package: the symbols of its R.txt, at the ids just assigned (as AGP does;
# aapt's --extra-packages would copy the app's whole R into each package instead).
lib_r() {   # lib_r PACKAGE R.txt...
    local pkg=$1; shift
    mkdir -p "$gen/${pkg//.//}"
    awk -v pkg="$pkg" '
        FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); final[k] = v; next }
        ($2 " " $3) in final && !seen[$2 " " $3]++ {
            body[$2] = body[$2] "        public static final " $1 " " $3 " = " final[$2 " " $3] ";\n"
        }
        END {
            print "/* Generated by build-tools/aapt.sh. */\npackage " pkg ";\n\npublic final class R {"
            for (t in body) print "    public static final class " t " {\n" body[t] "    }"
            print "}"
        }' "$work/R.txt" "$@" > "$gen/${pkg//.//}/R.java"
}
libs=0
for pkg in $(printf '%s\n' "${packages[@]%%=*}" | sort -u); do
    [ "$pkg" = "$app_pkg" ] && continue
    # the tree's own R classes stay as they are (res/values/public.xml keeps their ids)
    [ -f "$base/src/main/java/${pkg//.//}/R.java" ] && continue
    files=()
    for p in "${packages[@]}"; do [ "${p%%=*}" = "$pkg" ] && files+=("${p#*=}"); done
    lib_r "$pkg" "${files[@]}"
    libs=$((libs + 1))
done

cat > "$testres/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$work/resources.ap_
android_custom_package=$app_pkg
EOF
echo "aapt.sh: linked $(( ${#res_dirs[@]} / 2 )) res folders; R for $app_pkg and $libs AAR packages"
