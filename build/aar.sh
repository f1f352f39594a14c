#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar, merges
# their classes onto the class path, runs aapt on the app's and the libraries' res/ (R classes and
# target/app.ap_), and writes the file by which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
res_args=() packages=()
for scope in main test; do
  classes=target/classes
  [[ $scope == test ]] && classes=target/test-classes
  mkdir -p "$classes"
  [[ -d target/aar/$scope ]] || continue
  while IFS= read -r aar; do
    dir=target/aar-unpacked/${aar#target/aar/}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
    [[ $scope == main && -d $dir/res ]] && res_args+=(-S "$dir/res")
    if [[ $scope == main && -s $dir/R.txt ]]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done < <(find "target/aar/$scope" -name '*.aar' | sort)
done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$extra" -F target/app.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/app.ap_
android_custom_package=com.garvetor.realsubscribers
EOF
