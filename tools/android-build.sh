#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes; androidx.test's on the test class path) and makes R and the resource apk with aapt.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out="$target/classes"; [[ $name == androidx.test* ]] && out="$target/test-classes"
    [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$out"
  fi
  [[ -d $dir/res ]] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.transition:me.dm7.barcodescanner.core
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dormevan
PROPS
