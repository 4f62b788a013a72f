#!/usr/bin/env bash
# Maven's generate-sources step: puts the AARs' classes on the class paths and makes R with aapt.
# Main AARs (target/aars) go into target/classes, test-only ones into target/test-aar-classes;
# R.java for the app and every library with resources goes to target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/test-aar-classes $T/generated-sources/r $T/test-config
mkdir -p $T/classes $T/aar-x $T/test-aar-classes $T/generated-sources/r $T/test-config/com/android/tools

unpack() { # aar, classes folder
    local x=$T/aar-x/$(basename "$1" .aar)
    mkdir -p "$x"
    unzip -qo "$1" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x "META-INF/*" >/dev/null 2>&1 || true
    done
    true
}

res=() packages=()
for aar in $T/aars/*.aar; do
    unpack "$aar" $T/classes
    x=$T/aar-x/$(basename "$aar" .aar)
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res+=(-S "$x/res"); fi
    if [ -s "$x/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" $T/test-aar-classes
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-config/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cards.davno
EOF
