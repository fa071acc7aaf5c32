#!/usr/bin/env bash
# Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
# unpacks the AAR dependencies onto the main and test classpaths, and runs Debian's aapt on
# src/main/res plus the libraries' res folders to make io.adn.sdk.R, the libraries' R classes
# and the resource apk that Robolectric reads.
set -euo pipefail
target=$1
framework=$2
base=$(pwd)
stamp="$target/android.stamp"
if [ -f "$stamp" ] && [ -z "$(find pom.xml build/android.sh src/main/AndroidManifest.xml src/main/res -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf "$target/aar" "$target/generated-sources/r-app" "$target/generated-sources/r-libs"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r-app" "$target/generated-sources/r-libs" "$target/tmp"

packages=()
res_args=()
unpack() { # $1 = main|test, $2 = classes folder
  for aar in "$target/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$1/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    if [ "$1" = main ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      if [ -n "$pkg" ]; then packages+=("$pkg"); fi
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 with the API 29 framework: <id> -> <item type="id">, no android:lStar.
        find "$dir/res" -name '*.xml' -print0 | xargs -0 sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
          -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
          -e 's#[[:space:]]android:lStar="[^"]*"##g'
        res_args+=(-S "$dir/res")
      fi
    fi
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

extra=$(IFS=:; echo "${packages[*]}")
gen="$target/aapt-gen"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/adn-sdk.ap_"
# io.adn.sdk.R is read by kotlinc; the libraries' R classes only by javac.
mkdir -p "$target/generated-sources/r-app/io/adn/sdk"
mv "$gen/io/adn/sdk/R.java" "$target/generated-sources/r-app/io/adn/sdk/R.java"
cp -r "$gen"/. "$target/generated-sources/r-libs/"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/adn-sdk.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=io.adn.sdk
PROPS
touch "$stamp"
