#!/usr/bin/env bash
# Unpacks the AARs Maven resolved, puts their classes on the class path (target/classes),
# runs Debian's aapt to make R for the app and every library package, and writes Robolectric's test config.
# Usage: android-prepare.sh <app.package> <framework-res.apk> [build dir]
set -euo pipefail
pkg="$1"; fw="$2"
base=$(pwd); t="${3:-$base/target}"
rm -rf "$t/aars" "$t/generated-sources/r"; mkdir -p "$t/aars" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
extra=(); sres=()
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar); d="$t/aars/$name"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class'
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    sres+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && extra+=("$p")
done
rm -rf "$t/classes/META-INF/versions" "$t/classes/module-info.class"
stub="$base/build-tools/android-attrs-stub"
aapt package -f -x -M "$stub/AndroidManifest.xml" -S "$stub/res" -F "$t/android-attrs-stub.apk"
rm -f "$t/resources.ap_"
joined=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$fw" -I "$t/android-attrs-stub.apk" \
  -S src/main/res "${sres[@]}" -A src/main/assets \
  --extra-packages "$joined" -J "$t/generated-sources/r" -F "$t/resources.ap_" 2>&1 \
  | grep -vE 'ResTable_typeSpec entry count inconsistent|is beyond type entryCount|Package not found for resource #0101' || true
[ -f "$t/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
PROPS
