#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs Maven copied to target/aar, jetifies the one AAR that still
# links against android.support, puts each classes.jar on the class path, then runs Debian's aapt over the app's
# and the AARs' resources to make R and the resources apk that Robolectric reads.
# $1: the class path of jetifier-processor (from maven-antrun-plugin).
set -euo pipefail
T=target
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=(); packages=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    out=$T/aar-x/$name
    if [ ! -d "$out" ]; then
        if [[ $name == refresh-layout-kernel-* ]]; then
            java -cp "$1" build/Jetify.java "$aar" $T/aar-x/$name-jetified.aar
            aar=$T/aar-x/$name-jetified.aar
        fi
        unzip -q -o "$aar" -d "$out"
        case $name in monitor-*|espresso-*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
        done
    fi
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then res_args+=(-S "$out/res"); fi
    if [ -s "$out/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
