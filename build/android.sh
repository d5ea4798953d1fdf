#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars and target/test-aars, puts their classes on the
# class paths, links the app's and the libraries' resources with aapt (R classes and the resources
# apk) and tells Robolectric where that apk is.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/android

unpack() { # aar, classes folder
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
    done
    # aapt 1 does not know the <id name="x"/> shorthand.
    [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
  fi
  echo "$dir"
}

res=(-S src/main/res); packages=()
for aar in $T/aars/*.aar; do
  dir=$(unpack "$aar" $T/classes)
  if [ -s "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" $T/test-classes > /dev/null
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $T/generated-sources/r -F $T/android/resources.apk
echo "android_resource_apk=$(pwd)/$T/android/resources.apk" > $T/test-classes/com/android/tools/test_config.properties
