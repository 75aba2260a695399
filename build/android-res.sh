#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that it copied into target/aars (their
# classes onto the class path, their res/ for aapt), then runs Debian's aapt once. That run makes
# R for the app, for com.android.starry.sky and for every library package, and the resource APK
# that Robolectric loads (target/resources.ap_).
set -euo pipefail
app_package=$1
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar-res"
mkdir -p "$target/aar-res" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
packages=com.android.starry.sky
res_args=()
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ]; then continue; fi
    dir=$target/aar-res/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
    if [ "$scope" = main ]; then
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
      if [ -d "$dir/res" ]; then
        # aapt v1 reads no <id name="x"/> shorthand
        find "$dir/res" -path '*values*' -name '*.xml' \
          -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
      fi
    fi
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  -A src/main/assets --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
echo "aapt: R for $app_package and $packages"
