#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks each AAR that copy-dependencies put in target/aars (its
# classes.jar and libs/*.jar into target/classes), then runs aapt once over the app's resources and
# the AARs': R.java goes to target/generated-sources/r, the linked resources to target/resources.ap_
# (Robolectric reads them through src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
unpacked=target/aars-unpacked
rm -rf "$unpacked" target/generated-sources/r
mkdir -p "$unpacked" target/classes target/generated-sources/r
res=()
packages=()
for aar in target/aars/*.aar; do
    dir="$unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
