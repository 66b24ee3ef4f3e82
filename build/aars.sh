#!/usr/bin/env bash
# Part of the build (pom.xml, generate-sources): puts the classes of the unpacked AARs into
# target/classes (Maven puts no AAR on a class path; the output folder is on every one), runs aapt
# over the app's and the libraries' res/ to make R and the
# resources apk, and writes the config through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}")
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/generated-sources/r $t/aar-config/com/android/tools
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aars/$(basename "$a" .aar)/
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$a")
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && (cd $t/classes && jar xf "$j")
  done
  [ -d "$d"res ] && res+=(-S "$d"res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf $t/classes/META-INF
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I $fw -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/aar-config/com/android/tools/test_config.properties <<CFG
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.brasario
CFG
