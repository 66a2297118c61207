#!/usr/bin/env bash
# Build step: puts every AAR's classes on the class path, makes the R classes of the app and of each
# library with Debian's aapt, and writes the resource apk and test_config.properties that Robolectric reads.
set -eu
cd "$1"
t=$2; aars=$t/aar; gen=$t/generated-sources/r; cfg=$t/test-classes/com/android/tools
mkdir -p "$gen" "$cfg" "$t"/classes
res=(); pkgs=(); assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
for a in "$aars"/*.aar; do
  d=${a%.aar}/; [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$t"/classes
  done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    res+=(-S "$d"res)
    pkgs+=("$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$t"/resources.apk
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/resources.apk
android_custom_package=com.calterix.ringtonemanagerbyrvsharedv
CFG
