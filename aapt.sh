#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AARs that Maven copied, makes R and the
# resource apk with Debian's aapt, and puts the AARs' classes on the compile and test class paths.
set -euo pipefail
T=target
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
for scope in compile provided test; do
    mkdir -p "$T/aar/$scope"
    for f in "$T/aar-files/$scope"/*.aar; do
        [ -e "$f" ] || continue
        d="$T/aar/$scope/$(basename "$f" .aar)"
        [ -d "$d" ] || unzip -qo "$f" -d "$d"
    done
done
res=(); pkgs=()
for d in "$T"/aar/compile/*/; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
mkdir -p "$T/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$T/assets/"; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res[@]}" -A "$T/assets" -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
unpack_classes() { # $1 = scope, $2 = class folder
    for d in "$T/aar/$1"/*/; do
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$2"; fi
        done
    done
}
unpack_classes compile "$T/classes"
unpack_classes provided "$T/test-classes"
unpack_classes test "$T/test-classes"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cn.aldevia.kaichi
PROPS
