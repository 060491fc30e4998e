#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes in the class output, and links the app's
# resources with theirs through Debian's aapt: R for the app and every library package, and the
# resource package that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
T=$1 FRAMEWORK=$2
cd "$(dirname "$0")"
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r" "$T/aars-unpacked"
res=() packages=()
for aar in "$T"/aars/*.aar; do
  dir="$T/aars-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.sollabex.zja.smarthomes
PROPS
[ -d src/main/assets ] && echo "android_merged_assets=$PWD/src/main/assets" >> "$T/classes/com/android/tools/test_config.properties"
exit 0
