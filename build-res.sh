#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that Maven copied to target/aars into
# target/classes, then makes R (the app's and every library's), the resource apk and the
# test_config.properties that Robolectric reads, with Debian's aapt2.
set -euo pipefail
cd "$(dirname "$0")"
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/res-zips $t/generated-sources/r
mkdir -p $t/aar $t/res-zips $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
overlays=()
packages=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
  done
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o $t/res-zips/$name.zip
    overlays+=(-R $t/res-zips/$name.zip)
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in $t/aars-test/*.aar; do
  unzip -qo "$aar" classes.jar -d $t/aar/test
  unzip -qo $t/aar/test/classes.jar -d $t/test-classes
done
aapt2 compile --dir src/main/res -o $t/res-zips/app.zip
aapt2 link -I $fw --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${overlays[@]}" -R $t/res-zips/app.zip \
  --java $t/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -o $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.garvilor.support
EOF
