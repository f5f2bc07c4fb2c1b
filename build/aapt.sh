#!/bin/bash
# Links the app's resources with Debian's aapt against Debian's framework-res.apk and every AAR's res/
# (unpacked by libs.xml): R.java for com.lannetro.status and each AAR package into $1/generated-sources/r,
# the resource APK $1/resources.ap_, and Robolectric's test_config.properties on the test class path.
set -e
cd "$(dirname "$0")/.."
T=build/target; OUT="$1"; mkdir -p "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
S=""; for d in $T/res/*; do S="$S -S $d"; done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m -J "$OUT/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F "$OUT/resources.ap_" \
  --extra-packages "$(paste -sd: $T/packages.txt)" 2>&1 | grep -v 'nothing matches overlay' || true
[ -f "$OUT/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$(pwd)/$OUT/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.lannetro.status
P
