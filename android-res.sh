#!/bin/bash
# Called by exec-maven-plugin in generate-sources: android-res.sh <basedir> <build dir>
# 1. unzips every .aar that dependency:copy-dependencies put in <build>/aars
# 2. puts each aar's classes.jar (and libs/*.jar) into <build>/classes (compile + test classpath)
# 3. aapt: app res + every aar res -> R.java for the app and every library package, resources.ap_
# 4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
base=$1; out=$2
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=(-S "$base/src/main/res")   # first -S wins: app resources override libraries'
pkgs=()
for aar in "$out"/aars/*.aar; do
  d="$out/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  unzip -q -o "$d/classes.jar" -d "$out/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$out/classes/META-INF"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
PROPS
