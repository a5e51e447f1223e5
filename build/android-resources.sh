#!/usr/bin/env bash
# Run by Maven in target/: unpacks each AAR's classes onto the class path (test AARs onto the test
# class path), generates R for the app and every library with Debian's aapt, and tells Robolectric
# where the manifest and the resources are.
# Arguments: the project's folder, framework-res.apk, the app's package.
set -euo pipefail
base=$1 framework=$2 package=$3
mkdir -p classes test-classes generated-sources/r test-classes/com/android/tools
res=()
packages=()
for aar in $(find aars -name '*.aar' | sort); do
  dir=${aar%.aar}
  out=classes
  if [[ $aar == aars/test/* ]]; then out=test-classes; fi
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*'; fi
  done
  if [ "$out" = test-classes ]; then continue; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" "$package" \
  > test-classes/com/android/tools/test_config.properties
