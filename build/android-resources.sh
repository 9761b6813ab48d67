#!/bin/bash
# Android build steps Maven has no plugin for, run in generate-sources:
# unpacks the AARs, makes R and resources.ap_ with Debian's aapt, puts the native
# libraries the tests load in target/natives and tells Robolectric where all is.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/natives"

res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/test-aar/*.aar; do
    unzip -q -o -p "$aar" classes.jar > "$T/test-aar.jar"
    unzip -q -o "$T/test-aar.jar" -d "$T/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"

case "$(uname -m)" in
    x86_64) arch=x86_64 ;;
    aarch64|arm64) arch=ARMv8 ;;
    *) echo "no OpenCV library for $(uname -m)" >&2; exit 1 ;;
esac
unzip -q -o -p "$T/opencv/opencv.jar" "nu/pattern/opencv/linux/$arch/libopencv_java490.so" > "$T/natives/libopencv_java3.so"
gcc -shared -fPIC -o "$T/natives/libpeople_det.so" stubs/people_det.c

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.evnonex.beautyselfiecamera
PROPS
