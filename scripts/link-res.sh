#!/usr/bin/env bash
# Links the app's resources with every library AAR's res folder through Debian's aapt:
# writes R.java for the app and each library package, the resource package Robolectric loads,
# and the test_config.properties that points Robolectric at it.
# Usage: link-res.sh AAR_DIR TARGET_DIR
set -euo pipefail
aars=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
res="$target/aar-res"
rm -rf "$res" "$target/generated-sources/r"
mkdir -p "$res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
args=(-S "$base/src/main/res")
packages=()
mkdir -p "$target/classes"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  lib="$aars/$name"
  rm -rf "$lib"
  unzip -q "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$lib" 2>/dev/null || true
  [ -f "$lib/classes.jar" ] && unzip -qn "$lib/classes.jar" -d "$target/classes" -x 'META-INF/*'
  [ -d "$lib/res" ] || continue
  cp -r "$lib/res" "$res/$name"
  # Debian's aapt rejects <id name="…"/>; the same declaration as an item links.
  find "$res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  args+=(-S "$res/$name")
  packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.bw.controllergateway
PROPS
