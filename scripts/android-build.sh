#!/usr/bin/env bash
# Does for the Maven build what Android's build tools would: takes each aar's classes out onto the
# classpath (javac can't read an aar), compiles the app's and the aars' resources with aapt into the
# resource table and the aars' R classes, and tells Robolectric where they are.
# Maven runs it in generate-sources, after the dependency plugin wrote the two classpath files.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"

main_cp=$(tr ':' '\n' < "$target/classpath-main.txt")
res=()
packages=()
while IFS= read -r aar; do
  [[ $aar == *.aar ]] || continue
  dir=$target/aar/$(basename "$aar" .aar)
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  if grep -qxF "$aar" <<< "$main_cp"; then
    unzip -qo "$dir/classes.jar" -d "$target/classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ "$package" = androidx.appcompat ] || packages+=("$package")
  else
    unzip -qo "$dir/classes.jar" -d "$target/test-classes"
  fi
done < <(tr ':' '\n' < "$target/classpath-test.txt")

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$framework" -J "$target/generated-sources/aapt" \
  --custom-package androidx.appcompat --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ralrotor.mobiletrax
PROPERTIES
