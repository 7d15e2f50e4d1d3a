#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs, makes R and the resource
# package with Debian's aapt, writes Robolectric's test_config.properties, and gathers the
# sources to compile (src/main/java and stubs/).
set -euo pipefail
FRAMEWORK_RES="$1"
T=target
rm -rf $T/aar-unpacked $T/java-src
mkdir -p $T/aar-unpacked $T/classes $T/java-src

RES_ARGS=()
PACKAGES=net.lanranor.movimat
for aar in $T/aars/*.aar; do
  dir=$T/aar-unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d $T/classes; rm -rf $T/classes/META-INF; }
  done
  if [ -d "$dir/res" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  PACKAGES="$PACKAGES:$pkg"
done

cp -r src/main/java/. $T/java-src/
[ -d stubs ] && cp -r stubs/. $T/java-src/

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  "${ASSETS[@]}" -I "$FRAMEWORK_RES" -J $T/java-src --extra-packages "$PACKAGES" \
  -F $T/resources.ap_

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=net.lanranor
PROPS

exit 0
