#!/usr/bin/env bash
# Maven runs this in generate-sources (see pom.xml), with the build directory as $1.
# It unpacks the AAR dependencies that the dependency plugin copied to $1/aars/{main,test}:
# their classes go to the class output folders, their res folders to Debian's aapt, which
# builds R for the app and every library package and the resources apk that Robolectric loads.
set -euo pipefail
target=$1
project=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aars/unpacked
rClasses=$target/generated-sources/r
rm -rf "$unpacked" "$rClasses"
mkdir -p "$unpacked" "$rClasses" "$target/classes" "$target/test-classes/com/android/tools"

resArgs=()
packages=()
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    [ -d "$dir" ] && continue
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && resArgs+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

aapt package -f -m --auto-add-overlay \
  -M "$project/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$project/src/main/res" "${resArgs[@]}" \
  -A "$project/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$rClasses" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.seldedex
PROPS
