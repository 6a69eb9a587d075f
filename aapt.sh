#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the aars that dependency:copy-dependencies left in
# target/aar (classes.jar into target/classes, or target/test-classes for the test-scope ones),
# makes R for the app and every aar with Debian's aapt, and points Robolectric at the result.
set -euo pipefail
cd "$(dirname "$0")"
R_DIR=$1
T=$PWD/target
mkdir -p "$R_DIR" "$T/classes" "$T/test-classes/com/android/tools" "$T/aar/x"

res=() pkgs=()
for aar in "$T"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$T/test-classes
    [ -e "$T/aar/main/$name.aar" ] && out=$T/classes
    x=$T/aar/x/$name
    rm -rf "$x" && mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$out"
    [ -d "$x/res" ] && res+=(-S "$x/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)")
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$R_DIR" -F "$T/resources.ap_"

printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > "$T/test-classes/com/android/tools/test_config.properties"
