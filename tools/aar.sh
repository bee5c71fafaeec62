#!/bin/bash
# Unpack AARs (classes -> target/classes), compile all resources with aapt v1,
# generate R.java for the app and every library package, write Robolectric's test_config.
set -euo pipefail
T=$1; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(-S src/main/res); PKGS=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"; unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  # an R class only for libraries that declare resources (empty R.txt = no code can reference R)
  [ -s "$d/R.txt" ] && PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I $FW -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}"):com.wang.avi" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
P
