#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs' classes into classes/, compiles the app's resources with
# theirs into resources.ap_ (Debian's aapt), writes the libraries' R classes into r/, and points
# Robolectric at the manifest and the resources.
set -e
base=$1
rm -rf aar r
mkdir -p aar r classes test-classes/com/android/tools
res=()
pkgs=()
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
# aapt v1 reads <item type="id" name="x"/>, not the <id name="x"/> shorthand.
find aar -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J r -F resources.ap_
# The app's own R.java is committed.
rm r/com/priteren/junior/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.priteren.junior\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
